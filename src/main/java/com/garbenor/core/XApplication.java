/*
 * Stores itself in a static field during onCreate, so static helpers can reach resources without
 * being given a Context.
 */
package com.garbenor.core;

import android.app.Application;

import java.util.logging.Logger;

/**
 * Base application: keeps the process-wide instance and the logger.
 */
public class XApplication extends Application {

	private static XApplication sApplication;
	private static final Logger sLogger = Logger.getLogger("XApplication");

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
	}

	public static XApplication getApplication() {
		return sApplication;
	}

	public static Logger getLogger() {
		return sLogger;
	}

	public static int getScreenWidth() {
		// Reads sApplication, so it works only after onCreate has run. Gives the width in pixels
		// for the current orientation.
		return sApplication.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return sApplication.getResources().getDisplayMetrics().heightPixels;
	}
}
