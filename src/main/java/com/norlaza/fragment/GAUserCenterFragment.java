/*
 * Inflates the fragment_usercenter layout, fills in the account and phone that GALoginCenter
 * holds, and wires four buttons that hand control to NorlaZaMainActivity screens or close it.
 * Binding branches on the registration type. Password change first clears the phone and code that
 * GAResetPasswordFragment holds. Logout goes through NorlaZaSdk before the activity closes.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.NorlaZaSdk;

/** The account and its phone; bind phone, change password, log out. */
public class GAUserCenterFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_usercenter"), container, false);
	}

	@Override
	protected void initView(View view) {
		final GALoginCenter center = GALoginCenter.getInstance();
		setText("account", "账号：" + center.getAccount());
		// A null phone shows the not-bound text instead of the word null.
		setText("phoneView", "手机：" + (center.getPhone() == null ? "未绑定" : center.getPhone()));
		onClick("bind", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a reg_type of exactly "guest" takes the YK bind view; any other value, null
				// included, takes the plain bind view.
				if ("guest".equals(center.getReg_type())) {
					NorlaZaMainActivity.showYKBindPhoneView();
				} else {
					NorlaZaMainActivity.showBindPhoneView();
				}
			}
		});
		onClick("modify", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nulls are passed so the reset screen opens without a phone and code left from an
				// earlier flow.
				GAResetPasswordFragment.setPhoneAndCode(null, null);
				NorlaZaMainActivity.showResetPasswordView();
			}
		});
		onClick("logout", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaSdk.getInstance().logout();
				NorlaZaMainActivity.closeActivity();
			}
		});
		onClick("close", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.closeActivity();
			}
		});
	}
}
