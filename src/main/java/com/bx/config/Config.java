package com.bx.config;

import android.content.Context;
import android.os.Environment;

import com.bx.ui.App;

import java.io.File;

/**
 * The app's folders. Each getter works out its folder from the application context, so a screen
 * opened without the launcher finds them too; init creates them.
 */
public class Config {

	public static void init() {
		new File(getInitDataDir() + Env.DIR_DB).mkdirs();
		new File(getDataDir()).mkdirs();
		String sdcard = getSdcardPath();
		if (!"".equals(sdcard)) {
			new File(sdcard).mkdirs();
		}
	}

	/**
	 * 初始化数据目录：缓存的服务器数据、数据库和图片
	 */
	public static String getInitDataDir() {
		return App.globalContext.getFilesDir().getAbsolutePath();
	}

	/**
	 * 应用数据目录：下载的铃声和错误记录
	 */
	public static String getDataDir() {
		return App.globalContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * SD卡上的应用目录，没有挂载SD卡时为空串
	 */
	public static String getSdcardPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = App.globalContext.getExternalFilesDir(null);
		return dir == null ? "" : dir.getAbsolutePath();
	}
}
