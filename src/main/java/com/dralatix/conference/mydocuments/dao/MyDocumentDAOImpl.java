/*
 * The concrete documents favourites DAO; it adds nothing, so its behaviour comes from the parent
 * classes.
 */
package com.dralatix.conference.mydocuments.dao;

import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MyDocumentDAOImpl extends MyDocumentDAO {

	public MyDocumentDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}
}
