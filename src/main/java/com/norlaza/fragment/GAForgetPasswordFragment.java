/*
 * Checks only that the phone and code are filled in, then passes them to the reset screen, where
 * the server checks them.
 */
package com.norlaza.fragment;

import com.norlaza.loginsdk.NorlaZaMainActivity;

/** Phone and SMS code of a forgotten password, then Reset password. */
public class GAForgetPasswordFragment extends GAPhoneLoginFragment {

	@Override
	protected void confirm(String phone, String code) {
		GAResetPasswordFragment.setPhoneAndCode(phone, code);
		NorlaZaMainActivity.showResetPasswordView();
	}
}
