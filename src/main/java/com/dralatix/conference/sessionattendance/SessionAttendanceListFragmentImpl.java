/*
 * Supplies a generic list-fragment host with everything it needs to show the current attendee's
 * session attendance records. getListData queries attendance rows for the signed-in attendee, and
 * getListAdapter wraps that cursor in a row adapter that also gets the event and venue DAOs, taken
 * from sibling components in the shared component registry. A row click yields a detail intent
 * carrying the row id, and the title and empty message are localized, with the message picked by
 * the component's code input type. Options and context menus are turned off.
 */
package com.dralatix.conference.sessionattendance;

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
import com.dralatix.conference.sessionattendance.adapter.SessionAttendanceRowCursorAdapter;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class SessionAttendanceListFragmentImpl implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    private QPSessionAttendanceComponent mSessionAttendanceComponent;
    private Localer localer;

    public SessionAttendanceListFragmentImpl(QPSessionAttendanceComponent mSessionAttendanceComponent, Localer localer){
        this.localer=localer;
        this.mSessionAttendanceComponent = mSessionAttendanceComponent;
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Runs a fresh query on each call, keyed on the attendee id from the user manager, so the
        // rows always belong to whoever is signed in at that moment.
        return mSessionAttendanceComponent.getMySessionAttendanceDAO().getMySessionAttendanceEvents(mSessionAttendanceComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId());
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = mSessionAttendanceComponent.getQPQuickEvent().getStyleSheet();
        // Sibling components are looked up by name in the registry; the casts assume the entries
        // under these names are the events and venues components.
        QPEventsComponent qpEventsComponent = (QPEventsComponent) mSessionAttendanceComponent.getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) mSessionAttendanceComponent.getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName());
        // Passes getListRowLayout rather than a literal, so the adapter inflates the same row
        // layout this class reports to the host.
        return new SessionAttendanceRowCursorAdapter(ctx, styleSheet, qpEventsComponent.getEventDAO(), qpVenuesComponent.getVenueDAO(), data, getListRowLayout(), true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // The clicked row's id travels in the extras under the key "ID", so any reader of this
        // intent must use that same key.
        Intent intent = mSessionAttendanceComponent.getDetailIntent(context, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.events_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        String message;
        // Chooses among three localized empty-list messages by input type, such as the QR text for
        // qr or the PIN text for pin; both and any other value share the generic text.
        QPSessionAttendanceComponent.CODE_TYPE type = mSessionAttendanceComponent.getComponentCodeInputType();
        switch (type){
            case both:
                // Each localer lookup passes the bundled Android string resource alongside the
                // localization key.
                message = localer.getString(L.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE,ctx.getString(R.string.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE));
                break;
            case qr:
                message = localer.getString(L.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE_QR,ctx.getString(R.string.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE_QR));
                break;
            case pin:
                message = localer.getString(L.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE_PIN,ctx.getString(R.string.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE_PIN));
                break;
            default:
                message = localer.getString(L.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE,ctx.getString(R.string.LABEL_EMPTY_SESSION_ATTENDANCE_MESSAGE));
                break;
        }
        return message;
    }

    @Override
    public String getListTitle(Context ctx) {
        return localer.getString(L.LABEL_EMPTY_SESSION_ATTENDANCE_TITLE,ctx.getString(R.string.LABEL_EMPTY_SESSION_ATTENDANCE_TITLE));
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_session_attendance;
    }

    /**
     * Does nothing because providesOptionsMenu returns false.
     */
    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
    }

    /**
     * Returning false tells Android the item was not handled here.
     */
    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    /**
     * Returning false means no context menu is registered, so the two context-menu callbacks below
     * stay inert.
     */
    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {

    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }
}
