/*
 * A lazily created singleton that holds the Res lookup made in init. getRes returns null until
 * init has run, and getAccountInfo just hands back the AccountInfo singleton.
 */
package com.norlaza.loginsdk;

import android.content.Context;

import com.norlaza.util.AccountInfo;
import com.norlaza.util.Res;

public class SdkUtil {
	private static SdkUtil instance;
	private Res res;

	private SdkUtil() {
	}

	public static SdkUtil getInstance() {
		if (instance == null) {
			instance = new SdkUtil();
		}
		return instance;
	}

	public void init(Context context) {
		res = new Res(context);
	}

	public Res getRes() {
		return res;
	}

	public AccountInfo getAccountInfo() {
		return AccountInfo.getInstance();
	}
}
