package com.dralatix.conference.myattendees.dao;

import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The attendees the user keeps as favourites.
 */
public abstract class MyAttendeesDAO extends QPBaseDAO<QPMyFavourite> {

	public MyAttendeesDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The user's active favourite for the given object, an empty one when there is none.
	 */
	public abstract QPMyFavourite init(String objectId, String attendeeId, String objectType);

	/**
	 * A new favourite (not saved yet) for the given object.
	 */
	public abstract QPMyFavourite init(QPObject qpObject, String attendeeId, String objectType);

}
