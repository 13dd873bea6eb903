/*
 * Pays GAPaymentCenter's current order through the Alipay app. payment sends the signed order JSON
 * as "diy" to the server, which answers with an order URL. If Alipay is installed, that URL is
 * opened with an ACTION_VIEW intent. init(Activity, ...) must run first, so that the activity is
 * set. The listener is called on the worker thread.
 */
package com.norlaza.center.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlaza.center.Center;
import com.norlaza.center.GAPaymentCenter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Pays GAPaymentCenter's order in the Alipay app. */
public class AlipayCenter extends Center {
	private static AlipayCenter instance;
	private Activity activity;

	private AlipayCenter() {
	}

	public static AlipayCenter getInstance() {
		if (instance == null) {
			instance = new AlipayCenter();
		}
		return instance;
	}

	public interface AlipayCenterListener {
		void completion(Boolean isSuccess, String err);
	}

	public void init(Activity activity, String appId, String appKey, String channelId) {
		this.activity = activity;
		init(appId, appKey, channelId);
	}

	public static boolean checkAliPayInstalled(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that is
			// the only way this method gets false.
			context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Asks the server for an Alipay order and opens it; answers whether Alipay was opened, or why not. */
	public void payment(final AlipayCenterListener listener) {
		final Map<String, String> params = new HashMap<String, String>();
		// The order JSON is read on the calling thread, so createOrder must have run before
		// payment.
		params.put("diy", GAPaymentCenter.getInstance().getJsonStr());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = request("RequestAlipayOrders", params);
				if (json == null) {
					listener.completion(false, "网络错误");
				} else if (json.optInt("ret") != 1) {
					listener.completion(false, json.optString("msg"));
				} else if (!checkAliPayInstalled(activity)) {
					listener.completion(false, "未安装支付宝");
				} else {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url"))));
					// Success means the Alipay app was opened, not that the order was paid.
					listener.completion(true, "");
				}
			}
		}).start();
	}
}
