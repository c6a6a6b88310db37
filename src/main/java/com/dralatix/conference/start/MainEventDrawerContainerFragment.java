/*
 * Fills one home-screen drawer panel, chosen by the position type passed to newInstance. onCreate
 * resolves the container configured for that position. onCreateView then fills an optional top and
 * bottom slot with a static image or a rotating banner ad. It puts either the components listing
 * or a single component's fragment into the content area, or a login warning when that component
 * needs login. Banner rotation follows the drawer's open or closed state from QPEventBus events,
 * together with onStart and onStop. A database download receiver lives from onCreate to onDestroy.
 */
package com.dralatix.conference.start;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.bannerads.QPBannerAdsComponent;
import com.dralatix.conference.bannerads.view.BannerAdCallback;
import com.dralatix.conference.bannerads.view.BannerAdController;
import com.dralatix.conference.logon.view.LoginForComponentWarningFragment;
import com.dralatix.conference.start.event.MainDrawerStatusEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.event.OnFullDataUpdateCompleteEvent;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_CONFIG_POSITION;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.quickstart.service.DownloadReceiverHelper.OnDownloadStatusChangedListener;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import java.util.Map;

public class MainEventDrawerContainerFragment extends QMFragment {
	
	private ImageView mTopImageView;
    private ImageView mBottomImageView;
    private BannerAdController mTopBannerAd;
    private BannerAdController mBottomBannerAd;
    
    /**
     * Used when the arguments hold no parseable position name.
     */
    private HOME_SCREEN_CONTAINER_POSITION_TYPE mPositionType = HOME_SCREEN_CONTAINER_POSITION_TYPE.left;
    private QMHomeScreenContainer mContainer;
    
    private DownloadReceiverHelper mDownloadReceiverHelper;
    
