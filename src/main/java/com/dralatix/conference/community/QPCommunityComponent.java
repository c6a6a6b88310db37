package com.dralatix.conference.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.community.view.CommunityFragmentActivity;
import com.dralatix.conference.community.view.CommunityListFragment;
import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The event's community: a list of the social components it holds (its child components in the globals, e.g.
 * Twitter, Speakouts, Gallery, Facebook); picking one opens it.
 */
public class QPCommunityComponent extends QPComponent {

	public QPCommunityComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Community";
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
		return getMainViewIntent(context);
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, CommunityFragmentActivity.class);
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return CommunityListFragment.newInstance(bundle);
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
}
