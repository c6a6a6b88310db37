/*
 * Turns each cursor row of video data into one list row: the DAO builds a video from the row, and
 * its title, duration and thumbnail are written into three child views. A separate step then
 * applies the style sheet's primary and secondary text styles. The view fields are reassigned on
 * every bind, so styleContents styles whichever row was bound last and relies on running after
 * bindContents for that row.
 */
package com.dralatix.conference.videos.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.videos.dao.VideoDAO;
import com.dralatix.conference.videos.model.QPVideo;
import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class VideoRowCursorAdapter extends QMCursorAdapter implements StickyListHeadersAdapter {

	private VideoDAO mVideoDAO;
	
	/**
	 * Hold the views of the most recently bound row and are shared with styleContents; they stay
	 * null until the first bind.
	 */
	protected TextView qVideoNameTextView;
	protected TextView qDurationTextView;
	protected ImageView qVideoIV;

	public VideoRowCursorAdapter(Context context, VideoDAO videoDAO, QPStyleSheet styleSheet, Cursor c, int layout) {
		super(context, styleSheet, c, layout, true);
		this.mVideoDAO = videoDAO;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The cursor must already be positioned on the row to bind, since the DAO reads the
		// current row.
		QPVideo video = mVideoDAO.init(cursor);
		qVideoNameTextView = (TextView) view.findViewById(R.id.videoTitle);
		qDurationTextView = (TextView) view.findViewById(R.id.videoSubtitle);
		qVideoIV = (ImageView) view.findViewById(R.id.videoImage);

		TextUtility.setText(qVideoNameTextView, video.getTitle());
		
		int duration =  video.getDuration();
		// A zero duration writes a single space instead of a formatted time, so the subtitle shows
		// no zero-length time.
		if(duration == 0){
			TextUtility.setText(qDurationTextView, " ");
		}else{
			TextUtility.setText(qDurationTextView, DateTimeExtensions.getTimeString(duration));
		}
		
		String imageUrl = video.getImageUrl();
		
		// The default video drawable shows until the remote image loads into the row's image view.
		QPic.with(context).load(imageUrl).placeholder(R.drawable.image_video_default).into(qVideoIV);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(qVideoNameTextView, styleSheet);
		TextUtility.setTextStyleSecondary(qDurationTextView, styleSheet);
	}


}
