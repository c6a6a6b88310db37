/*
 * Fills one info-booth list row per cursor position. The DAO builds a QPInfoBooth from the current
 * row, and its title goes into the row's title TextView. mTitleTextView is shared between
 * bindContents and styleContents, so styling acts on whichever view was bound most recently. That
 * makes the bind-then-style order required.
 */
package com.dralatix.conference.infobooths.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.infobooths.dao.InfoBoothDAO;
import com.dralatix.conference.infobooths.model.QPInfoBooth;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class InfoBoothRowCursorAdapter extends QMCursorAdapter {

	protected TextView mTitleTextView;
	private InfoBoothDAO mInfoBoothDAO;
	public InfoBoothRowCursorAdapter(Context context, InfoBoothDAO infoBoothDAO, QPStyleSheet styleSheet, Cursor c, int layout) {
		super(context, styleSheet, c, layout, true);
		this.mInfoBoothDAO = infoBoothDAO;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// Rebound on every call, so the field always points at the row currently being bound.
		mTitleTextView = (TextView) view.findViewById(R.id.infoBoothRowTitle);
		// The DAO reads the row at the cursor's current position, so the cursor must already be
		// positioned.
		QPInfoBooth infobooth = mInfoBoothDAO.init(cursor);
		mTitleTextView.setText(infobooth.getTitle());
	}
	
	@Override
	protected void styleContents() {
		mTitleTextView.setTextColor(styleSheet.getPrimaryColor());
		mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// Two points larger than the stylesheet default, for example 14 becomes 16.
		TextUtility.setTextSize(mTitleTextView, styleSheet.getDefaultTextSize()+2);
	}

}
