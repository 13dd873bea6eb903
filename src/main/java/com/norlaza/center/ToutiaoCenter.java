/*
 * Reads an app name and a numeric id from the manifest meta-data and, when the id is nonzero,
 * starts the TeaAgent analytics library and forwards lifecycle, registration and user-id events to
 * it. One lazily created instance holds the isCall flag that init sets, so init must run first or
 * every other method does nothing.
 */
package com.norlaza.center;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norlaza.util.GALog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class ToutiaoCenter {
	
	/**
	 * Stays false until init finds a nonzero TTAid; every other method checks it before calling
	 * the library.
	 */
	private boolean isCall = false;
	
	private static ToutiaoCenter instance;
	private ToutiaoCenter(){}
	public static ToutiaoCenter getInstance(){
		if (instance == null) {
			instance = new ToutiaoCenter();
		}
		return instance;
	}
	
	public void init(Activity act){
		String ttAppName = null;
		int ttAid = 0;
		try {
			ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Concatenating with "" turns a missing TTAppName key into the text "null" rather
				// than a null reference.
				ttAppName = "" + ai.metaData.getString("TTAppName");
				ttAid = ai.metaData.getInt("TTAid",0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		// A missing package, absent meta-data or missing TTAid key all leave ttAid at 0, which
		// turns off every later call.
		isCall = ttAid != 0;
		GALog.print("-------------------------->ttAppName ="+ttAppName);
		GALog.print("-------------------------->ttAid ="+ttAid);
		GALog.print("-------------------------->ttIsCall ="+isCall);
		if (isCall) {
			GALog.print("call begin");
			TeaAgent.init(TeaConfigBuilder.create(act)
			.setAppName(ttAppName)
			.setChannel("norlaza")
			.setAid(ttAid)
			.createTeaConfig());
			GALog.print("call end");
		}
	}
	
	public void onResume(Activity act){
		if (isCall) {
			GALog.print("-------------------------->ttIsCall onResume "+this);
			TeaAgent.onResume(act);
		}
	}
	
	public void onPause(Activity act){
		if (isCall) {
			GALog.print("-------------------------->ttIsCall onPause2 "+this);
			TeaAgent.onPause(act);
		}
	}
	
	public void onRegister(){
		if (isCall) {
			GALog.print("-------------------------->ttIsCall onRegister");
			EventUtils.setRegister("account", true);
		}
	}
	
	public void setUser(String uid){
		if (isCall) {
			GALog.print("-------------------------->ttIsCall setUser"+uid);
			TeaAgent.setUserUniqueID(uid);
		}
	}

}
