/*
 * Lists the user's favourite attendees by fixing the shared favourites DAO's object type to
 * "Attendees", which filters its listing.
 */
package com.dralatix.conference.myattendees.dao;

import com.dralatix.conference.myfavourites.dao.MyFavouritesDAO;
import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The attendees the user keeps as favourites.
 */
public abstract class MyAttendeesDAO extends MyFavouritesDAO {

	public MyAttendeesDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor, "Attendees");
	}
}
