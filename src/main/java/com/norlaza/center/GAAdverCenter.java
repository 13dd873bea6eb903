/*
 * Reports Activate to the server once per install, after init. The preference "activated" is set
 * to "1" only when the server answers ret 1, so a failed or unanswered report is sent again on the
 * next init.
 */
package com.norlaza.center;

import com.norlaza.util.SharePerencesUtil;

import org.json.JSONObject;

import java.util.HashMap;

/** Reports this install to the server once, under the channel it was given. */
public class GAAdverCenter extends Center {
	private static GAAdverCenter instance;

	private GAAdverCenter() {
	}

	public static GAAdverCenter getInstance() {
		if (instance == null) {
			instance = new GAAdverCenter();
		}
		return instance;
	}

	@Override
	public void init(String appId, String appKey, String channelId) {
		super.init(appId, appKey, channelId);
		final SharePerencesUtil sp = SharePerencesUtil.getInstance();
		if (sp.getString("activated").equals("")) {
			// request blocks, so it runs on its own thread and init returns at once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject json = request("Activate", new HashMap<String, String>());
					if (json != null && json.optInt("ret") == 1) {
						sp.putString("activated", "1");
					}
				}
			}).start();
		}
	}
}
