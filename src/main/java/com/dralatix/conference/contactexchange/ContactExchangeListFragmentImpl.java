/*
 * Configures the contact-exchange list screen for a generic list fragment. It loads a Cursor of
 * contacts exchanged by the signed-in user, keyed by that user's attendee id. Each row is drawn by
 * ContactExchangeRowCursorAdapter, using the attendee component that is looked up from the event's
 * component map. A click opens the component's detail intent carrying the row id. The header text
 * depends on the component's code input type. Options and context menus are switched off, so their
 * callbacks here do nothing.
 */
package com.dralatix.conference.contactexchange;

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
import com.dralatix.conference.contactexchange.adapter.ContactExchangeRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class ContactExchangeListFragmentImpl implements
        QPListFragmentInterface<QMCursorAdapter, Cursor> {

    private Localer mLocaler;
    /**
     * Supplies the DAO, the event, the detail intent and the code input type that the methods
     * below depend on.
     */
    private QPContactExchangeComponent mContactExchangeComponent;

    public ContactExchangeListFragmentImpl(
            QPContactExchangeComponent contactExchangeComponent,
            Localer localer) {
        mLocaler = localer;
        mContactExchangeComponent = contactExchangeComponent;
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context context) {
        // The query is scoped to the current user by passing the attendee id from the event's user
        // manager.
        return mContactExchangeComponent.getMyContactExchangeDAO()
                .getMyContactExchangeContacts(
                        mContactExchangeComponent.getQPQuickEvent()
                                .getQPUserManager().getUserAttendeeId());
    }

    @Override
    public QMCursorAdapter getListAdapter(Context context, Cursor data) {
        QPStyleSheet styleSheet = mContactExchangeComponent.getQPQuickEvent()
                .getStyleSheet();
        // The row adapter needs the attendees component and its DAO to turn each cursor row into
        // an attendee and to wire that attendee's message button.
        QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) mContactExchangeComponent
                .getQPQuickEvent().getQPComponentsByName()
                .get(QPAttendeesComponent.getComponentName());
        // Passing getListRowLayout keeps the adapter on the same attendees_row layout the fragment
        // reports, and true allows list item clicks.
        return new ContactExchangeRowCursorAdapter(context, styleSheet,
                attendeesComponent.getQPAttendeeDAO(), attendeesComponent,
                data, getListRowLayout(), true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position,
                                             long id, Cursor data) {
        // The clicked row's id goes under the bundle key "ID" on top of whatever the component's
        // detail intent already holds.
        Intent i = mContactExchangeComponent.getDetailIntent(context, null);

        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        i.putExtras(bundle);
        return i;
    }

    /**
     * False here and from getRegisterForContextMenu means the empty menu callbacks below only
     * satisfy the interface.
     */
    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater,
                                       Cursor data) {
    }

    @Override
    public boolean getOnOptionsItemSelected(Context context, MenuItem item,
                                            Cursor data) {
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context context, MenuItem item,
                                            Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context context, ContextMenu menu,
                                       View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
    }

    @Override
    public int getListRowLayout() {
        return R.layout.attendees_row;
    }

    @Override
    public String getListHeaderMessage(Context context) {

        String message;

        // Each branch asks the Localer for a localized key and falls back to the matching string
        // resource. For example, a pin input type yields the PIN variant of the empty-list
        // message. Because this is an enum switch, a null input type would throw rather than reach
        // default.
        switch (mContactExchangeComponent.getComponentCodeInputType()) {
            case both:
                message = mLocaler.getString(
                        L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE,
                        context.getString(R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE));
                break;
             case qr:
                message = mLocaler.getString(
                        L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_QR,
                        context.getString(R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_QR));
                break;
             case pin:
                message = mLocaler.getString(
                        L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_PIN,
                        context.getString(R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_PIN));
                break;
             // Covers enum values other than both, qr and pin, and gives them the same general
             // message as both.
             default:
                message = mLocaler.getString(
                        L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE,
                        context.getString(R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE));
                break;
        }

        return message;
    }

    @Override
    public String getListTitle(Context context) {
        String title;

        // The title always uses the empty-list title label, whatever the input type.
        title = mLocaler.getString(
                L.LABEL_EMPTY_CONTACT_EXCHANGE_TITLE,
                context.getString(R.string.LABEL_EMPTY_CONTACT_EXCHANGE_TITLE));

        return title;
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_contact_exchange;
    }

}
