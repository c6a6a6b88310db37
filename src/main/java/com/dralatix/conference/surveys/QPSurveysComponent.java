/*
 * Survey component: it builds its survey, session, question, answer, completion, poll and event
 * DAOs in setup, and builds the list rows from them. getListData turns the survey listing into
 * sessions and then into SurveyInfo rows that include completion data from surveys and polls. A
 * click on a row opens the like-minded detail screen for the like-minded survey session, or the
 * survey detail screen for an incomplete survey, or nothing. Answers are sent through a network
 * helper that the constructor creates and injects. setup must run before the list or click
 * methods, because the DAO fields are null until then.
 */
package com.dralatix.conference.surveys;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.likeminded.QPLikeMindedComponent;
import com.dralatix.conference.polls.QPPollsComponent;
import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.polls.dao.CompletedPollDAOImpl;
import com.dralatix.conference.surveys.adapter.SurveyRowArrayAdapter;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyAnswerDAO;
import com.dralatix.conference.surveys.dao.SurveyAnswerDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAOImpl;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.conference.surveys.service.SurveysNetworkHelperImpl;
import com.dralatix.conference.surveys.view.SurveyInfo;
import com.dralatix.conference.surveys.view.SurveyInfoUtil;
import com.dralatix.conference.surveys.view.SurveysListFragment;
import com.dralatix.conference.surveys.view.details.SurveyDetailsActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.ArrayLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class QPSurveysComponent extends QPComponent implements
		QPListFragmentInterface<QMArrayAdapter<SurveyInfo>, ArrayList<SurveyInfo>> {

	public static final String CALLBACK_KEY = "com.dralatix.callback.SurveyCallbackReceiver";

	/**
	 * Every DAO field stays null until setup runs. The network helper is the exception, since the
	 * constructor creates it.
	 */
	private EventDAO mEventDAO;
	private SurveysNetworkHelperImpl mNetworkHelper;
	protected SurveyDAO mSurveysDAO;
	protected CompletedSurveyDAO mCompletedSurveysDAO;
	protected SurveySessionDAO mSurveySessionDAO;
	protected CompletedPollDAO mCompletedPollsDAO;

	protected SurveyQuestionsSurveyDAO mSurveyQuestionsSurveyDAO;
	protected SurveyQuestionDAO mSurveyQuestionDAO;
	protected SurveyAnswerDAO mSurveyAnswerDAO;

	public QPSurveysComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
		super(context, qpSnapEvent, appObjectGraph);
		mNetworkHelper = new SurveysNetworkHelperImpl(getQPQuickEvent(), context);
        // The helper gets its dependencies from the app object graph here, before submitSurvey can
        // use it.
        getAppObjectGraph().inject(mNetworkHelper);
	}

	@Override
	public void setup(Context context) {
		// Each DAO is built from the same event context and locale manager, so all of them read
		// the same event's data in the same locale.
		mSurveysDAO = new SurveyDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent()
				.getQPEventLocaleManager());

		mCompletedSurveysDAO = new CompletedSurveyDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
		mSurveySessionDAO = new SurveySessionDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
		mEventDAO = new EventDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
		mCompletedPollsDAO = new CompletedPollDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());

		mSurveyQuestionsSurveyDAO = new SurveyQuestionsSurveyDAOImpl(
				getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
		mSurveyQuestionDAO = new SurveyQuestionDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
		mSurveyAnswerDAO = new SurveyAnswerDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<String>();
        // These match the data this component reads: completed polls in getListData, and the event
        // DAO handed to the row adapter.
        dependentComponents.add(QPPollsComponent.getComponentName());
        dependentComponents.add(QPEventsComponent.getComponentName());
        
        return dependentComponents;
    }

    /**
     * Static, like the getComponentName used below for the like-minded component, so a component
     * can be looked up by name in getQPComponentsByName without an instance.
     */
    public static String getComponentName() {
		return "Surveys";
	}

	@Override
	public void tearDown() {
	}

	/**
	 * Neither refresh overload does anything; the list is rebuilt from the DAOs each time
	 * getListData runs.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		// The activity gets the same two keys that getMainFragment puts into its fragment bundle.
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle args) {
		// A null bundle is replaced with a new one; a non-null bundle from the caller is changed
		// in place.
		if (args == null) {
			args = new Bundle();
		}
		args.putString("component_id", getComponentId());
		args.putString("snapEventAppId", getQPQuickEvent().getAppId());
		QMFragment frag = SurveysListFragment.newInstance(args);
		return frag;
	}

	@Override
	public int getListBackgroundResource() {
		return R.drawable.bg_surveys;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		// Returning null means this component offers no search screen.
		return null;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject obj) {
		// obj is not read; the caller adds the survey id itself, as getOnListItemClickedIntent
		// does with its "ID" extra.
		Intent intent = new Intent(context, SurveyDetailsActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title",
				localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getDetailFragment(Context ctx, QPObject obj) {
		return null;
	}

	public void submitSurvey(QMCallback<Boolean> callback, String surveySessionId,
			ArrayList<ArrayList<String>> responses, QMCallback<Integer> progressCallback) {
		// Delegates directly; the outcome and the progress come back through the two callbacks,
		// not through a return value.
		mNetworkHelper.submitSurvey(callback, surveySessionId, responses, progressCallback);
	}

	@Override
	public LoaderAdapterHelper<QMArrayAdapter<SurveyInfo>, ArrayList<SurveyInfo>> getLoaderHelper() {
		// Each call returns a new helper instance.
		return new ArrayLoaderHelperImpl<QMArrayAdapter<SurveyInfo>, ArrayList<SurveyInfo>>();
	}

	@Override
	public ArrayList<SurveyInfo> getListData(Context ctx) {
		// The survey DAO's listing cursor is turned into session objects by the session DAO, then
		// combined with completed survey and poll data into one SurveyInfo per session.
		Cursor cursor = mSurveysDAO.getListingData();
		ArrayList<QPSurveySession> surveySessions = mSurveySessionDAO.convertToList(cursor);
		ArrayList<SurveyInfo> infos = SurveyInfoUtil.getSurveyInfo(surveySessions, mSurveysDAO,
				mCompletedSurveysDAO, mCompletedPollsDAO);
		return infos;
	}

	@Override
	public QMArrayAdapter<SurveyInfo> getListAdapter(Context ctx, ArrayList<SurveyInfo> data) {
		return new SurveyRowArrayAdapter(ctx, getQPQuickEvent(), mEventDAO, getListRowLayout(),
				data);
	}

	@Override
	public boolean getRegisterForContextMenu() {
		// Context menus are not registered, so the context menu callbacks below stay empty.
		return false;
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id,
			ArrayList<SurveyInfo> data) {
		// Stays null when the session is completed and is not the like-minded one, so clicking
		// such a row yields no intent.
		Intent intent = null;

		Bundle detailBundle = new Bundle();
		SurveyInfo info = data.get(position);
		QPSurveySession link = info.getSurveySession();
		// Puts this component's name under the analytics override key that the detail screen
		// receives.
		detailBundle.putString("component_name_analytics_override", getName());

		detailBundle.putLong("ID", link.getId());

		// Check to see if survey we are about to view is like minded one.
		// If it is we will show intent in a custom way
        // Note that there is  a significant coupling between the 2 components here. 

		String likeMindedSurveyId = "";
        // If no like-minded component is registered, likeMindedSurveyId stays empty and the
        // like-minded branch below is skipped.
        QPLikeMindedComponent likeMindedComponent =
                (QPLikeMindedComponent) getQPQuickEvent().getQPComponentsByName().get(QPLikeMindedComponent.getComponentName());
        if (likeMindedComponent != null) {
            likeMindedSurveyId = likeMindedComponent.getLikeMindedLiteralDAO()
                    .getLiteralStringByKey("likeMindedSurveySession");
        }

		// Example: a session whose object id equals the stored "likeMindedSurveySession" literal
		// opens the like-minded detail intent, and detailBundle, including "ID", is not attached
		// to it.
		if (!likeMindedSurveyId.isEmpty() && link.getObjectId().equals(likeMindedSurveyId)) {
			intent = likeMindedComponent.getLikeMindedDetailIntent(context);
		} else if (!link.isCompleted("", info.getSurveyDAO(), mCompletedSurveysDAO, null)) {
			intent = getDetailIntent(context, null);
			// The detail screen gets the session id under "ID", plus the analytics override name.
			intent.putExtras(detailBundle);
		}
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.survey_row;
	}

	@Override
	public boolean providesOptionsMenu() {
		// Reports an options menu, yet the creation callback adds no items, and the selection
		// callback below returns false for every item.
		return true;
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, ArrayList<SurveyInfo> data) {
	}

	@Override
	public boolean getOnOptionsItemSelected(Context context, MenuItem item,
			ArrayList<SurveyInfo> data) {
		switch (item.getItemId()) {
		default:
			// The switch has only a default case, so every item is reported as not handled.
			return false;
		}
	}

	@Override
	public void getOnCreateContextMenu(Context context, ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo, ArrayList<SurveyInfo> data) {

	}

	@Override
	public boolean getOnContextItemSelected(Context context, MenuItem item,
			ArrayList<SurveyInfo> data) {
		return false;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		// An empty string means the list has no header message.
		return "";
	}

	@Override
	public String getListTitle(Context ctx) {
		// Looks up the localized empty-surveys title, falls back to the component's empty-message
		// resource, and passes the component title as an extra argument.
		return localer.getString(L.LABEL_EMPTY_SURVEYS_TITLE, ctx.getResources().getString(
				R.string.Component_emptyMessage), getTitle());
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		// The component itself serves as the list fragment interface, so the list screen calls
		// straight into the methods above.
		return this;
	}

	public CompletedSurveyDAO getCompletedSurveysDAO() {
		return mCompletedSurveysDAO;
	}

	/**
	 * Replaces the DAO that setup created; running setup again would overwrite this value.
	 */
	public void setCompletedSurveysDAO(CompletedSurveyDAO completedSurveysDAO) {
		mCompletedSurveysDAO = completedSurveysDAO;
	}

	public SurveySessionDAO getSurveySessionDAO() {
		return mSurveySessionDAO;
	}

	/**
	 * Replaces the survey DAO that getListData reads; running setup again would overwrite this
	 * value.
	 */
	public void setSurveysDAO(SurveyDAO surveyDAO) {
		mSurveysDAO = surveyDAO;
	}

	public SurveyDAO getSurveyDAO() {
		return mSurveysDAO;
	}

	public SurveyQuestionDAO getSurveyQuestionDAO() {
		return mSurveyQuestionDAO;
	}

	public SurveyQuestionsSurveyDAO getSurveyQuestionsSurveyDAO() {
		return mSurveyQuestionsSurveyDAO;
	}

	public SurveyAnswerDAO getSurveyAnswerDAO() {
		return mSurveyAnswerDAO;
	}

}
