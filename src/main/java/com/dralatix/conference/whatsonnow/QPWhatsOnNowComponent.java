/*
 * Supplies a list screen of events within a time window around now, and hands detail and search
 * screens to the events component. setup must run before the list calls, because it creates the
 * event DAO and sets the window that getListData passes to the query. The component serves as its
 * own list fragment interface: the list fragment gets its cursor from getListData and its rows
 * from an EventRowCursorAdapter. Clicks become events-component detail intents carrying the row
 * id. Context and options menus are turned off.
 */
package com.dralatix.conference.whatsonnow;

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
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

/**
 * <h2>Description</h2>
 * QPWhatsOnNowComponent is the component class that takes the user to the
 * What's On Now page. It provides the list of events that are currently
 * running or starting soon. What this class does in a nutshell: 1) set up a list
 * 2) populate each row with information from db 3) provide intents that
 * delegate to the events component
 */
public class QPWhatsOnNowComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Null until setup or setEventDAO assigns it; getListData and getListAdapter both use it.
     */
    private EventDAO mEventDAO;
    /**
     * Passed unchanged to getEventsWhatsOnNow on each list load; setup sets it to 120.
     */
    private int plusTimeInterval;

    public QPWhatsOnNowComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    public static String getComponentName() {
        return "WhatsOnNow";
    }

    @Override
    public void setup(Context context) {
        // Any later setPlusTimeInterval call replaces this value for the queries that follow it.
        setPlusTimeInterval(120);
        mEventDAO = new EventDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public Set<String> getDependentComponentNames() {
        // The events component is declared as a dependency because detail and search intents are
        // taken from it by name and cast without a null check.
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QPEventsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {
        //not applicable
    }

    @Override
    public void refresh(QMCallback callback) {
        //not applicable

    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // Looks up the events component by its registered name and lets it build the intent; this
        // component adds nothing to it.
        QPEventsComponent eventsComp = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        Intent intent = eventsComp.getDetailIntent(context, qpObject);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        // Detail views are only offered as intents, so this logs a warning and returns null.
        QL.with(this).w("Detail fragment for Event is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The component id and app id go in as extras under the same keys that getMainFragment
        // puts in its bundle.
        Intent intent = new Intent(context, QPFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced; a bundle passed in is changed in place by the two putString
        // calls.
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = new QPListFragment<>();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QPEventsComponent eventsComp = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        Intent intent = eventsComp.getSearchIntent(context);
        return intent;
    }

    public void setPlusTimeInterval(int interval) {
        plusTimeInterval = interval;
    }

    public int getPlusTimeInterval() {
        return plusTimeInterval;
    }

    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper(){
        // A new helper is created on each call; no instance is kept.
        return new CursorLoaderHelperImpl();
    }

    public Cursor getListData(Context ctx) {
        // Takes the window in effect at call time, so changing the interval only affects the next
        // load.
        return mEventDAO.getEventsWhatsOnNow(plusTimeInterval);
    }

    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // The venues component is optional; when it is not registered, the adapter receives a null
        // venue DAO.
        QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName());
        VenueDAO venueDAO = null;
        if(qpVenuesComponent != null) {
            venueDAO = qpVenuesComponent.getVenueDAO();
        }
        return new EventRowCursorAdapter(ctx, styleSheet, mEventDAO, venueDAO, data, getListRowLayout());
    }

    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // The detail intent comes from the events component with no object, and the clicked row's
        // id is added as the "ID" long extra.
        Intent intent = getDetailIntent(context, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    public void onItemClickAction(Context ctx, long id) {
        // Builds the same intent as getOnListItemClickedIntent but starts the activity directly
        // from the given context.
        Intent intent = getDetailIntent(ctx, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    public int getListRowLayout() {
        return R.layout.events_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // Uses the localized label when one exists, otherwise the bundled empty-list subtext
        // resource.
        return localer.getString(
                L.LABEL_EMPTY_WHATS_ON_MESSAGE, ctx
                        .getString(R.string.WhatsOn_emptySubtext));
    }

    @Override
    public String getListTitle(Context ctx) {
        // Uses the localized label when one exists, otherwise the bundled empty-list message
        // resource.
        return localer.getString(
                L.LABEL_EMPTY_WHATS_ON_TITLE, ctx
                        .getString(R.string.WhatsOn_emptyMessage));
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_whats_on_now;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // No context menu is registered, so the context-menu callbacks below do nothing and return
        // false.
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

    /**
     * Replaces the DAO used by the list queries; a later setup call overwrites it with a new
     * EventDAOImpl.
     */
    public void setEventDAO(EventDAO mEventDAO) {
        this.mEventDAO = mEventDAO;
    }

    @Override
    public boolean providesOptionsMenu() {
        // No options menu is offered, so getOnCreateOptionsMenu is empty and item selection
        // returns false.
        return false;
    }

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return this;
	}

}
