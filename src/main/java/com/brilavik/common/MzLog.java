package com.brilavik.common;

import android.util.Log;

/**
 * The SDK's log: every call writes through android.util.Log while ISLOG is set, and nothing
 * otherwise.
 */
public class MzLog {
	public static boolean ISLOG = false;

	private static final String TAG = "MzLog";

	public static void i(String msg) {
		if (ISLOG) Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (ISLOG) Log.d(TAG, msg);
	}

	/** Network requests and their outcomes. */
	public static void ntlog(String msg) {
		if (ISLOG) Log.d(TAG + "_NT", msg);
	}

	/** Parsed data and what was missing from it. */
	public static void datalog(String msg) {
		if (ISLOG) Log.d(TAG + "_DATA", msg);
	}
}
