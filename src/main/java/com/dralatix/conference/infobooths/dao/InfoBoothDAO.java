/*
 * Base type of the info booth data access object, which binds QPBaseDAO to QPInfoBooth;
 * InfoBoothDAOImpl supplies its queries.
 */
package com.dralatix.conference.infobooths.dao;

import com.dralatix.conference.infobooths.model.QPInfoBooth;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class InfoBoothDAO extends QPBaseDAO<QPInfoBooth> {

	public InfoBoothDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}
}
