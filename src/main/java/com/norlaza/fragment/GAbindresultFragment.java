/*
 * Shows the phone number passed through newInstance's arguments, and its one button chooses
 * between the auto-login screen and closing. The shared state is the static loginAfterBind flag:
 * GAYKBindPhoneFragment.back clears it, and it is cleared here once used, so a later result screen
 * closes instead.
 */
package com.norlaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.loginsdk.NorlaZaMainActivity;

/** The phone just bound; the button closes the screens, or logs in a guest who bound from Need bind. */
public class GAbindresultFragment extends BaseFragment {
	/**
	 * Static, so it outlives any one fragment; this class only reads it and resets it on confirm.
	 */
	static boolean loginAfterBind;

	public static GAbindresultFragment newInstance(String phone) {
		GAbindresultFragment fragment = new GAbindresultFragment();
		Bundle args = new Bundle();
		args.putString("phone", phone);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_bindresult"), container, false);
	}

	@Override
	protected void initView(View view) {
		setText("mytextView", "已绑定手机：" + getArguments().getString("phone"));
		onClick("confirm", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginAfterBind) {
					loginAfterBind = false;
					NorlaZaMainActivity.showAutoLoginView();
				} else {
					NorlaZaMainActivity.closeActivity();
				}
			}
		});
	}
}
