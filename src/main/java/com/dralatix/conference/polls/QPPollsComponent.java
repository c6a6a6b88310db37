/*
 * Wires the Polls feature into the app: it builds the data objects the feature reads, names the
 * screens to open, and serves as its own list definition. The constructor creates the network
 * helper and injects it from the app object graph. setup creates every DAO field from the event's
 * QP context and locale manager, so the list, adapter and DAO getter calls need setup to have run
 * first. For the list, getListData reads poll sessions through the polls DAO and SurveyInfoUtil
 * turns them into SurveyInfo rows, which SurveyRowArrayAdapter renders. A tap opens the survey
 * details screen for the tapped session's id, and poll submission is passed straight to the
 * network helper.
 */
package com.dralatix.conference.polls;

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
import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.polls.dao.CompletedPollDAOImpl;
import com.dralatix.conference.polls.dao.PollsDAO;
import com.dralatix.conference.polls.dao.PollsDAOImpl;
import com.dralatix.conference.polls.service.PollsNetworkHelperImpl;
import com.dralatix.conference.polls.view.PollsListFragment;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.adapter.SurveyRowArrayAdapter;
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
import com.dralatix.conference.surveys.view.SurveyInfo;
import com.dralatix.conference.surveys.view.SurveyInfoUtil;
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

