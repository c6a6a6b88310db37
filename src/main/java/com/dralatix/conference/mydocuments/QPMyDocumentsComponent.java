/*
 * Shows the current attendee's saved documents as a list screen, reusing the Documents component's
 * detail screens, and lets the user remove an entry or email the whole list. setup must run first,
 * because it creates the two DAOs that every list, export and removal call reads. getListData
 * queries the saved entries, getListAdapter turns the resulting Cursor into rows, and the menu
 * callbacks act on that same Cursor. The options menu offers export only while the Cursor has
 * rows. Each context-menu selection removes the document in the pressed row.
 */
package com.dralatix.conference.mydocuments;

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
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.dao.DocumentDAOImpl;
import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAO;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAOImpl;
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

public class QPMyDocumentsComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Created in setup, or replaced through setMyDocumentDAO. Used for the list query and to load
     * the saved-entry record that removal deactivates.
     */
    private MyDocumentDAO myDocDAO;
    /**
     * Turns Cursor rows into QPDocument objects for export, removal and the row adapter, and
     * supplies the object type name used in the list query and in removal.
     */
    private DocumentDAO docDAO;

    public QPMyDocumentsComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    public MyDocumentDAO getMyDocumentDAO(){
        return myDocDAO;
    }

    public static String getComponentName() {
        return "My Documents";
    }

    @Override
    public void setup(Context context) {
        // Both DAOs are built from the same event context and locale manager. Any method that
        // reads myDocDAO or docDAO before this runs dereferences null.
        myDocDAO = new MyDocumentDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        docDAO = new DocumentDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Lists the Documents component as a dependency because getDetailIntent looks it up by
        // name. getListHeaderMessage looks it up too, but has a fallback if it is missing.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPDocumentsComponent.getComponentName());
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
        // Detail screens come from the Documents component. The cast requires that the object
        // registered under that name is a QPDocumentsComponent, and a missing entry makes the next
        // call throw NullPointerException.
        QPDocumentsComponent docComponent = (QPDocumentsComponent)getQPQuickEvent().getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
        Intent intent = docComponent.getDetailIntent(context, qpObject);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        QL.with(this).w("Detail fragment for My Documents is currently unsupported. Please use getDetailIntent() instead");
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
        // A null bundle is replaced so the two keys can be added. Other entries the caller passed
        // are kept, and only "component_id" and "snapEventAppId" are overwritten.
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
        QL.with(this).w("Search fragment for My Documents is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    public Intent getExportMyDocumentsIntent(Context mContext, final Cursor cursor){
        // The subject is the app short name and the component title joined by ": ". For example,
        // short name "Expo" and title "My Documents" give "Expo: My Documents".
        String subject = getQPQuickEvent().getAppShortName() + ": " + getTitle();
        String exportMyDocumentsString = "";

        exportMyDocumentsString += getTitle() + "\n\n";

        // Walks every row by index. Each document adds a title line, a URL line and a description
        // line, then two blank lines. For example, one document gives "header\n\nTitle: T\nURL:
        // u\nDescription: d\n\n\n" (labels localized). An empty Cursor yields only the header, but
        // the menu code never calls this for one.
        for(int i = 0; i < cursor.getCount(); i++){
            QPDocument qAR = docDAO.init(cursor, i);

            String title = localer.getString(L.LABEL_SUBJECT_TITLE, mContext.getString(R.string.LABEL_SUBJECT_TITLE)) + ": " + qAR.getTitle() + "\n";
            String url = "URL: " + qAR.getDocumentUrl() + "\n";
            String description = localer.getString(L.LABEL_DESCRIPTION, mContext.getString(R.string.LABEL_DESCRIPTION)) + ": " + qAR.getDescription() + "\n";
            exportMyDocumentsString += title + url + description + "\n\n";
        }
        // The recipient argument is an empty string, so the user picks the address in the
        // composer.
        return ActivityUtility.getEmailComposerIntent(mContext, "", subject, exportMyDocumentsString);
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
        // Passes the documents object type name, the literals "Documents" and "documentId", and
        // the current user's attendee id. The Cursor returned here is the one later handed to the
        // adapter, the menus and export.
        return myDocDAO.getFavouritesWithTable(docDAO.getObjectTypeName(), "Documents", "documentId",
                getQPQuickEvent().getQPUserManager().getUserAttendeeId());
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // The adapter shares docDAO, so rows are read the same way as in export and removal. The
        // two trailing booleans are passed as fixed literals.
        DocumentRowCursorAdapter adapter = new DocumentRowCursorAdapter(ctx, docDAO,
                styleSheet, data, getListRowLayout(), true, false);
        return adapter;
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // The detail intent is built with a null object. The only record identifier added here is
        // the adapter row id, stored under the "ID" extra.
        Intent intent =  getDetailIntent(context, null);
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
        QPComponent docComp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
        // Falls back to the literal "Documents" when no Documents component is registered. The
        // chosen title is inserted into the empty-list message.
        String s = docComp == null ? "Documents" : docComp.getTitle();
        return localer.getString(L.LABEL_EMPTY_MY_BRIEFCASE_MESSAGE, ctx.getString(R.string.MyDocument_emptySubText), s);
    }

    @Override
    public String getListTitle(Context ctx) {
        final String compTitleMyDoc = getTitle();
        return localer.getString(L.LABEL_EMPTY_MY_DOCUMENT_TITLE, "", compTitleMyDoc);
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_briefcase;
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
        // Every context item is treated as removal, because getOnCreateContextMenu adds only the
        // Remove entry. info.position is used as the row index into data, and the cast assumes the
        // menu came from an AdapterView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        handleMyDocumentsRemove(ctx, info.position, data);
        return true;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
        menu.setHeaderTitle(localer.getString(L.LABEL_EDIT, ctx.getString(R.string.Edit)));
        menu.add(localer.getString(L.LABEL_REMOVE, TextUtility.getTextFromResource(ctx, R.string.LABEL_REMOVE)));
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
        inflater.inflate(R.menu.menu_favorites, menu);
        MenuItem item = menu.findItem(R.id.export);
        if(item != null){
            // Export stays hidden for a null or empty Cursor, so it appears only once at least one
            // document is saved.
            if(null != data && data.getCount() > 0){
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.export:
                // Checks the rows again at selection time. It returns false when the item isn't
                // export or there are no rows, which by Android convention lets other handlers
                // process the item.
                if(data != null && data.getCount() != 0){
                    Intent intent = getExportMyDocumentsIntent(ctx, data);
                    ctx.startActivity(intent);
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    public void handleMyDocumentsRemove(Context ctx, int position, Cursor data){
        // Loads the document at the row, then the saved-entry record keyed by its object id, the
        // attendee id and the type name. Exceptions from inActivate or the analytics call are
        // printed and swallowed, so the caller still returns true. Exceptions from the two init
        // calls are outside the try and propagate.
        QPDocument doc = docDAO.init(data, position);
        QPMyFavourite myDoc = myDocDAO.init(doc.getObjectId(), getQPQuickEvent().getQPUserManager().getUserAttendeeId(), docDAO.getObjectTypeName());
        try{
            myDoc.inActivate();
            QMAnalyticsHelper.reportAnalytics(ctx, QPMyDocumentsComponent.getComponentName(), "delete:primary", doc.getObjectId());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the DAO that setup created. A later setup call would overwrite it again.
     */
    public void setMyDocumentDAO(MyDocumentDAO dao){
        myDocDAO = dao;
    }

    public void setDocumentDAO(DocumentDAO dao){
        docDAO = dao;
    }

}
