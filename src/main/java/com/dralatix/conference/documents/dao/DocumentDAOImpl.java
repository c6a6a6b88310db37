/*
 * Builds document models and the Documents queries in ConferenceDB. Every listing starts from
 * getDocumentsQuery, which returns active, published rows in category, sort order and title order,
 * and then adds one condition for collateral, title text, session or exhibitor.
 */
package com.dralatix.conference.documents.dao;

import android.database.Cursor;

import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class DocumentDAOImpl extends DocumentDAO {

	/** The condition that leaves out the exhibitors' collateral. */
	protected static final String NOT_COLLATERAL = "Documents.exhibitorId IS NULL OR Documents.exhibitorId = ''";

	public DocumentDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPDocument init() {
		return new QPDocument(getDbContext());
	}

	@Override
	public QPDocument init(Cursor cursor) {
		return new QPDocument(getDbContext(), cursor);
	}

	@Override
	public QPDocument init(Cursor cursor, int offset) {
		return new QPDocument(getDbContext(), cursor, offset);
	}

	@Override
	public QPDocument init(String objectId) {
		return new QPDocument(getDbContext(), objectId);
	}

	@Override
	public QPDocument init(long _id) {
		return new QPDocument(getDbContext(), _id);
	}

	/**
	 * The published documents of the Documents table, by category and title.
	 */
	protected QPDatabaseQuery getDocumentsQuery() {
		// A new query is returned on each call, so conditions added by one listing never carry
		// over to another. Category and title are compared in lower case, so "Agenda" and "agenda"
		// sort together, and sortOrder orders documents within a category before the title does.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Documents.*")
			.setFrom(QPDocument.TABLE_NAME)
			.setWhereClause("Documents.qmActive", "1")
			.setWhereClause("Documents.publish", "1")
			.setOrderBy(QPDatabaseQuery.lowerFunction("Documents.categoryType"), "Documents.sortOrder", QPDatabaseQuery.lowerFunction("Documents.title"));
	}

	@Override
	public Cursor getListingData() {
		// Called without arguments, the listing keeps collateral documents.
		return getListingData(false);
	}

	@Override
	public Cursor getListingData(boolean excludeCollateralDocs) {
		QPDatabaseQuery query = getDocumentsQuery();
		if (excludeCollateralDocs) {
			// Collateral is a document tied to an exhibitor; only rows with a null or empty
			// exhibitorId are kept.
			query.setWhere(NOT_COLLATERAL);
		}
		return query.execute();
	}

	@Override
	public Cursor getDocumentsByTitle(String title, boolean excludeCollateralDocs) {
		QPDatabaseQuery query = getDocumentsQuery()
			.setWhere(String.format("Documents.title like '%%%s%%'", QPDatabaseQuery.escape(title)));
		if (excludeCollateralDocs) {
			query.setWhere(NOT_COLLATERAL);
		}
		return query.execute();
	}

	@Override
	public Cursor getDocumentsByEventId(String attendeeId, String eventId) {
		// Matches the session by eventId on top of the active and published conditions.
		return getDocumentsQuery()
			.setWhereClause("Documents.eventId", eventId)
			.execute();
	}

	@Override
	public Cursor getDocumentsByExhibitorId(String attendeeId, String exhibitorId) {
		return getDocumentsQuery()
			.setWhereClause("Documents.exhibitorId", exhibitorId)
			.execute();
	}
}
