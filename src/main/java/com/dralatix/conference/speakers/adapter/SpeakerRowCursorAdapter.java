/*
 * Binds speaker rows from a cursor and supplies the filter queries and alphabet header data for
 * the speaker list. Each bind turns the current cursor row into a QPSpeaker through the
 * component's DAO, fills the name, title and company views and loads the photo. It caches those
 * views in fields that styleContents reads to apply stylesheet colors, sizes and typefaces.
 * Filtering runs a DAO query chosen by search type unless a filter query provider is set, and
 * header ids group rows by the upper-cased first letter of the last name.
 */
package com.dralatix.conference.speakers.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class SpeakerRowCursorAdapter extends
		QMCursorAdapter {

	/**
	 * Search and show type value 0, meaning filter by names; in runQueryOnBackgroundThread, 1
	 * selects the company filter and 2 the universal filter.
	 */
	public static final int SHOW_NAME = 0;
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected ImageView mSpeakerImageView;
	private boolean mShowHeaders = true;
	protected QPSpeakersComponent speakersComponent;
	protected SpeakerDAO speakerDAO;

	public SpeakerRowCursorAdapter(Context context, QPStyleSheet styleSheet,
			QPSpeakersComponent qpSpeakersComponent, Cursor c, int layout) {
		super(context, styleSheet, c, layout, true);
		this.speakersComponent = qpSpeakersComponent;
		// The DAO is read only once, so a later setSpeakerDAO call on the component does not reach
		// an existing adapter.
		speakerDAO = speakersComponent.getSpeakerDAO();
		setShowType(SHOW_NAME);
		setSearchType(SHOW_NAME);
	}

	/**
	 * Toggle the ability for the adapter to display headers. True means the
	 * adapter will display alphabet divider headers
	 * 
	 * @param flag
	 */
	public void setShowHeaders(boolean flag) {
		mShowHeaders = flag;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {


        QPSpeaker speaker = speakerDAO.init(cursor);
        // Prefers the medium image and falls back to the small one when the medium URL is null or
        // empty.
        String imageUrl = speaker.getMediumImageUrl();
        if(TextUtils.isEmpty(imageUrl)) {
            imageUrl = speaker.getSmallImageUrl();
        }
        mNameTextView = (TextView) view.findViewById(R.id.speakerRowName);
        mTitleTextView = (TextView) view.findViewById(R.id.speakerRowTitle);
        mCompanyTextView = (TextView) view
                .findViewById(R.id.speakerRowCompany);
        mSpeakerImageView = (ImageView) view
                .findViewById(R.id.speakerRowImage);

        String firstName = speaker.getFirstName();
        String lastName = speaker.getLastName();
        String title = speaker.getTitle();
        String company = speaker.getCompany();
        mNameTextView.setText(firstName + " " + lastName);
        mTitleTextView.setText(title);
        mCompanyTextView.setText(company);

        // The default speaker drawable is shown as a placeholder while the image loads.
        QPic.with(context).loadWithoutMemCache(imageUrl)
                .placeholder(R.drawable.image_speaker_default)
                .into(mSpeakerImageView);


	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        // When a filter query provider is set it overrides the search type, and no result count is
        // sent through sendMessageHandle.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // search types: 0 names, 1 companies, 2 universal
            switch (getSearchType()) {
                case SHOW_NAME:
                    cursor = speakerDAO.getSpeakersListFilterByNames(constraint.toString());
                    break;
                case 1:
                    cursor = speakerDAO.getSpeakersListFilterByCompanies(constraint.toString());
                    break;
                case 2:
                    cursor = speakerDAO.getUniversalSpeakersListFilter(constraint.toString());
                    break;
                // Unknown search types fall back to the name filter.
                default:
                    cursor = speakerDAO.getSpeakersListFilterByNames(constraint.toString());
                    break;
            }
            // Reports the number of matching rows, for example 3 when a name filter matches three
            // speakers.
            sendMessageHandle(cursor.getCount());
        }
        return cursor;
    }

	@Override
	protected void styleContents() {
		try {

			// Works on the views cached by the latest bindContents call. The name is drawn two
			// units larger than the default size, for example 16 when the default is 14.
			mNameTextView.setTextColor(styleSheet.getPrimaryColor());
			TextUtility.setTextSize(mNameTextView,
					styleSheet.getDefaultTextSize() + 2);

			mTitleTextView.setTextColor(styleSheet.getSecondaryColor());
			TextUtility.setTextSize(mTitleTextView,
					styleSheet.getDefaultTextSize());

			mCompanyTextView.setTextColor(styleSheet.getSecondaryColor());
			TextUtility.setTextSize(mCompanyTextView,
					styleSheet.getDefaultTextSize());

			mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mTitleTextView
					.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			mCompanyTextView.setTypeface(Typeface
					.defaultFromStyle(Typeface.NORMAL));
		} catch (NullPointerException ne) {
		}
	}

	/**
	 * Returns the group id for the header at the given cursor position
	 * 
	 * @param position
	 *            {@link int} - header position for which to view the group id
	 * 
	 */
	public long getHeaderId(int position) {
		// Rows share a header when their last names start with the same letter regardless of case,
		// so "smith" and "Stone" both give "S". A null or empty last name gives "", whose hash is
		// 0.
		return getHeaderViewText(position).toUpperCase().hashCode();
	}

	/**
	 * Returns the String value for the header to be displayed
	 * 
	 * @param position
	 *            {@link int} - header position for which to view the group Id
	 */
	protected String getHeaderViewText(int position) {
		String val = null;
		if (mShowHeaders) {
            // Reads the row at position, not the cursor's current row.
            QPSpeaker qSpeaker = speakerDAO.init(getCursor(), position);
            String lastName = qSpeaker.getLastName();
            int length = 1;
            if (lastName != null && !TextUtils.isEmpty(lastName)) {
                val = lastName.substring(0, length);
            } else {
                val = "";
            }
        }
		return val;
	}

}
