/*
 * A game component with no data or view of its own. Each time it is asked, it finds the surveys
 * component by name and forwards main-view and detail requests to it, returning null when the
 * event has no surveys component.
 */
package com.dralatix.conference.gamification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The game's quiz (a row of the game list): the event's surveys, whose answers score in the game.
 */
public class QPGameQuizComponent extends QPComponent {

	public QPGameQuizComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Game Quiz";
	}

	/**
	 * There is nothing to load or release, so setup, tearDown and refresh do nothing.
	 */
	@Override
	public void setup(Context context) {
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Reports success at once with (true, null); a null callback is ignored.
	 */
	@Override
	public void refresh(QMCallback callback) {
		if (callback != null) {
			callback.done(true, null);
		}
	}

	/**
	 * Looked up on each call rather than cached. Returns null when no surveys component is
	 * registered under its name.
	 */
	private QPComponent getSurveysComponent() {
		return getQPQuickEvent().getQPComponentsByName().get(QPSurveysComponent.getComponentName());
	}

	@Override
	public boolean hasDetailsView() {
		return false;
	}

	/**
	 * Detail intents still come from the surveys component, even though hasDetailsView reports
	 * false.
	 */
	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		QPComponent surveys = getSurveysComponent();
		return surveys == null ? null : surveys.getDetailIntent(context, qpObject);
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		QPComponent surveys = getSurveysComponent();
		return surveys == null ? null : surveys.getMainViewIntent(context);
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		QPComponent surveys = getSurveysComponent();
		return surveys == null ? null : surveys.getMainFragment(bundle);
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
}
