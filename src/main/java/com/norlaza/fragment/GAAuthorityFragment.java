/*
 * Sends the real name and ID number of the logged-in user to the server. A successful check closes
 * the SDK screens, and a failure shows the server's message.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;

/** Real name and ID number of the logged-in user; done closes the screens. */
public class GAAuthorityFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_authority"), container, false);
	}

	@Override
	protected void initView(View view) {
		onClick("confirm", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks short-circuit, so only the first empty field is alerted.
				if (isEmpty(text("nameView"), "真实姓名") || isEmpty(text("idcardView"), "身份证号码")) {
					return;
				}
				GALoginCenter.getInstance().authority(text("nameView"), text("idcardView"), then("实名认证失败", new Success() {
					@Override
					public void run(String result) {
						NorlaZaMainActivity.closeActivity();
					}
				}));
			}
		});
	}
}
