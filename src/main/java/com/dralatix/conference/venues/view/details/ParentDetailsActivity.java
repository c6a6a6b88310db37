/*
 * Shows one venue's details and a map marking both the venue and the device's GPS position.
 * onCreate loads the venue from the venue component's DAO using the "ID" extra. setupActivity
 * binds the views, places the venue marker from stored coordinates or starts a background geocode
 * of the address, and creates the map controller; styleViews and bindContents then style and fill
 * the text. onStart relies on mapController and userMarker already being set by setupActivity; it
 * subscribes to GPS updates, drops a pin at the last known fix and centers on the venue, and
 * onStop or a back press unsubscribes. Map positions are GeoPoint integers in microdegrees,
 * degrees times one million.
 */
package com.dralatix.conference.venues.view.details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMCommonActionsImpl;
import com.dralatix.qmactivity.details.QMDetailsMapActivity;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract; it also acts as the TextUtility callback, so phone, email and URL taps on its text
 * views arrive at the click methods near the end.
 */
public abstract class ParentDetailsActivity extends QMDetailsMapActivity implements TextUtility.TextUtilsCallback {

    private QMCommonActionsImpl qmCommonActions;
    private MapController mapController;
    private List<Overlay> overlays;
	/**
	 * Holds only the layer built by the most recent addOverlay call; earlier layers stay on the
	 * map through the overlays list.
	 */
	private MyItemizedOverlay itemizedOverlay;
	/**
	 * Microdegrees; starts at a fixed pair in onCreate and is replaced by the last GPS fix in
	 * refreshCurrentLocation.
	 */
	private GeoPoint lastKnownPoint;
	private OverlayItem pushPinOverlay;
	/**
	 * Stays null while the venue has no usable coordinates, until the geocoder's success message
	 * sets it.
	 */
	private OverlayItem venueMarkerOverlay;
	private Drawable userMarker;
	protected TextView mName;
	protected TextView mAddress;
	protected TextView mCityState;
	protected TextView mPhone;
	protected TextView mWebsite;
	protected QPVenue mVenue;
	protected ImageButton mRightBarButtonMap;
	protected MapView mapView;
	protected QPComponent qpComponent;
	protected QPWebViewBundleBuilder mWebViewBundleBuilder;
	private Drawable venueMarker;
	private LocationManager locationManager;
	private LocationProvider locationProvider;

    private QPStyleSheet styleSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleSheet = super.styleSheet;

