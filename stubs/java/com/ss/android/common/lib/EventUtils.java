// Stand-in for Toutiao analytics (not served by any registry): events, kept by TeaAgent.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
	public static void setRegister(String method, boolean isSuccess) {
		TeaAgent.record("register " + method + " " + isSuccess);
	}
}
