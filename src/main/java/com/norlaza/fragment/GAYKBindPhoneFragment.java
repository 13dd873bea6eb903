/*
 * Reuses the GABindPhoneFragment flow and also shows a password field. Confirming saves the
 * account with that password for SGAutoLoginFragment, then binds. Backing out clears the flag that
 * would otherwise lead to a login after the bind.
 */
package com.norlaza.fragment;

import android.view.View;

import com.norlaza.center.GALoginCenter;

/** A guest binds a phone and sets a password, the one the auto-login screen then logs in with. */
public class GAYKBindPhoneFragment extends GABindPhoneFragment {

	@Override
	protected void initView(View view) {
		super.initView(view);
		find("pwdView").setVisibility(View.VISIBLE);
	}

	@Override
	protected void back() {
		GAbindresultFragment.loginAfterBind = false;
		super.back();
	}

	@Override
	protected void confirm(String phone, String code) {
		if (!isEmpty(text("pwdView"), "密码")) {
			SGAutoLoginFragment.setAccAndPwd(GALoginCenter.getInstance().getAccount(), text("pwdView"));
			bind(phone, code, text("pwdView"));
		}
	}
}
