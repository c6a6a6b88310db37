/*
 * Registers the My Notes feature as a QPComponent. setup creates the note DAO, the export service
 * and a single MyNotesListFragmentImpl, and the other methods hand these out or build intents for
 * the list, detail and edit screens. getMainFragment builds a MyNotesTypeInjector from the
 * fragment arguments and installs it on that shared list implementation, so the most recent call
 * decides how the list is filtered. FROM_TYPE names the kinds of objects a note can be attached
 * to. Refresh, detail fragments and search are not provided; those calls only log a warning or
 * return null.
 */
package com.dralatix.conference.mynotes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.conference.attendees.dao.AttendeeDAOImpl;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAOImpl;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.dao.MyNoteDAOImpl;
import com.dralatix.conference.mynotes.service.MyNotesExportService;
import com.dralatix.conference.mynotes.view.details.MyNotesDetailsEditActivity;
import com.dralatix.conference.mynotes.view.details.MyNotesDetailsViewActivity;
import com.dralatix.conference.speakers.dao.SpeakerDAOImpl;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPMyNotesComponent extends QPComponent {

    /**
     * All three stay null until setup runs. Until then getMyNoteDAO and getListFragmentInterface
     * return null and prepareNotes has no export service to use.
     */
    private MyNoteDAO mMyNoteDAO;
    private MyNotesExportService mMyNotesExportService;
    private MyNotesListFragmentImpl mMyNotesList;

    public QPMyNotesComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    /**
     * Each constant pairs a model class name with an object type name. The constructor takes
     * className first, and toString returns that class name, which is an empty string for
     * GENERAL_TYPE. valueOf still matches on the constant name, such as SPEAKER_TYPE.
     */
    public enum FROM_TYPE {
        GENERAL_TYPE         (""                                         ,   "General"),
        /**
         * Each object type name is read from a DAO instance built with null arguments when the
         * enum is first initialized.
         */
        ATTENDEE_TYPE        (QPAttendee.class.getName()                 ,   new AttendeeDAOImpl(null,null,null).getObjectTypeName()),
        SPEAKER_TYPE         (QPSpeaker.class.getName()                  ,   new SpeakerDAOImpl(null, null).getObjectTypeName()),
        EVENT_TYPE           (QPEvent.class.getName()                    ,   new EventDAOImpl(null,null).getObjectTypeName()),
        EXHIBITOR_TYPE       (QPExhibitor.class.getName()                ,   new ExhibitorDAOImpl(null, null).getObjectTypeName());

        private final String objectType;
        private final String className;
        private FROM_TYPE(final String className, final String objectType) {
            this.objectType = objectType;
            this.className = className;
        }

        public String toString(){
            return className;
        }
        public String getObjectType(){
            return objectType;
        }
    }

    public static String getComponentName() {
        return "My Notes";
    }

    @Override
    public void setup(Context context) {
        mMyNoteDAO = new MyNoteDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mMyNotesExportService = new MyNotesExportService(this);
        // localer is inherited from QPComponent. The list implementation created here is the one
        // that getListFragmentInterface returns and that getMainFragment reconfigures.
        mMyNotesList = new MyNotesListFragmentImpl(this, localer);
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // A new set is built on each call, naming the events and exhibitors components.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPEventsComponent.getComponentName());
        dependentComponents.add(QPExhibitorsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {
        QL.with(this).w("refresh is currently unsupported for the My Notes Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        QL.with(this).w("refresh is currently unsupported for the My Note Component");
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // qpObject is ignored. Callers add the note's ID and type as extras, as the list click
        // handler does.
        Intent intent = new Intent(context, MyNotesDetailsViewActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        // Always returns null after the warning, so callers must use getDetailIntent.
        QL.with(this).w("Detail fragment for Event is currently unsupported. Please use getDetailIntent() instead");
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
        // A null bundle is replaced with an empty one. Otherwise the given bundle is modified in
        // place: the injector reads it first, then component_id and snapEventAppId are added
        // before it becomes the fragment arguments.
        if (bundle == null) {
            bundle = new Bundle();
        }
        MyNotesTypeInjector myNotesVisitor = new MyNotesTypeInjector();
        myNotesVisitor.init(bundle, getQPQuickEvent().getQPComponentsByName());
        // Every fragment from this component shares one list implementation, so this injector now
        // decides the filter for all of them.
        mMyNotesList.setInjector(myNotesVisitor);
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = new QPListFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    public Intent getDetailEditIntent(Context context, QPObject qpObject) {
        Intent intent = new Intent(context, MyNotesDetailsEditActivity.class);
        intent.putExtra("component_id", getComponentId());
        // MyNotesListFragmentImpl overwrites this activity_title with its new-note label when it
        // starts a new note.
        intent.putExtra("activity_title", localer.getString(L.LABEL_EDIT_MY_NOTE_TITLE, "Edit My Note"));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    public MyNoteDAO getMyNoteDAO(){
        return mMyNoteDAO;
    }

    public void setMyNoteDAO(MyNoteDAO myNoteDAO){
        mMyNoteDAO= myNoteDAO;
    }

    public String prepareNotes(Cursor listOfNotes) {
        // Delegates to the export service created in setup. MyNotesListFragmentImpl sends the
        // result as the email body.
        return mMyNotesExportService.prepareNotes(listOfNotes);
    }

    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        return mMyNotesList;
    }
}
