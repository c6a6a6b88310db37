/*
 * Shows documents from a cursor as list rows that display each title, and groups the rows under
 * section headers keyed by each document's category. Each row position and each header position is
 * turned into a QPDocument through the DAO. When the category is empty, a header uses the
 * localized general label. Both header methods apply the same fallback, so a header's id and its
 * text always agree. Filter queries search by title and honor the collateral-exclusion flag given
 * at construction.
 */
package com.dralatix.conference.documents.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class DocumentRowCursorAdapter extends QMCursorAdapter {

	/**
	 * When false, getHeaderId returns 0 for every position and getHeaderViewText returns null, so
	 * all rows share one header id.
	 */
	protected boolean mShowHeader = true;

	public static String DOCUMENT_TAG = "";

	protected DocumentDAO mDocumentDAO;
	/**
	 * Passed unchanged to every title query in runQueryOnBackgroundThread.
	 */
	protected boolean mShouldExcludeCollateralDocs;

	/**
	 * Search type compared against getSearchType() when a filter query runs.
	 */
	public static final int SHOW_NAME = 0;

	public DocumentRowCursorAdapter(Context context, DocumentDAO documentDAO, QPStyleSheet styleSheet, Cursor c, int layout, boolean autoRequery,
			boolean shouldExcludeCollateralDocs) {
		super(context, styleSheet, c, layout, autoRequery);
		this.mDocumentDAO = documentDAO;
		this.mShouldExcludeCollateralDocs = shouldExcludeCollateralDocs;
	}

	public void setShowHeader(boolean showHeader) {
		mShowHeader = showHeader;
	}

	/**
	 * styleContents styles the title view set by the most recent bindContents call, so binding
	 * must come first.
	 */
	protected TextView mTextView = null;
	protected TextView mTextViewDate = null;
	protected TextView mTextViewSize = null;

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// init(cursor) reads the cursor's current row, and the row view's tag is set to that
		// document's id.
		QPDocument documentObj = mDocumentDAO.init(cursor);
		view.setTag(documentObj.getId());
		
		mTextView = (TextView) view.findViewById(R.id.documentRowTitle);
		mTextView.setText(documentObj.getTitle());
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTextView, styleSheet);
	}

	/****************************************************************\
	 * HEADERS
	\****************************************************************/

	@Override
	public long getHeaderId(int position) {
		long headerId = 0;
		if (mShowHeader) {
			QPDocument documentObj = mDocumentDAO.init(getCursor(), position);

			// Default header string
			String headerString = documentObj.getCategoryType();
			// If the target string is null or empty then use the general label
			if (TextUtils.isEmpty(headerString)) {
				headerString = L.getString(L.LABEL_GENERAL, "General");
			}
			// Rows whose header text is equal get the same id and share one header. For example,
			// two documents with empty categories both map to the general label and so hash to one
			// id.
			headerId = (long) (headerString.hashCode());
		}
		return headerId;
	}

	@Override
	protected String getHeaderViewText(int headerPosition) {
		String headerString = null;
		if (mShowHeader) {
			QPDocument documentObj = mDocumentDAO.init(getCursor(), headerPosition);

			// Default header string
			headerString = documentObj.getCategoryType();
			// If the target string is null or empty then use the general label
			if (TextUtils.isEmpty(headerString)) {
				headerString = L.getString(L.LABEL_GENERAL, "General");
			}
		}
		return headerString;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			switch (getSearchType()) {
			case SHOW_NAME:
				// Both branches run the same title query.
				cursor = mDocumentDAO.getDocumentsByTitle(constraint.toString(), mShouldExcludeCollateralDocs);
				break;
			default:
				cursor = mDocumentDAO.getDocumentsByTitle(constraint.toString(), mShouldExcludeCollateralDocs);
				break;
			}
			// The match count is reported only for the DAO query, not when a filter query provider
			// supplied the cursor.
			int count = cursor.getCount();
			sendMessageHandle(count);
		}
		return cursor;
	}
}
