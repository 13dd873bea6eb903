/*
 * Sets the app id and key fields inherited from GameActivity before super.onCreate, so they are in
 * place when the parent's onCreate runs.
 */
package com.norlaza.h5.dashenglunhui;

import android.os.Bundle;

import com.norlaza.h5.chuanqi.GameActivity;

/** The app's launcher: the game with this app's id and key. */
public class MainActivity extends GameActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appId = "1001";
		appKey = "b7c0bc6a01c56147";
		super.onCreate(savedInstanceState);
	}
}
