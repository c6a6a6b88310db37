package com.dralatix.common;

/**
 * Implemented by the activity holding the leaderboard fragments: it loads the leaderboard for them.
 */
public interface QMLeaderboardListener {

	/**
	 * Loads the whole leaderboard.
	 */
	void onRetrieveData();

	/**
	 * Loads the leaderboard rows matching the search text.
	 */
	void onRetrieveData(String searchQuery);
}
