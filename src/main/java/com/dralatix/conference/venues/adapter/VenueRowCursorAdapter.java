/*
 * Binds venue rows from a cursor. For each row the DAO turns the cursor into a QPVenue, the name,
 * address and "city state" text are filled in, and the views are styled from the stylesheet. It
 * also supplies sticky section headers grouped by venue type, using a localized "General" label
 * when the type is empty. Filtering uses a set filter query provider when there is one, or
 * otherwise a title search through the DAO. Binding, filtering and headers all read through
 * mVenueDAO.
 */
package com.dralatix.conference.venues.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class VenueRowCursorAdapter extends QMCursorAdapter {

	private int layout;
	protected TextView qVenueNameTextView;
	protected TextView qAdderssNameTextView;
	protected TextView qCityNameTextView;
	protected TextView qVenueShortNameTextView;
    protected VenueDAO mVenueDAO;

    /**
     * When false, every header id is 0 and every header text is null, so the rows are not split
     * into sections.
     */
    protected boolean mShowHeader = true;
	
	public VenueRowCursorAdapter(Context context, VenueDAO venueDAO, QPStyleSheet styleSheet, Cursor c, int layout) {
		super(context, styleSheet, c, layout, true);
		this.layout = layout;
        mVenueDAO = venueDAO;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor data) {
		
		// init(data) reads the row the cursor is currently positioned on.
		QPVenue venue = mVenueDAO.init(data);
		
		// These fields are reassigned on each bind and so always hold the views of the last bound
		// row. styleViews reads them, so it has to run after these assignments.
		qVenueNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowTitle);
    	qVenueNameTextView.setText(venue.getName());

    	qAdderssNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSubtitle); 
    	qAdderssNameTextView.setText(venue.getAddress());
    	
    	qCityNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSecondSubtitle); 
    	// A city of "Springfield" and a state of "IL" give "Springfield IL"; a null part becomes
    	// the text "null" through string concatenation.
    	String address = venue.getCity() + " " + venue.getState();
    	qCityNameTextView.setText(address);

    	styleViews();
		
	}
	
	@Override
	protected void bindContents(View view, Context ctx, Cursor data) {

	}

	protected void styleViews() {

		qVenueNameTextView.setTextColor(styleSheet.getPrimaryColor());
    	qAdderssNameTextView.setTextColor(styleSheet.getSecondaryColor());
    	qCityNameTextView.setTextColor(styleSheet.getSecondaryColor());

    	// Titles are drawn two size units larger than the default text size, and in bold.
    	TextUtility.setTextSize(qVenueNameTextView, styleSheet.getDefaultTextSize() + 2);
    	qVenueNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	TextUtility.setTextSize(qAdderssNameTextView, styleSheet.getDefaultTextSize());
    	qAdderssNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        TextUtility.setTextSize(qCityNameTextView, styleSheet.getDefaultTextSize());
        qCityNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

	}
	
	@Override
	protected void styleContents() {
		
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A set filter query provider takes precedence over the DAO's title filter.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        return mVenueDAO.getVenuesFilterByTitle(constraint.toString());
	}


    public void setShowHeader(boolean show) {
        mShowHeader = show;
    }


    @Override
    public long getHeaderId(int position) {
        // The id is the hash of the section text, so rows with the same venue type share a header.
        // An empty type maps to the localized General label, so it groups with any type literally
        // named that label.
        long id=0;
        if(mShowHeader){
            // init(cursor, position) reads the row at the given position rather than the cursor's
            // current row.
            QPVenue v = mVenueDAO.init(getCursor(), position);
            String headerText = v.getVenueType();
            if(TextUtils.isEmpty(headerText)){

                headerText = L.getString(L.LABEL_GENERAL, "General");
                id = headerText.hashCode();
            } else {
                id = headerText.hashCode();
            }

        }
        return id;
    }

    @Override
    protected String getHeaderViewText(int position) {
        // The text has to follow the same choice as getHeaderId, so that each header label matches
        // its group.
        String text = null;
        if(mShowHeader) {
            QPVenue v = mVenueDAO.init(getCursor(), position);
            text = v.getVenueType();

            if(TextUtils.isEmpty(text)){

                text = L.getString(L.LABEL_GENERAL, "General");

            }
        }
        return text;
    }
}
