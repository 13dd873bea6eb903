/*
 * Holds the app credentials and the logged-in user's fields that the other centers share, and
 * builds signed GET requests to the SDK's server. getUrl adds the app id, the channel id and a
 * timestamp to the caller's map, signs the whole map, and turns it into the address. request
 * fetches that address and parses the answer as JSON. init must run before any request, because
 * the app key goes into the sign and the app id into the address.
 */
package com.norlaza.center;

import com.norlaza.loginsdk.Setting;
import com.norlaza.util.GALog;
import com.norlaza.util.Http_Client;
import com.norlaza.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What every center keeps, and the signed requests to the SDK's server. */
public class Center {
	protected String appId;
	protected String appKey;
	protected String channelId;
	protected String account;
	protected String uid;
	protected String token;

	public void init(String appId, String appKey, String channelId) {
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/** md5(md5(the values in key order) + appKey). */
	protected String getSign(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder values = new StringBuilder();
		for (String key : keys) {
			// A null value appends the text "null", so a missing parameter still changes the sign.
			values.append(map.get(key));
		}
		// Example: {appid:"7", channel_id:"c", timestamp:"100"} sorts to the values "7c100", so
		// the sign is md5(md5("7c100") + appKey).
		return MD5Util.md5(MD5Util.md5(values.toString()) + appKey);
	}

	/** The address of a method, with the common parameters and the sign added to params. */
	protected String getUrl(String method, Map<String, String> params) {
		// These puts go into the caller's own map, so after the call that map also holds the
		// common fields and the sign.
		params.put("appid", appId);
		params.put("channel_id", channelId);
		// The timestamp is in seconds.
		params.put("timestamp", "" + System.currentTimeMillis() / 1000);
		// The sign is computed before "sign" is put, so it covers every other parameter but not
		// itself.
		params.put("sign", getSign(params));
		return Setting.getGobleBaseUrl() + appId + "/" + method + "?" + Http_Client.mapToHttpString(params);
	}

	/** Asks the server, on the calling thread; null when there is no answer. */
	protected JSONObject request(String method, Map<String, String> params) {
		String httpReturn = Http_Client.httpClientGet(getUrl(method, params));
		GALog.print(method + " -> " + httpReturn);
		try {
			// A missing answer and an unparsable one both give null, so callers cannot tell them
			// apart.
			return httpReturn == null ? null : new JSONObject(httpReturn);
		} catch (JSONException e) {
			return null;
		}
	}
}
