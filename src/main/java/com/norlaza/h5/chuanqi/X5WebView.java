/*
 * A web view built from layout attributes that turns on JavaScript and DOM storage as soon as it
 * is constructed.
 */
package com.norlaza.h5.chuanqi;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/** The game's X5 web view, with scripts and storage on. */
public class X5WebView extends WebView {
	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}
}
