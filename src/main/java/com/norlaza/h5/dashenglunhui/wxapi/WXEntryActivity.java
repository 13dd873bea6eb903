/*
 * Takes the WeChat callback and passes either this newly created activity or a later intent to
 * WeChatCenter. It finishes right away in both cases, so the activity closes as soon as it has
 * handed on the answer.
 */
package com.norlaza.h5.dashenglunhui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlaza.center.WeChatCenter;

/** WeChat opens this activity with its answer to a sign-in; WeChatCenter takes the answer. */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeChatCenter.getInstance().onCreate(this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WeChatCenter.getInstance().onNewIntent(intent);
		finish();
	}
}
