/*
 * Fills leaderboard rows with an attendee's name, rank and total game score, and tints the rank
 * badge so the signed-in user's own row stands apart from the others. Views are looked up and
 * styled on every bind, and the three TextView fields hold only the views of the row most recently
 * bound. Each row's item id is its leaderboard id, all rows share a single header group, and
 * invalidateContents invalidates every attendee in the backing list.
 */
package com.dralatix.conference.gamification.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.gamification.model.QPLeaderboardAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class LeaderboardRowArrayAdapter extends QMArrayAdapter {
    /**
     * These fields are overwritten on each bindViews call, and styleContents styles whichever row
     * they point to at that moment.
     */
    private TextView mNameTextView, mScoreTextView, mRankTextView;
    
    public LeaderboardRowArrayAdapter(Context context, QPQuickEvent qpQuickEvent, int layout, ArrayList list) {
        super(context, qpQuickEvent, layout, list);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells ListView not to assume that every row is enabled.
        return false;
    }
    
    @Override
    public long getItemId(int position) {
        long id = 0;
        try {
            // If the lookup or the cast throws, the exception is dropped and the id stays 0.
            QPLeaderboardAttendee ar = (QPLeaderboardAttendee) super.getItem(position);
            id = ar.getId();
        } catch(Exception e) {
            
        }
        return id;
    }
    
    @Override
    protected void bindViews(View view, int position) {
        QPLeaderboardAttendee attendee = (QPLeaderboardAttendee) qList.get(position);
        mNameTextView = (TextView) view.findViewById(R.id.rowAttendeeName);
        mScoreTextView = (TextView) view.findViewById(R.id.rowTextRight);
        mRankTextView = (TextView) view.findViewById(R.id.rowImageLeft);

        TextUtility.setText(mNameTextView, attendee.getFullName());
        TextUtility.setText(mRankTextView, attendee.getRank());
        TextUtility.setText(mScoreTextView,attendee.getTotalGameScore());
        // The drawable is mutated before tinting, so the color applies only to this row's copy and
        // not to the state shared by every user of the resource.
        Drawable background = mContext.getResources().getDrawable(R.drawable.image_bg_rank);
        // A case-insensitive match between the signed-in user's attendee id and this row's id
        // chooses the primary color. Every other row gets the secondary color.
        if (QPUserManagerCore.sharedUserManager().getUserAttendeeId().equalsIgnoreCase(attendee.getLeaderboardAttendeeId())) {
            BitmapDrawableUtility.styleDrawable(background.mutate(), styleSheet.getPrimaryColor());
        } else {
            BitmapDrawableUtility.styleDrawable(background.mutate(), styleSheet.getSecondaryColor());
        }
        mRankTextView.setBackgroundDrawable(background);
        // This must run after the views above are assigned, because it styles the current field
        // values.
        styleContents();
    }
    
    protected void styleContents() {
        TextUtility.setTextStyle(mNameTextView, styleSheet.getDefaultTextSize(), styleSheet.getPrimaryColor(), 0);
        TextUtility.setTextStyle(mScoreTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), 0);
        TextUtility.setTextStyle(mRankTextView, styleSheet.getDefaultTextSize(), styleSheet.getHeaderTitleColor(), 0);
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    protected String getHeaderViewText(int position) {
        return "";
    }

    @Override
    public void invalidateContents() {
        Iterator<?> iterator = qList.iterator();
        while(iterator.hasNext()) {
            // Each element is cast, so the list must hold only QPLeaderboardAttendee objects, or a
            // ClassCastException is thrown.
            QPLeaderboardAttendee attendee = (QPLeaderboardAttendee)iterator.next();
            attendee.invalidate();
        }
    }
    
}
