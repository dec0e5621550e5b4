package com.bx.exception;

import android.content.Context;

import com.bx.config.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 记录未捕获的异常：写入数据目录下 crash 文件夹中的一个文件，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(Config.getDataDir(), "crash");
		dir.mkdirs();
		try (PrintWriter writer = new PrintWriter(new FileWriter(
				new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
