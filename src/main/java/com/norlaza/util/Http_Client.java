/*
 * Two helpers for the SDK's plain HTTP: a GET that returns the UTF-8 body or null, and a builder
 * for the query string of such a GET.
 */
package com.norlaza.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Http_Client {
	/** GETs the url and returns the body, or null on any failure. */
	public static String httpClientGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect and ten to read, so a dead server gives null instead of
			// hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null, and the body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			GALog.print("http error " + e);
			return null;
		}
	}

	/** k=v&k2=v2 with url-encoded values. */
	public static String mapToHttpString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys are written as given and only values are encoded; the "" + turns a null
				// value into the text null.
				sb.append(e.getKey()).append('=').append(URLEncoder.encode("" + e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			GALog.print(e.toString());
		}
		return sb.toString();
	}
}
