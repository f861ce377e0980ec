/*
 * Turns a throwable into its full stack-trace text by using Android's Log helper.
 */
package com.qualelin.api.mapcore.util;

import android.util.Log;

class ThrowableFormatter {
	static String toStackTraceString(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
