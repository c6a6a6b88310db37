/*
 * Removes a global layout listener with the method each API level offers:
 * removeOnGlobalLayoutListener from API 16, removeGlobalOnLayoutListener before it.
 */
package com.dralatix.wrapper;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Calls the ViewTreeObserver methods whose names changed between API levels.
 */
public class TreeObserverWrapper {

	private TreeObserverWrapper() {
	}

	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener, ViewTreeObserver observer) {
		// A dead observer throws IllegalStateException on removal, so nothing is done.
		if (observer == null || !observer.isAlive()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			observer.removeOnGlobalLayoutListener(listener);
		} else {
			observer.removeGlobalOnLayoutListener(listener);
		}
	}
}
