// Stand-in for Toutiao analytics, an ad service that can't be had here: it sends nothing and
// keeps the events it is given, tagged with the app it was set up for, in events.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TeaAgent {
	public static final List<String> events = new ArrayList<String>();
	private static TeaConfig config;
	private static boolean debug;

	public static void init(TeaConfig teaConfig) {
		config = teaConfig;
		record("init " + config.channel);
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	public static void setUserUniqueID(String id) {
		record("user " + id);
	}

	public static synchronized void record(String event) {
		String line = config.appName + "/" + config.aid + " " + event;
		events.add(line);
		if (debug) {
			Log.d("TeaAgent", line);
		}
	}
}
