/*
 * Turns rows of an attendee cursor into list rows showing name, title and company, and runs the
 * list's text filter and its initial-letter section headers. Each bound row is read into a
 * QPAttendee through the DAO. The attendees component decides which of those fields appear. The
 * filter query is picked by the search type, which the constructor sets to 0 (name search), unless
 * a FilterQueryProvider is set. Subclasses extend bindContents to add their own views on top of
 * these three text fields.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public abstract class AttendeeParentRowCursorAdapter extends QMCursorAdapter{

	/**
	 * Used to read the row at the cursor, or at a given position, and to run the filter queries.
	 */
	protected AttendeeDAO mAttendeeDAO;
	protected QPAttendeesComponent mQPAttendeesComponent;
	/**
	 * These views are looked up again on every bind, so they hold the most recently bound row's
	 * views when styleContents reads them.
	 */
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;

	public AttendeeParentRowCursorAdapter(Context context, AttendeeDAO attendeeDAO, QPStyleSheet styleSheet, QPAttendeesComponent qpAttendeesComponent, Cursor cursor, int layout, boolean autoRequery, boolean listItemsAreClickable) {
		super(context, styleSheet, cursor, layout, autoRequery, listItemsAreClickable);
		setSearchType(0);
		mQPAttendeesComponent = qpAttendeesComponent;
		mAttendeeDAO = attendeeDAO;
	}
	
	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mNameTextView, styleSheet.getAttendeeTitleTextSize(), styleSheet.getPrimaryColor(), styleSheet.getSansSerifLightTypeface());
		TextUtility.setTextStyle(mTitleTextView, styleSheet.getAttendeeSecondaryTextSize(), styleSheet.getSecondaryColor(), styleSheet.getSansSerifTypeface());
		TextUtility.setTextStyle(mCompanyTextView, styleSheet.getAttendeeSecondaryTextSize(), styleSheet.getSecondaryColor(), styleSheet.getSansSerifLightTypeface());
	}
	

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		QPAttendee attendee = mAttendeeDAO.init(cursor);
		mNameTextView = (TextView)view.findViewById(R.id.attendeeRowName);
		mTitleTextView = (TextView)view.findViewById(R.id.attendeeRowTitle);
		mCompanyTextView = (TextView)view.findViewById(R.id.attendeeRowCompany);

		String fullName = attendee.getFullName();
		String firstName = "";
		// A hidden first name leaves the prefix empty, and the bold span below then starts at 0.
		if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName.name())){
			firstName = attendee.getFirstName()+" ";
		}
		// The name view is filled with just the first-name prefix first; this stays as the text
		// when the last name is hidden.
		TextUtility.setText(mNameTextView,firstName);
		if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName.name())){
			// With prefix "Ada " (length 4) the full name is shown and the span covers index 4 to
			// its end. With no prefix only the last name is shown, or "" when it is null, and all
			// of it is bold.
			String visibleName = firstName.length() > 0 ? fullName : (attendee.getLastName() == null ? "" : attendee.getLastName());
			SpannableString attendeeFullName = new SpannableString(visibleName);
			attendeeFullName.setSpan(new StyleSpan(Typeface.BOLD), firstName.length(), visibleName.length(), 0);
			TextUtility.setText(mNameTextView,attendeeFullName);
		}
		
		String title = "";
		if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name())){
			title = attendee.getTitle();
		}
		TextUtility.setText(mTitleTextView,title);
		
		String company = "";
		if(mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name())){
			company = attendee.getCompany();
		}
		TextUtility.setText(mCompanyTextView,company);
	}

	/**
	 * A FilterQueryProvider, when set, replaces the DAO queries entirely, and the row count is
	 * then not sent.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor c = null;
		if (getFilterQueryProvider() != null) {
			c = getFilterQueryProvider().runQuery(constraint);
		} else {
			switch (getSearchType()) {
			// Case 0 and any unlisted search type both search by name; case 1 searches company and
			// case 5 uses the combined filter that leaves out the current user.
			case 0:
				c = mAttendeeDAO.getAttendeesFilterByName(constraint.toString());
				break;
	
			case 1:
				c = mAttendeeDAO.getAttendeesFilterByCompany(constraint.toString());
				break;
				
			case 5:
				c = mAttendeeDAO.getUniversalAttendeesFilter(constraint.toString());
				break;
	
			default:
				c = mAttendeeDAO.getAttendeesFilterByName(constraint.toString());
				break;
			}
			// Passes the result count on after each DAO query.
			sendMessageHandle(c.getCount());

		}
		return c;
	}
		
	@Override
	protected String getHeaderViewText(int position) {
		// Section text is the upper-cased first letter of the last name at that position, or ""
		// when the last name is null or empty.
		QPAttendee attendee = mAttendeeDAO.init(getCursor(), position);
		String lastName = attendee.getLastName();
		return TextUtils.isEmpty(lastName) ? "" :lastName.substring(0, 1).toUpperCase();
	}
	
	@Override
	public long getHeaderId(int position) {
		QPAttendee attendee = mAttendeeDAO.init(getCursor(), position);
		String lastName = attendee.getLastName();
		
		// Rows sharing an initial share an id; for "smith" the id is "S".hashCode(), which is 83.
		// A missing last name gives 0.
		return TextUtils.isEmpty(lastName) ? 0 : lastName.substring(0, 1).toUpperCase().hashCode();
	}	
	
}
