/*
 * Runs APNUtil against ApnProvider's APN table and Robolectric's Wi-Fi, phone and connectivity
 * shadows. getWapAgentInfo copies the current APN's proxy and port into Env.phoneStatus.
 * onWapOffWifi switches to the operator's WAP APN and turns Wi-Fi off, while onWifiOffWap keeps
 * Wi-Fi and turns mobile data off. Env.phoneStatus is static, so setUp and tearDown put
 * operatorType back to CM, and the proxy test swaps the map in and restores it in finally.
 */
package com.bx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bx.config.Env;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The WAP proxy read from the current APN, and switching between WAP and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class APNUtilTest {
	private Context context;
	private WifiManager wifi;
	private TelephonyManager phone;
	private ConnectivityManager cm;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// as on a device since Android 4.0
		shadowOf(cm).setBackgroundDataSetting(true);
		Env.phoneStatus.put("operatorType", "CM");
	}

	@After
	public void tearDown() {
		Env.phoneStatus.put("operatorType", "CM");
	}

	/**
	 * Env.phoneStatus that keeps the proxy written to it aside and holds "" instead, so that no
	 * request still running elsewhere takes the WAP proxy.
	 */
	static class Status extends HashMap<String, String> {
		/**
		 * The last proxy value written through put, null until the first write.
		 */
		String proxy;

		Status(Map<String, String> from) {
			super(from);
		}

		@Override
		public String put(String key, String value) {
			if (key.equals("proxy")) {
				proxy = value;
				// Only the proxy key is diverted; the port and every other key land in the map
				// unchanged.
				value = "";
			}
			return super.put(key, value);
		}
	}

	@Test
	public void wapProxyComesFromTheCurrentApn() {
		HashMap<String, String> saved = Env.phoneStatus;
		Status status = new Status(saved);
		Env.phoneStatus = status;
		try {
			ApnProvider.install(ApnProvider.CMWAP, ApnProvider.CMNET);
			// With CMWAP current, the call answers false and still records that APN's proxy and
			// port.
			assertFalse(APNUtil.getWapAgentInfo(context));
			assertEquals("10.0.0.172", status.proxy);
			assertEquals("80", status.get("port"));

			// an APN with an MMSC, or a plain one, is no WAP: the proxy is cleared
			for (String[] apn : new String[][] { ApnProvider.CMMMS, ApnProvider.CMNET }) {
				ApnProvider.install(apn);
				APNUtil.getWapAgentInfo(context);
				// Each of these APNs leaves the proxy empty, so the WAP proxy from the previous
				// APN is cleared.
				assertEquals("", status.proxy);
			}
		} finally {
			Env.phoneStatus = saved;
		}
	}

	@Test
	public void wapOnMobileSwitchesToTheOperatorsWapApn() {
		ApnProvider.install(ApnProvider.CMNET, ApnProvider.CTWAP, ApnProvider.CMMMS, ApnProvider.CMWAP);
		// The first call switches APN and answers false; the second finds the WAP APN already
		// current and answers true.
		assertFalse(APNUtil.onWapOffWifi(context));
		// The ID that ApnProvider now holds as the current APN.
		assertEquals("2", ApnProvider.current);
		assertTrue(APNUtil.onWapOffWifi(context));

		// Under CT, the same call picks the CT WAP APN even though CMWAP is listed before it.
		Env.phoneStatus.put("operatorType", "CT");
		ApnProvider.install(ApnProvider.CMNET, ApnProvider.CMWAP, ApnProvider.CTWAP);
		assertFalse(APNUtil.onWapOffWifi(context));
		assertEquals("3", ApnProvider.current);
	}

	@Test
	public void wapClosesWifiAndWifiClosesMobileData() {
		ApnProvider.install(ApnProvider.CMWAP);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		wifi.setWifiEnabled(true);
		// Wi-Fi is connected while the WAP APN is current, so the call turns Wi-Fi off and answers
		// false.
		assertFalse(APNUtil.onWapOffWifi(context));
		assertFalse(wifi.isWifiEnabled());

		// Wi-Fi was connected on entry: mobile data goes off, Wi-Fi stays
		assertTrue(APNUtil.onWifiOffWap(context));
		assertFalse(phone.isDataEnabled());

		// neither is up: Wi-Fi is opened, not yet connected
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Neither network is up, so the call answers false after turning Wi-Fi on.
		assertFalse(APNUtil.onWifiOffWap(context));
		assertTrue(wifi.isWifiEnabled());
	}

	/** ServiceUtils on a Wi-Fi only tablet, which has no mobile network. */
	@Test
	public void networkTypeOnADeviceWithoutMobileRadio() {
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// TYPE_MOBILE has no NetworkInfo here, and the call must finish without throwing.
		ServiceUtils.connectionType(context);
	}

	@Test
	public void splitTakesTheTextBetweenMarkers() {
		// Returns the text between the first pair of markers; a string without markers comes back
		// whole.
		assertEquals("b", ServiceUtils.split("[b]c", "[", "]"));
		assertEquals("abc", ServiceUtils.split("abc", "[", "]"));
	}
}
