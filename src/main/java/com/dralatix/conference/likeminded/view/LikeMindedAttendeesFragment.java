/*
 * Lists the attendees matched to the signed-in user by the like-minded survey. On creation it gets
 * its DAOs from the event's components. If the user is logged in but has not done the survey, it
 * starts the survey screen for the configured survey session. On each resume, once the survey flag
 * is set, it asks the component for fresh matches and refreshes when that call succeeds. Rows come
 * from the like-minded DAO's listing cursor and are bound by LikeMindedAttendeeRowCursorAdapter.
 * Tapping a row opens the attendee detail screen.
 */
package com.dralatix.conference.likeminded.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.likeminded.QPLikeMindedComponent;
import com.dralatix.conference.likeminded.adapter.LikeMindedAttendeeRowCursorAdapter;
import com.dralatix.conference.likeminded.dao.LikeMindedLiteralDAO;
import com.dralatix.conference.likeminded.dao.MyLikeMindedAttendeeDAO;
import com.dralatix.conference.likeminded.model.QPLikeMindedLiteral;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.utility.ActivityUtility;

/**
 * Fragment for the Attendees list
 */
public class LikeMindedAttendeesFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
	private static final String TAG = LikeMindedAttendeesFragment.class.getSimpleName();
	private QPUserManagerCore mUserManager;
	private QPAttendeesComponent mAttendeesComp;

	private MyLikeMindedAttendeeDAO mMyLikeMindedAttendeeDAO;
	private LikeMindedLiteralDAO mLikeMindedLiteralDAO;
	private SurveySessionDAO mSurveySessionDAO;
	/**
	 * Creates a new instance of the {@link LikeMindedAttendeesFragment}
	 */
	public static LikeMindedAttendeesFragment newInstance(Bundle b){
		LikeMindedAttendeesFragment f = new LikeMindedAttendeesFragment();
		// A null bundle leaves the fragment's arguments unset.
		if(b != null){
			f.setArguments(b);
		}
		return f;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserManager = (QPUserManagerCore) qpQuickEvent.getQPUserManager();
		// Both the attendees and surveys components must be registered under their names, since
		// their lookups are cast and used directly.
		mAttendeesComp = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		mLikeMindedLiteralDAO = ((QPLikeMindedComponent)qpComponent).getLikeMindedLiteralDAO();
		mMyLikeMindedAttendeeDAO = ((QPLikeMindedComponent)qpComponent).getMyLikeMindedAttendeeDAO();
		QPSurveysComponent surveysComponent = (QPSurveysComponent)qpQuickEvent.getQPComponentsByName().get(QPSurveysComponent.getComponentName());
		mSurveySessionDAO = surveysComponent.getSurveySessionDAO();

		// Only logged-in users who have not completed the survey are sent to it.
		if (mUserManager.getUserLoggedIn() && !mUserManager.getUserHasDoneLikeMindedSurvey(qpQuickEvent.getAppId())) {
			// The literal stored under "likeMindedSurveySession" holds the session identifier. The
			// local row id of that session, not the identifier itself, is what goes into the "ID"
			// extra.
			QPLikeMindedLiteral likeMindedLiteral = mLikeMindedLiteralDAO.getLiteralByKey("likeMindedSurveySession");
			QPSurveySession likeMindedSS = mSurveySessionDAO.init(likeMindedLiteral.getValue());

			Bundle bundle = new Bundle();
			bundle.putLong("ID", likeMindedSS.getId());
			Intent i = ((QPLikeMindedComponent)qpComponent).getLikeMindedDetailIntent(mContext);
			i.putExtras(bundle);
			// The survey runs as a separate activity above this fragment; when it closes, onResume
			// checks the done flag again.
			startActivity(i);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Matches are fetched only after the survey is done, so returning from a completed survey
		// triggers the first fetch.
		if (mUserManager.getUserHasDoneLikeMindedSurvey(qpQuickEvent.getAppId())) {
			setLoadingProgressBarVisible(true);
			getMyLikeMindedAttendees();
		}
	}

	public void getMyLikeMindedAttendees() {
		// On success the list is refreshed from local data. Any error is shown as a
		// missing-internet toast whatever its cause. The progress bar is hidden in both cases.
		QMCallback<Boolean> callback = new QMCallback<Boolean>() {
			@Override
			public void done(Boolean aBoolean, Exception e) {
				if(e == null){
					refresh();
				}else {
					ActivityUtility.showMissingInternetToast(mContext);
				}
				setLoadingProgressBarVisible(false);
			}
		};
		((QPLikeMindedComponent)qpComponent).getMyLikeMinded(callback);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshing here shows matches already stored locally before the network request started
		// in onResume returns.
		refresh();
	}
	
	/**
	 * Returns the onItemClickListener used by the attendees list
	 * @return {@link AdapterView.OnItemClickListener}
	 */
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The list row id is passed as the "ID" extra for the attendee detail screen.
				bundle.putLong("ID", id);
				Intent intent = mAttendeesComp.getDetailIntent(mContext, null);
                intent.putExtras(bundle);
                startActivity(intent);
			}
		};
		return onItemClickListener;
	}
	
	@Override
	protected void bindListViewContents(int listLayout) {
		// mCursor must be set before createListAdapter, because that method hands the adapter the
		// mCursor field rather than its own parameter.
		mCursor = getLoaderContents();
		// The cast holds because createListAdapter always builds a
		// LikeMindedAttendeeRowCursorAdapter.
		LikeMindedAttendeeRowCursorAdapter attendeeAdapter = (LikeMindedAttendeeRowCursorAdapter) createListAdapter(mCursor);
		setListAdapter(attendeeAdapter, ((QPLikeMindedComponent) qpComponent).getListBackgroundResource(), ((QPLikeMindedComponent) qpComponent).getListTitle(mContext), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected void styleViews() {
	}
	
	@Override
	public Cursor getLoaderContents() {
		return mMyLikeMindedAttendeeDAO.getListingData();
	}
		
	@Override
	protected void onLoaderFinish(Cursor newCursor) {
		// When the loader finishes, the helper's adapter is reattached with the same background
		// and title, and the click listener is set again.
		setListAdapter(mLoaderHelper.getAdapter(), ((QPLikeMindedComponent) qpComponent).getListBackgroundResource(), ((QPLikeMindedComponent) qpComponent).getListTitle(mContext), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor cursor) {
		return new LikeMindedAttendeeRowCursorAdapter(mContext, styleSheet, mAttendeesComp, mMyLikeMindedAttendeeDAO,
				getQPQuickEvent().getQPUserManager().getUserAttendeeId(), mCursor, getRowLayout(), true);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.like_minded_attendees_row;
	}
}
