package com.dralatix.conference.mydocuments.dao;

import com.dralatix.conference.myfavourites.dao.MyFavouritesDAO;
import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The documents (my briefcase) the user keeps as favourites.
 */
public abstract class MyDocumentDAO extends MyFavouritesDAO {

	public MyDocumentDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor, "Documents");
	}
}
