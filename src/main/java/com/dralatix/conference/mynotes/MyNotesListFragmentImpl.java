/*
 * Supplies the list screen for the current attendee's notes. The host list fragment calls
 * getListData for a cursor, then getListAdapter to wrap it, and calls the click and menu callbacks
 * to act on rows. Filtering comes from the MyNotesTypeInjector: unless it reports showAll, only
 * notes attached to its object and type are queried. The adapter is cached in a lazily created
 * CursorLoaderHelperImpl, and both the export menu's visibility and the export action read that
 * cached adapter. Row clicks open the detail view. The options menu opens the edit screen for a
 * new note or emails an export, and the context menu marks a note inactive.
 */
package com.dralatix.conference.mynotes;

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
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.core.user.QPUserManagerInterface;
import com.dralatix.conference.mynotes.adapter.MyNotesCursorAdapter;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QPMyNote;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;

public class MyNotesListFragmentImpl implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Decides whether the list is filtered to one object; QPMyNotesComponent.getMainFragment
     * replaces it with one built from the fragment arguments.
     */
    private MyNotesTypeInjector _injector;
    private Localer _localer;
    private QPMyNotesComponent _component;
    /**
     * Created on the first getLoaderHelper call and reused afterwards, so every method here sees
     * the same cached adapter.
     */
    private CursorLoaderHelperImpl _cursorLoaderHelper;

    public MyNotesListFragmentImpl(QPMyNotesComponent component, Localer localer) {
        _localer = localer;
        _component = component;
        // A default injector built from an empty Bundle, so getListData has one before
        // getMainFragment installs the real one.
        _injector = new MyNotesTypeInjector();
        _injector.init(new Bundle(), component.getQPQuickEvent().getQPComponentsByName());
    }

    public void setInjector(MyNotesTypeInjector injector) {
        this._injector = injector;
    }

    public MyNotesTypeInjector getInjector() {
        return _injector;
    }

    public void setLocaler(Localer localer) {
        this._localer = localer;
    }

    public Localer getLocaler() {
        return _localer;
    }

    public QPMyNotesComponent getComponent() {
        return _component;
    }

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        if (_cursorLoaderHelper == null) {
            _cursorLoaderHelper = new CursorLoaderHelperImpl();
        }
        return _cursorLoaderHelper;
    }

    @Override
    public Cursor getListData(Context ctx) {
        QPQuickEvent event = _component.getQPQuickEvent();
        QPUserManagerInterface userManager = event.getQPUserManager();
        String attendeeId = userManager.getUserAttendeeId();
        Cursor mCursor;

        MyNotesTypeInjector injector = getInjector();
        MyNoteDAO dao = _component.getMyNoteDAO();

        // A null injector, or one with showAll set, falls back to every note of the attendee. The
        // filtered query converts getType() with FROM_TYPE.valueOf, which throws
        // IllegalArgumentException unless the string is exactly a constant name such as
        // EVENT_TYPE.
        if (injector != null && !injector.showAll()) {
            mCursor = dao.getListingDataForAttendeeAndObject(attendeeId, getInjector().getQPObject().getObjectId(), QPMyNotesComponent.FROM_TYPE.valueOf(injector.getType()));
        } else {
            mCursor = dao.getListingDataForAttendee(attendeeId);
        }

        return mCursor;
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
        // The adapter is built only once. Later calls return the cached adapter unchanged and do
        // not use the data argument.
        if (getLoaderHelper().getAdapter() == null) {
            QPStyleSheet styleSheet = getComponent().getQPQuickEvent().getStyleSheet();
            QMCursorAdapter adapter = new MyNotesCursorAdapter(ctx, styleSheet, _component, data, getListRowLayout(), true);
            getLoaderHelper().setAdapter(adapter);
        }

        return (QMCursorAdapter) getLoaderHelper().getAdapter();
    }

    @Override
    public Intent getOnListItemClickedIntent(Context ctx, int position, long id, Cursor data) {
        QPMyNotesComponent component = getComponent();
        // Rebuilds the note from the clicked cursor row only to read its object type. The row id
        // goes separately under ID, with myNoteIsNewNote false, to mark an existing note.
        QPMyNote qMyNote = component.getMyNoteDAO().init(data, position);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        bundle.putBoolean("myNoteIsNewNote", false);
        bundle.putString("myNotesObjectType", qMyNote.getObjectType());

        // getDetailIntent ignores its object argument, so the note's identity travels only in the
        // extras added here.
        Intent intent = component.getDetailIntent(ctx, null);
        intent.putExtras(bundle);

        return intent;
    }


    @Override
    public int getListRowLayout() {
        return R.layout.my_notes_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return getLocaler().getString(L.LABEL_EMPTY_MY_NOTES_MESSAGE, ctx.getResources().getString(R.string.LABEL_EMPTY_MY_NOTES_MESSAGE));
    }

    @Override
    public String getListTitle(Context ctx) {
        // The component title is handed to the localizer as an extra argument after the fallback
        // resource string.
        return getLocaler().getString(L.LABEL_EMPTY_MY_NOTES_TITLE, ctx.getResources().getString(R.string.MyComponent_emptyMessage), _component.getTitle());
    }

    @Override
    public int getListBackgroundResource() {
        return R.drawable.bg_my_notes;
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
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor cursor) {
        // The item id is not checked, so choosing any entry of this menu marks the row's note
        // inactive through inActivate. Only the delete entry is added to this menu. Exceptions are
        // printed, and the item is still reported as handled.
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The position is looked up in the adapter's own cursor, not in the cursor parameter.
            Cursor notesCursor = ((QMCursorAdapter) getLoaderHelper().getAdapter()).getCursor();
            MyNoteDAO dao = _component.getMyNoteDAO();

            QPMyNote note = dao.init(notesCursor, info.position);
            note.inActivate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor cursor) {
        Localer localer = getLocaler();
        String headerTitle = localer.getString(L.LABEL_EDIT, ctx.getString(R.string.Edit));
        String deleteTitle = localer.getString(L.BUTTON_DELETE, ctx.getString(R.string.Delete));
        menu.setHeaderTitle(headerTitle);
        menu.add(deleteTitle);
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor cursor) {
        inflater.inflate(R.menu.my_notes_menu, menu);

        // The export entry is hidden until the cached adapter holds rows.
        MenuItem menuItem = menu.findItem(R.id.export);
        if (menuItem != null) {
            menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
        }
    }

    /**
     * Only R.id.export is evaluated. It is visible when a cached adapter exists and holds at least
     * one row, and every other id yields false.
     */
    public boolean getMenuItemIsVisible(int itemId) {
        boolean visible = false;
        Adapter adapter = (Adapter) getLoaderHelper().getAdapter();
        switch (itemId) {
            case R.id.export:
                if (adapter != null) {
                    if (!adapter.isEmpty()) {
                        visible = true;
                    }
                }
                break;
        }
        return visible;
    }

    private void handleNewNoteCreation(Context ctx) {
        Bundle bundle = new Bundle();

        MyNotesTypeInjector typeInjector = getInjector();
        Localer localer = getLocaler();
        String activityTitle = localer.getString(L.LABEL_NEW_NOTE, ctx.getResources().getString(R.string.MyNotes_title_newNote));

        // Without an injector object the bundle carries only the title, so the edit screen
        // receives no ID or type. The type goes through FROM_TYPE.valueOf and back through name(),
        // which gives the same string but throws for an unknown name.
        if (typeInjector != null && typeInjector.getQPObject() != null) {
            long recordId = typeInjector.getObjectId();
            String myNoteType = QPMyNotesComponent.FROM_TYPE.valueOf(typeInjector.getType()).name();

            bundle.putLong("ID", recordId);
            bundle.putBoolean("myNoteIsNewNote", true);
            bundle.putString("myNotesObjectType", myNoteType);
        }
        // putExtras below overwrites the activity_title already set by getDetailEditIntent, so the
        // new-note label replaces the edit label.
        bundle.putString("activity_title", activityTitle);
        Intent intent = _component.getDetailEditIntent(ctx, null);
        intent.putExtras(bundle);

        ctx.startActivity(intent);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item,
                                            Cursor cursor) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.new_note:
                handleNewNoteCreation(ctx);
                break;
            case R.id.export:
                handleExportMenuSelect(ctx);
                break;
            // Unknown ids return false and are left unhandled.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void handleExportMenuSelect(Context ctx) {
        Adapter adapter = (Adapter) getLoaderHelper().getAdapter();
        // Export does nothing when the cached adapter has no rows.
        if (!adapter.isEmpty()) {
            Cursor cursor;
            final String mySubject;
            // With showAll set, the plain resource string is the subject and the localer is not
            // consulted. Otherwise a localized label such as My Notes and an object named Keynote
            // give the subject My Notes - Keynote.
            if (getInjector().showAll()) {
                mySubject = ctx.getResources().getString(R.string.MyNotes_exportSubjectLine);
            } else {
                Localer localer = getLocaler();
                //My Notes - EventName
                if (!TextUtils.isEmpty(getInjector().getQPObjectsDisplayName())) {
                    mySubject = localer.getString(L.LABEL_MY_NOTES, ctx.getResources().getString(R.string.MyNotes_exportSubjectLine)) + " - " + getInjector().getQPObjectsDisplayName();

                } else {
                    //Fallback to My Notes
                    mySubject = localer.getString(L.LABEL_MY_NOTES, ctx.getResources().getString(R.string.MyNotes_exportSubjectLine));
                }
            }
            QPUserManagerInterface userManager = _component.getQPQuickEvent().getQPUserManager();
            String attendeeId = userManager.getUserAttendeeId();
            // The export query is chosen by whether the injector has an object, not by showAll as
            // the subject was. It runs a fresh query instead of reusing the adapter's cursor.
            if (getInjector() != null && getInjector().getQPObject() != null) {
                cursor = _component.getMyNoteDAO().getListingDataForAttendeeAndObject(attendeeId, getInjector().getQPObject().getObjectId(), QPMyNotesComponent.FROM_TYPE.valueOf(getInjector().getType()));
            } else {
                cursor = _component.getMyNoteDAO().getListingDataForAttendee(attendeeId);
            }

            // prepareNotes turns the cursor rows into the body text. The recipient is passed as an
            // empty string.
            final String myBodyText = _component.prepareNotes(cursor);
            Intent emailIntent = ActivityUtility.getEmailComposerIntent(ctx, "", mySubject, myBodyText);
            ctx.startActivity(emailIntent);
        }
    }


}
