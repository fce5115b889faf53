package com.garvanor.autophotobackgroundchanger.utils;

/** Hands the app's log lines on to android.util.Log. */
public class Log {
	/**
	 * Tag and message are passed through as they are; nothing is filtered here.
	 */
	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
