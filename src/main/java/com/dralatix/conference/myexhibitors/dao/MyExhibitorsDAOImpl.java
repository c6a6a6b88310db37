/*
 * The concrete exhibitors favourites DAO; it adds nothing, so its behaviour comes from the parent
 * classes.
 */
package com.dralatix.conference.myexhibitors.dao;

import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MyExhibitorsDAOImpl extends MyExhibitorsDAO {

	public MyExhibitorsDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}
}
