package com.dralatix.conference.myschedule.dao;

import android.database.Cursor;

import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

/**
 * The user's schedule: the events he picked and the meetings he takes part in.
 */
public abstract class MyScheduleDAO extends QPBaseDAO<QPMySchedule> {

	public MyScheduleDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * A new schedule entry (not saved yet) for the event.
	 */
	public abstract QPMySchedule init(QPEvent event, String attendeeId);

	/**
	 * The user's active schedule entry for the object (event or meeting), an empty one when there is none.
	 */
	public abstract QPMySchedule init(String objectId, String attendeeId);

	/**
	 * The user's active schedule entry for the object of the given type, an empty one when there is none.
	 */
	public abstract QPMySchedule init(String objectId, String objectType, String attendeeId);

	/**
	 * The events in the user's schedule, by date and time.
	 */
	public abstract Cursor getEventsListingData(String attendeeId);

	public abstract ArrayList<QPMySchedule> convertToList(Cursor cursor);

}
