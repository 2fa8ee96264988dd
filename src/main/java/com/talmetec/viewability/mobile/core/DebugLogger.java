package com.talmetec.viewability.mobile.core;

import android.util.Log;

final class DebugLogger {
	private DebugLogger() {
	}

	// priority is one of android.util.Log's, such as Log.DEBUG
	static void log(int priority, String tag, Object source, String message) {
		Log.println(priority, tag, source + ": " + message);
	}
}
