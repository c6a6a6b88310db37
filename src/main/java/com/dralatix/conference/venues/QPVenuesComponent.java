/*
 * Provides the venues screen for an event: setup creates a VenueDAO from the event's context and
 * locale manager, and the component then acts as its own list-fragment interface. The list pulls a
 * cursor from that DAO and wraps it in a VenueRowCursorAdapter. On a row click this class picks
 * the target screen: a web view for a venue map file, or the venue details activity. Every intent
 * and fragment bundle carries the component_id and snapEventAppId extras. mVenueDAO is set only in
 * setup or setVenueDAO, so one of them must run before list data is loaded or a row is clicked.
 */
package com.dralatix.conference.venues;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.venues.adapter.VenueRowCursorAdapter;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference.venues.dao.VenueDAOImpl;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.conference.venues.view.details.VenueDetailsFragmentActivity;
import com.dralatix.conference.venues.view.details.VenueDetailsMapActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;

import dagger.ObjectGraph;

public class QPVenuesComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Null until setup or setVenueDAO runs; getListData and getOnListItemClickedIntent dereference
     * it directly.
     */
    private VenueDAO mVenueDAO;

    public QPVenuesComponent(Context context, QPQuickEvent snapEvent, ObjectGraph objectGraph) {
        super(context, snapEvent, objectGraph);
    }

    /**
     * Serves as the key for the getQPComponentsByName lookup in getListAdapter and as the
     * component name in the web bundle's download settings.
     */
    public static String getComponentName() {
        return "Venues";
    }


    @Override
    public void setup(Context context) {
        mVenueDAO = new VenueDAOImpl(getQPQuickEvent().getQPContext(),
                getQPQuickEvent().getQPEventLocaleManager());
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
    public Intent getDetailIntent(Context context, QPObject qpObject) {

        // The qpObject argument is not read; getOnListItemClickedIntent adds the selected venue's
        // id under "ID" after this returns.
        Intent i = new Intent(context, VenueDetailsFragmentActivity.class);
        i.putExtra("component_id", getComponentId());
        // The localized details label is used when present, with the bundled string resource as
        // its default.
        i.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        i.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return i;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        QL.with(this).w("Detail fragment for Venue is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent i = new Intent(context, QPFragmentActivity.class);
        i.putExtra("component_id", getComponentId());
        i.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return i;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced with a new one; a caller's bundle gets the two ids written
        // into it directly.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        // The generic list fragment gets the same component_id and snapEventAppId keys that the
        // intents carry.
        QMFragment frag = new QPListFragment<>();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(this).w("Search Intent for Venue is currently unsupported.");
        return null;
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.image_venues_default;
    }

    public Intent getDetailGoogleMapIntent(Context context, QPObject object) {
        Intent i = new Intent(context, VenueDetailsMapActivity.class);
        i.putExtra("component_id", getComponentId());
        i.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        i.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return i;
    }

    public Intent getDetailFileMapIntent(Context context, QPObject object) {

        // No map URL is set here; getOnListItemClickedIntent adds the web-view bundle built from
        // the venue.
        Intent intent = new Intent(context, QMWebActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    public VenueDAO getVenueDAO() {
        return mVenueDAO;
    }

    public void setVenueDAO(VenueDAO venueDAO) {
        mVenueDAO = venueDAO;
    }

    /**
     * Returning this makes the component supply the list's data, adapter, row layout and click
     * handling.
     */
    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        return this;
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Needs setup to have run first, because mVenueDAO is null before that.
        return mVenueDAO.getListingData();
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // The adapter's DAO comes from the component registered under the "Venues" name, not from
        // this instance's field. If no component is registered under that name, the adapter gets a
        // null DAO.
        QPVenuesComponent component = (QPVenuesComponent) getQPQuickEvent().getQPComponentsByName().get(getComponentName());

        VenueDAO dao = null;
        if (component != null) {
            dao = component.getVenueDAO();
        }

        return new VenueRowCursorAdapter(ctx, dao, styleSheet, data, getListRowLayout());
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {

        /**
         * Web Bundle
         */
        QPWebViewBundleBuilder builder = new QPWebViewBundleBuilderImpl();
        // The DAO builds a venue from the cursor's current row; the venue is released with
        // invalidate once its fields have been read.
        QPVenue venue = mVenueDAO.init(data);

        double latitude = venue.getLatitude();
        double longitude = venue.getLongitude();


        // The web bundle is built on every click but only attached in the file-map branch; the row
        // id is passed for the download settings.
        Bundle bundle = builder.launchInDefaultBrowser(false)
                .enableJavaScript(true)
                .loadFromWeb(true)
                .enableZooming(false)
                .reportAnalytics(false)
                .componentNameAndIdForDownload(getComponentName(), id)
                .url(venue.getMapFileUrl())
                .titleActivity(localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)))
                .build();


        Intent intent = null;
        // The file-map web view is chosen only when the map URL is non-empty, contains no space,
        // and both coordinates are exactly 0. Example: coordinates 0 and 0 with a space-free URL
        // open the web view. A latitude of 38.3 opens the details activity even when a URL exists,
        // and so does any URL containing a space.
        if (!TextUtils.isEmpty(venue.getMapFileUrl()) && !(venue.getMapFileUrl().contains(" ")) && latitude == 0 && longitude == 0) {
            intent = getDetailFileMapIntent(context, null);
            intent.putExtras(bundle);
        } else {
            intent = getDetailIntent(context, null);
            Bundle venuesBundle = new Bundle();
            // The details activity receives the clicked row's id under "ID".
            venuesBundle.putLong("ID", id);
            intent.putExtras(venuesBundle);
        }


        // Runs on both branches, after every field needed from the venue has been copied out.
        venue.invalidate();
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.venues_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // The localized venues title is passed as an extra argument to the empty-venues string.
        String venuesTitle = localer.getString(L.LABEL_VENUES, ctx.getResources().getString(R.string.LABEL_VENUES));
        return localer.getString(L.LABEL_EMPTY_VENUES, ctx.getResources().getString(R.string.LABEL_EMPTY_VENUES), venuesTitle);
    }

    @Override
    public String getListTitle(Context ctx) {
        return null;
    }

    /**
     * The menu and context-menu hooks below add no items and return false, so they consume no
     * selection.
     */
    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater menuInflater, Cursor data) {

    }

    @Override
    public boolean getOnOptionsItemSelected(Context context, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return true;
    }

    @Override
    public void getOnCreateContextMenu(Context context, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {

    }

    @Override
    public boolean getOnContextItemSelected(Context context, MenuItem menuItem, Cursor data) {
        return false;
    }


}
