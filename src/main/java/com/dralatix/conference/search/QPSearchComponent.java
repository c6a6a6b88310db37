/*
 * Registers the universal search as a single-view component, keyed by the name "Search" in the
 * event's component map. Its main view is UniversalSearchActivity, and its search intent is that
 * same main-view intent.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.content.Intent;

import com.dralatix.conference.search.view.UniversalSearchActivity;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The universal search over the event's sessions, speakers, attendees, exhibitors, sponsors and documents.
 */
public class QPSearchComponent extends QPSingleViewComponent {

	public QPSearchComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Search";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return UniversalSearchActivity.class;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		// Search opens the same screen as the main view, with no extra query data added here.
		return getMainViewIntent(context);
	}
}
