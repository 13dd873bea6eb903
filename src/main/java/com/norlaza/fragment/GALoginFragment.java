/*
 * Account login screen. It opens with the last account and its saved password filled in, and the
 * dropdown lists the saved accounts. Confirm does not log in here: it passes the account and
 * password to SGAutoLoginFragment and shows that screen. The other buttons lead to register, guest
 * register, phone login and forgotten password.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.SdkUtil;
import com.norlaza.util.AccountInfo;
import com.norlaza.view.DropdownView;

/** Account and password, with the saved accounts in a dropdown; logging in goes through the auto-login screen. */
public class GALoginFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_login"), container, false);
	}

	@Override
	protected void initView(View view) {
		final AccountInfo info = SdkUtil.getInstance().getAccountInfo();
		// Fills in the last account used, and through choose its saved password.
		choose(info.loadLastLoginAcc());
		onClick("gn_xiala_user_btn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dropdown is placed under the account field, and a selection fills in both
				// fields.
				DropdownView.getInstance(getActivity()).show(find("userView"), info.getAccounts(),
						new DropdownView.OnSelectListener() {
							@Override
							public void onSelect(String account) {
								choose(account);
							}
						});
			}
		});
		onClick("confirm", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEmpty(text("userView"), "账号") || isEmpty(text("pwdView"), "密码")) {
					return;
				}
				// The login itself happens on the auto-login screen, which reads these values.
				SGAutoLoginFragment.setAccAndPwd(text("userView"), text("pwdView"));
				NorlaZaMainActivity.showAutoLoginView();
			}
		});
		onClick("regbutton", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showRegisterView();
			}
		});
		onClick("ykbutton", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showQuickRegisterView();
			}
		});
		onClick("phone_login", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showPhoneLoginView();
			}
		});
		onClick("forget_password", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showForgetPasswordView();
			}
		});
	}

	private void choose(String account) {
		setText("userView", account);
		// The password comes from the saved account info, so switching accounts also switches the
		// password.
		setText("pwdView", SdkUtil.getInstance().getAccountInfo().getPassword(account));
	}
}
