/*
 * Phone login screen, and the base of the bind-phone and forgotten-password screens, which
 * override back and confirm. The code button asks the server to send an SMS code. Confirm checks
 * that both fields are filled in before passing them on. Here a successful phone login hands over
 * to SGAutoLoginFragment's after-login step.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;

/** Phone and SMS code (a button asks the server to send it), then log in. */
public class GAPhoneLoginFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_phonelogin"), container, false);
	}

	@Override
	protected void initView(View view) {
		onClick("back", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		onClick("getpwd", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is checked only here; the code is not needed to request one.
				if (!isEmpty(text("phoneView"), "手机号")) {
					GALoginCenter.getInstance().sendCode(text("phoneView"), then("发送验证码失败", new Success() {
						@Override
						public void run(String result) {
							showAlter("提示", "验证码已发送");
						}
					}));
				}
			}
		});
		onClick("confirm", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is checked only when the phone is present, so one alert at most.
				if (!isEmpty(text("phoneView"), "手机号") && !isEmpty(text("codeView"), "验证码")) {
					confirm(text("phoneView"), text("codeView"));
				}
			}
		});
	}

	protected void back() {
		NorlaZaMainActivity.showSelectLogin();
	}

	protected void confirm(String phone, String code) {
		GALoginCenter.getInstance().phoneLogin(phone, code, then("登录失败", new Success() {
			@Override
			public void run(String result) {
				SGAutoLoginFragment.afterLoginSuccess(true);
			}
		}));
	}
}
