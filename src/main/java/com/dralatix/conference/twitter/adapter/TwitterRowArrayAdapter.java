/*
 * Binds each tweet to the social_status_row views: the author line, the age of the tweet, its text
 * and the author's picture. Sizes and colours come from the adapter's style sheet.
 */
package com.dralatix.conference.twitter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

import java.util.ArrayList;

import twitter4j.Status;

/**
 * A tweet of the Twitter feed: author, how long ago, text and the author's picture (social_status_row).
 */
public class TwitterRowArrayAdapter extends QMArrayAdapter<Status> {

	public TwitterRowArrayAdapter(Context context, QPQuickEvent quickEvent, int rowResourceId, ArrayList<Status> tweets) {
		super(context, quickEvent, rowResourceId, tweets);
	}

	@Override
	protected void bindViews(View view, int position) {
		// qList holds the tweets given to the constructor, and the cast assumes each element is a
		// Status.
		Status tweet = (Status) qList.get(position);
		TextView name = (TextView) view.findViewById(R.id.lefttext);
		TextView time = (TextView) view.findViewById(R.id.righttext);
		TextView content = (TextView) view.findViewById(R.id.bottomtext);
		ImageView image = (ImageView) view.findViewById(R.id.userImageView);

		// Name and handle are joined, e.g. name "Expo" with screen name "expo" shows "Expo @expo".
		TextUtility.setText(name, tweet.getUser().getName() + " @" + tweet.getUser().getScreenName());
		// getTime is in milliseconds and the helper is handed seconds, e.g. 1,500,000,000,000 ms
		// becomes 1,500,000,000. A tweet without a date shows an empty time.
		String delay = tweet.getCreatedAt() == null ? ""
				: DateTimeExtensions.showDelayedTimeFromDateTime(tweet.getCreatedAt().getTime() / 1000, "MMM d");
		TextUtility.setText(time, delay);
		TextUtility.setText(content, tweet.getText());

		// The name and the time are drawn two size units smaller than the tweet text.
		TextUtility.setTextStyle(name, styleSheet.getDefaultTextSize() - 2, styleSheet.getTwitterRowLeftColor(), Typeface.BOLD);
		TextUtility.setTextStyle(time, styleSheet.getDefaultTextSize() - 2, styleSheet.getTwitterRowRightColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(content, styleSheet.getDefaultTextSize(), styleSheet.getTwitterRowBottomColor(), Typeface.NORMAL);

		QPic.with(mContext).load(tweet.getUser().getBiggerProfileImageURL())
				.placeholder(R.drawable.image_attendee_default)
				.into(image);
	}
}
