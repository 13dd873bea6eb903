/*
 * Resolves resource ids at run time from their names through getIdentifier in the context's own
 * package, so layouts, ids, drawables and animations are found without the generated R class. A
 * name that is not found gives 0.
 */
package com.norlaza.util;

import android.content.Context;

/** Looks resources up by name in the app's package. */
public class Res {
	private Context context;

	public Res(Context context) {
		this.context = context;
	}

	private int get(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int layout(String name) {
		return get(name, "layout");
	}

	public int id(String name) {
		return get(name, "id");
	}

	public int drawable(String name) {
		return get(name, "drawable");
	}

	public int anim(String name) {
		return get(name, "anim");
	}
}
