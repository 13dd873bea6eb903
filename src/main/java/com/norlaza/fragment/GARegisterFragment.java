/*
 * Register screen. It checks the account, password and terms box, then registers. On success it
 * tells the delegate and ToutiaoCenter, and then calls afterRegister. Subclasses change the reg
 * type and the next step through regType and afterRegister.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norlaza.center.GALoginCenter;
import com.norlaza.center.ToutiaoCenter;
import com.norlaza.loginsdk.NorlaZaDelegate;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.NorlaZaSdk;

/** Account, password and the terms; a new account shows Register success. */
public class GARegisterFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_register"), container, false);
	}

	@Override
	protected void initView(View view) {
		onClick("back", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showSelectLogin();
			}
		});
		onClick("confirm", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String acc = text("userView");
				final String pwd = text("pwdView");
				if (isEmpty(acc, "账号") || isEmpty(pwd, "密码")) {
					return;
				}
				// The terms are checked only after both fields pass, so empty fields are alerted
				// first.
				if (!((CheckBox) find("agree_protocol")).isChecked()) {
					showAlter("提示", "请同意用户协议");
					return;
				}
				GALoginCenter.getInstance().register(acc, pwd, regType(), then("注册失败", new Success() {
					@Override
					public void run(String result) {
						NorlaZaDelegate delegate = NorlaZaSdk.getInstance().getDelegate();
						// The delegate is optional, so the register event is skipped when none is
						// set.
						if (delegate != null) {
							delegate.onRegister(acc);
						}
						ToutiaoCenter.getInstance().onRegister();
						// Called last, after the register events have been reported.
						afterRegister(acc, pwd);
					}
				}));
			}
		});
	}

	protected String regType() {
		return "account";
	}

	protected void afterRegister(String acc, String pwd) {
		GARegisterSuccessFragment.setAccAndPwd(acc, pwd);
		NorlaZaMainActivity.showRegisterSuccessView();
	}
}
