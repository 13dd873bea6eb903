// Stand-in for the WeChat SDK (not served by any registry). WeChat itself is a sign-in and pay
// service that can't be had here: requests are only kept (sentRequests), WeChat counts as
// installed when its package is, and its answer comes back in an intent that carries
// "_wxapi_type", "_wxapi_errcode" and, for sign-in, "_wxapi_code".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String appId) {
				return appId != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Unlike the WeChat SDK, which passes the request to the WeChat app, this only
				// keeps it and reports whether WeChat is installed.
				sentRequests.add(req);
				return isWXAppInstalled();
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_type")) {
					return false;
				}
				final int type = intent.getIntExtra("_wxapi_type", 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("_wxapi_code");
					resp = auth;
				}
				resp.errCode = intent.getIntExtra("_wxapi_errcode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
