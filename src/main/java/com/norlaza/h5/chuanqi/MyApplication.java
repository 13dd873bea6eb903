/*
 * At process start, sets up TeaAgent analytics with an app name, the "norlaza" channel and aid 0,
 * turns on its debug mode, and only then runs Application.onCreate.
 */
package com.norlaza.h5.chuanqi;

import android.app.Application;

import com.norlaza.util.GALog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        GALog.print("++++++++++++++http++++++++= come in here");
        TeaAgent.init(TeaConfigBuilder.create(this)
                .setAppName("chuanqizhimeng0926")
                .setChannel("norlaza")
                .setAid(0)
                .createTeaConfig());
        TeaAgent.setDebug(true);
        GALog.print("++++++++++++++http++++++++= come in here2");
        super.onCreate();

    }
}
