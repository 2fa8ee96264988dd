/*
 * Logs any exception it is given, with its stack trace, at error level under one fixed tag.
 */
package com.talmetec.viewability.mobile.core;

import android.util.Log;

final class ExceptionLogger {
	private ExceptionLogger() {
	}

	static void logException(Exception exception) {
		Log.e("ViewabilityCore", "Exception", exception);
	}
}
