/*
 * Keeps one process-wide message string that setMessage stores and getMessage logs and returns.
 */
package com.rallerex.storage.util.upnp;

import android.util.Log;

public class SearchMessageHolder {
	private static String TAG = "com.rallerex.storage.util.a.a";
	private static String message;

	public static String getMessage() {
		// Appending through a StringBuilder turns a message that was never set into the text
		// "null" rather than a null reference.
		StringBuilder sb = new StringBuilder();
		sb.append(message);
		Log.e(TAG, sb.toString());
		return sb.toString();
	}

	public static String LOCATION_PREFIX = "LOCATION: http://";

	public static void setMessage(String msg) {
		message = msg;
	}
}
