package com.bx.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 打开或关闭移动数据（GPRS）
 */
public class GprsUtil {

	private TelephonyManager telephonyManager;

	public GprsUtil(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void gprsEnable(boolean enable) {
		telephonyManager.setDataEnabled(enable);
	}
}
