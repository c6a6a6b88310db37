/*
 * Provides the Events feature to the quick event: setup builds the event DAO, and the intent and
 * fragment methods open the events pager, the event detail tabs and event search. Each of these
 * carries this component's id and the quick event's app id. The class also lists the components
 * Events depends on and asks the My Schedule component whether an event's schedule entry may be
 * changed. The deprecated nested enum describes each event detail tab.
 */
package com.dralatix.conference.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.view.EventsViewPagerActivity;
import com.dralatix.conference.events.view.EventsViewPagerFragment;
import com.dralatix.conference.events.view.details.EventDetailsDocumentsFragment;
import com.dralatix.conference.events.view.details.EventDetailsInfoFragment;
import com.dralatix.conference.events.view.details.EventDetailsMappingTabFragmentActivity;
import com.dralatix.conference.events.view.details.EventDetailsSpeakersFragment;
import com.dralatix.conference.events.view.details.EventDetailsSurveysFragment;
import com.dralatix.conference.events.view.search.EventSearchActivity;
import com.dralatix.conference.joinin.QPJoinInComponent;
import com.dralatix.conference.logon.QPLogonComponent;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.sessionqa.QPSessionQAComponent;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPEventsComponent extends QPComponent {

    /**
     * Stays null until setup runs or setEventDAO is called, so getEventDAO returns null before
     * then.
     */
    private EventDAO mEventDAO;

    public QPEventsComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    /**
     * This name is the key under which the component is looked up in the quick event's component
     * map.
     */
    public static String getComponentName() {
        return "Events";
    }

    @Override
    public void setup(Context context) {
        // The DAO gets the quick event's context and locale manager.
        mEventDAO = new EventDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // Returns a new set on each call, so callers may change it without affecting this
        // component.
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPDocumentsComponent.getComponentName());
        dependentComponents.add(QPJoinInComponent.getComponentName());
        dependentComponents.add(QPLogonComponent.getComponentName());
        dependentComponents.add(QPMyNotesComponent.getComponentName());
        dependentComponents.add(QPMyScheduleComponent.getComponentName());
        dependentComponents.add(QPSessionQAComponent.getComponentName());
        dependentComponents.add(QPSpeakersComponent.getComponentName());
        dependentComponents.add(QPSurveysComponent.getComponentName());
        dependentComponents.add(QPVenuesComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
        QL.with(this).w("refresh is currently unsupported for the Events Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        // Like the no-argument form, this only logs a warning, and the callback is never invoked.
        QL.with(this).w("refresh is currently unsupported for the Events Component");
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        // qpObject is not used; the detail screen receives only the component id, a localized
        // title and the app id.
        Intent intent = new Intent(context, EventDetailsMappingTabFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title",
                localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        QL.with(this).w("Detail fragment for Event is currently unsupported. Please use getDetailIntent() instead");
        // Always returns null; callers must use getDetailIntent instead.
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, EventsViewPagerActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // Callers may pass null, and a bundle they do pass gets the component id and app id
        // written into it.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = EventsViewPagerFragment.newInstance(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        Intent intent = new Intent(context, EventSearchActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        intent.putExtras(bundle);
        // The search screen opens without a transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Returns false when no My Schedule component is registered. Otherwise it loads the schedule
     * entry for this event and the current attendee: if the entry exists, the My Schedule
     * component decides, and if it does not, the event is editable.
     */
    public boolean isEventEditableForMySchedule(String eventId) {
        boolean isDeletable = false;

        QPMyScheduleComponent qpMyScheduleComponent = (QPMyScheduleComponent) getQPQuickEvent().getQPComponentsByName().get(
                QPMyScheduleComponent.getComponentName());

        boolean myScheduleComponentAvailable = qpMyScheduleComponent != null ? true : false;
        if (myScheduleComponentAvailable) {
            QPMySchedule mySchedule = qpMyScheduleComponent.getMyScheduleDAO().init(eventId,
                    getQPQuickEvent().getQPUserManager().getUserAttendeeId());
            if (mySchedule.exists()) {
                isDeletable = qpMyScheduleComponent.isAllowedToDeleteMySchedule(mySchedule);
            } else {
                isDeletable = true;
            }
            // The schedule object is invalidated once the answer has been read into isDeletable.
            mySchedule.invalidate();
        }
        return isDeletable;
    }

    /**
     * Each constant links a detail tab to its localized title key, a fallback title resource, the
     * fragment class that renders it and the class that supplies its data.
     */
    @Deprecated
    public enum EVENT_DETAILS_TAB {
        info(L.LABEL_DETAILS, R.string.LABEL_DETAILS, EventDetailsInfoFragment.class, EventDAO.class),
        speakers(L.componentSpeakersTitle, R.string.LABEL_SPEAKERS, EventDetailsSpeakersFragment.class, SpeakerDAO.class),
        /**
         * Unlike the other tabs, surveys names a model class rather than a DAO as its data class.
         */
        surveys(L.componentSurveysTitle, R.string.LABEL_SURVEYS, EventDetailsSurveysFragment.class, QPSurveySession.class),
        documents(L.componentDocumentsTitle, R.string.LABEL_DOCUMENTS, EventDetailsDocumentsFragment.class, DocumentDAO.class);

        private L titleStringKey;
        private int titleDefaultResId;

        @SuppressWarnings("rawtypes")
        private Class fragmentClass;

        @SuppressWarnings("rawtypes")
        private Class daoObjectClass;

        @SuppressWarnings("rawtypes")
        EVENT_DETAILS_TAB(L titleStringKey, int titleDefaultResId, Class fragmentClass, Class daoObjectClass) {
            this.titleStringKey = titleStringKey;
            this.titleDefaultResId = titleDefaultResId;
            this.fragmentClass = fragmentClass;
            this.daoObjectClass = daoObjectClass;
        }

        public L getTitleStringKey() {
            return titleStringKey;
        }

        public int getTitleDefaultResId() {
            return titleDefaultResId;
        }

        @SuppressWarnings("rawtypes")
        public Class getFragmentClass() {
            return fragmentClass;
        }

        @SuppressWarnings("rawtypes")
        public Class getDaoObjectClass() {
            return daoObjectClass;
        }
    }

    public EventDAO getEventDAO() {
        return mEventDAO;
    }

    public void setEventDAO(EventDAO eventDAO) {
        mEventDAO = eventDAO;
    }
}