        Bundle bundle = getIntent().getExtras();
        // getLong returns 0 when the extra is absent, so the DAO is then asked for id 0.
        long _id = bundle.getLong("ID");
        qmCommonActions = new QMCommonActionsImpl();
        // Falls back to the shared component when the bundle yields none; the cast below requires
        // whichever is found to be a venue component.
        qpComponent = qmCommonActions.initQPComponent(bundle);
        if(qpComponent == null){
        	qpComponent = QMCommon.getQPComponent();
        }
        QPVenuesComponent qpVenuesComponent = (QPVenuesComponent)qpComponent;
        mVenue = qpVenuesComponent.getVenueDAO().init(_id);
        // Fixed starting pair in microdegrees, the same one getGeoPoint returns when no fix
        // exists.
        lastKnownPoint = new GeoPoint(46791580, 9820240);
    }

    @Override
    public void onStart() {
        super.onStart();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		if (locationProvider!=null) {
			// Requests GPS fixes at most every 300 ms and 5 m apart; without a GPS provider no
			// listener is registered, but the last-known lookup below still runs.
			locationManager.requestLocationUpdates(locationProvider.getName(), 300, 5, locationListenerRecenterMap);
		}

		mapController.setZoom(14);
        refreshCurrentLocation();
        // Zero remains if reading the venue's coordinates throws, so the map then centers on 0,0.
        double lat = 0.0;
        double lng = 0.0;

        try {
            lat = mVenue.getLatitude();
            lng = mVenue.getLongitude();
        } catch (NumberFormatException nfe) {
        }
        animateToGeoPoint(lat, lng);
    }

    @Override
    public void onStop() {
        // Stops GPS updates while the screen is hidden; onStart registers the listener again.
        locationManager.removeUpdates(locationListenerRecenterMap);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only the first back event counts, so a held key does not finish twice.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	locationManager.removeUpdates(locationListenerRecenterMap);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
	protected void setupActivity() {
		super.setupActivity();
        mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();
        mName = (TextView) findViewById(R.id.venueDetailsName);
        mAddress = (TextView) findViewById(R.id.venueDetailsAddress);
        mCityState = (TextView) findViewById(R.id.venueDetailsCityState);
        mPhone = (TextView) findViewById(R.id.venueDetailsPhone);
        mWebsite = (TextView) findViewById(R.id.venueDetailsWebsite);
        
        mRightBarButtonMap = (ImageButton)findViewById(R.id.rightMiddleBarButton);
        // Use the stored coordinates when both are set or there is no address to geocode
        if( mVenue.getLatitude() != 0.0 && mVenue.getLongitude() != 0.0 || TextUtils.isEmpty(mVenue.getAddress()))
        {
        	// Degrees are scaled to microdegrees and truncated, e.g. 41.8781234 becomes 41878123;
        	// with zero coordinates and no address the marker lands at 0,0.
        	try {
                venueMarkerOverlay = new OverlayItem(new GeoPoint((int) (mVenue.getLatitude() * 1E6), (int) (mVenue.getLongitude() * 1E6)),
                		mVenue.getName(), mVenue.getAddress());
            } catch (NumberFormatException nfe) {
                //coordinates could not be parsed
            	getVenueLocationBestGuess();
            }
        }
        else
        {
        	// Runs asynchronously, so venueMarkerOverlay is still null when addOverlay runs below;
        	// the marker appears later through the handler.
        	getVenueLocationBestGuess();
        }

        mapView = (MapView) findViewById(R.id.venueDetailsMapView);
        mapView.setBuiltInZoomControls(true);
        mapView.setSatellite(false);

        mapController = mapView.getController();
        // First centering uses whatever lastKnownPoint holds now; onStart later recenters on the
        // venue.
        mapController.animateTo(lastKnownPoint);
        
        userMarker = getResources().getDrawable(R.drawable.push_pin);
        // Drawables need bounds before drawing; intrinsic size keeps the image unscaled.
        userMarker.setBounds(0, 0, userMarker.getIntrinsicWidth(), userMarker.getIntrinsicHeight());
        
        venueMarker = getResources().getDrawable(R.drawable.venue_marker);
        venueMarker.setBounds(0, 0, venueMarker.getIntrinsicWidth(), venueMarker.getIntrinsicHeight());

		// The map's own overlay list, so adding to it shows a new layer.
		overlays = mapView.getOverlays();
		
		// Skipped while the venue position is unknown, since addOverlay ignores null items.
		addOverlay(venueMarkerOverlay,venueMarker);
        
	}

	@Override
    protected void styleViews() {
		mName.setTextColor(styleSheet.getPrimaryColor());
		mAddress.setTextColor(styleSheet.getSecondaryColor());
        mCityState.setTextColor(styleSheet.getSecondaryColor());

        // The name is two size units above the default and bold.
        TextUtility.setTextSize(mName, styleSheet.getDefaultTextSize() + 2);
        mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        TextUtility.setTextSize(mAddress, styleSheet.getDefaultTextSize());
        mAddress.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        TextUtility.setTextSize(mCityState, styleSheet.getDefaultTextSize());
        mCityState.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    protected void bindContents() {
    	// TextUtils.isEmpty treats null and "" alike, so either hides the button that would call
    	// setRightMiddleBarButton with this URL.
    	if(TextUtils.isEmpty(mVenue.getMapFileUrl())){
            mRightBarButtonMap.setVisibility(View.GONE);
        }
    	
        mName.setText(mVenue.getName());
        // The state already carries its ", " separator; how parts are joined is up to
        // TextUtility.formatAddress.
        mAddress.setText(TextUtility.formatAddress(mVenue.getAddress(), mVenue.getCity(), ", " + mVenue.getState(),
                mVenue.getCountry(), mVenue.getZip()));
        
        mCityState.setText(mVenue.getCity() + ", " + mVenue.getState() + " " + mVenue.getCountry());
        // The city line is filled but hidden, leaving the formatted address as the visible
        // location text.
        mCityState.setVisibility(View.GONE);

        // Passing this as callback routes taps to phoneClicked.
        TextUtility.setClickablePhoneNumberTextView(mPhone, 
        		L.getString(L.BUTTON_CALL, getString(R.string.BUTTON_CALL)),
			mVenue.getPhone(), styleSheet.getButtonTextColor(), this, false, 
			true, this);
        
        TextUtility.setClickableTextViewToURL(mWebsite,"Website",
        		mVenue.getWebsite(), styleSheet.getButtonTextColor(), this, false,this);

		// Hidden only after binding, so an empty website still passes through
		// setClickableTextViewToURL.
		if (TextUtils.isEmpty(mVenue.getWebsite())) {
			mWebsite.setVisibility(View.GONE);
		}
	}

	@Override
	protected String[] getAnalyticsParams() {
		// A single element, the venue's object id.
		String[] analyticsParams = {mVenue.getObjectId()};
		return analyticsParams;
	}

    /*
     * Show the user's current location
     */
    private void refreshCurrentLocation() {
    	// Each call adds a fresh one-item layer; earlier pins are not removed here.
    	lastKnownPoint = getLastKnownPoint();
    	pushPinOverlay = new OverlayItem(lastKnownPoint, "Current location", "");
    	addOverlay(pushPinOverlay,userMarker);
    }
    
    /*
     * Get the last known location the user has.
     */
    private GeoPoint getLastKnownPoint() {
    	
		// Reads only the cached GPS fix, which can be null; getGeoPoint turns null into the
		// default pair.
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return getGeoPoint(loc);
    }
    
    private void getVenueLocationBestGuess() {
        // A Handler built without a Looper binds to the creating thread, the UI thread here, so
        // handleMessage may change overlays and the map.
        Handler geocoderHander = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // On failure nothing is drawn and the map keeps its center.
                    case GeocoderSearcher.RESULT_FAIL:
                        break;
                    case GeocoderSearcher.RESULT_SUCCESS:
                        Address address = (Address) msg.obj;
                        venueMarkerOverlay = new OverlayItem(new GeoPoint((int)(address.getLatitude()*1E6), (int)(address.getLongitude()*1E6)), 
                        		 mVenue.getName(), mVenue.getAddress());
                        addOverlay(venueMarkerOverlay,venueMarker);
                        animateToGeoPoint(address.getLatitude(), address.getLongitude());
                        break;
                }
            }
        };

        // Builds one query line with comma separators; an empty field still contributes its
        // separator, e.g. ", " before a blank zip.
        String addressQuery = TextUtility.formatAddress(mVenue.getAddress(), 
        		( "," + mVenue.getCity()), 
        		( ", " + mVenue.getState()),
        		( ", " + mVenue.getCountry()), 
        		( ", " + mVenue.getZip()));
        // A new task per call, as an AsyncTask instance can execute only once.
        GeocoderSearcher goercoderSearcher = new GeocoderSearcher(this, geocoderHander);
        goercoderSearcher.execute(addressQuery);
    }
    
    /*
     * Add a marker for the venue and user
     */
    private void addOverlay(OverlayItem overlay,Drawable marker) {
			   if(overlay != null)
			   {
				   itemizedOverlay = new MyItemizedOverlay(marker, this);
				   itemizedOverlay.addOverlay(overlay);
				   overlays.add(itemizedOverlay);
			   }
	   }
    
    /*
     * Animate the map to that point
     */
    private void animateToGeoPoint(double lat, double lng) {
        GeoPoint point = null;
        try {
            // Scales degrees to microdegrees, e.g. -33.8688 gives -33868800.
            point = new GeoPoint((int)(lat*1E6), (int)(lng*1E6));
        } catch (NumberFormatException nfe) {
            point = new GeoPoint(0, 0);
        }
        // setCenter jumps at once; animateTo then targets the same point.
        mapController.setCenter(point);
        mapController.animateTo(point);
    }
    
    private GeoPoint getGeoPoint(Location loc) {
    	Double lat, lng;
    	// With a fix, degrees are scaled by one million and intValue truncates toward zero, e.g.
    	// 12.3456789 gives 12345678.
    	if (null != loc) {
    		lat = loc.getLatitude() * 1E6;
    		lng = loc.getLongitude() * 1E6;
    	} else {
    		// default coordinates when no location is known
    		lat = 46791580.0;
    		lng = 9820240.0;
    	}
    	return new GeoPoint(lat.intValue(), lng.intValue());
    }

    /**
     * Geocodes one address off the UI thread and reports RESULT_SUCCESS with the Address, or
     * RESULT_FAIL, to the given handler.
     */
    private class GeocoderSearcher extends AsyncTask<String, Void, Address> {

        public static final int RESULT_SUCCESS = 23, RESULT_FAIL = 24; 

        private Context ctx;
        private Handler handler;

        public GeocoderSearcher(Context ctx, Handler handler) {
            this.ctx = ctx;
            this.handler = handler;
        }

        @Override
        protected Address doInBackground(String... params) {
            String address = params[0];
            try {
                Geocoder geocoder = new Geocoder(ctx);
                // At most one match is requested, so the first element is the only candidate.
                List<Address> listOfAddresses = geocoder.getFromLocationName(address, 1);
                if( ! listOfAddresses.isEmpty()) {
                    return listOfAddresses.get(0);
                }
            } catch (IOException ioe) {
                // An I/O failure is logged and treated like no match, returning null.
                QL.with(this).i("Unable to get address for " + address);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread and sends the message to the constructor's
            // handler.
            Message msg = handler.obtainMessage();
            if(result != null) {
                msg.what = RESULT_SUCCESS;
                msg.obj = result;
            } else {
                msg.what = RESULT_FAIL;
            }
            msg.sendToTarget();
        }

    }
    /*
     * The Overlay to place on the Map View.
     */
    private class MyItemizedOverlay extends ItemizedOverlay {

        private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
        private Context mContext;
	
        public MyItemizedOverlay(Drawable defaultMarker, Context context) {
            // boundCenterBottom anchors the marker's bottom center on the point, so pin tips sit
            // on the location.
            super(boundCenterBottom(defaultMarker));
            mContext = context;
        }

        @Override
        protected OverlayItem createItem(int i) {
            // ItemizedOverlay reads items through createItem and size once populate is called.
            return mOverlays.get(i);
        }
	
        @Override
        public int size() {
            return mOverlays.size();
        }

        @Override
        public boolean onTap(int index) {
            // Shows the item's title and snippet; returning true marks the tap handled.
            OverlayItem item = mOverlays.get(index);
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(item.getTitle());
            dialog.setMessage(item.getSnippet());
            dialog.show();
            return true;
        }
	
        public void addOverlay(OverlayItem overlay) {
            mOverlays.add(overlay);
            // populate must follow each add so the overlay re-reads its items; without it new
            // markers are not drawn.
            populate();
        }
    }
    
    private final LocationListener locationListenerRecenterMap = new LocationListener() {
    	@Override
		public void onLocationChanged(Location loc) {
	        // Recenters on each fix without moving the user pin, which only refreshCurrentLocation
	        // redraws.
	        int lat = (int) (loc.getLatitude() * 1E6);
	        int lng = (int) (loc.getLongitude() * 1E6);
	        GeoPoint point = new GeoPoint(lat, lng);
	
	        mapController.animateTo(point);
	    }
	    
	    @Override
		public void onProviderDisabled(String provider) {}
	
	    @Override
		public void onProviderEnabled(String provider) {}
	
	    @Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		    // Only GPS turning AVAILABLE refreshes the pin; other statuses and providers are
		    // ignored.
		    if (provider.equals(LocationManager.GPS_PROVIDER)) {
		    	switch (status) {
			    	case LocationProvider.OUT_OF_SERVICE:
			    		break;
			    	case LocationProvider.TEMPORARILY_UNAVAILABLE:
			    		break;
			    	case LocationProvider.AVAILABLE:
			    		refreshCurrentLocation();
			    		break;
		    	}
		    }
		}
	};

	@Override
	public void setRightMiddleBarButton(Context context, String title) {
		String url = mVenue.getMapFileUrl();
		 // Case-sensitive suffix test: ".../hall.pdf" opens DocumentViewer, while ".../hall.PDF"
		 // or any other URL goes to the web view component.
		 if(url.endsWith("pdf")){
			 Intent myIntent = new Intent(this, DocumentViewer.class);
			 Bundle bundle = new Bundle();
			 bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL,url);
			 myIntent.putExtras(bundle);
			 this.startActivity(myIntent);
		 }else {
			Bundle bundle = mWebViewBundleBuilder
						.launchInDefaultBrowser(false)
						.loadFromWeb(true)
						.enableZooming(false)
						.enableJavaScript(false)
						.titleActivity("Map")
						.url(url)
						.content(null)
						.build();
			// Finds the web view component by name among the event's components and uses its main
			// intent with the bundle above.
			Intent webIntent = qpQuickEvent.getQPComponentsByName().get(QPWebViewComponent.getComponentName()).getMainViewIntent(this);
			webIntent.putExtras(bundle);
			this.startActivity(webIntent);
		 }
	}

	@Override
	public void setCenterMiddleBarButton(Context context, String title) {
		
	}

	@Override
	public void setLeftMiddleBarButton(Context context, String title) {
		
	}
    
    @Override
	public void emailClicked(String email) {
		// Each tap callback reports one event tagged with the venue id; the email, phone or URL
		// itself is not sent.
		reportAnalytics("VenueComposeEmailView", mVenue.getObjectId());
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("VenuePhone", mVenue.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("VenueWebSite", mVenue.getObjectId());
	}

    
}
