/*
 * Turns a list of personal-schedule entries, each pointing at either an event or a meeting, into
 * rows showing a time range, a title and a location, grouped under date headers. The constructor
 * looks up the event and meeting DAOs by component name on the quick event. bindViews and
 * getItemId then use each entry's object type to choose which DAO loads the referenced record.
 * Loaded records are released with invalidate once their fields have been copied out. Header
 * grouping rests on the entry's date string, which getHeaderId hashes and getHeaderViewText
 * reformats.
 */
package com.dralatix.conference.quickmeetings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyScheduleAndMeetingsArrayAdapter extends QMArrayAdapter {

    protected String TAG = MyScheduleAndMeetingsArrayAdapter.class.getName();

    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;
    private EventDAO mEventDAO;
    private MeetingDAO mMeetingDAO;
    /**
     * These are kept as fields rather than locals, so between binds they only hold the times of
     * the most recently bound row.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * Either DAO stays null when its component is not registered under its name in the quick
     * event's component map.
     */
    public MyScheduleAndMeetingsArrayAdapter(Context context, QPQuickEvent quickEvent, int RowResourceId, ArrayList list) {
        super(context, quickEvent, RowResourceId, list);
        QPEventsComponent qpEventsComponent = (QPEventsComponent) quickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        if (qpEventsComponent != null) {
            mEventDAO = qpEventsComponent.getEventDAO();
        }
        QPQuickMeetingsComponent qpQuickMeetingsComponent = (QPQuickMeetingsComponent) quickEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
        if (qpQuickMeetingsComponent != null) {
            mMeetingDAO = qpQuickMeetingsComponent.getMeetingDAO();
        }
    }


    @Override
    protected void bindViews(View row, int position) {
        Object item = getItem(position);
        mTimeTextView = (TextView) row.findViewById(R.id.rowTextTop);
        mTitleTextView = (TextView) row.findViewById(R.id.rowTextCenter);
        mLocationTextView = (TextView) row.findViewById(R.id.rowTextBottom);
        TextUtility.setTextStylePrimary(mTitleTextView, this.styleSheet);
        TextUtility.setTextStyleSecondary(mTimeTextView, this.styleSheet);
        TextUtility.setTextStyleSecondary(mLocationTextView, this.styleSheet);
        
        // Every item is cast to a schedule entry. The object type it carries decides which DAO
        // resolves its object id. An entry matching neither type sets no text, so the three text
        // views keep whatever they already showed.
        QPMySchedule mySchedule = (QPMySchedule) item;
        if (mySchedule.getObjectType().equals(mEventDAO.getObjectTypeName())) {
            QPEvent event = mEventDAO.init(mySchedule.getMyScheduleObjectId());
            startTime = DateTimeExtensions.formatTime(event.getStartTime());
            endTime = DateTimeExtensions.formatTime(event.getEndTime());
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, event.getTitle());

            // The venue DAO is optional: when the venues component is absent, null is passed on to
            // getEventLocationWithVenue.
            QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) qpQuickEvent.getQPComponentsByName().get(QPVenuesComponent.getComponentName());
            VenueDAO venueDAO = null;
            if (qpVenuesComponent != null) {
                venueDAO = qpVenuesComponent.getVenueDAO();
            }
            TextUtility.setText(mLocationTextView, mEventDAO.getEventLocationWithVenue(event, venueDAO));
            event.invalidate();

        } else if (mySchedule.getObjectType().equals(mMeetingDAO.getObjectTypeName())) {
            QPMeeting meeting = mMeetingDAO.init(mySchedule.getMyScheduleObjectId());
            // Meeting times are stored as strings holding a long value and parsed here, so a
            // non-numeric value makes Long.parseLong throw NumberFormatException. The pattern h:mm
            // a gives text such as 9:05 AM, while event times above use formatTime's default
            // pattern.
            startTime = DateTimeExtensions.formatTime(Long.parseLong(meeting.getStartTime()), "h:mm a");
            endTime = DateTimeExtensions.formatTime(Long.parseLong(meeting.getEndTime()), "h:mm a");
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, meeting.getTitle());
            TextUtility.setText(mLocationTextView, meeting.getLocation());
            meeting.invalidate();
        }
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // A schedule entry reports the id of the record it points to, and any other item falls
        // back to its position. Any object type other than the meeting type is resolved as an
        // event here.
        if (QPMySchedule.class.isInstance(item)) {
            QPMySchedule schedule = (QPMySchedule) item;
            if (schedule.getObjectType().equals(mMeetingDAO.getObjectTypeName())) {
                QPMeeting meeting = mMeetingDAO.init(schedule.getMyScheduleObjectId());
                return meeting.getId();
            } else {
                QPEvent event = mEventDAO.init(schedule.getMyScheduleObjectId());
                long id = event.getId();
                event.invalidate();
                return id;
            }
        } else {
            return position;
        }

    }

    @Override
    public long getHeaderId(int position) {
        
        // Entries with equal date strings produce the same hash and so fall under one header.
        // TextUtils.isEmpty treats both null and "" as empty, and either maps to header id 0.
        QPMySchedule qMySchedule = (QPMySchedule) qList.get(position);
        String date = qMySchedule.getDate();
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        return date.hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        QPMySchedule qMySchedule = (QPMySchedule) qList.get(position);
        String date = qMySchedule.getDate();
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // Reformats the stored date string with the pattern EEEE MMMM d, which gives the full day
        // name, the full month name and the day number, for example Monday June 1.
        return DateTimeExtensions.formatDateString(
        		date, 
        		"EEEE MMMM d");
    }

}
