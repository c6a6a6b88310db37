package com.dralatix.qmactivity.details;

import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMListActivity;

/**
 * A detail screen whose body is a list (e.g. the questions of a survey).
 */
public abstract class QMDetailsListActivity extends QMListActivity {

	/** The row this screen shows, loaded by the subclass from the intent's "ID". */
	protected QPObject mDetailObject;

	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
}
