/*
 * Guest register. On opening, it asks the server for a proposed account and password and fills
 * them in. It registers with reg type "guest", and then moves to the need-bind screen with the
 * credentials stored for the later login.
 */
package com.norlaza.fragment;

import android.view.View;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Register for a guest account whose name and password the server proposes; then Need bind. */
public class GAQuickRegisterFragment extends GARegisterFragment {

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Asked on every view creation, so returning to this screen fetches a new proposal.
		GALoginCenter.getInstance().guestAccount(then("获取游客账号失败", new Success() {
			@Override
			public void run(String result) {
				try {
					JSONObject guest = new JSONObject(result);
					// getString throws when a key is missing, and that case is shown as an alert.
					setText("userView", guest.getString("account"));
					setText("pwdView", guest.getString("password"));
				} catch (JSONException e) {
					showAlter("获取游客账号失败", e.toString());
				}
			}
		}));
	}

	@Override
	protected String regType() {
		return "guest";
	}

	@Override
	protected void afterRegister(String acc, String pwd) {
		// Stored now, because the need-bind screen may go on to the auto-login screen.
		SGAutoLoginFragment.setAccAndPwd(acc, pwd);
		NorlaZaMainActivity.showNeedbindView();
	}
}
