/*
 * Returns the fixed base URL that server requests are built on.
 */
package com.norlaza.loginsdk;

public class Setting {
	public static String getGobleBaseUrl() {
		return "http://account.example/2.0/";
	}
}
