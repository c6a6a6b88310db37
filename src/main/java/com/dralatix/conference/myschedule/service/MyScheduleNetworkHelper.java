package com.dralatix.conference.myschedule.service;

import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls of My Schedule: read the attendee's schedule, add an event to it, remove one from it.
 */
public interface MyScheduleNetworkHelper {

	/**
	 * The JSON-RPC methods of My Schedule, with the id each request carries.
	 */
	enum MYSCHEDLUE_RPC_METHOD_NAMES {
		getMySchedule(1),
		AddRemoveMySchedule(2);

		private final int mMethodId;

		MYSCHEDLUE_RPC_METHOD_NAMES(int methodId) {
			mMethodId = methodId;
		}

		public int getMethodId() {
			return mMethodId;
		}
	}

	void getMySchedule(QMCallback<Boolean> callback);

	void addToMySchedule(QPEvent qEvent, QMCallback<Boolean> callback);

	void deleteFromMySchedule(QPMySchedule qMySchedule, QMCallback<Boolean> callback);
}
