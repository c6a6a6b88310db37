/*
 * Lists exhibitor documents through the document row adapter. For type-ahead filtering it asks the
 * exhibitor document DAO's getUnlockedDocumentsByTitle, passing the attendee id given at
 * construction and the typed text.
 */
package com.dralatix.conference.exhibitorcollateral.adapter;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.exhibitorcollateral.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.Localer;

/**
 * Rows of the exhibitors' documents an attendee has unlocked; a search looks among those documents only.
 */
public class ExhibitorDocumentRowCursorAdapter extends DocumentRowCursorAdapter {

	private ExhibitorDocumentDAOImpl mExhibitorDocumentDAO;
	private String mAttendeeId;
	protected Localer mLocaler;

	public ExhibitorDocumentRowCursorAdapter(Context context, ExhibitorDocumentDAOImpl documentDAO, QPStyleSheet styleSheet, Cursor c, int layout,
			boolean autoRequery, String attendeeId, Localer localer) {
		super(context, documentDAO, styleSheet, c, layout, autoRequery, false);
		mExhibitorDocumentDAO = documentDAO;
		mAttendeeId = attendeeId;
		mLocaler = localer;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor;
		// A filter query provider set on the adapter takes over the query, and in that case no
		// count is sent through sendMessageHandle.
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			// toString is called on the constraint, so a null constraint would fail here. The row
			// count of the result is then passed to sendMessageHandle.
			cursor = mExhibitorDocumentDAO.getUnlockedDocumentsByTitle(mAttendeeId, constraint.toString());
			sendMessageHandle(cursor.getCount());
		}
		return cursor;
	}
}
