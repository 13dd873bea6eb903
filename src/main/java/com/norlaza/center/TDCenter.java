/*
 * Keeps a Context and logs each login together with the account and the package name. init must
 * run before onLogin, or context is null and onLogin throws NullPointerException.
 */
package com.norlaza.center;

import android.content.Context;

import com.norlaza.util.GALog;

/** Logs the logins; the code names no analytics service behind it. */
public class TDCenter {
	private static TDCenter instance;
	private Context context;

	private TDCenter() {
	}

	public static TDCenter getInstance() {
		if (instance == null) {
			instance = new TDCenter();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void onLogin(String account) {
		GALog.print("TD login " + account + " in " + context.getPackageName());
	}
}
