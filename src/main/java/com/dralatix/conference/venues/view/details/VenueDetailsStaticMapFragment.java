/*
 * Shows a static road map image of a venue under a localized "Map" header, and opens a full map
 * screen when the image is tapped. onCreate loads the venue and the event's default style sheet.
 * bindContents builds a Google Static Maps request URL centred on the venue's coordinates, or on
 * its address if those are not set. It then loads that image into the button with QPic.
 */
package com.dralatix.conference.venues.view.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

import java.net.URLEncoder;

public class VenueDetailsStaticMapFragment extends QMFragment {

	private QPStyleSheet defaultStyleSheet;
	private QPVenuesComponent qpVenuesComponent;
	private QPVenue mQPVenue;
	private ImageButton mMapButton;
	private View mSectionHeaderView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static VenueDetailsStaticMapFragment newInstance(String venueId) {
		VenueDetailsStaticMapFragment frag = new VenueDetailsStaticMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", venueId);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// defaultStyleSheet supplies the header colour and size, while the marker colour comes
		// from the inherited styleSheet.
		qpVenuesComponent = (QPVenuesComponent) this.qpComponent;
		defaultStyleSheet = qpVenuesComponent.getQPQuickEvent().getStyleSheet();
		String venueId = getArguments().getString("activeRecordObjectID");
		mQPVenue = qpVenuesComponent.getVenueDAO().init(venueId);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.venue_details_map_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mMapButton = (ImageButton) view.findViewById(R.id.venueMapIB);
		mSectionHeaderView = view.findViewById(R.id.venueMapHeaderSection);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		// Header setup
		TextUtility.setLocalizedSectionHeaderView(mSectionHeaderView, L.LABEL_MAP, "Map",
				defaultStyleSheet.getSecondaryColor(), defaultStyleSheet.getDefaultTextSize() + 3.0f, 0);
		// map
		// geopoint format (lat,long)
		double latitude = mQPVenue.getLatitude();
		double longitude = mQPVenue.getLongitude();
		final String center;
		final String centerParameter;
		final String zoom = "zoom=14";
		final String dimensions = "size=600x300";
		final String mapType = "maptype=roadmap";
		final String sensorType = "sensor=false";
		final String markers;

		// Spaces become "+" and newlines are dropped so the address can sit in the URL query. Each
		// part after the street is passed with a leading comma.
		String address = TextUtility.formatAddress(mQPVenue.getAddress(), "," + mQPVenue.getCity(), "," + mQPVenue.getState(), "," + mQPVenue.getCountry()).replaceAll(" ", "+").replaceAll("\n", "");
		String constructedMapUrl = "http://maps.googleapis.com/maps/api/staticmap?";

		// Check if coordinates are set.
		if ((latitude != 0L) && (longitude != 0L)) {
			/** Use lat & lng coordinates instead of address. */
			String coordinatesLatLong = latitude + "," + longitude;
			centerParameter = coordinatesLatLong;
		}else{
			/** Use address instead of lat & lng coordinates. */
			centerParameter = address;
		}
		center = "center=" + centerParameter;

		/** Special characters in URLs */
		String separator = "|";
		try {
			// Encoding "|" in UTF-8 gives "%7C", the same value the fallback assigns. Either way,
			// the marker's colour and location are joined by "%7C".
			separator = URLEncoder.encode(separator, "UTF-8");
		} catch (Exception e) {separator = "%7C";}
		// The primary colour's hex string, with "#" removed, becomes the marker colour, and the
		// marker sits at the same point as the map centre.
		markers = "markers=color:" + styleSheet.toHexString(styleSheet.getPrimaryColor()).replaceAll("#", "") + separator + centerParameter;

		// For the coordinates above, the query reads
		// center=38.3,-122.28&zoom=14&size=600x300&maptype=roadmap&sensor=false&markers=color:<hex>%7C38.3,-122.28.
		constructedMapUrl = constructedMapUrl + center + "&" + zoom + "&" + dimensions + "&" + mapType + "&" + sensorType + "&" + markers;

		QPic
		.with(mContext)
		.load(constructedMapUrl)
		.into(mMapButton);
		
		
		mMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The venue's numeric ID is passed under "ID" to the detail map intent
					// obtained from the component.
					bundle.putLong("ID",mQPVenue.getId());
					Intent intent = qpVenuesComponent.getDetailGoogleMapIntent(mContext, null);
					intent.putExtras(bundle);
					startActivity(intent);
			}
		});
		
	}

	@Override
	public boolean hasContentToShow(Bundle bundle) {
		return false;
	}
}
