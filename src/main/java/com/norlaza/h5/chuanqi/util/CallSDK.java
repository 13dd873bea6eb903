/*
 * Wraps the login SDK singleton for the hosting game page. init must run first: it stores the
 * activity, app id, key and channel in static fields and registers a delegate whose login callback
 * records the uid. sendUid either opens the login screen and marks a pending send, which the login
 * callback then completes, or reports the uid on a background thread. That thread first exchanges
 * the uid for a key through a signed request, then calls the game's public server. Logout clears
 * the uid and reloads the page, and payment uses the stored uid.
 */
package com.norlaza.h5.chuanqi.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norlaza.h5.chuanqi.GameActivity;
import com.norlaza.loginsdk.NorlaZaDelegate;
import com.norlaza.loginsdk.NorlaZaExit;
import com.norlaza.loginsdk.NorlaZaSdk;
import com.norlaza.util.GALog;
import com.norlaza.util.Http_Client;
import com.norlaza.util.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallSDK {

	/**
	 * Activity passed to init; sendUid uses it to open the login screen when no uid is known yet.
	 */
	static Activity act;
	/**
	 * The credentials stored here are read later by getGameKey and by sendUid's worker thread, so
	 * calling those before init leaves them null.
	 */
	public static void init(Activity activity,String appId,String appKey,String chid) {
		CallSDK.appId = appId;
		CallSDK.appKey = appKey;
		CallSDK.channelId = chid;
		act = activity;
		NorlaZaSdk.getInstance().init(activity, appId, appKey, new NorlaZaDelegate() {

			@Override
			public void onLoginFinish(String loginUid, String token, String account) {
				uid = loginUid;
				GALog.print("http2 uid = "+uid);
				// A sendUid call made before login set isNeedSend, so finishing login completes
				// that pending report.
				if(isNeedSend)
				{	
					sendUid();
				}
			}

			@Override
			public void onLogout() {
				// Clearing uid makes the next sendUid ask for login again instead of reporting a
				// stale user.
				uid = null;
				GameActivity.reload(null);
			}

			@Override
			public void onRegister(String username) {
				
			}

			@Override
			public void onInitFinish(boolean isSuccess) {
				
			}
		});
	}
	
	
	/**
	 * Keys are sorted, but only the values are concatenated, so the key names never enter the
	 * hash. For {appid:"7", uid:"u1"} the sorted keys give "7u1", which is hashed with MD5, then
	 * MD5 is applied again to that hex digest with appkey appended.
	 */
	public static String getSign(Map<String, String> map,String appkey) {
	    List<String> keys = new ArrayList<String>(map.keySet());
	    Collections.sort(keys);
	    StringBuilder authInfo = new StringBuilder();
	    for (int index = 0; index < keys.size(); index++) {
	        String key = keys.get(index);
	        String value = map.get(key);
	        authInfo.append(value);
	    }
	    String md5 = MD5Util.md5(authInfo.toString());
	    return MD5Util.md5(md5+appkey);
	}
	
	public static String getGameKey(String app_id,String app_key,String channel_id,String uid)
	{
		Map<String, String> params=new HashMap<String, String>();
		params.put("appid", app_id);
		params.put("channel_id", channel_id);
		params.put("uid", uid);
		// Milliseconds divided by 1000 gives a timestamp in whole seconds, as a decimal string.
		params.put("timestamp", (new Date().getTime())/1000+"");
		// getSign runs before this put, so the signature covers only appid, channel_id, uid and
		// timestamp.
		params.put("sign", getSign(params, app_key));
		StringBuffer keyUrl = new StringBuffer();
		keyUrl.append("http://account.example/2.0/" + app_id + "/GetKeyStr?");
		keyUrl.append(Http_Client.mapToHttpString(params));
		GALog.print(keyUrl.toString());
		String httpReturn = Http_Client.httpClientGet(keyUrl.toString());
		if (httpReturn != null) {
			try {
				GALog.print(httpReturn);
				JSONObject jObj = new JSONObject(httpReturn);
				// optInt yields 0 when "ret" is absent, so only an explicit 1 returns a key. A
				// null response, unparsable JSON or a missing "key" all end in null.
				int ret = jObj.optInt("ret");
				if (ret == 1) {
					return jObj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onResume(Activity activity) {
		
		NorlaZaSdk.getInstance().onResume();
	}

	public static void onPause(Activity activity) {
		
		NorlaZaSdk.getInstance().onPause();
	}


	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
	public static void showLogin(Activity activity) {
		NorlaZaSdk.getInstance().showLogin();
	}

	public static void logout() {
		NorlaZaSdk.getInstance().logout();
		GameActivity.reload(null);
	}
	static String uid;
	static String appId;
	static String appKey;
	static String channelId;
	/**
	 * Set when sendUid must wait for login, and cleared once a send actually starts.
	 */
	private static boolean isNeedSend = false;
	public static void sendUid() {
		if(uid == null)
		{
			isNeedSend = true;
			showLogin(act);
		}else
		{
			isNeedSend = false;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The raw uid is sent when appId is "54"; for any other app it is first
					// exchanged for a key, and a null key skips the loop entirely.
					String userid = uid;
					if(!appId.equals("54"))
					{
						userid = getGameKey(appId, appKey, channelId, uid);
					}
					GALog.print("http g0 uid = "+ uid);
					int index = 0;
					// At most 10 failed attempts, made back to back. A null or blank reply or a
					// digit string of 0 counts as a failure, so "0" retries. A positive number
					// such as "5", or any non-digit text such as "ok", stops the loop.
					while(userid != null && index < 10){
						String url = GameActivity.PUBLIC_SERVER + "?type=login&uid=" + userid;
						GALog.print("http url = "+ url);
						String msg = Http_Client.httpClientGet(url);
						GALog.print("http msg = "+ msg);
						if(msg==null )
						{
							index++;
						}else{
							if(msg.trim().length()<=0)
							{
								index++;
							}else{
								if(TextUtils.isDigitsOnly(msg.trim()))
								{
									if(Integer.parseInt(msg.trim()) > 0)
									{
										break;
									}else{
										index++;
									}
								}else{
									break;
								}
							}  								
						}
					}
				}
			}).start();
		}
	}

	public static void payment(Activity activity,int money,
			String productName, String roleId, String serverId, String level,
			String vipLevel, String cpOrderId, String cpExpand) {
		
		GALog.print("uid = "+ uid);
		// uid is null until login finishes and again after logout, and it is passed to the SDK as
		// it stands.
		NorlaZaSdk.getInstance().showPayment(money, productName, uid, roleId, serverId, cpOrderId, cpExpand);
	}
	public static void roleLogin(String roleId,String roleName)
	{
		 // Nothing is reported without a role id; a missing name is sent as an empty string.
		 if(roleId != null){
			 if(roleName == null) roleName = "";
			 NorlaZaSdk.getInstance().roleLogin(roleId, roleName);
		 }
	}
	public static void roleRegist(String roleId,String roleName)
	{
		 if(roleId != null){
			 if(roleName == null) roleName = "";
			 NorlaZaSdk.getInstance().roleRegist(roleId, roleName);
		 }
	}
	
	public static void exit(final Activity activity) {
		NorlaZaSdk.getInstance().exit(activity,new NorlaZaExit() {
			
			@Override
			public void onsuccessful() {
				GameActivity.reload("javascript:sdk.minLogout()");
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
			@Override
			public void oncancel() {
				
			}
		});
	}
}
