/*
 * The concrete attendees favourites DAO; it adds nothing, so its behaviour comes from the parent
 * classes.
 */
package com.dralatix.conference.myattendees.dao;

import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MyAttendeesDAOImpl extends MyAttendeesDAO {

	public MyAttendeesDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}
}
