/*
 * Runs the "My Schedule" component. onPostSetup builds the schedule DAO and network helper and
 * reads a configured schedule type from the component fields. That type decides whether adding or
 * removing an event goes through the network helper or straight to the local table; local results
 * are posted on the shared event bus and passed to an optional callback. The detail intent, detail
 * fragment, search and empty-list header all borrow from the Events component, looked up by name
 * in the quick event's component map. The list is served through the list fragment interface,
 * using DAO cursor data and a row adapter that also takes the Events and Venues DAOs.
 */
package com.dralatix.conference.myschedule;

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
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.myschedule.adapter.MyScheduleCursorRowAdapter;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.dao.MyScheduleDAOImpl;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidFailDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidFailToAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleWillRefreshMyScheduleEvent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.myschedule.service.MyScheduleNetworkHelper;
import com.dralatix.conference.myschedule.service.MyScheduleNetworkHelperImpl;
import com.dralatix.conference.myschedule.view.MyScheduleListFragment;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAOImpl;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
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
import com.dralatix.utility.TextUtility;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPMyScheduleComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    public QPMyScheduleComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph objectGraph) {
        super(context, qpQuickEvent, objectGraph);
    }

    public static String getComponentName() {
        return "My Schedule";
    }

    @Override
    public void setup(Context context) {
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // The events and meetings DAOs are built here so their object type names can be handed to
        // the schedule DAO; the events DAO also goes to the network helper.
        EventDAO eventDAO = new EventDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        MeetingDAO meetingDAO = new MeetingDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mMyScheduleDAO = new MyScheduleDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager(), getQPQuickEvent(), eventDAO.getObjectTypeName(), meetingDAO.getObjectTypeName());
        mMyScheduleNetworkHelper = new MyScheduleNetworkHelperImpl(getQPQuickEvent(), mMyScheduleDAO, eventDAO);
        // Injection fills the helper's remaining dependencies from the app object graph, so it has
        // to follow construction.
        getAppObjectGraph().inject(mMyScheduleNetworkHelper);
        // The field value is cast to String, so a non-String value under this key throws
        // ClassCastException.
        String myScheduleTypeString = (String) getFields().get(COMP_PARAM_MYSCHEDULE_TYPE);
        mMyScheduleType = MY_SCHEDULE_TYPE.parseType(myScheduleTypeString);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Events is declared as a dependency because detail, search, header and adapter code all
        // look that component up.
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QPEventsComponent.getComponentName());
        return dependentComponents;
    }


    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {
        refresh(null);
    }

    @Override
    public void refresh(QMCallback qpCallback) {
        // The will-refresh event is posted before the fetch is requested, so listeners hear of the
        // refresh first.
        QPEventBus.getInstance().post(new QPMyScheduleWillRefreshMyScheduleEvent());
        mMyScheduleNetworkHelper.getMySchedule(qpCallback);
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // Returns null when no Events component is registered under its name.
        QPComponent comp = getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        Intent intent = null;
        if (comp != null) {
            intent = comp.getDetailIntent(context, qpObject);
        }
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        QPComponent comp = getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        QMFragment frag = null;
        if (comp != null) {
            frag = comp.getDetailFragment(context, qpObject);
        }
        return frag;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QPFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle args) {
        // A null bundle is replaced so the ids can be added; a bundle that is passed in is written
        // to directly.
        if (args == null) {
            args = new Bundle();
        }
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = MyScheduleListFragment.newInstance(args);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QPComponent comp = getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        Intent intent = null;
        if (comp != null) {
            intent = comp.getSearchIntent(context);
        }
        return intent;
    }

    /**
     * Key looked up in the component fields to get the schedule type string.
     */
    private static final String COMP_PARAM_MYSCHEDULE_TYPE = "myScheduleType";

    /**
     * Stays null until onPostSetup runs. With null, the type is not read-only, does not sync, and
     * still counts as requiring network, since local.equals(null) is false.
     */
    private MY_SCHEDULE_TYPE mMyScheduleType;
    private MyScheduleNetworkHelper mMyScheduleNetworkHelper;
    private MyScheduleDAO mMyScheduleDAO;

    public MY_SCHEDULE_TYPE getMyScheduleType() {
        return mMyScheduleType;
    }

    /**
     * A row the user added (getUserAdded non-zero) can always be deleted; for example, under
     * oneWay_restricted a user-added row is deletable, while a row with getUserAdded 0 is not.
     */
    public boolean isAllowedToDeleteMySchedule(QPMySchedule qMySchedule) {
        return qMySchedule.getUserAdded() != 0 || !isMyScheduleReadOnly();
    }

    public boolean isMyScheduleReadOnly() {
        return MY_SCHEDULE_TYPE.oneWay_restricted.equals(mMyScheduleType) || MY_SCHEDULE_TYPE.twoWay_restricted.equals(mMyScheduleType);
    }

    public boolean doesMyScheduleSyncToServer() {
        return MY_SCHEDULE_TYPE.twoWay_full.equals(mMyScheduleType) || MY_SCHEDULE_TYPE.twoWay_restricted.equals(mMyScheduleType);
    }

    public boolean doesMyScheduleRequireNetwork() {
        return !MY_SCHEDULE_TYPE.local.equals(mMyScheduleType);
    }

    public void addToMySchedule(QPEvent qEvent, QMCallback<Boolean> callback) {
        // Both checks must hold for the network path. For example, oneWay_restricted requires
        // network but does not sync, so it saves locally.
        if (doesMyScheduleRequireNetwork() && doesMyScheduleSyncToServer()) {
            mMyScheduleNetworkHelper.addToMySchedule(qEvent, callback);
        } else {
            Exception potentialException = null;
            try {
                // The schedule row is built for the current attendee id and saved before any
                // reward, analytics or bus post, so a failed save skips all of those.
                QPMySchedule ms = mMyScheduleDAO.init(qEvent, getQPQuickEvent().getQPUserManager().getUserAttendeeId());
                ms.save();
                // Gamification activity is submitted only when that component is registered.
                if (getQPQuickEvent().getQPComponentsByName().containsKey(QPGamificationComponent.getComponentName())) {
                    QPGamificationComponent comp = ((QPGamificationComponent)getQPQuickEvent().getQPComponentsByName().get(QPGamificationComponent.getComponentName()));
                    comp.submitGameActivity(null, GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.mySchedule.name(), "");
                }
                qpAnalytics.reportEvent("MyScheduleAdd", qEvent.getObjectId());
                QPEventBus.getInstance().post(new QPMyScheduleDidAddEventToMyScheduleEvent());
            } catch (Exception saveException) {
                potentialException = saveException;
                QL.with(this).key("My Schedule").e("Could not save newly added Event into local MySchedule table. ", saveException);
                QPEventBus.getInstance().post(new QPMyScheduleDidFailToAddEventToMyScheduleEvent());
            }
            // The callback receives true with a null exception on success, or false with the
            // caught exception.
            if (callback != null) {
                callback.done(potentialException != null ? false : true, potentialException);
            }

        }
    }

    public void deleteFromMySchedule(QPMySchedule qMySchedule, QMCallback<Boolean> callback) {
        if (doesMyScheduleRequireNetwork() && doesMyScheduleSyncToServer()) {
            mMyScheduleNetworkHelper.deleteFromMySchedule(qMySchedule, callback);
        } else {
            Exception potentialException = null;
            try {
                // The id is read before inActivate so it can still be sent to analytics.
                String eventId = qMySchedule.getMyScheduleObjectId();
                // inActivate on the schedule object carries out the local delete; any exception it
                // throws goes to the failure branch below.
                qMySchedule.inActivate();
                qpAnalytics.reportEvent("MyScheduleDelete", eventId);
                QPEventBus.getInstance().post(new QPMyScheduleDidDeleteEventFromMyScheduleEvent());
            } catch (Exception saveException) {
                potentialException = saveException;
                QL.with(this).key("My Schedule").e("Could not delete MySchedule from local MySchedule table.", saveException);
                QPEventBus.getInstance().post(new QPMyScheduleDidFailDeleteEventFromMyScheduleEvent());
            }
            if (callback != null) {
                callback.done(potentialException != null ? false : true, potentialException);
            }

        }
    }

    /**
     * Setters replace the objects built in onPostSetup; calling them before onPostSetup has no
     * lasting effect, because onPostSetup overwrites both fields.
     */
    public void setMyScheduleNetworkHelper(MyScheduleNetworkHelper myScheduleNetworkHelper) {
        mMyScheduleNetworkHelper = myScheduleNetworkHelper;
    }

    public MyScheduleDAO getMyScheduleDAO() {
        return mMyScheduleDAO;
    }

    public void setMyScheduleDAO(MyScheduleDAO qMyScheduleDAO) {
        mMyScheduleDAO = qMyScheduleDAO;
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // The cursor covers only the current attendee's schedule, keyed by the attendee id from
        // the user manager.
        return mMyScheduleDAO.getEventsListingData(getQPQuickEvent().getQPUserManager().getUserAttendeeId());
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // Venues is optional, so the adapter may receive a null VenueDAO.
        QPVenuesComponent qpVenuesComponent = ((QPVenuesComponent) getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName()));
        VenueDAO venueDAO = null;
        if (qpVenuesComponent != null) {
            venueDAO = qpVenuesComponent.getVenueDAO();
        }
        // Unlike Venues, the Events component is used here without a null check, so building the
        // adapter relies on it being registered.
        QPEventsComponent qpEventsComponent = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        EventDAO eventDAO = qpEventsComponent.getEventDAO();
        return new MyScheduleCursorRowAdapter(ctx, eventDAO, venueDAO, styleSheet, data, getListRowLayout());
    }

    @Override
    public Intent getOnListItemClickedIntent(Context ctx, int position, long id, Cursor data) {
        // The detail intent comes from Events with no object, and the cursor row id is then added
        // as the "ID" extra. The result is null when Events is absent.
        Intent i = getDetailIntent(ctx, null);
        if (i != null) {
            i.putExtra("ID", id);
        }
        return i;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.events_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // Falls back to this component's own title when Events is missing; the chosen title fills
        // the empty-schedule message.
        String compTitle = getTitle();
        QPComponent comp = getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        if (comp != null) {
            compTitle = comp.getTitle();
        }
        return localer.getString(L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, ctx.getString(R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE), compTitle);
    }

    @Override
    public String getListTitle(Context ctx) {
        String compTitle = getTitle();
        // The localized title is looked up with a resource fallback, and that result is then used
        // as a key in a second lookup whose fallback is an empty string.
        String title = localer.getString(L.LABEL_EMPTY_MY_SCHEDULE_TITLE, ctx.getString(R.string.MyComponent_emptyMessage), compTitle);
        return localer.getString(title, "", compTitle);
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_my_schedule;
    }

    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return true;
    }

    /**
     * Returning false leaves context item selection unhandled here.
     */
    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
        // The menu gets an edit header and a single remove item, added without an item id.
        menu.setHeaderTitle(localer.getString(L.LABEL_EDIT, ctx.getString(R.string.Edit)));
        menu.add(localer.getString(L.LABEL_REMOVE, TextUtility.getTextFromResource(ctx, R.string.MySchedule_removeScheduleWarning)));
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
        // The component acts as its own list fragment interface.
        return QPMyScheduleComponent.this;
    }
}
