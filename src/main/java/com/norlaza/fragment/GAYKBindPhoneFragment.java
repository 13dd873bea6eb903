package com.norlaza.fragment;

import android.view.View;

/** A guest binds a phone and sets a password. */
public class GAYKBindPhoneFragment extends GABindPhoneFragment {

	@Override
	protected void initView(View view) {
		super.initView(view);
		find("pwdView").setVisibility(View.VISIBLE);
	}

	@Override
	protected void confirm(String phone, String code) {
		if (!isEmpty(text("pwdView"), "密码")) {
			bind(phone, code, text("pwdView"));
		}
	}
}
