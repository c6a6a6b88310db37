package com.dralatix.conference.gamification.view;

import com.dralatix.quickstart.configuration.QPComponent;

/**
 * A row of the game list: the game component (leaderboard, QR zone, quiz) it opens.
 */
public class QPGameRow {

	private QPComponent mComponent;

	public QPGameRow(QPComponent component) {
		this.mComponent = component;
	}

	public QPComponent getComponent() {
		return mComponent;
	}
}
