package com.dralatix.conference.gamification.service;

import com.dralatix.conference.gamification.model.QPLeaderboardAttendee;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.mydocuments.QPMyDocumentsComponent;
import com.dralatix.conference.myexhibitors.QPMyExhibitorsComponent;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.quickstart.configuration.QMGamificationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls of the game: reporting a game activity (or a scanned / typed game code) and reading the leaderboard.
 */
public interface GamificationNetworkHelper {

	/**
	 * The actions of the app that score in the game.
	 */
	enum GAME_ACTIVITY_ACTION_CODE {
		mySchedule,
		myExhibitor,
		myBriefcase,
		message,
		tweets,
		quiz,
		allSurvey
	}

	/**
	 * Game instruction key (an action code) -> name of the component the action is made in.
	 */
	Map<String, String> GAME_ACTIVITY_COMPONENT_NAME_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(GAME_ACTIVITY_ACTION_CODE.mySchedule.name(), QPMyScheduleComponent.getComponentName());
			put(GAME_ACTIVITY_ACTION_CODE.myExhibitor.name(), QPMyExhibitorsComponent.getComponentName());
			put(GAME_ACTIVITY_ACTION_CODE.myBriefcase.name(), QPMyDocumentsComponent.getComponentName());
			put(GAME_ACTIVITY_ACTION_CODE.message.name(), QPMessagingComponent.getComponentName());
			put(GAME_ACTIVITY_ACTION_CODE.tweets.name(), QPTwitterComponent.getComponentName());
			put(GAME_ACTIVITY_ACTION_CODE.quiz.name(), QPSurveysComponent.getComponentName());
			put(GAME_ACTIVITY_ACTION_CODE.allSurvey.name(), QPSurveysComponent.getComponentName());
		}
	});

	/**
	 * Reports an action (actionCode, with the object it was made on) or, with an empty actionCode, a game code
	 * (referenceValue). The callback's bundle holds "gameResponseHeaderText" and "gameResponseText".
	 */
	void submitGameActivity(QMGamificationCallback<Boolean> callback, String actionCode, String referenceValue);

	void getGameLeaderboard(QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> callback);

	void searchGameLeaderboard(QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> callback, String searchCriteria);
}
