/*
 * Plugs the speak-out feature into the conference app framework. setup builds a network helper,
 * injected from the app object graph, and a speak-out DAO, and the other methods hand these to the
 * screens. getMainFragment and getMainViewIntent open a list screen that uses this object as its
 * list interface, and getListAdapter builds row adapters from this DAO plus the attendees
 * component's DAO. getSpeakOuts fetches posts using the stored time stamp and limit, and wraps the
 * caller's callback so each result is also posted on the event bus. setup must run before the
 * fetch, submit, delete and adapter methods, since they use the fields it sets.
 */
package com.dralatix.conference.speakouts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.speakouts.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.conference.speakouts.dao.QPSpeakOutDAO;
import com.dralatix.conference.speakouts.dao.SpeakOutDAOImpl;
import com.dralatix.conference.speakouts.event.QPSpeakOutsDidUpdateEvent;
import com.dralatix.conference.speakouts.service.SpeakOutsNetworkHelper;
import com.dralatix.conference.speakouts.service.SpeakOutsNetworkHelperImpl;
import com.dralatix.conference.speakouts.view.SpeakOutsListFragment;
import com.dralatix.conference.speakouts.view.details.SpeakOutPostActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPSpeakoutsComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter,Cursor> {

    /**
     * Built in setup and handed to every row adapter; setSpeakOutDAO can replace it afterwards.
     */
    private QPSpeakOutDAO mSpeakOutDAO;
    /**
     * Built and injected in setup; every fetch, submit and delete call goes through it.
     */
    private SpeakOutsNetworkHelper mNetworkHelper;
    /**
     * Passed as the limit argument of each getSpeakOuts fetch; stays 50 until setRefreshLimits
     * changes it.
     */
    private int refreshLimits = 50;
    /**
     * Passed as the time-stamp argument of each fetch; starts at 0 and is set only through
     * setRefreshTimeStamp.
     */
    private int refreshTimeStamp = 0;

    public QPSpeakoutsComponent(final Context context, QPQuickEvent quickEvent, ObjectGraph appObjectGraph) {
        super(context, quickEvent, appObjectGraph);
    }

    /**
     * Static, so other code can look this component up by name without an instance, as this class
     * does with the attendees component.
     */
    public static String getComponentName(){
        return "Speakouts";
    }

    @Override
    public void setup(Context context) {
        mNetworkHelper = new SpeakOutsNetworkHelperImpl(getQPQuickEvent(),context);
        // Injection runs right after construction, so the helper's injected fields are filled
        // before any fetch, submit or delete uses it.
        getAppObjectGraph().inject(mNetworkHelper);
        mSpeakOutDAO = new SpeakOutDAOImpl(getQPQuickEvent().getQPContext(),getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public void tearDown() {

    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Declares the attendees component as a dependency, which getListAdapter relies on when it
        // looks that component up by name and casts it.
        Set<String> setOfDependentComponents = new HashSet<String>();
        setOfDependentComponents.add(QPAttendeesComponent.getComponentName());
        return setOfDependentComponents;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh(QMCallback callback) {

    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // The detail screen gets only the component id, a localized title and the app id; the
        // qpObject argument is not put into the intent.
        Intent intent = new Intent(context, SpeakOutPostActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The localizer's value takes precedence, and the Android string resource serves as the
        // fallback.
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        // Callers get null here and must open speak-out details through getDetailIntent.
        QL.with(this).w("Detail fragment for SpeakOut is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QPFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced so the two ids can always be added; a passed bundle is changed
        // in place and keeps its other keys.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = SpeakOutsListFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(this).d("Search fragment for SpeakOut is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    public void setRefreshLimits(int number) {
        refreshLimits = number;
    }

    public void setRefreshTimeStamp(int timeStamp) {
        refreshTimeStamp = timeStamp;
    }

    /**
     * Wraps the caller's callback so that, whatever the outcome, a QPSpeakOutsDidUpdateEvent goes
     * on the bus first with updateSuccess copying the result, and then the caller, if not null,
     * gets the same success and error. Example: a failed fetch posts an event with updateSuccess
     * false, then calls done(false, error) on the caller's callback.
     */
    private QMCallback<Boolean> getRefreshCallback(final QMCallback<Boolean> UIUpdateCallback) {
        QMCallback<Boolean> listener = new QMCallback<Boolean>() {

            @Override
            public void done(Boolean success, Exception error) {
                if (success) {
                    QPSpeakOutsDidUpdateEvent event = new QPSpeakOutsDidUpdateEvent();
                    event.updateSuccess = true;
                    QPEventBus.getInstance().post(event);
                } else {
                    QPSpeakOutsDidUpdateEvent event = new QPSpeakOutsDidUpdateEvent();
                    event.updateSuccess = false;
                    QPEventBus.getInstance().post(event);
                }
                if (UIUpdateCallback != null) {
                    UIUpdateCallback.done(success,error);
                }
            }
        };
        return listener;
    }

    public void getSpeakOuts(final QMCallback<Boolean> callback, QMCallback<Integer> progressCallback) {
        // Only fetching goes through the event-posting wrapper. The two empty strings fill helper
        // arguments, while the time stamp and limit come from the fields set above.
        mNetworkHelper.getSpeakOuts(getRefreshCallback(callback), "", "", refreshTimeStamp, refreshLimits, progressCallback);
    }

    public void submitSpeakOut(QMCallback<Boolean> callback, String content, QMCallback<Integer> progressCallback) {
        // The caller's callback is passed straight through, so a submit posts no
        // QPSpeakOutsDidUpdateEvent from this class.
        mNetworkHelper.submitSpeakOut(callback, content, "", "", progressCallback);
    }

    public void deleteSpeakOut(QMCallback<Boolean> callback, String speakOutId, QMCallback<Integer> progressCallback) {
        // As with submitting, the callback goes straight to the helper, with no bus event from
        // this class.
        mNetworkHelper.deleteSpeakOut(callback, speakOutId, progressCallback);
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        // Makes a new loader helper on each call instead of sharing one.
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        return null;
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // Relies on the attendees component named in getDependentComponentNames; if the event's
        // component map lacks it, the next line throws a NullPointerException.
        QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent) getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        AttendeeDAO attendeeDAO = qpAttendeesComponent.getQPAttendeeDAO();
        // Each call builds a fresh adapter with its own attendee cache; the final true lets list
        // items be clicked.
        SpeakOutCursorRowAdapter adapter = new SpeakOutCursorRowAdapter(ctx, styleSheet, attendeeDAO, mSpeakOutDAO, data, getListRowLayout(), true);
        return adapter;
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        return null;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.social_status_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // The localized text takes precedence, and the English string is used only when the
        // localizer gives no value for the key.
        return localer.getString(L.LABEL_EMPTY_SPEAKOUT_MESSAGE, "Start a conversation now.");
    }

    @Override
    public String getListTitle(Context ctx) {
        return localer.getString(L.LABEL_EMPTY_SPEAKOUT_TITLE, "No Conversation");
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_speakout;
    }

    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {

    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {

    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        // Returns itself, so the list fragment calls the list methods in this class on this
        // component.
        return this;
    }

    /**
     * Replaces the DAO built in setup. Adapters built afterwards get the new one, while existing
     * adapters keep the reference they were given.
     */
    public void setSpeakOutDAO(QPSpeakOutDAO dao) {
        mSpeakOutDAO = dao;
    }

    public QPSpeakOutDAO getSpeakOutDAO() {
        return mSpeakOutDAO;
    }
}
