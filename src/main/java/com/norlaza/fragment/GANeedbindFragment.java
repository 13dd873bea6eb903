/*
 * Asks a newly registered guest to bind a phone. Bind sets the flag that makes the result screen
 * log in afterwards and then opens guest bind phone. Enter skips binding and logs in with the
 * account set earlier.
 */
package com.norlaza.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.loginsdk.NorlaZaMainActivity;

/** Tells a guest to bind a phone: bind leads to Guest bind phone (then logs in), enter logs in. */
public class GANeedbindFragment extends BaseFragment {

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(res.layout("fragment_needbind"), container, false);
	}

	@Override
	protected void initView(View view) {
		onClick("bind", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before the screen changes, so the bind result screen goes on to log
				// in.
				GAbindresultFragment.loginAfterBind = true;
				NorlaZaMainActivity.showYKBindPhoneView();
			}
		});
		onClick("enter", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NorlaZaMainActivity.showAutoLoginView();
			}
		});
	}
}
