/*
 * A lazily created singleton over the norlaza_sdk preferences file, and init must run before any
 * read or write. Reads of a missing key give an empty string. Each write is applied asynchronously
 * through one shared editor, and SaveParams forces a synchronous commit.
 */
package com.norlaza.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's saved values, in one SharedPreferences file. */
public class SharePerencesUtil {
	private static SharePerencesUtil instance;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private SharePerencesUtil() {
	}

	public static SharePerencesUtil getInstance() {
		if (instance == null) {
			instance = new SharePerencesUtil();
		}
		return instance;
	}

	public void init(Context context) {
		sp = context.getSharedPreferences("norlaza_sdk", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		editor.putString(key, value).apply();
	}

	/** Writes what is pending to disk now. */
	public void SaveParams() {
		if (editor != null) {
			editor.commit();
		}
	}
}
