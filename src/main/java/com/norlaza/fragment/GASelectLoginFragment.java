/*
 * Lets the user choose between the account login screen and the phone login screen, and shows the
 * chosen one on the SDK's activity.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.loginsdk.NorlaZaMainActivity;

/** Account login or phone login. */
public class GASelectLoginFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_selectlogin"), container, false);
	}

	@Override
	protected void initView(View view) {
		onClick("account_login", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showLoginView();
			}
		});
		onClick("phone_login", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showPhoneLoginView();
			}
		});
	}
}
