/*
 * Adds a Like Minded feature on top of the attendees component. It lists like-minded attendees
 * with its own adapter and row layout, sends row taps to the attendee detail screen, and opens a
 * survey details screen for a configured survey session. setup creates the literal and like-minded
 * attendee DAOs. onPostSetup then builds the network helper around the attendee DAO and injects it
 * from the app object graph, so getMyLikeMinded works only after onPostSetup. The attendees and
 * surveys components are declared as dependencies and fetched by name from the event's component
 * map.
 */
package com.dralatix.conference.likeminded;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.likeminded.adapter.LikeMindedAttendeeRowCursorAdapter;
import com.dralatix.conference.likeminded.dao.LikeMindedLiteralDAO;
import com.dralatix.conference.likeminded.dao.LikeMindedLiteralDAOImpl;
import com.dralatix.conference.likeminded.dao.MyLikeMindedAttendeeDAO;
import com.dralatix.conference.likeminded.dao.MyLikeMindedAttendeeDAOImpl;
import com.dralatix.conference.likeminded.service.LikeMindedNetworkHelper;
import com.dralatix.conference.likeminded.service.LikeMindedNetworkHelperImpl;
import com.dralatix.conference.likeminded.view.LikeMindedAttendeesFragment;
import com.dralatix.conference.likeminded.view.details.LikeMindedSurveyDetailsActivity;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPLocaleManager;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPLikeMindedComponent extends QPAttendeesComponent {

    /**
     * Supplies literal strings by key, such as the id of the survey session used by
     * getLikeMindedDetailIntent.
     */
    private LikeMindedLiteralDAO mLikeMindedLiteralDAO;
    private MyLikeMindedAttendeeDAO mMyLikeMindedAttendeeDAO;
    /**
     * Null until onPostSetup runs; getMyLikeMinded delegates to it.
     */
    private LikeMindedNetworkHelper mNetworkHelper;

    public QPLikeMindedComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph objectGraph) {
        super(context, qpSnapEvent, objectGraph);
    }

    /**
     * Builds both DAOs from the event's context and locale manager; onPostSetup needs
     * mMyLikeMindedAttendeeDAO to be set here first.
     */
    @Override
    public void setup(Context context) {
        QPContext qpContext = getQPQuickEvent().getQPContext();
        QPLocaleManager qpLocaleManager = getQPQuickEvent().getQPEventLocaleManager();

        mLikeMindedLiteralDAO = new LikeMindedLiteralDAOImpl(qpContext, qpLocaleManager);
        mMyLikeMindedAttendeeDAO = new MyLikeMindedAttendeeDAOImpl(qpContext, qpLocaleManager);
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // The helper is given the like-minded attendee DAO, and its remaining dependencies are
        // filled by injection from the app object graph.
        mNetworkHelper = new LikeMindedNetworkHelperImpl(getQPQuickEvent(), mMyLikeMindedAttendeeDAO);
        getAppObjectGraph().inject(mNetworkHelper);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QPAttendeesComponent.getComponentName());
        dependentComponents.add(QPSurveysComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
        // no op
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The main view is the generic QPFragmentActivity, told which component and event to show
        // through component_id and snapEventAppId.
        Intent intent = new Intent(context, QPFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle fragmentArgs) {
        // A null argument bundle is replaced with a new one; a bundle that is passed in gets the
        // two keys added in place.
        if (fragmentArgs == null) {
            fragmentArgs = new Bundle();
        }
        fragmentArgs.putString("component_id", getComponentId());
        fragmentArgs.putString("snapEventAppId", getQPQuickEvent().getAppId());

        QMFragment frag = LikeMindedAttendeesFragment.newInstance(fragmentArgs);
        return frag;
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // Delegates to the attendees component, so a like-minded row opens the normal attendee
        // detail screen.
        QPComponent attendeesComponent = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        return attendeesComponent.getDetailIntent(context, qpObject);
    }

    public Intent getLikeMindedDetailIntent(Context context) {
        // component_id here is the surveys component's id, not this one's, while activity_title is
        // this component's title.
        Intent intent = new Intent(context, LikeMindedSurveyDetailsActivity.class);
        QPComponent qpComponent = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPSurveysComponent.getComponentName());
        intent.putExtra("component_id", qpComponent.getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        intent.putExtra("activity_title", getTitle());

        // The surveys component is fetched again under its concrete type to reach its survey
        // session DAO.
        QPSurveysComponent qpSurveysComponent = (QPSurveysComponent) getQPQuickEvent().getQPComponentsByName().get(QPSurveysComponent.getComponentName());
        SurveySessionDAO surveySessionDAO = qpSurveysComponent.getSurveySessionDAO();
        if (qpSurveysComponent != null) {
            // The session id is read from the literal stored under likeMindedSurveySession. The
            // loaded session's id goes into the ID extra, and LIKE_MINDED is set to true.
            String surveySessionId = getLikeMindedLiteralDAO().getLiteralStringByKey("likeMindedSurveySession");
            QPSurveySession surveySession = surveySessionDAO.init(surveySessionId);
            intent.putExtra("ID", surveySession.getId());
            intent.putExtra(QMBundleKeys.LIKE_MINDED, true);

            // The session object is needed only to read its id, and it is invalidated before the
            // intent is returned.
            surveySession.invalidate();
        }
        return intent;
    }


    @Override
    public void refresh() {
        // Both refresh variants only log a warning. The callback version never invokes its
        // callback, so a caller waiting on it gets no completion.
        QL.with(this).w("Refresh is currently unsupported for the LikeMinded component.");
    }
    @Override
    public void refresh(final QMCallback callback) {
        QL.with(this).w("Refresh is currently unsupported for the LikeMinded component.");
    }



    /**
     * Static name string, the same kind of value used above to fetch the attendees and surveys
     * components from the event's component map.
     */
    public static String getComponentName() {
        return "Like Minded";
    }

    public LikeMindedLiteralDAO getLikeMindedLiteralDAO() {
        return mLikeMindedLiteralDAO;
    }

    public MyLikeMindedAttendeeDAO getMyLikeMindedAttendeeDAO() {
        return mMyLikeMindedAttendeeDAO;
    }

    /**
     * Delegates to the network helper, which exists only after onPostSetup has run.
     */
    public void getMyLikeMinded(QMCallback<Boolean> myLikeMindedCallback) {
        mNetworkHelper.getMyLikeMinded(myLikeMindedCallback);
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        // The adapter receives this component, the like-minded attendee DAO, the signed-in user's
        // attendee id, the cursor and the like-minded row layout.
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        return new LikeMindedAttendeeRowCursorAdapter(
                ctx,
                styleSheet,
                this,
                getMyLikeMindedAttendeeDAO(),
                getQPQuickEvent().getQPUserManager().getUserAttendeeId(),
                data,
                getListRowLayout(),
                true);
    }

    @Override
    public int getListRowLayout() {
        return R.layout.like_minded_attendees_row;
    }

    @Override
    public String getListTitle(Context ctx) {
        // Empty-list label from the localer, with the bundled string as the fallback and this
        // component's title passed as an argument.
        return localer.getString(L.LABEL_EMPTY_LIKE_MINDED, ctx.getString(R.string.LABEL_EMPTY_LIKE_MINDED), getTitle());
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_attendees;
    }

    /**
     * This component is always visible.
     */
    @Override
    public boolean isVisible() {
        return true;
    }

}
