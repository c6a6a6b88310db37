/*
 * Renders one announcement as a card in the activity feed. The constructor stores the announcement
 * and sets the card's priority. bindContents fills the card's image, title and description from
 * the announcement, and styleContents applies feed colors that depend on the transparency flag.
 * showCurrentView reveals the announcement card container. The scheduled time and date are exposed
 * as the display values, and cleanupFeedItem invalidates the announcement when the item is
 * discarded.
 */
package com.dralatix.conference.announcements.dao;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.announcements.model.QPAnnouncement;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class AnnouncementsFeedItem extends FeedItem {

    private TextView mAnnouncementsTitle, mAnnouncementsDescription;
    private ImageView mAnnouncementsImage;

    private QPAnnouncement mAnnouncement;

    /**
     * The announcement is stored before setPriority runs, so the overrides below that read
     * mAnnouncement are usable from that point on.
     */
    public AnnouncementsFeedItem(QPQuickEvent snapEvent, QPAnnouncement qpAnnouncement, boolean isTransparencyOn) {
        super(snapEvent, isTransparencyOn);
        mAnnouncement = qpAnnouncement;
        setPriority(calculatePriorityBasedOnDisplayTime());
    }

    @Override
    protected void bindContents(View convertView) {
        mAnnouncementsImage = (ImageView) convertView.findViewById(R.id.announcementRowImage);
        mAnnouncementsTitle = (TextView) convertView.findViewById(R.id.announcementRowTitle);
        mAnnouncementsDescription = (TextView) convertView.findViewById(R.id.announcementRowDescription);

        TextUtility.setText(mAnnouncementsTitle, mAnnouncement.getTitle());
        TextUtility.setHtmlTextInTextView(mAnnouncementsDescription, mAnnouncement.getDescription());
        // Both branches set visibility explicitly, so the image's state never depends on what the
        // view showed before. GONE also removes the image's space from the layout, rather than
        // only hiding it.
        String announcementImage = mAnnouncement.getAnnouncementImageUrl();
        if (!TextUtility.isEmpty(announcementImage)) {
            TextUtility.setViewVisibility(mAnnouncementsImage, View.VISIBLE);
            QPic.with(convertView.getContext())
                    .load(announcementImage)
                    .into(mAnnouncementsImage);
        } else {
            TextUtility.setViewVisibility(mAnnouncementsImage, View.GONE);
        }
    }

    @Override
    protected void styleContents() {
        // Colors come from the activity-feed palette, chosen by mIsTransparencyOn. Like the rest
        // of this method, this relies on the views already set by bindContents.
        TextUtility.setTextColor(mAnnouncementsTitle,styleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mAnnouncementsTitle, styleSheet.getCardTitleTextSize());
        mAnnouncementsTitle.setTypeface(styleSheet.getSansSerifLightTypeface());

        TextUtility.setTextColor(mAnnouncementsDescription,styleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mAnnouncementsDescription, styleSheet.getCardSecondaryTextSize());
        mAnnouncementsDescription.setTypeface(styleSheet.getSansSerifLightTypeface());
    }

    @Override
    protected void showCurrentView(View convertView) {
        LinearLayout announcementsCard = (LinearLayout) convertView.findViewById(R.id.cardItemAnnouncement);
        TextUtility.setViewVisibility(announcementsCard, View.VISIBLE);
    }

    /**
     * The scheduled time and date serve as the card's display values, returned as the raw strings
     * stored on the announcement.
     */
    @Override
    protected String getTimeDisplayValue() {
        return mAnnouncement.getScheduledTime();
    }

    @Override
    protected String getDateDisplayValue() {
        return mAnnouncement.getScheduledDate();
    }


    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Announcements;
    }

    @Override
    public void onItemClick(Context context) {

    }

    @Override
    public void cleanupFeedItem() {
        // The announcement is invalidated only when present, which covers an item that was built
        // with a null announcement.
        if(mAnnouncement != null){
            mAnnouncement.invalidate();
        }
    }
}