public class QPPollsComponent extends QPComponent implements
        QPListFragmentInterface<QMArrayAdapter<SurveyInfo>, ArrayList<SurveyInfo>> {
    /**
     * Created in setup and replaceable through setCompletedPollsDAO; getListData hands it to
     * SurveyInfoUtil when building rows.
     */
    private CompletedPollDAO mCompletedPollsDAO;
    /**
     * Within this class it is only handed to the list adapter, not queried here.
     */
    private EventDAO mEventDAO;
    private PollsDAO mPollsDAO;
    private SurveyAnswerDAO mSurveyAnswerDAO;
    private SurveyDAO mSurveyDAO;
    private SurveyQuestionDAO mSurveyQuestionDAO;
    private SurveyQuestionsSurveyDAO mSurveyQuestionsSurveyDAO;
    private SurveySessionDAO mSurveySessionDAO;

    /**
     * Unlike the DAOs, this exists from construction, so submitPoll does not depend on setup
     * having run.
     */
    private PollsNetworkHelperImpl mNetworkHelper;

    public QPPollsComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);

        // The helper has to exist before inject is called, because the object graph fills its
        // injected members on that instance.
        mNetworkHelper = new PollsNetworkHelperImpl(getQPQuickEvent(), context);
        getAppObjectGraph().inject(mNetworkHelper);
    }

    public static String getComponentName() {
        return "Polls";
    }

    @Override
    public void setup(Context context) {
        // Each DAO gets the same QP context and locale manager; a DAO placed earlier with
        // setPollsDAO or setCompletedPollsDAO is replaced when setup runs.
        mPollsDAO = new PollsDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent()
                .getQPEventLocaleManager());
        mCompletedPollsDAO = new CompletedPollDAOImpl(getQPQuickEvent().getQPContext(),
                getQPQuickEvent().getQPEventLocaleManager());
        mSurveyDAO = new SurveyDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent()
                .getQPEventLocaleManager());
        mEventDAO = new EventDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent()
                .getQPEventLocaleManager());

        mSurveySessionDAO = new SurveySessionDAOImpl(getQPQuickEvent().getQPContext(),
                getQPQuickEvent().getQPEventLocaleManager());

        mSurveyQuestionDAO = new SurveyQuestionDAOImpl(getQPQuickEvent().getQPContext(),
                getQPQuickEvent().getQPEventLocaleManager());

        mSurveyQuestionsSurveyDAO = new SurveyQuestionsSurveyDAOImpl(
                getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());

        mSurveyAnswerDAO = new SurveyAnswerDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent()
                .getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // A new set is built on each call, holding the names of the Events and Surveys components
        // that this one depends on.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPEventsComponent.getComponentName());
        dependentComponents.add(QPSurveysComponent.getComponentName());

        return dependentComponents;
    }

    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh(QMCallback callback) {
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // Opens the generic fragment host activity, passing the component id and event app id
        // under the same keys that getMainFragment uses.
        Intent intent = new Intent(context, QPFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced with an empty one so the keys can always be stored; any values
        // already under those keys are overwritten.
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());

        PollsListFragment frag = new PollsListFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // qpObject is not read, so getOnListItemClickedIntent can pass null and add the record id
        // itself.
        Intent intent = new Intent(context, SurveyDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is localized by key, with the LABEL_DETAILS string resource passed as the
        // default.
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS,
                context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());

        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        return null;
    }

    public PollsDAO getPollsDAO() {
        return mPollsDAO;
    }

    public void setPollsDAO(PollsDAO mPollsDAO) {
        this.mPollsDAO = mPollsDAO;
    }

    public void submitPoll(QMCallback<Boolean> callback, String surveySessionId,
            ArrayList<ArrayList<String>> responses, QMCallback<Integer> progressCallback) {
        // Passes all arguments unchanged to the network helper created in the constructor.
        mNetworkHelper.submitPoll(callback, surveySessionId, responses, progressCallback);
    }

    @Override
    public LoaderAdapterHelper<QMArrayAdapter<SurveyInfo>, ArrayList<SurveyInfo>> getLoaderHelper() {
        // Returns a new array-based helper on each call, matching the ArrayList data type of this
        // interface.
        return new ArrayLoaderHelperImpl<QMArrayAdapter<SurveyInfo>, ArrayList<SurveyInfo>>();
    }

    @Override
    public ArrayList<SurveyInfo> getListData(Context ctx) {
        // Needs setup to have created mPollsDAO; the cursor is first turned into session objects,
        // and SurveyInfoUtil then builds the rows from them using the survey and completed-poll
        // DAOs.
        Cursor cursor = mPollsDAO.getListingData();
        ArrayList<QPSurveySession> items = mPollsDAO.convertToList(cursor);
        ArrayList<SurveyInfo> surveys = SurveyInfoUtil.getSurveyInfo(items, mSurveyDAO, null,
                mCompletedPollsDAO);
        return surveys;
    }

    @Override
    public QMArrayAdapter getListAdapter(Context ctx, ArrayList<SurveyInfo> data) {
        // The layout comes from getListRowLayout, so the adapter and the interface agree on
        // survey_row.
        return new SurveyRowArrayAdapter(ctx, getQPQuickEvent(), mEventDAO, getListRowLayout(), data);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context ctx, int position, long id,
            ArrayList<SurveyInfo> data) {
        Bundle bundle = new Bundle();
        // position indexes data directly, so it must match the adapter's order; for example,
        // position 2 picks the third SurveyInfo and its session's id goes under the ID extra. An
        // index outside data throws IndexOutOfBoundsException.
        SurveyInfo surveyInfo = data.get(position);
        QPSurveySession surveySession = surveyInfo.getSurveySession();
        Intent intent = getDetailIntent(ctx, null);
        // Stores this component's name under the analytics override key alongside the session id.
        bundle.putString("component_name_analytics_override", getName());
        bundle.putLong("ID", surveySession.getId());
        // putExtras adds the bundle to the intent, which keeps the component id, title and app id
        // already set by getDetailIntent.
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.survey_row;
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_polls;
    }

    @Override
    public boolean providesOptionsMenu() {
        // No options menu or context menu is offered, which is why the menu hooks below return
        // false or do nothing.
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return "";
    }

    @Override
    public String getListTitle(Context ctx) {
        // Passes the component title as a further argument, along with the key and the generic
        // empty-message resource as the default.
        return localer.getString(L.LABEL_EMPTY_POLLS_TITLE, ctx.getResources().getString(
                R.string.Component_emptyMessage), getTitle());
    }

    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        // The component is its own list interface, so list fragments call back into the list
        // methods above.
        return this;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item,
            ArrayList<SurveyInfo> data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo, ArrayList<SurveyInfo> data) {

    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater,
            ArrayList<SurveyInfo> data) {

    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item,
            ArrayList<SurveyInfo> data) {
        return false;
    }

    public CompletedPollDAO getCompletedPollsDAO() {
        return mCompletedPollsDAO;
    }

    public void setCompletedPollsDAO(CompletedPollDAO completedPollsDAO) {
        this.mCompletedPollsDAO = completedPollsDAO;
    }

    /**
     * Like the other DAO getters, this returns null until setup has run.
     */
    public SurveyQuestionDAO getSurveyQuestionDAO() {
        return mSurveyQuestionDAO;
    }

    public SurveyQuestionsSurveyDAO getSurveyQuestionsSurveyDAO() {
        return mSurveyQuestionsSurveyDAO;
    }

    public SurveySessionDAO getSurveySessionDAO() {
        return mSurveySessionDAO;
    }

    public SurveyAnswerDAO getSurveyAnswerDAO() {
        return mSurveyAnswerDAO;
    }

    public SurveyDAO getSurveyDAO() {
        return mSurveyDAO;
    }

}
