// Stand-in for Toutiao analytics (not served by any registry): the settings of one app.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
	Context context;
	String appName;
	String channel;
	int aid;
}
