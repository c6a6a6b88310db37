package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;

/**
 * What every component of an event provides: its set up, its screens and its refresh.
 */
public interface QPComponentInterface {

	/** Called from the constructor: creates the component's DAOs and helpers. */
	void setup(Context context);

	/** Called once every component of the event is set up. */
	void onPostSetup(Context context);

	void tearDown();

	void refresh();

	void refresh(QMCallback callback);

	Intent getDetailIntent(Context context, QPObject qpObject);

	QMFragment getDetailFragment(Context context, QPObject qpObject);

	Intent getMainViewIntent(Context context);

	QMFragment getMainFragment(Bundle bundle);

	Intent getSearchIntent(Context context);

	Drawable getIcon(Context context);

	String getFieldWithKey(String fieldKey);
}