    /**
     * Stores the position as its enum name string, which onCreate parses back; fragments need to
     * be built here so that the arguments exist.
     */
    public static MainEventDrawerContainerFragment newInstance(HOME_SCREEN_CONTAINER_POSITION_TYPE positionType){
    	MainEventDrawerContainerFragment frag = new MainEventDrawerContainerFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE, positionType.name());
    	frag.setArguments(bundle);
    	return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	String positionType = getArguments().getString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE);
    	try{
    		// A missing name makes valueOf throw NullPointerException and an unknown one
    		// IllegalArgumentException; either is logged and mPositionType keeps left.
    		mPositionType = Enum.valueOf(HOME_SCREEN_CONTAINER_POSITION_TYPE.class, positionType);
    	} catch(Exception e){
    		QL.with(this).e("Could not parse Position Type: " + positionType, e);
    	}
    	// May be null when no container is configured for this position; onCreateView then skips
    	// styling and binding.
    	mContainer = getQPQuickEvent().getHomeScreenContainerByPosition(mPositionType);
    	
    	/* Download Receiver for Banner Ads */
        mDownloadReceiverHelper = new DownloadReceiverHelper(mContext);
        mDownloadReceiverHelper.registerWithDatabaseDownloadReceiver(getOnDownloadStatusChangedRestartBannerAdListener());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	/**Do nothing, just don't allow through to the other views*/
    	mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}	
		});
    	setupFragment(mView);
    	
    	if(mContainer != null){
	    	styleViews();
	    	bindContents();
    	}
		
    	return mView;
    }
    
	/**
	 * Initialize the fields for this view
	 * @param view
	 */
	protected void setupFragment(View view) {
		super.setupFragment(view);
		this.mTopImageView = (ImageView) view.findViewById(R.id.topBannerIV);
		this.mBottomImageView = (ImageView) view.findViewById(R.id.bottomBannerIV);
		this.mContainerRootView = view.findViewById(R.id.layout);
	}
	
	private View mContainerRootView;

	@Override
	protected void styleViews() {
		// Only a components-listing container gets the navigation background color on its root
		// layout.
		if(mContainer.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
			QPStyleSheet styleSheet = getStyleSheet();
			mContainerRootView.setBackgroundColor(styleSheet.getNavigationBackgroundColor());
		}
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		Map<String, String> topConfig = mContainer.getTopConfig();
		Map<String, String> bottomConfig = mContainer.getBottomConfig();
		// A side with no config map keeps its image view as laid out.
		if(topConfig != null){
			bindTopImage(mContainer);
		}
		if(bottomConfig != null){
			bindBottomImage(mContainer);
		}
		bindContentArea();
	}
	
	/**
	 * An image config takes priority over a component config for the top slot. A missing drawable,
	 * an unknown component id or a component that is not a banner ads component hides the image
	 * view. A banner ads component gets a controller for the view, whose rotation starts only when
	 * restartBannerAds runs.
	 */
	private void bindTopImage(QMHomeScreenContainer container){
		if(container.containsConfigForImage(HOME_SCREEN_CONTAINER_CONFIG_POSITION.top)){
			String imageFileName = container.getConfigRefValue(HOME_SCREEN_CONTAINER_CONFIG_POSITION.top);
			Drawable drawable = DrawableUtility.getDrawable(mContext,imageFileName, getQPQuickEvent());
			if (drawable == null){
				TextUtility.setViewVisibility(mTopImageView, View.GONE);
			} else {
				TextUtility.setViewVisibility(mTopImageView, View.VISIBLE);
				mTopImageView.setImageDrawable(drawable);
			}
		}
		else if(container.containsConfigForComponent(HOME_SCREEN_CONTAINER_CONFIG_POSITION.top)){
			String componentId = container.getConfigRefValue(HOME_SCREEN_CONTAINER_CONFIG_POSITION.top);
			QPComponent component = (QPComponent) qpQuickEvent.getQPComponentsById().get(componentId);
			if(component == null){
				TextUtility.setViewVisibility(mTopImageView, View.GONE);
			} else {
				if(component instanceof QPBannerAdsComponent){
					QPBannerAdsComponent bannerAdsComponent = (QPBannerAdsComponent)component;
					mTopBannerAd = bannerAdsComponent.createBannerAdController(mContext, mTopImageView, getBannerAdCallback());
				} else {
					TextUtility.setViewVisibility(mTopImageView, View.GONE);
				}
			}
		}
	}
	
	/**
	 * Makes the same choice as bindTopImage, but for the bottom slot and mBottomImageView.
	 */
	private void bindBottomImage(QMHomeScreenContainer container){
		if(container.containsConfigForImage(HOME_SCREEN_CONTAINER_CONFIG_POSITION.bottom)){
			String imageFileName = container.getConfigRefValue(HOME_SCREEN_CONTAINER_CONFIG_POSITION.bottom);
			Drawable drawable = DrawableUtility.getDrawable(mContext,imageFileName, getQPQuickEvent());
			if (drawable == null){
				TextUtility.setViewVisibility(mBottomImageView, View.GONE);
			} else {
				TextUtility.setViewVisibility(mBottomImageView, View.VISIBLE);
				mBottomImageView.setImageDrawable(drawable);
			}
		}
		else if(container.containsConfigForComponent(HOME_SCREEN_CONTAINER_CONFIG_POSITION.bottom)){
			String componentId = container.getConfigRefValue(HOME_SCREEN_CONTAINER_CONFIG_POSITION.bottom);
			QPComponent component = (QPComponent)qpQuickEvent.getQPComponentsById().get(componentId);
			if(component == null){
				TextUtility.setViewVisibility(mBottomImageView, View.GONE);
			} else {
				if(component instanceof QPBannerAdsComponent){
					QPBannerAdsComponent bannerAdsComponent = (QPBannerAdsComponent)component;
					mBottomBannerAd = bannerAdsComponent.createBannerAdController(mContext, mBottomImageView, getBannerAdCallback());
					// Starting then stopping at once leaves the bottom controller idle after
					// binding; rotation resumes through restartBannerAds once the drawer is
					// reported open.
					restartBannerAds();
					pauseBannerAds();
				} else {
					TextUtility.setViewVisibility(mBottomImageView, View.GONE);
				}
			}
		}
	}
	
	/**
	 * Fills R.id.content through the child fragment manager, so the child fragments belong to this
	 * fragment. If a component container's component cannot be found, the content area stays
	 * empty; container types other than these two add nothing.
	 */
	private void bindContentArea(){
		if(mContainer.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
			MainEventComponentListingFragment componentListingFrag = new MainEventComponentListingFragment();
			getChildFragmentManager().beginTransaction().replace(R.id.content, componentListingFrag).commit();
		}
		else if(mContainer.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)){
			QPComponent containerComponent = mContainer.getQPComponent(qpQuickEvent);
			if(containerComponent != null){
				// A login-protected component gets the warning in place of its main fragment.
				if(containerComponent.isLoginRequired()){
					showLoginWarningForComponent(containerComponent);
				}
				else {
					Bundle bundle = new Bundle();
					QMFragment frag = containerComponent.getMainFragment(bundle);
					getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, frag).commit();
				}
			}
		}
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.drawer_container;
	}

	
	/**
	 * Shows a login warning fragment for a login protected component in the
	 * content area instead of the component's main fragment.
	 * 
	 * @param comp
	 *            The component the warning is shown for
	 */
	private void showLoginWarningForComponent(QPComponent comp) {
		LoginForComponentWarningFragment frag = LoginForComponentWarningFragment.newInstance(comp);
		// Relies on newInstance giving the warning fragment an arguments bundle, to which the
		// container's position name is added.
		Bundle bundle = frag.getArguments();
		bundle.putString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE, mContainer.getContainerPosition().name() );
		getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, frag).commit();
	}
	
    private BannerAdCallback getBannerAdCallback() {
        return new BannerAdCallback() {
            @Override
            public void onBannerAdClick(String bannerId, String title, String url) {
            }

            @Override
            public String getOnBannerAdClickAnalyticsEvent() {
                return "HomeView";
            }

            // Analytics for a banner change are sent only when more than one banner exists, as
            // decided by shouldReportBannerAnlaytics.
            @Override
            public void onBannerAdChange(String bannerId) {
                if(shouldReportBannerAnlaytics()){
                    reportAnalyticsWithName(QPBannerAdsComponent.getComponentName(), "details:primary", bannerId, "HomeView");
                }
            }
        };
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// isDrawerClosed starts true, so no ads rotate on start until a MainDrawerStatusEvent has
    	// reported the drawer open.
    	if(!isDrawerClosed){
    		restartBannerAds();
    	}
    }
    @Override
    public void onStop() {
    	super.onStop();
    	pauseBannerAds();
    }
    
	@Override
	protected void registerBusStops() {
		super.registerBusStops();
		 QPEventBus.getInstance().register(this);
	}
	
	@Override
	protected void unregisterBusStops() {
		super.unregisterBusStops();
		 QPEventBus.getInstance().unregister(this);
	}
    
    /**
     * Last drawer state reported by MainDrawerStatusEvent; onStart and the full-update handler
     * read it.
     */
    private boolean isDrawerClosed = true;
    
    @Subscribe
    public void onDrawerStatusChanged(MainDrawerStatusEvent event) {
    	isDrawerClosed = event.isDrawerClosed;
    	if(event.isDrawerClosed){
    		pauseBannerAds();
    	}
    	else{
    		restartBannerAds();
    	}
    }
    
    @Subscribe
    public void onFullDBUpdateCompleteEvent(OnFullDataUpdateCompleteEvent event) {
    	// After a full data update, rotation is stopped and started again, but only while the
    	// drawer is open; with the drawer closed it stays stopped.
    	if(!isDrawerClosed){
    		pauseBannerAds();
    		restartBannerAds();
    	}
    }
    
    /**
     * Each controller is null-checked because a slot may have no banner ad.
     */
    private void restartBannerAds() {
        if(mTopBannerAd != null) {
            mTopBannerAd.startRotate();
        }
        if(mBottomBannerAd != null) {
            mBottomBannerAd.startRotate();
        }
    }
    
    private void pauseBannerAds() {
        if(mTopBannerAd != null) {
            mTopBannerAd.stopRotate();
        }
        if(mBottomBannerAd != null) {
            mBottomBannerAd.stopRotate();
        }
    }
    
    private OnDownloadStatusChangedListener getOnDownloadStatusChangedRestartBannerAdListener() {
        // Every callback of this listener has an empty body, so download status changes cause no
        // action in this fragment.
        return new OnDownloadStatusChangedListener() {
            @Override
            public void onDownloadProgressChange(Intent intent, int percentage) {
            }
            
            @Override
            public void onDownloadNoUpdate() {
            }
            
            @Override
            public void onDownloadFinished(Intent intent) {
            }
            
            @Override
            public void onDownloadFailed(Intent intent, String error) {
            }
            
            @Override
            public void onDownloadCanceled() {
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mDownloadReceiverHelper != null) {
            mDownloadReceiverHelper.unregisterReceivers();
        }
    }
    
    /**
     * Looks up the banner ads component by name and counts its listing rows: one row gives false
     * and two give true. The cursor is closed before the result is returned.
     */
    public boolean shouldReportBannerAnlaytics(){
        QPBannerAdsComponent bannerComp = (QPBannerAdsComponent) getQPQuickEvent().getQPComponentsByName().get(QPBannerAdsComponent.getComponentName());
        Cursor cursor = bannerComp.getBannerAdDAO().getListingData();
        boolean hasMultipleBanners = cursor.getCount() > 1;
        cursor.close();
        return hasMultipleBanners;
    }
}
