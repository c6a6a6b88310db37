/*
 * Fills one announcement list row from a cursor and then styles it. bindContents builds an
 * announcement from the current cursor row through the DAO, looks up the row's image and three
 * text views, and fills them. styleContents then colors and sizes those same views from the style
 * sheet. The view fields are adapter-wide state that each bind overwrites, so styleContents only
 * works after bindContents has run for the row being styled.
 */
package com.dralatix.conference.announcements.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.announcements.dao.AnnouncementDAO;
import com.dralatix.conference.announcements.model.QPAnnouncement;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class AnnouncementsRowCursorAdapter extends QMCursorAdapter {
    /**
     * These are cached per bind, not per row: each bindContents call replaces them with the views
     * of the row being bound at that moment.
     */
    private TextView mAnnouncementsTitle, mAnnouncementsDescription, mAnnouncementsDate;
    private ImageView mAnnouncementsImage;
    private AnnouncementDAO announcementDAO;
    
    public AnnouncementsRowCursorAdapter(Context context, 
    		AnnouncementDAO announcementDAO,
    		QPStyleSheet styleSheet, 
    		Cursor c, 
    		int layout,
    		boolean autoRequery,
    		boolean allowItemClick) {
        super(context,  styleSheet, c, layout, autoRequery, allowItemClick);
        this.announcementDAO = announcementDAO; 
    }

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {

        // The DAO builds the announcement from the cursor's current position, so the cursor must
        // already be on the row this view shows.
        QPAnnouncement announcement = announcementDAO.init(cursor);
        mAnnouncementsImage = (ImageView) view.findViewById(R.id.announcementRowImage);
        mAnnouncementsTitle = (TextView) view.findViewById(R.id.announcementRowTitle);
        mAnnouncementsDescription = (TextView) view.findViewById(R.id.announcementRowDescription);
        mAnnouncementsDate = (TextView) view.findViewById(R.id.cardDisplayTime);

		TextUtility.setText(mAnnouncementsTitle, announcement.getTitle());
		TextUtility.setHtmlTextInTextView(mAnnouncementsDescription, announcement.getDescription());
		// The scheduled time, parsed with the H:mm:ss pattern, is combined with the scheduled date
		// into one timestamp. That timestamp is then turned into the feed's display string with
		// the MMM d date pattern.
		long convertedTime = DateTimeExtensions.convertToUnixTimestamp(announcement.getScheduledTime(),
				announcement.getScheduledDate(), "H:mm:ss");
		String date = DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(convertedTime, "MMM d");
		TextUtility.setText(mAnnouncementsDate, date);
		// Unlike the feed card, this row always requests the image, and shows the default attendee
		// picture as a placeholder while it loads.
		QPic.with(context)
				.load(announcement.getAnnouncementImageUrl())
				.placeholder(R.drawable.image_attendee_default)
				.into(mAnnouncementsImage);
	}

    @Override
    protected void styleContents() {
        TextUtility.setTextColor(mAnnouncementsTitle, styleSheet.getPrimaryColor());
        // The title is two units larger than the style sheet's default; for example, a default of
        // 14 gives 16.
        TextUtility.setTextSize(mAnnouncementsTitle, styleSheet.getDefaultTextSize() + 2);
        mAnnouncementsTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        TextUtility.setTextColor(mAnnouncementsDescription, styleSheet.getSecondaryColor());
        TextUtility.setTextSize(mAnnouncementsDescription, styleSheet.getDefaultTextSize());
        mAnnouncementsDescription.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		TextUtility.setTextColor(mAnnouncementsDate,styleSheet.getSecondaryColor());
		TextUtility.setTextSize(mAnnouncementsDate, styleSheet.getDefaultTextSize());
		mAnnouncementsDate.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


    }

}
