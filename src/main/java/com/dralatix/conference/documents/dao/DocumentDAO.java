package com.dralatix.conference.documents.dao;

import android.database.Cursor;

import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class DocumentDAO extends QPBaseDAO<QPDocument> {

	public DocumentDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The published documents by category and title; without the exhibitors' collateral when excludeCollateralDocs.
	 */
	public abstract Cursor getListingData(boolean excludeCollateralDocs);

	/**
	 * The documents whose title contains the text; without the exhibitors' collateral when excludeCollateralDocs.
	 */
	public abstract Cursor getDocumentsByTitle(String title, boolean excludeCollateralDocs);

	/**
	 * The documents of a session the attendee may see.
	 */
	public abstract Cursor getDocumentsByEventId(String attendeeId, String eventId);

	/**
	 * The documents of an exhibitor the attendee may see.
	 */
	public abstract Cursor getDocumentsByExhibitorId(String attendeeId, String exhibitorId);
}
