/*
 * Registers the activity feed as a single-view component of the event under the name "Activity
 * Feed". It opens ActivityFeedFragmentActivity as its screen and builds ActivityFeedListFragment
 * from a Bundle that carries the component's base intent values on top of the caller's.
 */
package com.dralatix.conference.activityfeed;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.conference.activityfeed.view.ActivityFeedFragmentActivity;
import com.dralatix.conference.activityfeed.view.ActivityFeedListFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The activity feed: a list of cards from the data sources its list items configure (announcements, popular
 * sessions, tweets, photos...).
 */
public class QPActivityFeedComponent extends QPSingleViewComponent {

	public QPActivityFeedComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Activity Feed";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return ActivityFeedFragmentActivity.class;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The base values are added after the caller's, so on a shared key they replace what the
		// caller put. A null bundle is first replaced by an empty one.
		bundle.putAll(createBaseIntentBundle());
		return ActivityFeedListFragment.newInstance(bundle);
	}
}
