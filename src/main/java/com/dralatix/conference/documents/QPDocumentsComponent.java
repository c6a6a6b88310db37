/*
 * Provides the Documents feature of an event: it owns the DocumentDAO created in setup and returns
 * itself from getListFragmentInterface, supplying list data, adapter, menus and click handling.
 * Every launch Intent and fragment bundle built here carries the component id and the event's app
 * id under "component_id" and "snapEventAppId". Whether an exhibitor collateral component is
 * present in the event is checked again each time the list query and the row adapter are built,
 * and the result is passed to both.
 */
package com.dralatix.conference.documents;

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
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.dao.DocumentDAOImpl;
import com.dralatix.conference.documents.view.details.DocumentDetailsFragmentActivity;
import com.dralatix.conference.documents.view.search.DocumentsSearchActivity;
import com.dralatix.conference.exhibitorcollateral.QPExhibitorCollateralComponent;
import com.dralatix.conference.mydocuments.QPMyDocumentsComponent;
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

public class QPDocumentsComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Null until setup runs or setDocumentDAO is called; getListData, getListAdapter and
     * getDocumentDAO depend on it.
     */
    private DocumentDAO documentDAO;

    public QPDocumentsComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    public static String getComponentName() {
        return "Documents";
    }

    public DocumentDAO getDocumentDAO() {
        return documentDAO;
    }

    @Override
    public void setup(Context context) {
        // Builds the DAO from the event's context and locale manager, replacing any DAO injected
        // earlier through setDocumentDAO.
        documentDAO = new DocumentDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames(){
        // A new set on each call, naming My Documents as the only component this one declares a
        // dependency on.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPMyDocumentsComponent.getComponentName());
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

    public void addToFavourite(Context context, QPObject qpObject) {
    }

    public void addNote(Context context, QPObject qpObject) {
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // qpObject is not read; the caller adds the item to show, as getOnListItemClickedIntent
        // does with the "ID" extra.
        Intent intent = new Intent(context, DocumentDetailsFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is looked up by its localization key, with the bundled resource text supplied
        // as the alternative.
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        // Returns null after logging a warning, so callers must check for it and use
        // getDetailIntent instead.
        QL.with(this).w("Detail fragment for Document is currently unsupported. Please use getDetailIntent() instead");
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
        // A null bundle is replaced so the ids can still be attached; a caller's bundle is changed
        // in place, and any values it already holds under these two keys are overwritten.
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
        Intent intent = new Intent(context, DocumentsSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        intent.putExtras(bundle);
        // Opens the search screen without the window transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    public Intent getDocumentViewerIntent(Context context, String url){
        Intent intent = new Intent(context, DocumentViewer.class);
        Bundle bundle = new Bundle();
        // The document address travels under QMBundleKeys.DOCUMENT_VIEWER_DOC_URL alongside the
        // usual two ids.
        bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        intent.putExtras(bundle);
        return intent;
    }

    //=====================Start QPListFragmentInterface Methods=================================>

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        // A new helper is created on every call.
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // The availability check runs again here and in getListAdapter, so both get the same
        // answer only if the event's components do not change between the two calls.
        return documentDAO.getListingData(exhibitorCollateralComponentIsAvailable());
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // Passes the DAO, the event's style sheet, the cursor and the row layout from
        // getListRowLayout, plus the same collateral flag that getListData uses.
        return new DocumentRowCursorAdapter(ctx, documentDAO, styleSheet, data, getListRowLayout(), true, exhibitorCollateralComponentIsAvailable());
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // Reuses the detail Intent and adds the row id under "ID". For example, clicking the row
        // with id 17 launches the details activity with ID=17.
        Intent intent = getDetailIntent(context, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.documents_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // Passes the component title along with the key and the bundled "unavailable" text.
        return localer.getString(L.LABEL_EMPTY_DOCUMENTS_MESSAGE, ctx.getResources().getString(R.string.documentListUnavailable), getTitle());
    }

    @Override
    public String getListTitle(Context ctx) {
        // Two lookups: the first resolves the title text from its key, with the empty-component
        // resource as the alternative. That resolved text then becomes the key of a second lookup,
        // which gets an empty alternative and the component title.
        String title = localer.getString(L.LABEL_EMPTY_DOCUMENTS_TITLE, ctx.getString(R.string.Component_emptyMessage));
        return localer.getString(title, "", getTitle());
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_documents;
    }

    @Override
    public boolean providesOptionsMenu() {
        // Enables the options menu; the context menu is switched off below.
        return true;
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
        // Inflates the standard list menu; only its search item is handled in
        // getOnOptionsItemSelected.
        inflater.inflate(R.menu.list_standard_menu, menu);

    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        // Returns true only for the search item, after starting the search activity from the given
        // context; any other item returns false so it can be handled elsewhere.
        int i = item.getItemId();
        if (i == R.id.search) {
            Intent intent = getSearchIntent(ctx);
            ctx.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        // The component serves as its own list interface.
        return this;
    }
    //<=====================End QPListFragmentInterface Methods===================================

    public boolean exhibitorCollateralComponentIsAvailable() {
        // A presence test by registered name in the event's component map; a missing entry gives
        // false.
        return getQPQuickEvent().getQPComponentsByName().get(QPExhibitorCollateralComponent.getComponentName()) != null;
    }

    public void setDocumentDAO(DocumentDAO documentDAO) {
        // Replaces the DAO used by the list methods; a later setup call overwrites it again.
        this.documentDAO = documentDAO;
    }
}
