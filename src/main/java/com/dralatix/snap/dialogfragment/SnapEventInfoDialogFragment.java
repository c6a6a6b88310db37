/*
 * Shows a dialog with the details of one snap event, looked up by an object ID taken from the
 * fragment arguments, plus one action button that either downloads or launches the event. onCreate
 * gets the event from the container component's DAO and sets up the file manager and thumbnail
 * transformation. onCreateView then binds the views, fills in the name, dates, location, thumbnail
 * and HTML description, and chooses the button's mode. The mShouldLaunch flag decides what a click
 * on that button does. The event record is invalidated in onDestroy, while the analytics code
 * loads its own copy by the same ID and invalidates it straight away.
 */
package com.dralatix.snap.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.core.QPContext;
import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.SnapEventStatusUtil;
import com.dralatix.snap.SnapFileManager;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;
import com.dralatix.utility.picasso.RoundedCornersTransformation;

/**
 * The download click casts getActivity() to SnapMainFragmentActivity, so the host activity must be
 * of that type.
 */
public class SnapEventInfoDialogFragment extends QMDialogFragment {
	
	private Button mCancelButton;
	private Button mDownloadButton;
	private ImageView mIconImageView;
	private WebView mDescriptionWebView;

	private TextView mNameTextView;
	private TextView mDateTextView;
	private TextView mLocationTextView;
	private TextView mErrorTextView;

	/**
	 * Loaded in onCreate and invalidated in onDestroy; every binding step in onCreateView assumes
	 * it is non-null.
	 */
	private QPSnapEvent mEvent;
	/**
	 * False means the action button downloads the event; it is set true in onCreateView when
	 * content for the event's app ID is already available, which makes the button launch instead.
	 */
	private boolean mShouldLaunch = false;
	private RoundedCornersTransformation mRoundedCornersTransformation;

	private SnapFileManager mSnapFileManager;
	
	private QPContainerComponent mQPContainerComponent;
	private SnapEventDAO mSnapEventDAO;
	  
