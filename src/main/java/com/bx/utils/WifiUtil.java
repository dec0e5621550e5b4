package com.bx.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 打开或关闭WIFI
 */
public class WifiUtil {

	public static void openWifi(Context context) {
		wifiManager(context).setWifiEnabled(true);
	}

	public static void closeWifi(Context context) {
		wifiManager(context).setWifiEnabled(false);
	}

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
