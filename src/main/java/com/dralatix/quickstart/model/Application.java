package com.dralatix.quickstart.model;

/**
 * The state of the running application as a whole.
 */
public final class Application {

	private static boolean inBackgroundMode = false;

	private Application() {
	}

	public static boolean isInBackgroundMode() {
		return inBackgroundMode;
	}

	public static void setInBackgroundMode(boolean backgroundMode) {
		inBackgroundMode = backgroundMode;
	}
}
