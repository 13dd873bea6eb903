/*
 * Shows the new account and password, and enter logs in with them through the auto-login screen.
 * The static fields must be set before the screen is shown.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.loginsdk.NorlaZaMainActivity;

/** The new account and password; enter logs in through the auto-login screen. */
public class GARegisterSuccessFragment extends BaseFragment {
	/**
	 * Static, so the values set before the screen opens reach the new fragment instance.
	 */
	private static String acc;
	private static String pwd;

	public static void setAccAndPwd(String acc, String pwd) {
		GARegisterSuccessFragment.acc = acc;
		GARegisterSuccessFragment.pwd = pwd;
	}

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_registersuccess"), container, false);
	}

	@Override
	protected void initView(View view) {
		// Example: account "abc" shows "账号：abc".
		setText("account", "账号：" + acc);
		setText("password", "密码：" + pwd);
		onClick("enter", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SGAutoLoginFragment.setAccAndPwd(acc, pwd);
				NorlaZaMainActivity.showAutoLoginView();
			}
		});
	}
}
