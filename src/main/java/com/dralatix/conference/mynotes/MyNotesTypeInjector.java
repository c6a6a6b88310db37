package com.dralatix.conference.mynotes;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPComponent;

import java.util.Map;

/**
 * Tells the notes list which object (attendee, speaker, event, exhibitor) its notes are about, from the
 * bundle the list was opened with ("ID": the object's _id, "myNotesObjectType": a FROM_TYPE name).
 * Without an object the list shows all the user's notes.
 */
public class MyNotesTypeInjector {

    private String mType;
    private long mObjectId = -1;
    private QPObject mQPObject;
    private String mDisplayName;

    public void init(Bundle bundle, Map<String, QPComponent> componentsByName) {
        mType = null;
        mObjectId = -1;
        mQPObject = null;
        mDisplayName = null;
        if (bundle == null || componentsByName == null || !bundle.containsKey("ID")) {
            return;
        }
        String type = bundle.getString("myNotesObjectType");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        QPMyNotesComponent.FROM_TYPE fromType;
        try {
            fromType = QPMyNotesComponent.FROM_TYPE.valueOf(type);
        } catch (IllegalArgumentException e) {
            return;
        }
        long objectId = bundle.getLong("ID");
        QPObject qpObject = null;
        String displayName = null;
        switch (fromType) {
            case ATTENDEE_TYPE: {
                QPAttendeesComponent component = (QPAttendeesComponent) componentsByName.get(QPAttendeesComponent.getComponentName());
                if (component != null) {
                    QPAttendee attendee = component.getQPAttendeeDAO().init(objectId);
                    qpObject = attendee;
                    displayName = attendee.getFullName();
                }
                break;
            }
            case SPEAKER_TYPE: {
                QPSpeakersComponent component = (QPSpeakersComponent) componentsByName.get(QPSpeakersComponent.getComponentName());
                if (component != null) {
                    QPSpeaker speaker = component.getSpeakerDAO().init(objectId);
                    qpObject = speaker;
                    displayName = speaker.getDisplayName();
                }
                break;
            }
            case EVENT_TYPE: {
                QPEventsComponent component = (QPEventsComponent) componentsByName.get(QPEventsComponent.getComponentName());
                if (component != null) {
                    QPEvent event = component.getEventDAO().init(objectId);
                    qpObject = event;
                    displayName = event.getTitle();
                }
                break;
            }
            case EXHIBITOR_TYPE: {
                QPExhibitorsComponent component = (QPExhibitorsComponent) componentsByName.get(QPExhibitorsComponent.getComponentName());
                if (component != null) {
                    QPExhibitor exhibitor = component.getExhibitorDAO().init(objectId);
                    qpObject = exhibitor;
                    displayName = exhibitor.getCompany();
                }
                break;
            }
            default:
                break;
        }
        if (qpObject != null && qpObject.exists()) {
            mType = fromType.name();
            mObjectId = objectId;
            mQPObject = qpObject;
            mDisplayName = displayName;
        }
    }

    /**
     * True when the list shows all the user's notes, not those of one object.
     */
    public boolean showAll() {
        return mQPObject == null;
    }

    /**
     * The object the notes are about, null when all notes are shown.
     */
    public QPObject getQPObject() {
        return mQPObject;
    }

    /**
     * The _id of the object the notes are about.
     */
    public long getObjectId() {
        return mObjectId;
    }

    /**
     * The FROM_TYPE name of the object the notes are about.
     */
    public String getType() {
        return mType;
    }

    /**
     * The name of the object the notes are about (attendee or speaker name, event title, exhibitor company).
     */
    public String getQPObjectsDisplayName() {
        return mDisplayName;
    }
}
