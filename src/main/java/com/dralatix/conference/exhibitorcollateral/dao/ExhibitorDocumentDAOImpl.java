package com.dralatix.conference.exhibitorcollateral.dao;

import android.database.Cursor;

import com.dralatix.conference.documents.dao.DocumentDAOImpl;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * Documents with the exhibitors' collateral: an exhibitor's document shows to an attendee only once the
 * attendee has unlocked it (UserInfoDB MyScannedExhibitorDocuments), unless everything is unlocked.
 */
public class ExhibitorDocumentDAOImpl extends DocumentDAOImpl {

	private boolean mUnlockAll = false;

	public ExhibitorDocumentDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	public void setUnlockAll(boolean unlockAll) {
		mUnlockAll = unlockAll;
	}

	public boolean isUnlockAll() {
		return mUnlockAll;
	}

	/**
	 * Keeps the documents that are no collateral, and the collateral the attendee has unlocked.
	 */
	protected QPDatabaseQuery addUnlockedCondition(QPDatabaseQuery query, String attendeeId) {
		if (!mUnlockAll) {
			query.setWhere(String.format("(%s) OR Documents.documentId IN (SELECT documentId FROM UserInfoDB.%s WHERE attendeeId = '%s' AND qmActive = 1)",
					NOT_COLLATERAL, MyScannedExhibitorDocumentDAO.TABLE_NAME, QPDatabaseQuery.escape(attendeeId)));
		}
		return query;
	}

	@Override
	public Cursor getDocumentsByEventId(String attendeeId, String eventId) {
		return addUnlockedCondition(getDocumentsQuery(), attendeeId)
			.setWhereClause("Documents.eventId", eventId)
			.execute();
	}

	@Override
	public Cursor getDocumentsByExhibitorId(String attendeeId, String exhibitorId) {
		return addUnlockedCondition(getDocumentsQuery(), attendeeId)
			.setWhereClause("Documents.exhibitorId", exhibitorId)
			.execute();
	}

	/**
	 * The exhibitors' documents the attendee may see whose title contains the text.
	 */
	public Cursor getUnlockedDocumentsByTitle(String attendeeId, String title) {
		return addUnlockedCondition(getDocumentsQuery(), attendeeId)
			.setWhere("NOT (" + NOT_COLLATERAL + ")")
			.setWhere(String.format("Documents.title like '%%%s%%'", QPDatabaseQuery.escape(title)))
			.execute();
	}
}
