package com.dralatix.qmactivity.details;

import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

/**
 * Base of the detail screens: the intent's extras name the component ("component_id",
 * "snapEventAppId") and the row shown ("ID", its _id); the subclass loads that row in onCreate,
 * then calls setupActivity(), styleViews() and bindContents().
 */
public abstract class QMDetailsActivity extends QMActionBarFragmentActivity {

	/** The object the row shown belongs to, when the screen shows one. */
	protected QPObject mQPObject;
}
