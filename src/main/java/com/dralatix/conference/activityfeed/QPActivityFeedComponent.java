package com.dralatix.conference.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.activityfeed.view.ActivityFeedFragmentActivity;
import com.dralatix.conference.activityfeed.view.ActivityFeedListFragment;
import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The activity feed: a list of cards from the data sources its list items configure (announcements, popular
 * sessions, tweets, photos...).
 */
public class QPActivityFeedComponent extends QPComponent {

	public QPActivityFeedComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Activity Feed";
	}

	@Override
	public void setup(Context context) {
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		if (callback != null) {
			callback.done(true, null);
		}
	}

	@Override
	public boolean hasDetailsView() {
		return false;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, ActivityFeedFragmentActivity.class);
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return ActivityFeedListFragment.newInstance(bundle);
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
}
