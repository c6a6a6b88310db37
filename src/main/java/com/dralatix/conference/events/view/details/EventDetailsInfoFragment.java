/*
 * Shows one event's title, date, time range and location, plus a join-in button when the join-in
 * component is enabled for that event. onCreate loads the event by the "ID" argument through the
 * events component's DAO. onCreateView then finds the views in setupFragment, fills them in
 * bindContents and styles them in styleViews. The join-in button opens that component's detail
 * screen and passes it an HTML summary built from the same event fields and venue lookup that
 * bindContents uses.
 */
package com.dralatix.conference.events.view.details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.joinin.QPJoinInComponent;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.Map;

public class EventDetailsInfoFragment extends QMDetailsFragment {

	protected TextView mTitleTextView;
	protected TextView mDateTextView;
	protected TextView mDateLabelTextView;
	protected TextView mTimeTextView;
	protected TextView mTimeLabelTextView;
	protected TextView mLocationLabelTextView;
	protected TextView mLocationTextView;
	protected Button mJoinInButton;
	/**
	 * Loaded in onCreate and read by setupFragment, bindContents and the join-in click, so it must
	 * be set before the view is created.
	 */
	protected QPEvent mDetailObject;
	
	private EventDAO mEventDAO;

	private QPEventsComponent qpEventsComponent;
	
