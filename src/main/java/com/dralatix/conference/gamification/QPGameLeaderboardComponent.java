/*
 * Registers the game leaderboard as a component whose single view is
 * GameLeaderboardFragmentActivity.
 */
package com.dralatix.conference.gamification;

import android.content.Context;

import com.dralatix.conference.gamification.view.GameLeaderboardFragmentActivity;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The game's leaderboard (a row of the game list).
 */
public class QPGameLeaderboardComponent extends QPSingleViewComponent {

	public QPGameLeaderboardComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	/**
	 * The name the component is found under, which the gamification component also lists among its
	 * dependents.
	 */
	public static String getComponentName() {
		return "Game Leaderboard";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return GameLeaderboardFragmentActivity.class;
	}
}
