/*
 * Reuses the phone login layout to bind a phone to the logged-in account without a password. Back
 * closes the screens, and success shows the bind result for the phone.
 */
package com.norlaza.fragment;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;

/** Binds a phone to the logged-in account; then Bind result. */
public class GABindPhoneFragment extends GAPhoneLoginFragment {

	@Override
	protected void back() {
		NorlaZaMainActivity.closeActivity();
	}

	@Override
	protected void confirm(String phone, String code) {
		bind(phone, code, null);
	}

	protected void bind(final String phone, String code, String pwd) {
		GALoginCenter.getInstance().bindPhone(phone, code, pwd, then("绑定失败", new Success() {
			@Override
			public void run(String result) {
				NorlaZaMainActivity.showbindresultView(phone);
			}
		}));
	}
}
