/*
 * Static helpers that check by class name whether a service is running, cut a substring between
 * two markers, print the active network type, and register an audio file in MediaStore as a
 * default ringtone, notification or alarm sound. The four int constants choose the sound role for
 * setVoice.
 */
package com.bx.utils;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

public class ServiceUtils {
	/**
	 * setVoice uses RINGTONE, NOTIFICATION and ALARM as indexes into its types array, so they must
	 * stay 0, 1 and 2 in that order, with ALL outside that range.
	 */
	public static final int RINGTONE = 0;
	public static final int NOTIFICATION = 1;
	public static final int ALARM = 2;
	public static final int ALL = 3;

	public ServiceUtils() {

	}

	// 判断服务是否运行
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the match is an exact comparison on
		// the fully qualified class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (className.equals(serviceList.get(i).service.getClassName()) == true) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	// 根据开始和结束字符串，得到中间字符串
	public static String split(String content, String beginStr, String endStr) {
		// For "a[b]c" with "[" and "]", b=1 and e=3, giving "b"; "[b]" gives "b" too. Without a
		// begin marker the result starts at 0, without an end marker it runs to the end, so with
		// neither the whole content comes back.
		int b = content.indexOf(beginStr);
		// Both markers are searched from the start of content. An end marker at index 0 is treated
		// as absent: "]x[y" gives "y". An end marker before the text that follows the begin marker
		// throws: "a]b[c" has b=3 and e=1, so substring(4, 1) throws
		// StringIndexOutOfBoundsException.
		int e = content.indexOf(endStr);
		String s;
		if (b < 0) {
			s = content.substring(0, e < 0 ? content.length() : e);
		} else if (e <= 0) {
			s = content.substring(beginStr.length() + b);
		} else {
			s = content.substring(beginStr.length() + b, e);
		}
		return s;
	}

	/**
	 * 检测当前网络连接类型，并打印相应提示信息
	 * 
	 * @param context
	 */
	public static void connectionType(Context context) {
		State stateWIFI = null;
		State stateGPRS = null;
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		stateGPRS = mobile == null ? null : mobile.getState(); // 获取网络连接状态（只有Wi-Fi的设备没有手机网络）
		stateWIFI = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState(); // 获取网络连接状态
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (null != info) {
			if (info.isAvailable()) { // 判断网络是否可用
				// Any active type other than mobile is printed as Wi-Fi along with its numeric
				// type. A mobile network that is not CONNECTED, or no active network at all,
				// prints nothing.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (info.getState() == State.CONNECTED) {
						System.out.print("手机网络可用并已连接\n连接网络方式为:\n"
								+ info.getExtraInfo() + ",MOBILE");
					}
				} else {
					System.out.print("连接网络方式为:" + info.getType() + ",WI-FI");
				}
			} else {
				System.out.print("手机网络不可用");
			}
		}

	}

	/**
	 * 设置为来电铃声、通知音或闹钟
	 * 
	 * @param context
	 * @param path
	 * @param title
	 * @param voiceType RINGTONE、NOTIFICATION、ALARM或ALL
	 */
	public static void setVoice(Context context, String path, String title,
			int voiceType) {
		// 根据文件后缀得到音频类型
		String m = "mp3";
		// "/x/song.ogg" gives "audio/ogg". Without a dot in the file name, "mp3" is used, also for
		// "/a.b/song".
		if (path.lastIndexOf(".") > path.lastIndexOf("/")) {
			m = path.substring(path.lastIndexOf(".") + 1);
		}
		ContentValues values = new ContentValues();
		// These values are used only when the path is not yet in MediaStore; an existing row keeps
		// its flags and is not updated.
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + m);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, voiceType == RINGTONE || voiceType == ALL);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, voiceType == NOTIFICATION || voiceType == ALL);
		values.put(MediaStore.Audio.Media.IS_ALARM, voiceType == ALARM || voiceType == ALL);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// 根据欲设置为铃声的文件路径创建相应的URI
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		// 根据URI和文件路径查询数据库中是否已有此文件
		Cursor cursor = context.getContentResolver().query(uri, null,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null);

		Uri newUri;
		// Column 0 of the query result is read as the row's _ID and appended to the table URI.
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			// 目标文件已在数据库记录中
			String _id = cursor.getString(0); // 获取数据库中目标文件的"_ID"列值
			// 根据目标文件"_ID"列值，合成得到此目标文件的URI
			newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
		} else {
			// 目标文件不在数据库记录中，插入新记录
			newUri = context.getContentResolver().insert(uri, values);
		}
		cursor.close();
		// 按voiceType设为默认来电铃声、通知音或闹钟（ALL为三者）
		int[] types = { RingtoneManager.TYPE_RINGTONE,
				RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		// For NOTIFICATION (1), only types[1] is set; ALL sets all three. A voiceType outside 0 to
		// 3 sets no default.
		for (int t = RINGTONE; t <= ALARM; t++) {
			if (voiceType == t || voiceType == ALL) {
				RingtoneManager.setActualDefaultRingtoneUri(context, types[t], newUri);
			}
		}
	}
}
