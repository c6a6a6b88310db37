/*
 * Builds one activity-feed card for a single event, showing its title, its start and end times,
 * its location and a row of speaker thumbnails. The constructor keeps the event and loads its
 * speakers through the speakers component's DAO, so that component must be registered in the quick
 * event's component map. bindContents looks up the text views and fills them, and styleContents
 * later styles those same views, so it relies on bindContents having run first. Tapping a
 * thumbnail opens that speaker's detail screen, and tapping the card opens the event's detail
 * screen. cleanupFeedItem invalidates the event and every speaker that was loaded.
 */
package com.dralatix.conference.events.dataSource;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

import java.util.ArrayList;

/**
 *
 *  This card is used in the Activity feed and displays information about
 *  popular Events.
 *
 * <br/>
 * <br/>
 * <b>Dependencies</br> - Activity Feed Component
 * QPEvent Component
 *
 */
public class PopularEventsFeedItem extends FeedItem {

    /**
     * Text views are looked up in bindContents and kept here so that styleContents can style them
     * afterwards.
     */
    protected TextView mTitleTextView;
    protected TextView mTimeTextView;
    protected TextView mLocationTextView;
    private ImageView mEventImage;
    protected LinearLayout myGallery;


    /**
     * The event this card shows; it supplies the title, the times, the date and the id that
     * onItemClick passes on.
     */
    private QPEvent event;
    /**
     * Stays null when the event has no speakers, and bindContents uses that to skip the thumbnail
     * gallery.
     */
    private ArrayList<QPSpeaker> speakerList;
    private SpeakerDAO speakerDAO;

    /**
     * The event is assigned before the priority call, and the DAOs are set up before the speaker
     * query, which needs speakerDAO.
     */
    public PopularEventsFeedItem(QPQuickEvent quickEvent, QPEvent event, boolean isTransparencyOn) {
        super(quickEvent, isTransparencyOn);
        this.event = event;
        setPriority(calculatePriorityBasedOnDisplayTime());
        this.initializeDAOs(quickEvent);

        //load speaker
        Cursor speakersCursor = speakerDAO.getSpeakersByEventId(event.getEventId());
        // An empty cursor is closed at once and speakerList stays null.
        if(speakersCursor.getCount() > 0){
            speakerList = speakerDAO.getSpeakers(speakersCursor);
        } else {
            speakersCursor.close();
        }

    }

    /**
     * Looks up the speakers component by name and casts it; if that component is absent,
     * getSpeakerDAO is called on null and a NullPointerException follows.
     */
    private void initializeDAOs(QPQuickEvent qpSnapEvent){
        QPSpeakersComponent speakersComponent = (QPSpeakersComponent) qpSnapEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
        speakerDAO = speakersComponent.getSpeakerDAO();
    }

    @Override
    protected void bindContents(View view) {

        mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
        mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
        mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
        myGallery = (LinearLayout) view.findViewById(R.id.mygallery);

        String eventTitle = event.getTitle();

        TextUtility.setText(mTitleTextView, eventTitle);
        String startTime = DateTimeExtensions.formatTime(event.getStartTime());
        String endTime = DateTimeExtensions.formatTime(event.getEndTime());

        DateTimeExtensions.formatDateString(event.getEventDate(), "EEEE MMMM d");
        DateTimeExtensions.formatDateString(event.getEventDate(), "EEE, MMM d, yyyy");

        // The time line is the two formatted times joined by " - ".
        TextUtility.setText(mTimeTextView, startTime + " - " + endTime);

        //get venue dao
        QPVenuesComponent qpVenuesComponent=(QPVenuesComponent) mQPQuickEvent.getQPComponentsByName().get(QPVenuesComponent.getComponentName());
        // The venues component is optional, so venueDAO stays null when it is absent and null is
        // passed to getEventLocationWithVenue; the events component is expected to be present.
        VenueDAO venueDAO = null;
        if (qpVenuesComponent != null){
            venueDAO=qpVenuesComponent.getVenueDAO();
        }

        QPEventsComponent qpEventsComponent=(QPEventsComponent)mQPQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        EventDAO eventDAO = qpEventsComponent.getEventDAO();

        TextUtility.setText(mLocationTextView, eventDAO.getEventLocationWithVenue(event, venueDAO));

        if (null != speakerList) {

            int limitCounter;
            // Caps the number of thumbnails by screen density: 4 for medium, high and any other
            // density, 5 for xhigh and 6 for xxhigh; for example, an xxhigh screen with 8 speakers
            // that all have images shows the first 6.
            switch (view.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    limitCounter = 4;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    limitCounter = 4;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    limitCounter = 5;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    limitCounter = 6;
                    break;
                default:
                    limitCounter = 4;
            }

            // Clears the thumbnails from any earlier bind so that rebinding does not add them
            // twice.
            myGallery.removeAllViews();

            for (QPSpeaker speaker: speakerList) {
                // Speakers with no small image URL are skipped and do not use up the cap; once the
                // cap reaches 0, the loop keeps running but adds nothing.
                if (limitCounter > 0  && !TextUtils.isEmpty(speaker.getSmallImageUrl())) {
                    myGallery.addView(insertPhoto(speaker, view));
                    limitCounter--;
                }
            }
        }

    }