	/**
	 * Stores the ID under the activeRecordObjectID key, which both onCreate and getAnalyticsParams
	 * read back.
	 */
	public static SnapEventInfoDialogFragment newInstance(String snapAppId){
    	SnapEventInfoDialogFragment f = new SnapEventInfoDialogFragment();
    	Bundle b = new Bundle();
    	b.putString("activeRecordObjectID", snapAppId);
    	f.setArguments(b);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // qpComponent comes from the superclass and must be a container component, or this cast
        // fails.
        mQPContainerComponent = (QPContainerComponent) qpComponent;
        mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
        
        String objId = getArguments().getString("activeRecordObjectID");
        mEvent = mSnapEventDAO.init(objId);
        
        mSnapFileManager = SnapFileManager.getInstance(mContext);
        // A single instance is reused for the thumbnail load in onCreateView.
        mRoundedCornersTransformation = new RoundedCornersTransformation(25, 2);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        View v = inflater.inflate(R.layout.snap_info_dialog_fragment, container, false);
        
        setDefaultBackground(v);
        
        setTitle(v, L.getString(L.LABEL_INFO, getActivity().getString(R.string.Info)));

		mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mDownloadButton = (Button) v.findViewById(R.id.downloadButton);
        mDownloadButton.setText(L.getString(L.BUTTON_DOWNLOAD, mContext.getString(R.string.BUTTON_DOWNLOAD)));
		mCancelButton.setText(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)));

		mDescriptionWebView = (WebView) v.findViewById(R.id.descriptionWebView);
		
		mNameTextView = (TextView) v.findViewById(R.id.nameTextView);
        mDateTextView = (TextView) v.findViewById(R.id.dateTextView);
        mIconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        mLocationTextView = (TextView) v.findViewById(R.id.locationTextView);
        mErrorTextView = (TextView) v.findViewById(R.id.errorTextView);
        
        styleContents();

        // Keyed by the event's app ID; used further down to check whether this event's files
        // already exist.
        final QPContext qpContext = new QPContext(mEvent.getAppId());
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss(); 
			}
		});
        
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses first, then acts. Without launch mode the activity downloads by app
				// ID. In launch mode the event is saved to the user's own list, and it is launched
				// only if the save returns true, using the saved record re-read by app ID.
				dismiss();
				if(!mShouldLaunch){
					((SnapMainFragmentActivity)getActivity()).downloadSnapEvent(mEvent.getAppId(), "");
				}else if(mQPContainerComponent.getMySnapEventDAO().saveToMySnapEvent(mEvent)){
					((SnapMainFragmentActivity)getActivity()).onMySnapEventLaunch(mQPContainerComponent.getMySnapEventDAO().init(mEvent.getAppId()));
				}
			}
		});

        // Long descriptions get a web view half the window high
        if((mEvent.getDescription()).length() > 400){        	
        	
        	// Assumes the web view's parent is a LinearLayout; for example, a window 1920 px high
        	// gives a web view 960 px high.
        	LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mDescriptionWebView.getLayoutParams();
    		lp.height = ActivityUtility.getWindowHeight(getActivity())*1/2;
    		mDescriptionWebView.setLayoutParams(lp);
        	
        	
        }
        
        // A transparent background lets the dialog background show through; the software layer
        // type exists from API 11, so it is only set on those versions.
        mDescriptionWebView.setBackgroundColor(0x00000000);
		if (Build.VERSION.SDK_INT >= 11)
			mDescriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		String desc = mEvent.getDescription();
		// A null or empty description is replaced by a localized no-details message, and the web
		// view shows that text instead.
		if(TextUtils.isEmpty(desc)){
			desc = L.getString(L.LABEL_NO_DETAILS_AVAILABLE, mContext.getString(R.string.eventNoDescription));
		}
		
		mDescriptionWebView.loadDataWithBaseURL("www.fake.com", desc, "text/html", "utf-8","www.fake.com");
	        
        mLocationTextView.setText(mEvent.getLocation());

        QPic.with(mContext).load(mEvent.getThumbnailUrl())
        .placeholder(R.drawable.image_default_event)
        .transform(mRoundedCornersTransformation).into(mIconImageView);
       
        TextUtility.setText(mNameTextView, mEvent.getName());

		// If merging the start and end dates throws a NumberFormatException, the date row is
		// hidden and the rest of the view still builds.
		try {
			String dates = DateTimeExtensions.mergeDateString(mEvent.getStartDate(), mEvent.getEndDate());
			TextUtility.setText(mDateTextView, dates);
		}catch (NumberFormatException e){
			mDateTextView.setVisibility(View.GONE);
		}

        // Launch mode takes priority: the lock icon is added only when the content is not already
        // available.
        if(mSnapFileManager.isAvailable(qpContext)){
        	mDownloadButton.setText("Launch");
        	mShouldLaunch = true;
        }
        else if(SnapEventStatusUtil.getInstance().isLocked(mEvent.getStatus())){
        	Drawable img = DrawableUtility.getDrawable(getActivity(), "", R.drawable.icon_lock, qpQuickEventEvent);
        	mDownloadButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
        
        // Inactive status is checked before platform support. Either case hides the action button
        // and shows its own message, so an unavailable event offers no action even in launch mode.
        if(!SnapEventStatusUtil.getInstance().isActive(mEvent.getStatus())){
        	mDownloadButton.setVisibility(View.GONE);
        	mErrorTextView.setVisibility(View.VISIBLE);
        	mErrorTextView.setText(L.getString(L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE, mContext.getString(R.string.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE)));
        }
        else if(!SnapEventStatusUtil.getInstance().isEnabledOnThisPlatform(mEvent.getPlatforms())){
        	mDownloadButton.setVisibility(View.GONE);
        	mErrorTextView.setVisibility(View.VISIBLE);
        	mErrorTextView.setText(L.getString(L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE, mContext.getString(R.string.ALERT_SNAPAPP_PLATFORM_NOT_AVAILABLE_MESSAGE)));
        }
        
        return v;
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
    
    protected void styleContents() {
    	TextUtility.setTextColor(mNameTextView, Color.BLACK);
    	TextUtility.setTextSize(mNameTextView, 17);
    	
    	TextUtility.setTextColor(mDateTextView, Color.DKGRAY);
    	TextUtility.setTextSize(mDateTextView, 13);
    	
    	TextUtility.setTextColor(mLocationTextView, Color.DKGRAY);
    	TextUtility.setTextSize(mLocationTextView, 13);
    }
   
    @Override
    public void onDestroy() {
    	// Releases the record loaded in onCreate; the null check covers a destroy that happens
    	// before that assignment.
    	if(mEvent!=null){
    		mEvent.invalidate();
    	}
        super.onDestroy();
    }
    
    @Override
	public String getComponentAnalyticsName() {
		return "Container";
	}

	@Override
	public String getAnalyticsViewKey() {
		return "details:primary";
	}

	@Override
	public String[] getAnalyticsParams() {
		// Loads a separate copy instead of using mEvent, copies out its app ID, then invalidates
		// it, so only the one-element array is returned.
		String objId = getArguments().getString("activeRecordObjectID");
		QPSnapEvent qSnapEvent = mSnapEventDAO.init(objId);
		String[] params = {qSnapEvent.getAppId()};
		qSnapEvent.invalidate();
		return params;
	}
}
