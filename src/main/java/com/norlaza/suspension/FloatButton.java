/*
 * A lazily created singleton that adds a menu button to the activity given to init. A tap shows a
 * three-item dialog, and the index of the chosen item goes to the static listener. show must come
 * after init and adds the button at most once. closeFloatButton drops the reference at once and
 * removes the view later on the main thread, so show can add a new button straight after.
 */
package com.norlaza.suspension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/** A small button on the game's screen after login; a tap offers account (0), service (1), logout (2). */
public class FloatButton {
	private static FloatButton instance;
	/**
	 * Static and set apart from init, so it stays in place when init is called again with another
	 * activity.
	 */
	private static FloatButtonClickListener listener;
	private Activity activity;
	private Button button;

	public interface FloatButtonClickListener {
		void click(int index);
	}

	private FloatButton() {
	}

	public static FloatButton getIntance() {
		if (instance == null) {
			instance = new FloatButton();
		}
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	public static void setListener(FloatButtonClickListener clickListener) {
		listener = clickListener;
	}

	/** Shows the button on the game's screen, once; call on the UI thread. */
	public void show() {
		// A kept button means it is already shown; without init there is no activity to add it to.
		if (button != null || activity == null) {
			return;
		}
		button = new Button(activity);
		button.setText("菜单");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setItems(new String[] { "账号", "客服", "注销" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.click(which);
							}
						}).show();
			}
		});
		activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public static void closeFloatButton() {
		final Button button = getIntance().button;
		getIntance().button = null;
		if (button != null) {
			// The removal is posted to the main looper, so closeFloatButton can be called from any
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					((ViewGroup) button.getParent()).removeView(button);
				}
			});
		}
	}
}