    /**
     * Builds a 53 by 64 dip center-cropped thumbnail with an 8 dip right margin, loads the
     * speaker's small image into it through QPic with the default speaker drawable as a
     * placeholder, and makes it open the speaker's detail screen when tapped.
     */
    private View insertPhoto(final QPSpeaker speaker, View view) {
        ImageView imageView = new ImageView(view.getContext());
        final Context context = view.getContext();

        //width and height in dip
        LinearLayout.LayoutParams speakerImagePramas = new LinearLayout.LayoutParams(ActivityUtility.convertDipToPxInt(context, 53), ActivityUtility.convertDipToPxInt(context, 64));
        speakerImagePramas.setMargins(0, 0, ActivityUtility.convertDipToPxInt(context, 8), 0);
        imageView.setLayoutParams(speakerImagePramas);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        QPic.with(view.getContext())
                .load(speaker.getSmallImageUrl())
                .placeholder(R.drawable.image_speaker_default)
                .into(imageView);

        //OnClick
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // The speaker id goes under the "ID" key, and the speakers component is looked up
                // at click time to build the detail intent.
                bundle.putLong("ID", speaker.getId());

                QPComponent qpSpeakersComponent = mQPQuickEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
                Intent intent = qpSpeakersComponent.getDetailIntent(context, null);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return imageView;
    }



    @Override
    protected void styleContents() {
        TextUtility.setTextStyle(mTitleTextView, styleSheet.getCardTitleTextSize(), styleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn), styleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(mTimeTextView, styleSheet.getCardSecondaryTextSize(), styleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn), styleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(mLocationTextView, styleSheet.getCardSecondaryTextSize(), styleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn), styleSheet.getSansSerifLightTypeface());
    }

    @Override
    protected void showCurrentView(View view) {
        // Makes the popular-events section of the shared card layout visible.
        LinearLayout eventsView = (LinearLayout) view.findViewById(R.id.cardItemPopEvents);
        TextUtility.setViewVisibility(eventsView, View.VISIBLE);
    }

    @Override
    protected String getTimeDisplayValue() {
        return event.getStartTime();
    }

    @Override
    protected String getDateDisplayValue() {
        return event.getEventDate();
    }

    @Override
    public void setCardDisplayTime(View view, String timeValue, String dateValue) {
        // The card's start is built from the time and date passed in, while the end always comes
        // from the event's own end time and date; both are parsed with the "H:mm:ss" pattern
        // before being turned into the relative label.
        long unixTimeStartTime = DateTimeExtensions.convertToUnixTimestamp(timeValue, dateValue, "H:mm:ss");
        long unixTimeEndTime = DateTimeExtensions.convertToUnixTimestamp(event.getEndTime(), event.getEventDate(), "H:mm:ss");
        String displayTime = DateTimeExtensions.showDelayedTimeFromDateTimeForPopularEvents(unixTimeStartTime, unixTimeEndTime,"MMM d");
        TextView cardDisplayTime = (TextView) view.findViewById(R.id.cardDisplayTime);
        TextUtility.setText(cardDisplayTime, displayTime);
        TextUtility.setTextColor(cardDisplayTime, styleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(cardDisplayTime, styleSheet.getDefaultTextSize());
        cardDisplayTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        // Marks this card as belonging to the Events component.
        return DataSourceFeedItemLink.ComponentType.Events;
    }

    @Override
    public void onItemClick(Context context) {
        // Uses the same "ID" bundle key as the speaker thumbnails, but routes it through the
        // events component's detail intent.
        QPComponent qpEventsComponent = mQPQuickEvent.getQPComponentsByName().get(
                QPEventsComponent.getComponentName());
        Bundle bundle = new Bundle();
        bundle.putLong("ID", event.getId());
        Intent intent = qpEventsComponent.getDetailIntent(context, null);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void cleanupFeedItem() {
        // speakerList is null when the event had no speakers, so it is checked before the loop.
        if (event != null) {
            event.invalidate();
        }
        if (speakerList != null) {
            for (QPSpeaker s : speakerList) {
                s.invalidate();
            }
        }
    }
}
