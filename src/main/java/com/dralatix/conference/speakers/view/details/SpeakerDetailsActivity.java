/*
 * Shows one speaker's profile with the list of events they take part in. onCreate reads the
 * speaker's row id from the launching intent and loads the speaker through the speaker DAO. It
 * then adds a header to the shared list view and runs setupActivity, styleViews and bindContents
 * in that order, so views are found before they are styled and filled. The same list view holds
 * the speaker header on top and the speaker's event rows beneath it. setSpeakerEventsList queries
 * those events and attaches a cursor adapter; it runs from bindContents and again on every
 * onResume. Tapping an event row opens the events component's detail screen for that event.
 */
package com.dralatix.conference.speakers.view.details;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class SpeakerDetailsActivity extends QMDetailsActivity {

    private static final String TAG                     = SpeakerDetailsActivity.class.getName();

    // Layout Variables
    protected TextView                  mNameTextView;
    protected TextView                  mTitleTextView;
    protected TextView                  mCompanyTextView;
    protected TextView                  mEmailTextView;
    protected WebView                   mDescriptionWebView;

    protected ImageView                 mProfileImageView;

    /**
     * Looked up by component name in setupActivity; its event DAO is the one handed to the row
     * adapter.
     */
    private QPEventsComponent mQPEventsComponent;
    protected ListView                  mEventsListView;

    protected SlidingDrawer             drawer;
    protected TextView 	                mEventsBarTextView;

    /**
     * Holds the cursor from the latest events query; each setSpeakerEventsList call replaces it,
     * and onDestroy closes it.
     */
    protected Cursor                    mCursor;
    private QPSpeaker					mDetailObject;
    private SpeakerDAO speakerDAO;
    private QPSpeakersComponent speakersComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        initializeDAOs();
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the speaker's row id as a long under "ID", as
        // SpeakerSearchActivity does.
        long rowId = bundle.getLong("ID");
        mDetailObject = speakerDAO.init(rowId);

        ListView speakerDetailsListView;
        View tabletHeader;
        speakerDetailsListView = (ListView) findViewById(R.id.listView);
        // Inflated with no parent, so the header is only attached to a view when addHeaderView
        // adds it to the list.
        tabletHeader = getLayoutInflater().inflate(R.layout.speaker_info_details, null);
        tabletHeader.setBackgroundColor(Color.TRANSPARENT);
        tabletHeader.setClickable(false);
        // The header is not selectable and carries no data, so it takes list position 0 and the
        // event rows start at 1; the click handler uses the row id, not the position, so this
        // offset does not matter there.
        speakerDetailsListView.addHeaderView(tabletHeader, null, false);

        // setupActivity must run first because styleViews and bindContents use the views it finds
        // and the events component it resolves.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void onResume() {

        super.onResume();
		// Re-queries the events each time the screen comes back. On first launch it also runs
		// right after bindContents, so the query is made twice.
		setSpeakerEventsList(R.layout.events_row);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mNameTextView      = (TextView) findViewById(R.id.speakerDetailsName);
        mTitleTextView     = (TextView) findViewById(R.id.speakerDetailsTitle);
        mCompanyTextView   = (TextView) findViewById(R.id.speakerDetailsCompany);
        mEmailTextView     = (TextView) findViewById(R.id.speakerDetailsEmail);
        mDescriptionWebView= (WebView) findViewById(R.id.descriptionWebView);
        mProfileImageView  = (ImageView) findViewById(R.id.speakerDetailsImage);
        mEventsListView	   = (ListView) findViewById(R.id.listView);
        mEventsBarTextView     = (TextView) findViewById(R.id.headerTextView);
        mQPEventsComponent	   = (QPEventsComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
    }

    @Override
	protected void styleViews() {
        mNameTextView.setTextColor(styleSheet.getPrimaryColor());
        mTitleTextView.setTextColor(styleSheet.getSecondaryColor());
        mCompanyTextView.setTextColor(styleSheet.getSecondaryColor());
        mEmailTextView.setTextColor(styleSheet.getSecondaryColor());

        // The name is drawn two size units above the style sheet default, for example 16 when the
        // default is 14.
        TextUtility.setTextSize(mNameTextView, styleSheet.getDefaultTextSize()+2);
        TextUtility.setTextSize(mTitleTextView, styleSheet.getDefaultTextSize());
        TextUtility.setTextSize(mCompanyTextView, styleSheet.getDefaultTextSize());
        TextUtility.setTextSize(mEmailTextView, styleSheet.getDefaultTextSize());

        mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mEmailTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void bindContents() {

        TextUtility.setText(mNameTextView, mDetailObject.getFirstName() + " " + mDetailObject.getLastName() );
        TextUtility.setText(mTitleTextView, mDetailObject.getTitle());
        TextUtility.setText(mCompanyTextView, mDetailObject.getCompany());
        TextUtility.setText(mEmailTextView, mDetailObject.getEmail());

		String bio = mDetailObject.getDescription();
		// Builds a CSS block that sets the body text colour to the style sheet's tertiary colour,
		// written as a hex string.
		String fontSettingsCss = String.format("<style type=\"text/css\">body {color:%s;}</style>", styleSheet.toHexString(styleSheet.getTertiaryColor()));

		// A null or empty bio shows the no-bio string resource instead, and that text gets no
		// colour CSS.
		if(!TextUtils.isEmpty(bio)){
			bio = fontSettingsCss + bio;
			mDescriptionWebView.loadDataWithBaseURL("www.fake.com", bio, "text/html", "utf-8", "www.fake.com");
		} else {

            mDescriptionWebView.loadDataWithBaseURL("www.fake.com", getResources().getString(R.string.speakerDetails_NoBio), "text/html", "utf-8", "www.fake.com");
		}

        // Uses the largest image URL that is not empty, trying large, then medium, then small; the
        // default speaker drawable is set as the placeholder.
        String url = mDetailObject.getLargeImageUrl();
        if (TextUtils.isEmpty(url)){
            url = mDetailObject.getMediumImageUrl();
            if (TextUtils.isEmpty(url)){
                url = mDetailObject.getSmallImageUrl();
            }
        }
        QPic.with(this).loadWithoutMemCache(url).placeholder(R.drawable.image_speaker_default).into(mProfileImageView);
		setSpeakerEventsList(R.layout.events_row);
        // Styling runs again after the views are filled.
        styleViews();

    }

	/**
	 * Queries the current speaker's events and binds them to the list with the given row layout.
	 * It shows the events bar only when at least one event is found. It needs mDetailObject,
	 * mEventsListView and mQPEventsComponent to be set already.
	 */
	protected void setSpeakerEventsList(int layout){

        QPEventsComponent qpEventsComponent = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());

        EventDAO eventDAO = qpEventsComponent.getEventDAO();
        mCursor = eventDAO.getEventsListBySpeakerId(mDetailObject.getObjectId());
		// The cursor is registered here with TAG and again at the end of this method with a second
		// tag.
		manageCursor(mCursor, TAG);

        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName());

        // Stays null when no venues component is registered, and the adapter is then built without
        // a venue DAO.
        VenueDAO venueDAO = null;
        if(qpVenuesComponent!=null){
             venueDAO = qpVenuesComponent.getVenueDAO();
        }

        EventRowCursorAdapter cAdapter = new EventRowCursorAdapter(this, styleSheet, mQPEventsComponent.getEventDAO(),venueDAO,mCursor,layout);
        // With one or more events, the bar shows the events component's title in the row header
        // colours. With zero events, both the bar and the drawer are hidden.
        if (mCursor.getCount()>0){
            TextUtility.setTextVisibility(mEventsBarTextView, View.VISIBLE);
            TextUtility.setText(mEventsBarTextView, qpEventsComponent.getTitle());
            TextUtility.setTextColor(mEventsBarTextView, styleSheet.getRowHeaderTextColor());
            TextUtility.setTextBackgroundColor(mEventsBarTextView, styleSheet.getRowHeaderBackgroundColor());
            if (drawer!=null)
                drawer.setVisibility(View.VISIBLE);
        } else {
            if (drawer!=null)
                drawer.setVisibility(View.GONE);
            TextUtility.setTextVisibility(mEventsBarTextView, View.GONE);
        }

        ActivityUtility.showDebugMessage(this, mCursor.getCount() + " events found");

		// Each event row shows its date together with a short day name.
		cAdapter.setShowDate(true);
		cAdapter.setShowShortDay(true);
		mEventsListView.setAdapter(cAdapter);

		mEventsListView.setOnItemClickListener(onListClick);
        super.manageCursor(mCursor, "prtSpkrDtl");
	}

    @Override
    public String[] getAnalyticsParams() {
        // Analytics get a single value: the speaker's object id.
        String analyticsParams[] = {mDetailObject.getObjectId()};
        return analyticsParams;
    }

    @Override
    public void onDestroy(){
		// Closes only the cursor from the most recent query.
		mCursor.close();
        super.onDestroy();
    }

    protected AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QPComponent eventComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
            if (eventComponent!=null){
                // For a cursor adapter the id is the event's row id, and it is passed under "ID".
                // If no events component is registered, the tap does nothing.
                Intent intent = eventComponent.getDetailIntent(SpeakerDetailsActivity.this, null);
                intent.putExtra("ID", id);
                startActivity(intent);
            }
		}
    };

    @Override
    public void refresh() {

    }

    /**
     * Must run before the speaker DAO is used, so onCreate calls it before loading the speaker.
     */
    private void initializeDAOs(){
        speakersComponent = (QPSpeakersComponent) qpQuickEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
        speakerDAO = speakersComponent.getSpeakerDAO();
    }
}
