/*
 * Shows the current attendee's saved exhibitors as a list screen, using the Exhibitors component
 * for detail screens and the Interactive Maps component for map data shown in the rows. Calls must
 * come in a fixed order: setup creates the exhibitor and saved-exhibitor DAOs, then onPostSetup
 * fetches the map DAO from the maps component. Only after both have run can getListAdapter build
 * rows. The Cursor from getListData is shared by the adapter, the context menu that removes an
 * entry and the options menu that emails the list. Export strips HTML from descriptions before
 * putting them into the mail text.
 */
package com.dralatix.conference.myexhibitors;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAOImpl;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.myexhibitors.dao.MyExhibitorsDAO;
import com.dralatix.conference.myexhibitors.dao.MyExhibitorsDAOImpl;
import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPMyExhibitorsComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {


    /**
     * Turns Cursor rows into QPExhibitor objects for export, removal and the row adapter, and
     * supplies the object type name used in queries and removal.
     */
    private ExhibitorDAO mExhibitorDAO;
    /**
     * Null until onPostSetup runs. It is then handed to every row adapter, so an adapter built
     * earlier receives null.
     */
    private QPMapDAO mMapDAO;
    /**
     * Created in setup, or replaced through setMyExhibitorDAO. Runs the saved-exhibitors query and
     * loads the record that removal deactivates.
     */
    private MyExhibitorsDAO myExhibitorsDAO;

    public QPMyExhibitorsComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    public MyExhibitorsDAO getMyExhibitorsDAO() {
        return myExhibitorsDAO;
    }

    /**
     * This setter and setExhibitorDAO replace the DAOs that setup created. A later setup call
     * overwrites them again.
     */
    public void setMyExhibitorDAO(MyExhibitorsDAO myExhibitorsDAO) { this.myExhibitorsDAO = myExhibitorsDAO; }

    public void setExhibitorDAO(ExhibitorDAO mDAO){
        mExhibitorDAO = mDAO;
    }

    public static String getComponentName() {
        return "My Exhibitors";
    }

    @Override
    public void setup(Context context) {
        // Both DAOs use the same event context and locale manager. Export, removal, list data and
        // the adapter all read them, so setup must come first.
        myExhibitorsDAO = new MyExhibitorsDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mExhibitorDAO = new ExhibitorDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        // Depends on the Interactive Maps component being registered under its name. The cast
        // requires a QPInteractiveMapsComponent, and a missing entry throws NullPointerException
        // on the next line. That is why this lookup sits in onPostSetup.
        QPInteractiveMapsComponent mQPInteractiveMapComponent = (QPInteractiveMapsComponent) getQPQuickEvent().getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
        mMapDAO = mQPInteractiveMapComponent.getMapDAO();
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Both components looked up by name elsewhere in this class are declared as dependencies:
        // Exhibitors for detail intents, Interactive Maps for the map DAO.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPExhibitorsComponent.getComponentName());
        dependentComponents.add(QPInteractiveMapsComponent.getComponentName());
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
        // Detail screens are delegated to the Exhibitors component. The lookup and cast fail if
        // that component is absent or has a different type.
        QPExhibitorsComponent exhibitorComponent = (QPExhibitorsComponent)getQPQuickEvent().getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
        Intent intent = exhibitorComponent.getDetailIntent(context, qpObject);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        QL.with(this).w("Detail fragment for My Exhibitor is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The two extras identify this component and the event. getMainFragment writes the same
        // keys into the fragment arguments.
        Intent intent = new Intent(context, QPFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced so the keys can be added. A caller's bundle keeps its other
        // entries, and only the two keys are overwritten.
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
        QL.with(this).w("Search fragment for My Exhibitor is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    public Intent getExportMyExhibitorsIntent(Context mContext, final Cursor cursor){
        // The subject is the app short name, then ": ", then the component title. For example,
        // "Expo" and "My Exhibitors" give "Expo: My Exhibitors".
        String subject = getQPQuickEvent().getAppShortName() + ": " + getTitle();
        String exportMyExhibitorsString = "";

        exportMyExhibitorsString += getTitle() + "\n\n";

        // Walks every row by index. Each exhibitor adds company, website and description lines,
        // with HTML tags stripped from the description, followed by two blank lines. For example,
        // two exhibitors produce the title, one blank line, then two such blocks in Cursor order.
        for(int i = 0; i < cursor.getCount(); i++){
            QPExhibitor qAR = mExhibitorDAO.init(cursor, i);

            String exhibitorCompany = qAR.getCompany();
            String exhibitorWebsite = qAR.getUrl();
            String exhibitorInfo = TextUtility.stripHTMLTagsFromText(qAR.getDescription());

            String title = localer.getString(L.LABEL_COMPANY, mContext.getString(R.string.LABEL_COMPANY)) + ": " + exhibitorCompany + "\n";
            String url = localer.getString(L.LABEL_WEBSITE, mContext.getString(R.string.LABEL_WEBSITE)) + ": " + exhibitorWebsite + "\n";
            String description = localer.getString(L.LABEL_DESCRIPTION, mContext.getString(R.string.LABEL_DESCRIPTION)) + ": " + exhibitorInfo + "\n";
            exportMyExhibitorsString += title + url + description + "\n\n";
        }
        // The empty recipient string leaves the address for the user to enter in the composer.
        return ActivityUtility.getEmailComposerIntent(mContext, "", subject, exportMyExhibitorsString);
    }

    public void handleMyExhibitorsRemove(Context ctx, int position, Cursor cursor){
        // Loads the exhibitor at the row, then the saved record keyed by its object id, the
        // current attendee id and the type name. Only inActivate and the analytics report sit
        // inside the try. Their exceptions are printed and swallowed, while failures from either
        // init call propagate to the caller.
        QPExhibitor ex = mExhibitorDAO.init(cursor, position);
        QPMyFavourite myExhibitor = myExhibitorsDAO.init(ex.getObjectId(), getQPQuickEvent().getQPUserManager().getUserAttendeeId(), mExhibitorDAO.getObjectTypeName());
        try{
            myExhibitor.inActivate();
            QMAnalyticsHelper.reportAnalytics(ctx, QPMyExhibitorsComponent.getComponentName(), "delete:primary", ex.getObjectId());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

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
        // Passes the exhibitors object type name, the literals "Exhibitors" and "exhibitorId", and
        // the current user's attendee id. The returned Cursor is the data used by the adapter, the
        // menus and export.
        return myExhibitorsDAO.getFavouritesWithTable(mExhibitorDAO.getObjectTypeName(), "Exhibitors",  "exhibitorId",
                getQPQuickEvent().getQPUserManager().getUserAttendeeId());    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // Needs both mExhibitorDAO from setup and mMapDAO from onPostSetup. The numeric 1 and the
        // boolean are passed as fixed literals.
        ExhibitorRowCursorAdapter adapter = new ExhibitorRowCursorAdapter(ctx, mExhibitorDAO,mMapDAO,
                styleSheet, data, getListRowLayout(), 1, true);
        return adapter;
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // Builds the Exhibitors detail intent with a null object, so the only identifier carried
        // from here is the adapter row id under the "ID" extra.
        Intent intent =  getDetailIntent(context, null);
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
        // The localized Exhibitors title is substituted into the empty-list message. Unlike the
        // documents screen, this doesn't check whether the Exhibitors component exists.
        String localizedExhibitorsTitle = localer.getString(L.componentExhibitorsTitle, ctx.getResources().getString(R.string.Exhibitors));
        String localizedLabel = localer.getString(L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, ctx.getResources().getString(R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE), localizedExhibitorsTitle);
        return localizedLabel;
    }

    @Override
    public String getListTitle(Context ctx) {
        // The fallback passed here is the resource string MyComponent_emptySubText, and this
        // component's title is the inserted argument.
        String localizedLabel =  localer.getString(L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, ctx.getResources().getString(R.string.MyComponent_emptySubText), getTitle());
        return localizedLabel;
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_my_exhibitors;
    }

    @Override
    public boolean isVisible() {
        // Always reports the component as visible, whatever else the base class considers.
        return true;
    }


    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return true;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        // Treats any context item as removal, since only the Remove entry is added. info.position
        // indexes the shared Cursor, and the cast assumes the menu came from an AdapterView list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        handleMyExhibitorsRemove(ctx, info.position, data);
        return true;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
        // The header shows the localized Edit label, and the single item added is Remove. No item
        // id is set, so getOnContextItemSelected doesn't inspect the id.
        String editLabel =  localer.getString(L.LABEL_EDIT, ctx.getResources().getString(R.string.Edit));
        String removeLabel =  localer.getString(L.LABEL_REMOVE, ctx.getResources().getString(R.string.LABEL_REMOVE));
        menu.setHeaderTitle(editLabel);
        menu.add(removeLabel);
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
        inflater.inflate(R.menu.menu_favorites, menu);
        MenuItem item = menu.findItem(R.id.export);
        if(item != null){
            // Export is shown only when the Cursor exists and has at least one row. The same
            // condition guards getOnOptionsItemSelected.
            if(null != data && data.getCount() > 0){
                item.setVisible(true);
            }else{
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.export:
                // Row count is checked again when the item is picked. The method returns false for
                // other items or an empty list, which by Android convention lets other handlers
                // process the item.
                if (data != null && data.getCount() != 0) {
                    Intent intent = getExportMyExhibitorsIntent(ctx, data);
                    ctx.startActivity(intent);
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

}
