package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMFragment;

/**
 * A fragment showing one section of a detail screen; its arguments name the row ("ID").
 */
public abstract class QMDetailsFragment extends QMFragment {

	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
}
