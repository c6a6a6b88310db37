package com.dralatix.wrapper;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Calls the View methods whose names changed between API levels.
 */
public class ViewWrapper {

	private ViewWrapper() {
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (view == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
