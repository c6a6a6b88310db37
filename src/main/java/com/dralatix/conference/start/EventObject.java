package com.dralatix.conference.start;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;

/**
 * One step of ApplicationStart's redirect chain: the name of the method to run, whether the chain waits for
 * the result of the activity it opens, and whether (and how long) the step may run again.
 * A step that is not repeatable runs once; with a preference key, "has run" is kept in the shared preferences
 * under that key (so it survives restarts), otherwise in memory for the life of the process.
 */
public class EventObject {

	private static final String PREFERENCES_NAME = "MyPrefsFile";

	private String funcName;
	private boolean shouldWaitForResult = false;
	private boolean repeatable = true;
	private String preferenceKey = "";
	private boolean semiPersistent = false;
	private boolean hasExecuted = false;

	public String getFuncName() {
		return funcName;
	}

	public EventObject setFuncName(String funcName) {
		this.funcName = funcName;
		return this;
	}

	public boolean shouldWaitForResult() {
		return shouldWaitForResult;
	}

	public EventObject setShouldWaitForResult(boolean shouldWaitForResult) {
		this.shouldWaitForResult = shouldWaitForResult;
		return this;
	}

	/**
	 * @param repeatable whether the step runs every time the chain passes it
	 * @param preferenceKey when not empty, the shared preference that records that the step has run
	 */
	public EventObject setRepeatable(boolean repeatable, String preferenceKey) {
		this.repeatable = repeatable;
		this.preferenceKey = preferenceKey == null ? "" : preferenceKey;
		return this;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	/**
	 * A semi persistent step keeps its "has run" state when the activity's saved state says otherwise (it is
	 * only reset with the process).
	 */
	public EventObject setSemiPersistent(boolean semiPersistent) {
		this.semiPersistent = semiPersistent;
		return this;
	}

	public boolean isSemiPersistent() {
		return semiPersistent;
	}

	public void setHasExecuted(boolean hasExecuted) {
		if (semiPersistent && this.hasExecuted && !hasExecuted) {
			return;
		}
		this.hasExecuted = hasExecuted;
		if (hasExecuted && !TextUtils.isEmpty(preferenceKey)) {
			SharedPreferences preferences = getPreferences();
			if (preferences != null) {
				preferences.edit().putBoolean(preferenceKey, true).commit();
			}
		}
	}

	public boolean hasExecuted() {
		if (hasExecuted) {
			return true;
		}
		if (!TextUtils.isEmpty(preferenceKey)) {
			SharedPreferences preferences = getPreferences();
			return preferences != null && preferences.getBoolean(preferenceKey, false);
		}
		return false;
	}

	/** Whether the step is to run when the chain reaches it. */
	public boolean isExecutable() {
		return repeatable || !hasExecuted();
	}

	private static SharedPreferences getPreferences() {
		Context context = QMApplication.context;
		return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
