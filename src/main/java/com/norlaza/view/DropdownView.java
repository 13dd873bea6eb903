/*
 * Builds a popup list of account names under an anchor view, as wide as the anchor, and dismisses
 * it before passing the tapped name to the listener. The singleton keeps the latest popup, so
 * closeAtPoint, given touch events, can dismiss it when a press lands outside the list's bounds on
 * screen.
 */
package com.norlaza.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/** The saved-accounts dropdown of the login screen; a touch outside it closes it. */
public class DropdownView {
	private static DropdownView instance;
	private Context context;
	private PopupWindow popup;

	public interface OnSelectListener {
		void onSelect(String account);
	}

	private DropdownView() {
	}

	public static DropdownView getInstance(Context context) {
		if (instance == null) {
			instance = new DropdownView();
		}
		// The context is replaced on every call, so show builds its views with the one passed
		// last.
		instance.context = context;
		return instance;
	}

	public void show(View anchor, List<String> accounts, final OnSelectListener listener) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xFFFFFFFF);
		for (final String account : accounts) {
			TextView item = new TextView(context);
			item.setText(account);
			item.setTextColor(0xFF333333);
			item.setPadding(20, 20, 20, 20);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					listener.onSelect(account);
				}
			});
			list.addView(item);
		}
		popup = new PopupWindow(list, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAsDropDown(anchor);
	}

	public void closeAtPoint(MotionEvent ev) {
		if (popup == null || !popup.isShowing() || ev.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		View list = popup.getContentView();
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		// Raw coordinates are screen coordinates, which is why the list's position comes from
		// getLocationOnScreen; a press exactly on the edge still counts as inside.
		if (ev.getRawX() < at[0] || ev.getRawX() > at[0] + list.getWidth() || ev.getRawY() < at[1]
				|| ev.getRawY() > at[1] + list.getHeight()) {
			popup.dismiss();
		}
	}
}
