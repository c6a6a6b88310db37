/*
 * Lists the user's favourite exhibitors by fixing the shared favourites DAO's object type to
 * "Exhibitors", which filters its listing.
 */
package com.dralatix.conference.myexhibitors.dao;

import com.dralatix.conference.myfavourites.dao.MyFavouritesDAO;
import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The exhibitors the user keeps as favourites.
 */
public abstract class MyExhibitorsDAO extends MyFavouritesDAO {

	public MyExhibitorsDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor, "Exhibitors");
	}
}
