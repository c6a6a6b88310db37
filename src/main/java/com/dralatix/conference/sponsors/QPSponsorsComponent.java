/*
 * Provides the sponsors feature of the event app: it builds the intents and fragment for the
 * sponsor list, detail, and search screens, and it supplies the list fragment with its data,
 * adapter, layout, and menus. setup creates the sponsorDAO that the list methods and
 * SponsorParentDetailsActivity both use, so setup must run before any sponsor screen opens. The
 * QPListFragment from getMainFragment gets this component back through getListFragmentInterface.
 * It then calls getLoaderHelper, getListData, and getListAdapter to fill the list. A row tap goes
 * through getOnListItemClickedIntent to SponsorDetailsActivity with the row ID. The search menu
 * item starts SponsorSearchActivity.
 */
package com.dralatix.conference.sponsors;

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
import com.dralatix.conference.sponsors.adapter.SponsorRowCursorAdapter;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.dao.SponsorDAOImpl;
import com.dralatix.conference.sponsors.view.details.SponsorDetailsActivity;
import com.dralatix.conference.sponsors.view.search.SponsorSearchActivity;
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

public class QPSponsorsComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Only forwards to the superclass; sponsorDAO stays null until setup or setSponsorDAO runs.
     */
    public QPSponsorsComponent(Context context, QPQuickEvent snapEvent, ObjectGraph appObjectGraph) {
        super(context, snapEvent, appObjectGraph);
    }

    /**
     * Shared DAO, read by getListData, the row adapter, and SponsorParentDetailsActivity through
     * getSponsorDAO.
     */
    private SponsorDAO sponsorDAO;

    /**
     * Static so callers without an instance can use it: the details activity uses it as the key to
     * look up this component and as the analytics name.
     */
    public static String getComponentName() {
        return "Sponsors";
    }

    public SponsorDAO getSponsorDAO() {
        return sponsorDAO;
    }

    @Override
    public void setup(Context context) {
        // Built from the quick event's context and locale manager; without this call getListData
        // and the details activity would get a null DAO.
        sponsorDAO = new SponsorDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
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
    public Intent getDetailIntent(Context context, QPObject object) {
        // The object argument is not read; the sponsor to show comes from the "ID" extra that
        // getOnListItemClickedIntent adds to this intent.
        Intent intent = new Intent(context, SponsorDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is resolved through the localer, with the bundled LABEL_DETAILS string passed
        // alongside the key.
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject object) {
        // There is no detail fragment for sponsors; the detail intent is used instead
        QL.with(this).w("Detail fragment for Sponsor is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The generic fragment host uses component_id and snapEventAppId to find which component's
        // main fragment to show.
        Intent intent = new Intent(context, QPFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle args) {
        // A null bundle is replaced so the two keys can always be added; a bundle passed in by the
        // caller is changed in place.
        if (args == null) {
            args = new Bundle();
        }
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQPQuickEvent().getAppId());

        //QPListFragment is used as an implementation of the QMListFragment with LoaderHelper
        QMFragment frag = new QPListFragment();
        // The fragment reads component_id from these arguments to reach this component's
        // QPListFragmentInterface methods.
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        Intent searchIntent = new Intent(context, SponsorSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        searchIntent.putExtras(bundle);
        // Opens the search screen with no transition animation.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return searchIntent;
    }

    public void setSponsorDAO(SponsorDAO sponsorDAO) {
        this.sponsorDAO = sponsorDAO;
    }

    //This is useful to configure your list fragment
    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        // The list fragment calls the list, adapter, and menu methods below on this same object.
        return this;
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        // A new helper is returned on each call rather than a shared one.
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Returns the full, unfiltered listing; search filtering happens in
        // SponsorRowCursorAdapter.runQueryOnBackgroundThread.
        return sponsorDAO.getListingData();
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {

        //Pull the stylesheet from QuickEvent using getStyleSheet method rather than creating a new one
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();

        // The two true flags are showSections and showLogo, in the adapter constructor's order;
        // rows are grouped under sponsor-type headers.
        SponsorRowCursorAdapter sponsorRowCursorAdapter = new SponsorRowCursorAdapter(ctx, styleSheet, getSponsorDAO(), data, getListRowLayout(), true, true);

        return sponsorRowCursorAdapter;
    }

    @Override
    public Intent getOnListItemClickedIntent(Context ctx, int pos, long id, Cursor data) {
        // For example, tapping a row with id 42 sends ID=42, and SponsorParentDetailsActivity
        // passes it to mSponsorDAO.init(42).
        Intent intent = getDetailIntent(ctx, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.sponsors_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // Shown when the list is empty; the component title is passed as an extra argument for the
        // localized message.
        return localer.getString(L.LABEL_EMPTY_GALLERY, ctx.getResources().getString(R.string.LABEL_EMPTY_SPONSORS), getTitle());
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_sponsors;
    }

    @Override
    public boolean providesOptionsMenu() {
        // Enables getOnCreateOptionsMenu below, which inflates the menu holding the search item.
        return true;
    }

    //!!!!!!Context Menu Methods!!!!!!
    @Override
    public boolean getRegisterForContextMenu() {
        // No context menu is registered, so the two context-menu callbacks below do nothing.
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {

        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuinfo, Cursor data) {

    }


    //!!!!!!Options Menu Methods!!!!!!
    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
        // inflate this fragment's options menu items with the passed-in menu
        // and inflater
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        // Only the search item is handled; returning true consumes it, and any other id falls
        // through to false so other handlers can act.
        switch (item.getItemId()) {
            case R.id.search:
                Intent intent = getSearchIntent(ctx);
                ctx.startActivity(intent);
                return true;
        }
        return false;
    }

    @Override
    public String getListTitle(Context ctx) {
        // Returns no list title.
        return null;
    }

}
