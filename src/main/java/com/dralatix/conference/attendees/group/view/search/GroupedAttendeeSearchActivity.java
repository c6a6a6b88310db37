/*
 * Search screen for attendees that swaps the inherited adapter for a grouped row adapter. The
 * adapter is limited to the group whose id comes from the launching intent's "ID" extra, and it
 * gets its attendee and group DAOs from the activity's component.
 */
package com.dralatix.conference.attendees.group.view.search;

import android.os.Bundle;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.group.QPGroupedAttendeesComponent;
import com.dralatix.conference.attendees.group.adapter.GroupedAttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.view.search.AttendeeSearchActivity;
import com.dralatix.ita.napaexpo2015.R;

public class GroupedAttendeeSearchActivity extends AttendeeSearchActivity {

	@Override
	public void setupAdapters() {
		// Stays an empty string when the intent has no extras or no "ID" key.
		String groupId = "";

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			if (bundle.containsKey("ID")) {

				groupId = bundle.getString("ID");

			}

		}

		// The inherited component must be a QPGroupedAttendeesComponent, or this cast throws
		// ClassCastException.
		QPGroupedAttendeesComponent qpAttendeesComponent = (QPGroupedAttendeesComponent) qpComponent;

		mCurrentAdapter = new GroupedAttendeeRowCursorAdapter(this, qpAttendeesComponent.getQPAttendeeDAO(), qpAttendeesComponent.getGroupDAO(), styleSheet, qpAttendeesComponent, null, R.layout.attendees_row, qpAttendeesComponent != null, groupId);
	}

}
