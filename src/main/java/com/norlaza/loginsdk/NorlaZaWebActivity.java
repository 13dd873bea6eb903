/*
 * Opens an activity with a WebView that loads the account or the service page URL that
 * GALoginCenter gives for the current user. The choice travels as the enum's name in an intent
 * extra, and the close button only finishes the activity.
 */
package com.norlaza.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlaza.center.GALoginCenter;
import com.norlaza.util.Res;

/** The account or service page of the logged-in user, with a close button. */
public class NorlaZaWebActivity extends Activity {
	public enum TYPE {
		ACCOUNT, SERVICE
	}

	public static void startWebActivity(Context context, TYPE type) {
		Intent intent = new Intent(context, NorlaZaWebActivity.class);
		intent.putExtra("type", type.name());
		// NEW_TASK lets any Context, not only an Activity, start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res res = SdkUtil.getInstance().getRes();
		setContentView(res.layout("activity_web"));
		WebView webView = (WebView) findViewById(res.id("webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		boolean isAccount = TYPE.valueOf(getIntent().getStringExtra("type")) == TYPE.ACCOUNT;
		webView.loadUrl(GALoginCenter.getInstance().getPageUrl(isAccount ? "Account" : "Service"));
		findViewById(res.id("close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
