/*
 * Stores the SDK's account data as strings through SharePerencesUtil: a channel id, the last
 * account, uid and session, a single phone, and a JSON object under "accounts" that maps each
 * saved account to its password. Every save rewrites the whole JSON string, and saveAccount and
 * savePhone both end by updating the three last-login keys. init must run before any other method,
 * since they all use sp.
 */
package com.norlaza.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The channel, the last login and the saved accounts with their passwords. */
public class AccountInfo {
	private static AccountInfo instance;
	private SharePerencesUtil sp;

	private AccountInfo() {
	}

	public static AccountInfo getInstance() {
		if (instance == null) {
			instance = new AccountInfo();
		}
		return instance;
	}

	public void init(Context context) {
		sp = SharePerencesUtil.getInstance();
		sp.init(context);
	}

	public String getChannelId() {
		return sp.getString("channelId");
	}

	public void saveChannelId(String channelId) {
		sp.putString("channelId", channelId);
	}

	public String loadLastLoginAcc() {
		return sp.getString("lastAcc");
	}

	public String loadLastLoginUid() {
		return sp.getString("lastUid");
	}

	public String loadLastSession() {
		return sp.getString("lastSession");
	}

	public void saveAccount(String account, String pwd, String session, String uid) {
		JSONObject accounts = accounts();
		try {
			// Removing before putting moves a re-saved account to the end of the key order, which
			// is what puts the latest account last in getAccounts.
			accounts.remove(account);
			accounts.put(account, pwd);
		} catch (JSONException e) {
			GALog.print(e.toString());
		}
		sp.putString("accounts", accounts.toString());
		updateSession(account, session, uid);
	}

	public void savePhone(String account, String phone, String session, String uid) {
		sp.putString("phone", phone);
		updateSession(account, session, uid);
	}

	public void updateSession(String account, String session, String uid) {
		sp.putString("lastAcc", account);
		sp.putString("lastUid", uid);
		sp.putString("lastSession", session);
	}

	public void cleanSession() {
		// Only the session is blanked; lastAcc and lastUid are kept.
		sp.putString("lastSession", "");
	}

	/** Saved accounts, the latest last. */
	public List<String> getAccounts() {
		List<String> list = new ArrayList<String>();
		for (Iterator<String> it = accounts().keys(); it.hasNext();) {
			list.add(it.next());
		}
		return list;
	}

	public String getPassword(String account) {
		// optString gives an empty string for an account that was never saved.
		return accounts().optString(account);
	}

	private JSONObject accounts() {
		String saved = sp.getString("accounts");
		try {
			return new JSONObject(saved.isEmpty() ? "{}" : saved);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
