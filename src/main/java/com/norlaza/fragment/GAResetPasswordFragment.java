/*
 * Asks for the new password twice and resets it, for a forgotten password (phone and code) or for
 * the logged-in user (phone null). Success clears the stored phone and code and shows the login
 * screen.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;

/** The new password twice, for a forgotten password or the logged-in user; then Login. */
public class GAResetPasswordFragment extends BaseFragment {
	/**
	 * Static, set by the forgotten-password screen before this one is shown.
	 */
	private static String phone;
	private static String code;

	/** phone null: the logged-in user changes the password. */
	public static void setPhoneAndCode(String phone, String code) {
		GAResetPasswordFragment.phone = phone;
		GAResetPasswordFragment.code = code;
	}

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_resetpassword"), container, false);
	}

	@Override
	protected void initView(View view) {
		onClick("confirm", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = text("newpwdView");
				if (isEmpty(pwd, "新密码")) {
					return;
				}
				// Both values are trimmed, so a difference only in outer spaces still matches.
				if (!pwd.equals(text("confirmpwdView"))) {
					showAlter("提示", "两次输入的密码不一致");
					return;
				}
				GALoginCenter.getInstance().resetPassword(phone, code, pwd, then("修改密码失败", new Success() {
					@Override
					public void run(String result) {
						// Cleared so that a later reset without a phone acts for the logged-in
						// user.
						setPhoneAndCode(null, null);
						NorlaZaMainActivity.showLoginView();
					}
				}));
			}
		});
	}
}
