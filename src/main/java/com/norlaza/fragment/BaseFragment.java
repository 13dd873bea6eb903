/*
 * Base of the SDK's screens. onCreateView loads Res, inflates the subclass layout, and then calls
 * initView on it. find looks up views by resource name through Res, so find, text, setText and
 * onClick only work once root is set. then turns GALoginCenter's worker-thread callbacks into
 * UI-thread work: success runs the given step with the answer value, and failure shows an alert
 * with the server's message.
 */
package com.norlaza.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.SdkUtil;
import com.norlaza.util.Res;

/** A screen of NorlaZaMainActivity: its layout, its views by name, and the alert it shows. */
public abstract class BaseFragment extends Fragment {
	protected Res res;
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		res = SdkUtil.getInstance().getRes();
		// Res is loaded first, because subclasses use res in getView to find their layout.
		root = getView(inflater, container);
		initView(root);
		return root;
	}

	protected abstract View getView(LayoutInflater inflater, ViewGroup container);

	protected void initView(View view) {
	}

	protected View find(String id) {
		// Before onCreateView, root is null and this throws NullPointerException.
		return root.findViewById(res.id(id));
	}

	protected String text(String id) {
		// The text is trimmed, so input of only spaces counts as empty.
		return ((TextView) find(id)).getText().toString().trim();
	}

	protected void setText(String id, String text) {
		((TextView) find(id)).setText(text);
	}

	protected void onClick(String id, View.OnClickListener listener) {
		find(id).setOnClickListener(listener);
	}

	/** Alerts "请输入" + what when text is empty; answers whether it was. */
	protected boolean isEmpty(String text, String what) {
		// Example: isEmpty("", "账号") alerts "请输入账号" and answers true.
		if (text.isEmpty()) {
			showAlter("提示", "请输入" + what);
		}
		return text.isEmpty();
	}

	protected interface Success {
		void run(String result);
	}

	/** A listener that runs onSuccess on the UI thread, or there alerts the server's message. */
	protected GALoginCenter.GALoginCenterListener then(final String failTitle, final Success onSuccess) {
		return new GALoginCenter.GALoginCenterListener() {
			@Override
			public void completion(final Boolean isSuccess, final String err) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isSuccess) {
							// On success err holds the value the call asked for, such as a uid or
							// JSON.
							onSuccess.run(err);
						} else {
							showAlter(failTitle, err);
						}
					}
				});
			}
		};
	}

	protected void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	protected void showAlter(String title, String msg) {
		// A detached fragment has no activity, so the alert is dropped.
		if (getActivity() != null) {
			new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
		}
	}
}
