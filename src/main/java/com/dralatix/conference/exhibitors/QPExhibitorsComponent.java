/*
 * Plugs the exhibitors feature into the event. setup builds the exhibitor DAO, and onPostSetup
 * borrows the map DAO from the interactive-maps component. The class is also its own list fragment
 * interface, supplying the cursor data, row layout, adapter, menus and click intents. Every intent
 * and fragment bundle carries the component id and the app id under fixed keys. getListData needs
 * setup to have run, and the list adapter gets a null map DAO unless onPostSetup ran first.
 */
package com.dralatix.conference.exhibitors;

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
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAOImpl;
import com.dralatix.conference.exhibitors.view.details.ExhibitorDetailsMappingFragmentActivity;
import com.dralatix.conference.exhibitors.view.search.ExhibitorSearchActivity;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.myexhibitors.QPMyExhibitorsComponent;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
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

public class QPExhibitorsComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {


    /**
     * This is null until setup or setExhibitorDAO assigns it, and every list, search and adapter
     * path reads it.
     */
    protected ExhibitorDAO exhibitorDAO;

    /**
     * This is assigned only in onPostSetup and is handed to row adapters, which need it for the
     * landmark search types.
     */
    private QPMapDAO mapDAO;

    public QPExhibitorsComponent(Context context, QPQuickEvent qpSnapEvent,  ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    /**
     * This is the key other code uses to look this component up in the event's components-by-name
     * map.
     */
    public static String getComponentName() {
        return "Exhibitors";
    }

    @Override
    public void setup(Context context) {
        // Each call to setup replaces the DAO with a new one built from the event's context and
        // locale manager.
        exhibitorDAO = new ExhibitorDAOImpl(
                getQPQuickEvent().getQPContext(),
                getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);

        // The cast requires the entry under the maps name to be a QPInteractiveMapsComponent.
        // mapDAO stays null until this step runs.
        QPInteractiveMapsComponent mQPInteractiveMapComponent =
                (QPInteractiveMapsComponent) getQPQuickEvent().getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());

        mapDAO = mQPInteractiveMapComponent.getMapDAO();

    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // A new set is built on each call, naming four components.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPDocumentsComponent.getComponentName());
        dependentComponents.add(QPInteractiveMapsComponent.getComponentName());
        dependentComponents.add(QPMyExhibitorsComponent.getComponentName());
        dependentComponents.add(QPMyNotesComponent.getComponentName());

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
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // The qpObject argument is not read. The detail activity receives the component id, a
        // localized details title that falls back to the string resource, and the app id.
        Intent intent = new Intent(context, ExhibitorDetailsMappingFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title",
                localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        // This always returns null after logging a warning, so callers must use getDetailIntent.
        QL.with(this).w("Detail fragment for Exhibitor is currently unsupported. Please use getDetailIntent() instead");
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
        // A caller's bundle is changed in place, and any values already stored under these two
        // keys are overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());

        QMFragment frag = new QPListFragment();

        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // setFlags replaces all flags on the intent, leaving only the no-animation flag.
        Intent intent = new Intent(context, ExhibitorSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        return intent;
    }

    public ExhibitorDAO getExhibitorDAO() {
        return exhibitorDAO;
    }

    public void setExhibitorDAO(ExhibitorDAO exhibitorDAO) {
        this.exhibitorDAO = exhibitorDAO;
    }

    public void mapExhibitorLandmark(Context context, QPObject qpObject) {

    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        // Each call returns a new helper instance.
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // exhibitorDAO must already be set by setup, or this throws NullPointerException.
        return exhibitorDAO.getListingData();
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // A null qpObject is passed because getDetailIntent ignores it. Only the row id reaches
        // the detail screen, under the key "ID".
        Intent intent = getDetailIntent(context,null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.exhibitor_row_with_logo;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return "";
    }

    @Override
    public String getListTitle(Context ctx) {
        // This is the localized empty-exhibitors message, falling back to the string resource,
        // with the component title as an extra argument.
        return localer.getString(L.LABEL_EMPTY_EXHIBITORS, ctx.getResources().getString(R.string.Component_emptyMessage), getTitle());
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_exhibitors;
    }

    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // Returning false leaves no context menu, which matches the no-op context hooks below.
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
        // The standard list menu is inflated, and its search item is handled in
        // getOnOptionsItemSelected.
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        boolean result;
        // Only the search item is consumed, returning true after launching the search activity.
        // Every other item returns false so that other handlers can process it.
        switch (item.getItemId()) {
            case R.id.search:
                Intent intent = getSearchIntent(ctx);
                ctx.startActivity(intent);
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        return this;
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        // When onPostSetup has not run, mapDAO is null here, and the adapter's landmark searches
        // (types 10 and 11) would then fail.
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // show type 1: name with booth number
        return new ExhibitorRowCursorAdapter(
                ctx,
                exhibitorDAO,
                mapDAO,
                styleSheet,
                data,
                getListRowLayout(),
                1,
                true);
    }
}
