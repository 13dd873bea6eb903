/*
 * Reports the logged-in user's role registration, role login and gift-code binding to the server.
 * The uid and session are read from GALoginCenter when the call is made. Each report is sent on a
 * new thread and its answer is dropped, so callers get no result or error.
 */
package com.norlaza.center;

import java.util.HashMap;
import java.util.Map;

/** Tells the server about the logged-in user's roles and binds gift codes. */
public class GAGSCenter extends Center {
	private static GAGSCenter instance;

	private GAGSCenter() {
	}

	public static GAGSCenter getInstance() {
		if (instance == null) {
			instance = new GAGSCenter();
		}
		return instance;
	}

	private void send(final String method, String roleId, String roleName, String giftCode) {
		GALoginCenter loginCenter = GALoginCenter.getInstance();
		final Map<String, String> params = new HashMap<String, String>();
		// The values are read before the thread starts, so a later logout does not change a report
		// already made; before any login they are null.
		params.put("uid", loginCenter.getUid());
		params.put("session", loginCenter.getSession());
		params.put("role_id", roleId);
		params.put("role_name", roleName);
		// Only GiftBind passes a code; the role reports send no "code" key at all.
		if (giftCode != null) {
			params.put("code", giftCode);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(method, params);
			}
		}).start();
	}

	public void roleRegist(String roleId, String roleName) {
		send("RoleRegist", roleId, roleName, null);
	}

	public void accLogin(String roleId, String roleName) {
		send("RoleLogin", roleId, roleName, null);
	}

	public void gsBind(String roleId, String roleName, String giftCode) {
		send("GiftBind", roleId, roleName, giftCode);
	}
}
