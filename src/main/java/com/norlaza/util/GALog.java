/*
 * Logs a message at info level under the norlaza tag; the "" + turns a null message into the text
 * null.
 */
package com.norlaza.util;

import android.util.Log;

public class GALog {
	public static void print(String msg) {
		Log.i("norlaza", "" + msg);
	}
}
