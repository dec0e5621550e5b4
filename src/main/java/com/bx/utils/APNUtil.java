/*
 * Switches the phone's data path and inspects it. onWifiOffWap turns mobile data off and Wi-Fi on.
 * onWapOffWifi turns mobile data on and, when mobile is up without Wi-Fi, makes a WAP access point
 * the preferred APN. getWapAgentInfo copies the WAP proxy host and port into Env.phoneStatus. The
 * WAP paths rely on getCurrentAPNFromSetting, which reads the telephony provider's preferred-APN
 * row and marks it WAP or not; setWapAPN then repoints that row to another APN by id. Every return
 * value comes from network states read before any change was requested.
 */
package com.bx.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;

import com.bx.config.Env;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 功能：APN工具类，根据需要切换Wifi、GPRS、APN等
 * </p>
 */
public class APNUtil {
	/**
	 * Preferred-APN row of the telephony provider: querying it yields the active APN, and updating
	 * its apn_id selects another one.
	 */
	public final static Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Table of all carrier APN rows, filtered with a selection in setWapAPN to find WAP
	 * candidates.
	 */
	public final static Uri APN_LIST_URI = Uri
			.parse("content://telephony/carriers");

	/**
	 * 
	 * <p>
	 * 函数名 ：onWifiOffWap
	 * </p>
	 * <p>
	 * 返 回 值 ：boolean
	 * </p>
	 * <p>
	 * 功能说明 ：如果GPRS未断开，则先断开GPRS；如果WIFI未连接，则开启WIFI。
	 * </p>
	 * 
	 * @param context
	 *            当前环境
	 * @return boolean true WIFI已连接，false WIFI未连接
	 */
	public static boolean onWifiOffWap(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State mobileState = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState();
		State wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		// Any mobile state other than disconnected or disconnecting, for example CONNECTING or
		// SUSPENDED, also leads to mobile data being disabled.
		if (mobileState != State.DISCONNECTED
				&& mobileState != State.DISCONNECTING) {
			GprsUtil gprsUtil = new GprsUtil(context);
			gprsUtil.gprsEnable(false);
		}

		if (wifiState != State.CONNECTED && wifiState != State.CONNECTING) {
			// 开启WIFI
			WifiUtil.openWifi(context);

		}
		// Only a Wi-Fi state that was already CONNECTED gives true; a CONNECTING or just-opened
		// Wi-Fi returns false, so the caller has to check again later.
		if (wifiState != State.CONNECTED) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * <p>
	 * 函数名 ：onWapOffWifi
	 * </p>
	 * <p>
	 * 返 回 值 ：boolean 返回true，说明当前APN已是Wap配置。
	 * </p>
	 * <p>
	 * 功能说明 ：如果GPRS未连接，则开启GPRS；WIFI未连接且GPRS已连接时，当前APN不是Wap则切换至Wap；
	 * 否则在WIFI不处于断开中时关闭WIFI。
	 * </p>
	 * 
	 * 
	 * @return boolean true当前APN为Wap，false 其他情况
	 */
	public static boolean onWapOffWifi(Context context) {
		ContentResolver resolver = context.getContentResolver();
		getCurrentAPNFromSetting(resolver);
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State mobileState = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState();
		State wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		// mobileState is not read again after enabling, so within this call the WAP branch below
		// is taken only if mobile was already CONNECTED.
		if (mobileState != State.CONNECTED && mobileState != State.CONNECTING) {
			GprsUtil gprsUtil = new GprsUtil(context);
			gprsUtil.gprsEnable(true);
		}

		// Any other combination of states reaches the else branch, which closes Wi-Fi unless it is
		// already disconnecting.
		if (wifiState != State.CONNECTED && mobileState == State.CONNECTED) {
			Map<String, String> apnInfo = getCurrentAPNFromSetting(context
					.getContentResolver());
			if (apnInfo == null || apnInfo.isEmpty()) {
				return false;
			}
			// A non-empty map always has a "wap" entry, because getCurrentAPNFromSetting writes
			// one for every row it reads.
			if (apnInfo.get("wap").equals("yes")) {
				return true;
			}
			// A successful switch still falls through to return false, so true only ever means the
			// APN was already WAP before this call.
			if (!setWapAPN(context.getContentResolver())) {
				return false;
			}
		} else if (wifiState != State.DISCONNECTING) {
			WifiUtil.closeWifi(context);
			return false;
		}
		return false;
	}

	/**
	 * 
	 * <p>
	 * 函数名 ：getWapAgentInfo
	 * </p>
	 * <p>
	 * 返 回 值 ：boolean
	 * </p>
	 * <p>
	 * 功能说明 ：获取Wap网关ip与端口，存入Env.phoneStatus
	 * </p>
	 * 
	 * @param context
	 *            当前环境
	 * @return boolean 无活动网络、后台数据关闭或移动网络/WIFI已连接时返回false，否则返回true
	 */
	public static boolean getWapAgentInfo(Context context) {
		try {

			// The proxy is cleared first, so a proxy from an earlier call does not survive when
			// the current APN turns out not to be WAP.
			Env.phoneStatus.put("proxy", "");

			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			if (info != null) {
				// With background data disabled, the method stops here, before any state or APN is
				// read.
				if (!mConnectivity.getBackgroundDataSetting()) {
					return false;
				}
				State mobileState = mConnectivity.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();

				State wifiState = mConnectivity.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();

				// The proxy and port are copied only when mobile is connected, Wi-Fi is not, and
				// the preferred APN is classified as WAP.
				if (mobileState == State.CONNECTED
						&& wifiState != State.CONNECTED) {

					Map<String, String> apnInfo = getCurrentAPNFromSetting(context
							.getContentResolver());
					if (apnInfo != null && !apnInfo.isEmpty()) {
						if (apnInfo.get("wap").equals("yes")) {
							Env.phoneStatus.put("proxy", apnInfo.get("proxy"));
							Env.phoneStatus.put("port", apnInfo.get("port"));
						}

					}

				}

				// The method returns false whenever mobile or Wi-Fi is connected, even after
				// storing a proxy. True is reached only when an active network exists while
				// neither of them is connected, or after a caught SQLException.
				if (mobileState == State.CONNECTED
						|| wifiState == State.CONNECTED) {
					return false;
				}
			} else {
				return false;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 
	 * <p>
	 * 函数名 ：getCurrentAPNFromSetting
	 * </p>
	 * <p>
	 * 返 回 值 ：包含wap、proxy、port、apn、mmsc的Map
	 * </p>
	 * <p>
	 * 功能说明 ：查询当前的APN，然后得到APN的详细设置。
	 * </p>
	 * 
	 * @param resolver
	 *            内容解析器
	 * @return 当前APN的设置
	 */
	private static Map<String, String> getCurrentAPNFromSetting(
			ContentResolver resolver) {
		// Never returns null: a null cursor, no rows or an SQLException all give an empty map.
		// With several rows, each row overwrites the same keys, so the last row wins.
		Cursor cursor = null;
		Map<String, String> apnInfo = new HashMap<String, String>();

		try {

			cursor = resolver.query(CURRENT_APN_URI, null, null, null, null);

			if (cursor != null) {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					// 获取该APN的代理、端口、名称和彩信中心
					String proxy = cursor.getString(cursor
							.getColumnIndex("proxy"));
					String port = cursor.getString(cursor
							.getColumnIndex("port"));
					String apn = cursor.getString(cursor
							.getColumnIndex("apn"));
					String mmsc = cursor.getString(cursor
							.getColumnIndex("mmsc"));
					// The row counts as WAP only when the proxy is one of two fixed hosts, the
					// port is "80" and mmsc is an empty string. A null mmsc fails the first null
					// check, so such a row is marked "no".
					if (proxy != null
							&& (proxy.equals("10.0.0.200") || proxy
									.equals("10.0.0.172"))
							&& (port != null && port.equals("80"))
							&& (mmsc != null && ("".equals(mmsc) || null == mmsc))) {
						apnInfo.put("wap", "yes");
					} else {
						apnInfo.put("wap", "no");
					}

					apnInfo.put("proxy", proxy);
					apnInfo.put("port", port);
					apnInfo.put("apn", apn);
					apnInfo.put("mmsc", mmsc);
					cursor.moveToNext();
				}

			}
			if (cursor != null) {
				cursor.close();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return apnInfo;
	}

	/**
	 * 
	 * <p>
	 * 函数名 ：setWapAPN
	 * </p>
	 * <p>
	 * 返 回 值 ：boolean
	 * </p>
	 * <p>
	 * 功能说明 ：当前APN已是Wap配置时直接返回false；否则按运营商查询Wap接入点（电信为10.0.0.200，
	 * 其他为10.0.0.172），找到不带彩信中心的接入点则将其设为当前APN。
	 * </p>
	 * 
	 * @param resolver
	 *            内容解析器
	 * @return boolean true已切换至Wap，false 未切换
	 */

	private static boolean setWapAPN(ContentResolver resolver) {
		Cursor cursor = null;
		boolean bChangeWap = false;
		try {
			Map<String, String> apnInfo = getCurrentAPNFromSetting(resolver);
			// operatorType is read before the current APN is checked. "CT" picks one proxy host
			// for the query and any other value picks the other. Both selections also require
			// current=1.
			String operatorType = Env.phoneStatus.get("operatorType");
			if (apnInfo != null && !apnInfo.isEmpty()) {
				if (apnInfo.get("wap").equals("yes")) {
					return false;
				}
			}

			if (operatorType.equals("CT")) {
				cursor = resolver.query(APN_LIST_URI, null,
						" proxy ='10.0.0.200' and port='80' and current=1",
						null, null);
			} else {
				cursor = resolver.query(APN_LIST_URI, null,
						" proxy ='10.0.0.172' and port='80'  and current=1",
						null, null);
			}

			String id = "";
			// The first row whose mmsc is null or empty wins and its id is kept. If no row
			// matches, bChangeWap stays false and the preferred APN is left as it was.
			while (cursor != null && cursor.moveToNext()) {
				// 获取该APN的相关属性
				id = cursor.getString(cursor.getColumnIndex("_id"));// 获取该APN的ID
				String apn = cursor.getString(cursor
						.getColumnIndex("apn"));// 获取该APN名称
				String type = cursor.getString(cursor
						.getColumnIndex("type"));// 获取该APN的接入点类型
				String proxy = cursor.getString(cursor
						.getColumnIndex("proxy"));// 获取代理服务器ip
				String mmsc = cursor.getString(cursor
						.getColumnIndex("mmsc"));
				if (mmsc == null || "".equals(mmsc)) {
					bChangeWap = true;
					System.out.println("2apn=" + apn + ",2id=" + id + ",2type="
							+ type + ",2proxy=" + proxy);
					// 使用第一个不带彩信中心的接入点
					break;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// 找到Wap接入点则切换当前APN
			if (bChangeWap) {
				// 当前APN改为找到的APN
				ContentValues values = new ContentValues();
				values.put("apn_id", id);// 设定此id，即可切换当前的APN
				resolver.update(CURRENT_APN_URI, values, null, null);
			}
			return bChangeWap;

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

}
