/*
 * Builds the list of game entry rows and opens the chosen game's screen on tap. On load it always
 * adds a leaderboard row, then a QR zone row when the checkCode game activity exists and a quiz
 * row when the quiz activity exists, is active and a non-default surveys component is present,
 * setting each component's localized title. The same list is kept in gameList so that a tapped
 * position maps back to its component, whose main view intent is started with the title, component
 * id and app id as extras.
 */
package com.dralatix.conference.gamification.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.conference.gamification.QPGameLeaderboardComponent;
import com.dralatix.conference.gamification.QPGameQRZoneComponent;
import com.dralatix.conference.gamification.QPGameQuizComponent;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.adapter.GameRowArrayAdapter;
import com.dralatix.conference.gamification.dao.GameActivityDAO;
import com.dralatix.conference.gamification.model.QPGameActivity;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.core.loader.helper.ArrayLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;
import java.util.Map;

public class GameListFragment extends QMListLoaderFragment<QMArrayAdapter<?>, ArrayList<?>> {
	public final static String TAG = GameListFragment.class.toString();

	private GameActivityDAO mGameActivityDAO;

	private QPGameLeaderboardComponent leaderboardComp;
	private QPGameQuizComponent quizComp;
	private QPGameQRZoneComponent qrComp;

	/**
	 * A null bundle leaves the fragment's arguments unset.
	 */
	public static GameListFragment newInstance(Bundle args) {
		GameListFragment frag = new GameListFragment();
		if(args!=null) {
			frag.setArguments(args);
		}
		return frag;
	}
		
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);    
    }

	/**
	 * Must stay the same list the adapter shows, since click positions index into it; it starts
	 * empty and is replaced in getLoaderContents.
	 */
	private ArrayList<QPGameRow> gameList = new ArrayList<QPGameRow>();

    @Override
    protected int getRowLayout() {
        return R.layout.list_subtitle_row;
    }

    @Override
    protected void styleViews() {
    }


	@Override
	public ArrayList getLoaderContents() {

		Map<String, QPComponent> componentMap = getQPQuickEvent().getQPComponentsByName();
		QPGamificationComponent gamificationComp = (QPGamificationComponent)componentMap.get(QPGamificationComponent.getComponentName());
		QPComponent surveysComp = (QPComponent)componentMap.get(QPSurveysComponent.getComponentName());

		mGameActivityDAO = gamificationComp.getGameActivityDAO();

		// Row order is fixed: leaderboard first, then QR zone, then quiz, so with only the quiz
		// enabled it sits at position 1.
		ArrayList<QPGameRow> resultList = new ArrayList<QPGameRow>();
		leaderboardComp = (QPGameLeaderboardComponent)getQPQuickEvent().getQPComponentsByName().get(QPGameLeaderboardComponent.getComponentName());
		leaderboardComp.setTitle(L.getString(L.LABEL_LEADERBOARD, getResources().getString(R.string.LABEL_LEADERBOARD), "componentLeaderboardTitle"));
		QPGameRow leaderboardRow = new QPGameRow(leaderboardComp);
		resultList.add(leaderboardRow);

		// A null result from the DAO means no check-code game, so no QR zone row is added.
		QPGameActivity checkCode = mGameActivityDAO.init("checkCode", true);
				
		if(checkCode!=null){
			qrComp = (QPGameQRZoneComponent)getQPQuickEvent().getQPComponentsByName().get(QPGameQRZoneComponent.getComponentName());
			qrComp.setTitle(L.getString(L.LABEL_GAME_QR_ZONE, getResources().getString(R.string.LABEL_GAME_QR_ZONE), "componentQRZoneTitle"));
			QPGameRow qrRow = new QPGameRow(qrComp);
			resultList.add(qrRow);
			// invalidate runs only after the row is built from the activity found above.
			checkCode.invalidate();
        }
		
		QPGameActivity quiz = mGameActivityDAO.init("quiz", true);
		// The quiz row needs a non-null active quiz and a surveys component that exists and is not
		// the default one; failing any of these leaves it out.
		if(quiz!=null && quiz.isActive() && (surveysComp != null && !surveysComp.isDefault())) {
			quizComp = (QPGameQuizComponent)getQPQuickEvent().getQPComponentsByName().get(QPGameQuizComponent.getComponentName());
			quizComp.setTitle(L.getString(L.LABEL_GAME_QUIZ, getResources().getString(R.string.LABEL_GAME_QUIZ), "componentQuizTitle"));
			QPGameRow quizRow = new QPGameRow(quizComp);
			resultList.add(quizRow);
			quiz.invalidate();
        }

        // Kept in step with the returned list so onItemClick resolves positions against the rows
        // the adapter received.
        gameList = resultList;

		return resultList;
	}

	@Override
	protected LoaderAdapterHelper<QMArrayAdapter<?>, ArrayList<?>> getLoaderHelper() {
		return new ArrayLoaderHelperImpl<QMArrayAdapter<?>, ArrayList<?>>();
	}

    @Override
    protected void onLoaderFinish(ArrayList data) {
        setListAdapter(mLoaderHelper.getAdapter(), "");
        // The click listener is attached only once data has loaded, after the adapter is in place.
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMArrayAdapter createListAdapter(ArrayList data) {
        return new GameRowArrayAdapter(mContext, getQPQuickEvent(), getRowLayout(), data);
    }

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				QPGameRow qTrackRow = gameList.get(position);

                QPComponent comp = qTrackRow.getComponent();

				Intent intent = comp.getMainViewIntent(GameListFragment.this.mContext);
				Bundle bundle = new Bundle();
				bundle.putString("activity_title", comp.getTitle());
				bundle.putString("component_id", comp.getComponentId());
				// These three extras tell the started screen its title, which component it belongs
				// to and the event's app id.
				bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
				intent.putExtras(bundle);
				// The component title doubles as the analytics event name.
				QuickAnalytics.reportEvent(comp.getTitle(), "");

				startActivity(intent);
			}

		};
	}

}
