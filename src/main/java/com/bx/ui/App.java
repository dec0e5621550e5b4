/*
 * Application subclass that runs once per process before any activity: it publishes the
 * application context through the static globalContext, installs CrashHandler with that context,
 * then tunes the VM heap target utilization and minimum size.
 */
package com.bx.ui;

import android.app.Application;
import android.content.Context;

import com.bx.exception.CrashHandler;

import dalvik.system.VMRuntime;

public class App extends Application{

	/**
	 * 应用启动时初始化，注意处理全局变量。
	 */
	
	public static Context globalContext;
	
	private static final float HEAP_UTILIZATION = 0.75f;
	
	/**
	 * 6*1024*1024 is 6,291,456 bytes, a 6 MB floor.
	 */
	private static final int MIN_HEAP_SIZE = 6*1024*1024; 
	@Override
	public void onCreate() {
		super.onCreate();
		//set the global application context
		globalContext = getApplicationContext();
		//register the error handler
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// set heap utilization employed by the VM garbage collector
		VMRuntime.getRuntime().setTargetHeapUtilization(HEAP_UTILIZATION);
		// set min heap size in case alloc occurs
		VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
	
	}
}