	public static EventDetailsInfoFragment newInstance(Bundle bundle) {

        EventDetailsInfoFragment events = new EventDetailsInfoFragment();
        events.setArguments(bundle);
        return events;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Row id of the event passed through newInstance's bundle; Bundle.getLong gives 0 when the
		// key is absent.
		long _id = getArguments().getLong("ID");

		// Must be assigned before initializeDAOs, which reads it to fetch the event DAO.
		qpEventsComponent = (QPEventsComponent)qpComponent;
		initializeDAOs();

		mDetailObject = mEventDAO.init(_id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    		super.onCreateView(inflater, container, savedInstanceState);

			// Views must be found before bindContents writes text into them and before styleViews
			// styles them.
			setupFragment(mView);

			bindContents();
			styleViews();

            return mView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches the DAO again on resume if it was never obtained, for example when the events
		// component was missing at creation.
		if(mEventDAO == null) {
			initializeDAOs();
		}
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);

		mTitleTextView = (TextView) view.findViewById(R.id.eventDetailsTitle);
		mDateTextView = (TextView) view.findViewById(R.id.eventDetailsDate);
		mDateLabelTextView = (TextView) view.findViewById(R.id.eventDetailsDateLabel);
		mTimeTextView = (TextView) view.findViewById(R.id.eventDetailsTime);
		mTimeLabelTextView = (TextView) view.findViewById(R.id.eventDetailsTimeLabel);
		mLocationLabelTextView = (TextView) view.findViewById(R.id.eventDetailsLocationLabel);
		mLocationTextView = (TextView) view.findViewById(R.id.eventDetailsLocation);
		mJoinInButton = (Button) view.findViewById(R.id.eventDetailJoinInButton);

		// The join-in component is optional: a missing entry yields null, and the button is
		// hidden.
		QPJoinInComponent joinInComp = (QPJoinInComponent) getQPQuickEvent()
				.getQPComponentsByName().get(
						QPJoinInComponent.getComponentName());
		// Being enabled is decided per event, by the event's object id, not just by whether the
		// component exists.
		if (joinInComp != null
				&& joinInComp.isComponentEnabledForEvent(mDetailObject
						.getObjectId())) {
			mJoinInButton.setVisibility(View.VISIBLE);
			mJoinInButton.setOnClickListener(launchLumiWebActivityForEvent());
		} else {
			mJoinInButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void styleViews() {
        // The title is three units larger than the style sheet's default size, bold and in the
        // primary colour; the other text views use the shared secondary style.
        TextUtility.setTextStyle(mTitleTextView, styleSheet.getDefaultTextSize()+(float)3,styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyleSecondary(mTimeLabelTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mDateLabelTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mDateTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mLocationLabelTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);
		// Guarded because findViewById returns null when the layout has no button with this id.
		if(mJoinInButton!=null){
			mJoinInButton.setTextColor(Color.WHITE);
			mJoinInButton.setTextSize(styleSheet.getDefaultTextSize());
		}
	}
	
	
	@Override
	protected void bindContents() {
		super.bindContents();
        // Each label uses the localized string when one exists, otherwise the given English
        // fallback.
        TextUtility.setText(mTimeLabelTextView, L.getString(L.LABEL_TIME, "Time"));
        TextUtility.setText(mDateLabelTextView, L.getString(L.LABEL_DATE, "Date"));
        TextUtility.setText(mLocationLabelTextView, L.getString(L.LABEL_LOCATION, "Location"));
		
		TextUtility.setText(mTitleTextView, mDetailObject.getTitle());
		
		// Short weekday and month names here, while the HTML summary uses the full names with
		// "EEEE, MMMM d, yyyy".
		String dateString = DateTimeExtensions.formatDateString(
				mDetailObject.getEventDate(), "EEE, MMM d, yyyy");
		TextUtility.setText(mDateTextView, dateString);
		
		String startTimeString = getEventTime();
		TextUtility.setText(mTimeTextView, startTimeString);

		// The venues component is optional; without it a null VenueDAO goes to
		// getEventLocationWithVenue, which builds the location without venue data.
		QPVenuesComponent qpVenuesComponent = (QPVenuesComponent)qpEventsComponent.getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName());
		VenueDAO venueDAO = null;
		if(qpVenuesComponent != null)
		{
			venueDAO = qpVenuesComponent.getVenueDAO();
		}
		String locationString = mEventDAO.getEventLocationWithVenue(
				mDetailObject, venueDAO);

		TextUtility.setText(mLocationTextView, locationString);
		// Replaces the location label set at the top of this method, this time falling back to the
		// string resource instead of the literal.
		TextUtility.setText(mLocationLabelTextView, L.getString(L.LABEL_LOCATION, getString(R.string.LABEL_LOCATION)));
	}
	
	protected View.OnClickListener launchLumiWebActivityForEvent() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The component is looked up when the user taps, not when the listener is created,
				// so the map's state at click time decides which intent is used.
				Map<String, QPComponent> componentsMap = qpQuickEvent
						.getQPComponentsByName();
				QPComponent qpLumiComponent = componentsMap
						.get(QPJoinInComponent.getComponentName());
				Intent intent = qpLumiComponent.getDetailIntent(mContext, null);
				Bundle bundle = new Bundle();
				// The receiving screen gets the event's row id, its event id and the HTML summary
				// under "lumiEventDetailInfo".
				bundle.putLong("ID", mDetailObject.getId());
				bundle.putString(QMBundleKeys.EVENT_ID, mDetailObject.getEventId());
				bundle.putString("lumiEventDetailInfo", getEventDetailInfo());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}
	
	/**
	 * Builds the summary by concatenation: an h3 title, then one paragraph holding the full date,
	 * a break, the time range, a break and the location, then two breaks and a paragraph with the
	 * localized session message. With title "Keynote" the string starts "<h3>Keynote</h3><p>"
	 * followed by the date.
	 */
	private String getEventDetailInfo() {
		QPVenuesComponent qpVenuesComponent = (QPVenuesComponent)qpQuickEvent.getQPComponentsByName().get(QPVenuesComponent.getComponentName());
		VenueDAO venueDAO = null;
		if(qpVenuesComponent != null) {
			venueDAO = qpVenuesComponent.getVenueDAO();
		}
		
		String eventDetailInfo = "<h3>" + mDetailObject.getTitle() + "</h3>";
		String dateTimeString = DateTimeExtensions.formatDateString(
				mDetailObject.getEventDate(), "EEEE, MMMM d, yyyy");
		
		eventDetailInfo += "<p>" + dateTimeString;
		
		dateTimeString = getEventTime();
		eventDetailInfo += "<br/>" + dateTimeString + "<br/>" ;
		
		String locationString = mEventDAO.getEventLocationWithVenue(
				mDetailObject, venueDAO);
		eventDetailInfo += locationString + "</p>";
		
		eventDetailInfo += "<br/><br/><p>"
				+ L.getString(L.LABEL_LUMI_SESSION_MESSAGE,
						mContext.getString(R.string.LUMI_SESSION_MESSAGE))
				+ "</p>";
		return eventDetailInfo;
	}

	/**
	 * Formats start and end separately and joins them with " - "; bindContents and the HTML
	 * summary both use it.
	 */
	private String getEventTime() {
		String startTimeString = DateTimeExtensions.formatTime(mDetailObject
				.getStartTime());
		String endTimeString = DateTimeExtensions.formatTime(
				mDetailObject.getEndTime());
		return startTimeString + " - " + endTimeString;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.event_details_info_fragment;
	}
	
	/**
	 * Leaves mEventDAO null when the events component is missing, which onResume checks for.
	 */
	private void initializeDAOs() {
		if(qpEventsComponent != null) {
			mEventDAO = qpEventsComponent.getEventDAO();
		}
	}
}
