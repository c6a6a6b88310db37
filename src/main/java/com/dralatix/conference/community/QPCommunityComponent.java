package com.dralatix.conference.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.community.view.CommunityFragmentActivity;
import com.dralatix.conference.community.view.CommunityListFragment;
import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The event's community: a list of the social components it holds (its child components in the globals, e.g.
 * Twitter, Speakouts, Gallery, Facebook); picking one opens it.
 */
public class QPCommunityComponent extends QPSingleViewComponent {

	public QPCommunityComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Community";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return CommunityFragmentActivity.class;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		return getMainViewIntent(context);
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return CommunityListFragment.newInstance(bundle);
	}
}
