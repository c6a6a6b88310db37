/*
 * Reads the exhibitor documents an attendee has unlocked. One shared query selects active,
 * published Documents rows that belong to an exhibitor and, unless unlockAll is set, whose
 * documentId appears among the attendee's active rows in the UserInfoDB link table. The listing
 * and the count differ only in the select list and the ordering.
 */
package com.dralatix.conference.exhibitorcollateral.dao;

import android.database.Cursor;

import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The exhibitors' documents an attendee has unlocked (by PIN or QR code): UserInfoDB MyScannedExhibitorDocuments
 * (attendeeId, documentId), read as the Documents rows they point at.
 */
public class MyScannedExhibitorDocumentDAO extends QPBaseDAO<QPDocument> {

	public static final String TABLE_NAME = "MyScannedExhibitorDocuments";

	public MyScannedExhibitorDocumentDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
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
	 * Lists the active link rows of every attendee straight from UserInfoDB, not the Documents
	 * rows they point at.
	 */
	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.execute();
	}

	/**
	 * Both public readers build on this query, so the listing and the count always apply the same
	 * filter; the select argument picks whole rows ("Documents.*") or a single count(*).
	 */
	private QPDatabaseQuery getUnlockedDocumentsQuery(String select, String attendeeId, boolean unlockAll) {
		QPDatabaseQuery query = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect(select)
			.setFrom(QPDocument.TABLE_NAME)
			.setWhereClause("Documents.qmActive", "1")
			.setWhereClause("Documents.publish", "1")
			.setWhere("Documents.exhibitorId IS NOT NULL AND Documents.exhibitorId != ''");
		// The subquery names the link table with the UserInfoDB prefix so a ConferenceDB query can
		// read it, and the attendee id is escaped before it is quoted. With unlockAll true no
		// attendee condition is added and the attendee id goes unused.
		if (!unlockAll) {
			query.setWhere(String.format("Documents.documentId IN (SELECT documentId FROM UserInfoDB.%s WHERE attendeeId = '%s' AND qmActive = 1)",
					TABLE_NAME, QPDatabaseQuery.escape(attendeeId)));
		}
		return query;
	}

	/**
	 * The exhibitors' documents the attendee has unlocked (all of them when unlockAll), by category and title.
	 */
	public Cursor getUnlockedDocuments(String attendeeId, boolean unlockAll) {
		return getUnlockedDocumentsQuery("Documents.*", attendeeId, unlockAll)
			.setOrderBy(QPDatabaseQuery.lowerFunction("Documents.categoryType"), "Documents.sortOrder", QPDatabaseQuery.lowerFunction("Documents.title"))
			.execute();
	}

	public int getUnlockedDocumentsCount(String attendeeId, boolean unlockAll) {
		Cursor cursor = getUnlockedDocumentsQuery("count(*)", attendeeId, unlockAll).execute();
		// An empty result leaves moveToFirst false and yields 0; the cursor is closed here because
		// only the number leaves the method.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}
}
