/*
 * Supplies the lead generation list screen with its data, adapter, texts and click handling
 * through the list fragment interface. It holds the component that created it and the localizer,
 * and reaches everything else through that component's event: the lead DAO, the user manager, the
 * style sheet and the attendees component. Rows come as a Cursor of the current user's leads and
 * are bound by a row adapter built on the attendee row logic. Tapping a row opens the attendees
 * component's detail screen for that row's id, and options and context menus are switched off.
 */
package com.dralatix.conference.leadgeneration;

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
import com.dralatix.conference.leadgeneration.adapter.LeadGenerationRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

/**
 * Quick Event Component implementation of the QPListFragmentInterface interface implements the methods needed to retrieve and display the data in
 * a QMFragment
 *
 */
public class LeadGenerationListFragmentImpl implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Source of the DAO, event and intents; getListData depends on the component's onPostSetup
     * having run, since the DAO is only assigned there.
     */
    private QPLeadGenerationComponent mLeadGenerationComponent;

    private Localer localer;

    public LeadGenerationListFragmentImpl(QPLeadGenerationComponent annComponent, Localer localer) {
        this.localer = localer;
        mLeadGenerationComponent = annComponent;
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(final Context ctx) {
        // Passes the signed-in user's attendee id to the DAO query, so the list holds the contacts
        // collected by that user.
        return mLeadGenerationComponent.getMyLeadGenerationDAO().getMyLeadGenerationContacts(
                mLeadGenerationComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId());
    }

    @Override
    public QMCursorAdapter getListAdapter(final Context ctx, Cursor data) {
        QPStyleSheet styleSheet = mLeadGenerationComponent.getQPQuickEvent()
                .getStyleSheet();
        // The attendees component is fetched by name from the event's component map and cast; the
        // lead component declares it as a dependency. The adapter gets the same row layout this
        // class reports and true for its customization flag.
        QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent) mLeadGenerationComponent.getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        return new LeadGenerationRowCursorAdapter(ctx, styleSheet, mLeadGenerationComponent, qpAttendeesComponent, data, getListRowLayout(), true);
    }

    @Override
    public Intent getOnListItemClickedIntent(final Context context, int position, long id,
                                             Cursor data) {

        // The detail intent comes from the attendees component, built with null data, and the
        // clicked row's id is carried in the ID extra.
        Intent intent = mLeadGenerationComponent.getDetailIntent(context, null);
        Bundle b = new Bundle();
        b.putLong("ID", id);
        intent.putExtras(b);
        return intent;

    }

    @Override
    public int getListRowLayout() {
        return R.layout.leadgen_row;
    }

    @Override
    public String getListHeaderMessage(final Context ctx) {
        //Retrieving the code input type configured for the component
        QPLeadGenerationComponent.CODE_TYPE codeTypeSetting = mLeadGenerationComponent.getComponentCodeInputType();
        String key;

        // The empty-list message follows the configured input type: qr and pin each get their own
        // text, while both and the default branch share the generic one.
        switch (codeTypeSetting) {
            //Retrieving the localized message, falling back to the string resource
            case both:
                key = localer.getString(L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE, ctx.getString(R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE));
                break;
            case qr:
                key = localer.getString(L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_QR, ctx.getString(R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_QR));
                break;
            case pin:
                key = localer.getString(L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_PIN, ctx.getString(R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_PIN));
                break;
            default:
                key = localer.getString(L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE, ctx.getString(R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE));
                break;

        }

        return key;

    }

    @Override
    public String getListTitle(final Context ctx) {
        return localer.getString(L.LABEL_EMPTY_LEAD_GENERATION_TITLE, ctx.getString(R.string.LABEL_EMPTY_LEAD_GENERATION_TITLE));
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_lead_generation;
    }

    /**
     * Both menus are disabled here, so the menu callbacks below do nothing and report every event
     * as not handled.
     */
    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {

    }

    @Override
    public boolean getOnOptionsItemSelected(final Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(final Context ctx, ContextMenu menu, View v,
                                       ContextMenu.ContextMenuInfo menuInfo, Cursor data) {

    }

    @Override
    public boolean getOnContextItemSelected(final Context ctx, MenuItem item, Cursor data) {
        return false;
    }
}
