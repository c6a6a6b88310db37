/*
 * Holds the game's local data access and its network helper for one event. setup creates the four
 * DAOs from the event's context and locale manager and builds the network helper, injecting it
 * when an object graph exists. submitGameActivity and the leaderboard calls only forward to that
 * helper, so setup or setNetworkHelper must run first. The leaderboard, QR zone and quiz
 * components are declared as dependents, and the main view is the game list.
 */
package com.dralatix.conference.gamification;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.conference.gamification.dao.GameActivityDAO;
import com.dralatix.conference.gamification.dao.GameDateDAO;
import com.dralatix.conference.gamification.dao.GameInstructionDAO;
import com.dralatix.conference.gamification.dao.GameSurveyLinkDAO;
import com.dralatix.conference.gamification.model.QPLeaderboardAttendee;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.gamification.service.GamificationNetworkHelperImpl;
import com.dralatix.conference.gamification.view.GameListFragment;
import com.dralatix.conference.gamification.view.GameListFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMGamificationCallback;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The event's game: attendees score points for actions in the app (adding sessions to their schedule,
 * messaging, surveys...), for game codes they scan or enter, and see the leaderboard.
 */
public class QPGamificationComponent extends QPSingleViewComponent {

	/**
	 * Created in setup and null before it; the getters below return these same instances.
	 */
	private GameActivityDAO mGameActivityDAO;
	private GameDateDAO mGameDateDAO;
	private GameInstructionDAO mGameInstructionDAO;
	private GameSurveyLinkDAO mGameSurveyLinkDAO;
	/**
	 * Null until setup or setNetworkHelper assigns it, and each forwarding method below calls it
	 * directly.
	 */
	protected GamificationNetworkHelper mNetworkHelper;

	public QPGamificationComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Gamification";
	}

	@Override
	public void setup(Context context) {
		QPQuickEvent event = getQPQuickEvent();
		mGameActivityDAO = new GameActivityDAO(event.getQPContext(), event.getQPEventLocaleManager());
		mGameDateDAO = new GameDateDAO(event.getQPContext(), event.getQPEventLocaleManager());
		mGameInstructionDAO = new GameInstructionDAO(event.getQPContext(), event.getQPEventLocaleManager());
		mGameSurveyLinkDAO = new GameSurveyLinkDAO(event.getQPContext(), event.getQPEventLocaleManager());
		// The helper is built from the event. Injection fills in its dependencies only when the
		// app has an object graph; otherwise it is used as constructed.
		mNetworkHelper = new GamificationNetworkHelperImpl(event);
		if (getAppObjectGraph() != null) {
			getAppObjectGraph().inject(mNetworkHelper);
		}
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// A new set on each call, holding the names the three game sub-components are registered
		// under.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPGameLeaderboardComponent.getComponentName());
		dependentComponents.add(QPGameQRZoneComponent.getComponentName());
		dependentComponents.add(QPGameQuizComponent.getComponentName());
		return dependentComponents;
	}

	public GameActivityDAO getGameActivityDAO() {
		return mGameActivityDAO;
	}

	public GameDateDAO getGameDateDAO() {
		return mGameDateDAO;
	}

	public GameInstructionDAO getGameInstructionDAO() {
		return mGameInstructionDAO;
	}

	public GameSurveyLinkDAO getGameSurveyLinkDAO() {
		return mGameSurveyLinkDAO;
	}

	/**
	 * Replaces the helper built in setup; a later call to setup builds a new helper and overwrites
	 * this one.
	 */
	public void setNetworkHelper(GamificationNetworkHelper networkHelper) {
		mNetworkHelper = networkHelper;
	}

	/**
	 * Reports an action of the game (actionCode with the object it was made on), or with an empty actionCode a
	 * game code the attendee scanned or entered (referenceValue).
	 */
	public void submitGameActivity(QMGamificationCallback<Boolean> callback, String actionCode, String referenceValue) {
		mNetworkHelper.submitGameActivity(callback, actionCode, referenceValue);
	}

	/**
	 * Forwards directly; the list comes back through the callback, not as a return value.
	 */
	public void getGameLeaderboard(QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> callback) {
		mNetworkHelper.getGameLeaderboard(callback);
	}

	public void searchGameLeaderboard(QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> callback, String searchCriteria) {
		mNetworkHelper.searchGameLeaderboard(callback, searchCriteria);
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return GameListFragmentActivity.class;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// Adds the base intent bundle to the caller's bundle, changing that bundle in place. On a
		// shared key the base value wins, and a null bundle is replaced by a new one.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return GameListFragment.newInstance(bundle);
	}
}
