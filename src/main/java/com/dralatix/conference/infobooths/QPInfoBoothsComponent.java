/*
 * Registers the info-booth feature as a component and serves as its own list-fragment interface.
 * setup builds the DAO from the event's context and locale manager. A generic QPListFragment from
 * getMainFragment then gets its cursor, row adapter, row layout and click intents from the methods
 * below. A tapped row opens InfoBoothDetailsActivity with the component id, app id and row ID as
 * extras. setup (or setInfoBoothDAO) must run before any list method, because they all read
 * mInfoBoothDAO. The web view component is declared as a dependency, while detail fragments and
 * search return null.
 */
package com.dralatix.conference.infobooths;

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
import com.dralatix.conference.infobooths.adapter.InfoBoothRowCursorAdapter;
import com.dralatix.conference.infobooths.dao.InfoBoothDAO;
import com.dralatix.conference.infobooths.dao.InfoBoothDAOImpl;
import com.dralatix.conference.infobooths.view.details.InfoBoothDetailsActivity;
import com.dralatix.conference.webview.QPWebViewComponent;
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

public class QPInfoBoothsComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Null until setup or setInfoBoothDAO runs; the same instance is handed to every row adapter
     * this component creates.
     */
    private InfoBoothDAO mInfoBoothDAO;

    public QPInfoBoothsComponent(Context applicationContext, QPQuickEvent qpSnapEvent, ObjectGraph mObjectGraph) {
        super(applicationContext, qpSnapEvent,mObjectGraph);
    }

    public static String getComponentName() {
        return "InfoBooths";
    }

    public InfoBoothDAO getInfoBoothDAO(){
        return mInfoBoothDAO;
    }

    @Override
    public void setup(Context ctx) {
        // Overwrites any DAO injected earlier through setInfoBoothDAO, so a replacement has to be
        // set after setup.
        mInfoBoothDAO = new InfoBoothDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context ctx) {
        super.onPostSetup(ctx);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // A new set is built on each call and holds only the web view component's name.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPWebViewComponent.getComponentName());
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
    public Intent getDetailIntent(Context context, QPObject object) {
        // The object argument is ignored; which booth to show reaches the activity only through
        // extras the caller adds, such as the "ID" from getOnListItemClickedIntent.
        Intent intent = new Intent(context, InfoBoothDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is looked up under L.LABEL_DETAILS, with the bundled LABEL_DETAILS resource
        // string passed as the second argument.
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId",getQPQuickEvent().getAppId());

        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject object) {
        QL.with(this).w("Detail fragment for InfoBooth is currently unsupported. Please use getDetailIntent() instead");
        // Always null; the booth detail is shown only as an activity via getDetailIntent.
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
        // A caller's bundle is changed in place, and any component_id or snapEventAppId it already
        // carried is overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());

        // The fragment gets no behaviour of its own here; rows, adapter and clicks come from this
        // component's QPListFragmentInterface methods.
        QMFragment frag = new QPListFragment<>();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(this).w("Search fragment for InfoBooth is currently unsupported. Please use getDetailIntent() instead");
        // Always null, so there is no search screen for info booths.
        return null;
    }

    public void setInfoBoothDAO(InfoBoothDAO infoBoothDAO){
        this.mInfoBoothDAO = infoBoothDAO;
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Needs setup or setInfoBoothDAO to have run first, since mInfoBoothDAO starts as null.
        return mInfoBoothDAO.getListingData();
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // The adapter gets the DAO so it can turn each cursor row into a QPInfoBooth, and it uses
        // the layout from getListRowLayout.
        return new InfoBoothRowCursorAdapter(ctx, mInfoBoothDAO, styleSheet, data, getListRowLayout());
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // Passing null is fine because getDetailIntent never reads the object. For example, a row
        // with id 7 yields the detail intent plus the extra ID=7.
        Intent intent = getDetailIntent(context, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.info_booth_row;
    }

    @Override public String getListHeaderMessage(Context ctx) {
        return "";
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    public String getListTitle(Context ctx) {
        // The empty-list message is looked up under L.LABEL_EMPTY_INFO_BOOTH, with the bundled
        // emptyMessage string and the component title as the other arguments.
        return localer.getString(L.LABEL_EMPTY_INFO_BOOTH, ctx.getResources().getString(R.string.Component_emptyMessage), getTitle());
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_info_booth;
    }

    @Override
    public boolean providesOptionsMenu() {
        // No options menu and no context menu are registered, so the menu hooks below do nothing
        // and report events as unhandled.
        return false;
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
        // The component is its own list-fragment interface.
        return this;
    }
}
