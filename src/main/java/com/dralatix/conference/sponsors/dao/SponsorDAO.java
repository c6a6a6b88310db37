/*
 * Sponsor data access on top of QPBaseDAO, adding a search by company name to the base listing and
 * init methods; SponsorDAOImpl supplies the queries.
 */
package com.dralatix.conference.sponsors.dao;

import android.database.Cursor;

import com.dralatix.conference.sponsors.model.QPSponsor;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class SponsorDAO extends QPBaseDAO<QPSponsor> {

	public SponsorDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * Sponsors whose company name holds the text.
	 */
	public abstract Cursor getSponsorsListFilterByName(String name);

}
