/*
 * Shows an activity feed as a pull-to-refresh list of cards merged from several configurable data
 * sources, with an optional filter in the action bar and an optional blurred background that fades
 * in as the list scrolls. On activity creation it merges the configured sources with the persisted
 * filter selection, builds DataSource objects by reflection into a DataSourceAggregator, and
 * restarts the loader. getLoaderContents pulls the aggregator's current items, and onLoaderFinish
 * hands them back to the aggregator and refreshes the adapter. Scrolling to the end restarts the
 * loader for another page until a load returns nothing. Database broadcasts, bus events and filter
 * changes all go through refreshActivityFeed, which clears the list and resets paging state before
 * reloading.
 */
package com.dralatix.conference.activityfeed.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.activityfeed.adapter.FeedItemAdapter;
import com.dralatix.conference.activityfeed.adapter.FeedItemAdapter.BlankFeedItemSizingHelper;
import com.dralatix.conference.activityfeed.dao.DataSource;
import com.dralatix.conference.activityfeed.dao.DataSourceAggregator;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink.ComponentType;
import com.dralatix.conference.twitter.event.TwitterOnLoginEvent;
import com.dralatix.conference.twitter.event.TwitterOnLogoutEvent;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.loader.helper.ArrayLoaderNoDeleteHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.ui.widget.DataSourceMultiSelectArrayAdapter;
import com.dralatix.ui.widget.DataSourceUIModel;
import com.dralatix.ui.widget.MultiSpinner;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

public class ActivityFeedListFragment extends QMListLoaderFragment<QMArrayAdapter<FeedItem>,ArrayList<FeedItem>> {
    
	/**
	 * Created once in onCreate; it starts empty, and populateDataSourceAggregator fills it on its
	 * first call and afterwards only toggles the enabled flags of the sources it already holds.
	 */
	private DataSourceAggregator mDataSourceAggregator;
	private PullToRefreshListView mPullRefreshListView;
	private View mFooterView = null;
	private ImageView mActivityFeedNoFilterItemsSelected = null;
	private ImageView mBackgroundImage = null;
	private ImageView mBlurredBackgroundImage = null;
	private boolean mTransparencyIsOn;
	/**
	 * Kept so onDestroyView can recycle it; it stays null when transparency is off, the image file
	 * is missing or blurring ran out of memory.
	 */
	private Bitmap mBlurredBitmap = null;
	private boolean mShowsLogo;
	/**
	 * Every configured source plus the built-in blank, arrow and optional logo entries, sorted and
	 * persisted; the filter spinner works on a sublist of these same objects.
	 */
	private ArrayList<DataSourceUIModel> mDataSourceEnabledModel;
	private BroadcastReceiver mPullToRefreshBroadcastReceiver;
    private MultiSpinner mSpinner;
    private BroadcastReceiver mPullToRefreshProgressBroadcastReceiver;
    /**
     * Seconds since the epoch, not milliseconds, as set by
     * setPullToRefreshLoadingLayoutLastRefreshTime; the last-updated label callback formats it.
     */
    private long mLastPullToRefreshDisplayTime = 0;
    /**
     * Starts at the blank_card_height dimension and can only grow, in
     * calculateAndSetSizingForFirstCardItem; it is also the divisor for the scroll fade of the
     * blurred background.
     */
    private float mBlankCardHeight_Pixels = 0;
    private boolean mFirstTimeLoading = true;
    /**
     * Set from the size of each loader result; once a load returns no items, scrolling stops
     * requesting pages until refreshActivityFeed sets it back to true.
     */
    private boolean mMoreItemsToLoad = true;
    /**
     * The list's total item count at the moment the last page was requested, so the same
     * end-of-list position cannot trigger a second request.
     */
    private int mLastItemLoadedInAdapter = 0;
    /**
     * Tells onLoaderFinish that the load comes from refreshActivityFeed, so it finishes the
     * refresh animation and then clears this flag.
     */
    private boolean mReloadingfromBroadcastReceiver = false;
	
	/**
	 * These flag accessors are synchronized on the fragment, so a value written on one thread is
	 * seen by a reader on another.
	 */
	public synchronized boolean isReloadingfromBroadcastReceiver() {
		return mReloadingfromBroadcastReceiver;
	}

	public synchronized void setReloadingfromBroadcastReceiver(
			boolean reloadingfromBroadcastReceiver) {
		mReloadingfromBroadcastReceiver = reloadingfromBroadcastReceiver;
	}

	public synchronized boolean isFirstTimeLoading() {
		return mFirstTimeLoading;
	}

	public synchronized void setFirstTimeLoading(boolean firstTimeLoading) {
		this.mFirstTimeLoading = firstTimeLoading;
	}

	private synchronized boolean isMoreItemsToLoad() {
		return mMoreItemsToLoad;
	}

	private synchronized void setMoreItemsToLoad(boolean moreItemsToLoad) {
		this.mMoreItemsToLoad = moreItemsToLoad;
	}

	public synchronized int getLastItemLoadedInAdapter() {
		return mLastItemLoadedInAdapter;
	}

	public synchronized void setLastItemLoadedInAdapter(
			int lastItemLoadedInAdapter) {
		this.mLastItemLoadedInAdapter = lastItemLoadedInAdapter;
	}

	/**
	 * A null bundle leaves the fragment without arguments rather than setting an empty one.
	 */
	public static ActivityFeedListFragment newInstance(Bundle args) {
		ActivityFeedListFragment frag = new ActivityFeedListFragment();
		if (args != null) {
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	protected LoaderAdapterHelper<QMArrayAdapter<FeedItem>, ArrayList<FeedItem>> getLoaderHelper() {
		// The helper that supplies mLoaderHelper, whose adapter is cast to FeedItemAdapter in
		// several places below.
		return new ArrayLoaderNoDeleteHelperImpl<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataSourceAggregator = new DataSourceAggregator();
		// mContext must already be set by the superclass's onCreate, which is why this line comes
		// after the super call.
		this.mBlankCardHeight_Pixels = mContext.getResources().getDimension(R.dimen.blank_card_height);
	}
	
	/**
	 * Merges the sources from the app configuration with the persisted selection: for example, if
	 * the configuration lists A and B and the persisted list holds A unselected, A ends up
	 * unselected and B keeps the selection state its model was built with. Persisted entries with
	 * no configured match are dropped because the result is built only from the configured list.
	 * The merged list is then persisted again, so the stored state always matches the current
	 * configuration.
	 */
	private void createListConfiguredDataSources(ArrayList<QPComponent> componentsInActivityFeed) {
		ArrayList<DataSourceUIModel> persistedDataSourceEnabledModel = DataSourceUIModel.retrieveDataSourceEnabledState(mContext);
		ArrayList<DataSourceUIModel> dataSourceEnabledModelFromAppXml = createListConfiguredDataSourcesFromAppXml(componentsInActivityFeed); 
		if(persistedDataSourceEnabledModel == null) {
			mDataSourceEnabledModel = dataSourceEnabledModelFromAppXml;
		} else {
			// There was a previously persisted list of DataSourceUIModels.
			// Read the persisted version and set the selected state for each newly configured DataSourceUIModel.
			for(DataSourceUIModel modelItemFromAppXml : dataSourceEnabledModelFromAppXml) {
				for(DataSourceUIModel modelItemFromPersistance : persistedDataSourceEnabledModel) {
					if(modelItemFromAppXml.getName().equals(modelItemFromPersistance.getName())) {
						modelItemFromAppXml.setSelected(modelItemFromPersistance.isSelected());
						break;
					}
				}
			}
			mDataSourceEnabledModel = dataSourceEnabledModelFromAppXml;
		}
		// Sorting happens before persisting, so the stored order and the filter order are the
		// same.
		Collections.sort(mDataSourceEnabledModel, new  DataSourceUIModel.DataSourceUIModelComparator());
		// Now persist the current selection state.
		DataSourceUIModel.persistDataSourceEnabledState(mContext, mDataSourceEnabledModel);
		
	}
	
	/**
	 * Each component name must match a ComponentType constant exactly, or valueOf throws
	 * IllegalArgumentException; this lookup runs before the null check below, so an unknown name
	 * fails even for a component that would have been skipped.
	 */
	private ArrayList<DataSourceUIModel> createListConfiguredDataSourcesFromAppXml(ArrayList<QPComponent> componentsInActivityFeed) {
		ArrayList<DataSourceUIModel> dataSourceEnabledModelFromAppXml = new ArrayList<DataSourceUIModel>();
		for(QPComponent activityFeedComponent : componentsInActivityFeed) {
			String componentName = activityFeedComponent.getName();
			ComponentType componentType = ComponentType.valueOf(componentName);
			QPComponent currentComponent = qpQuickEvent.getQPComponentsByName().get(activityFeedComponent.getName());
			// Components missing from the quick event's name map are skipped and get no model, and
			// therefore no data source.
			if (currentComponent != null) {			
			dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(componentType.name(),
					currentComponent.getTitle(),componentType.getIconResourceId(), componentType.getDisplayInFilter()));		
			}
		}
		
		// The blank and arrow entries are always appended, whatever the configuration holds.
		ComponentType blankComponentType = ComponentType.BlankFeedItem;
		dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(blankComponentType.name(),blankComponentType.getDefaultTitle(),
		           blankComponentType.getIconResourceId(), blankComponentType.getDisplayInFilter()));
		
		ComponentType arrowComponentType = ComponentType.ArrowFeedItem;
		dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(arrowComponentType.name(),arrowComponentType.getDefaultTitle(),
				   arrowComponentType.getIconResourceId(), arrowComponentType.getDisplayInFilter()));
		
		LogoFeedItem logoFI = new LogoFeedItem(qpQuickEvent,false);
		// mShowsLogo must already be read from the fields before this runs, which
		// onActivityCreated does; the logo entry is added only when a logo drawable can actually
		// be loaded.
		if(mShowsLogo && (logoFI.retrieveLogoDrawable(mContext) != null)) {
			ComponentType logoComponentType = ComponentType.LogoFeedItem;
			dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(logoComponentType.name(), logoComponentType.getDefaultTitle(),
					logoComponentType.getIconResourceId(), logoComponentType.getDisplayInFilter()));
		}

		return dataSourceEnabledModelFromAppXml;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		styleSheet = getQPComponent().getQPQuickEvent().getStyleSheet();
		mPullRefreshListView.getHeaderLoadingLayout().setStyle(styleSheet);
		mPullRefreshListView.getFooterLoadingLayout().setStyle(styleSheet);

		boolean startsLow = Boolean.parseBoolean(qpComponent.getFields().get("startsLow"));
		mShowsLogo = Boolean.parseBoolean(qpComponent.getFields().get("showLogo"));
		mTransparencyIsOn = Boolean.parseBoolean(qpComponent.getFields().get("useTransparentView"));
		setupBlurredImage();
		ArrayList<QPComponent> activityFeedComponents = new ArrayList<QPComponent>();
		activityFeedComponents.addAll(qpComponent.getComponentListItems());						
		createListConfiguredDataSources(qpComponent.getComponentListItems());
		initializeFilter();
		populateDataSourceAggregator();
		restartContentLoader();
	}
	
	/**
	 * Counts the entries shown in the filter, selected or not; initializeFilter shows the spinner
	 * only when this exceeds one.
	 */
	private int numberOfDataSourceModelsInFilterList() {
		int count = 0;
		for(DataSourceUIModel modelItem : mDataSourceEnabledModel) {
			if(modelItem.getDisplayInFilter()) {
				count++;
			}
		}
		return count;
	}

	private int numberOfSelectedandDisplayedDataSourceModelsInFilterList() {
		int count = 0;
		for(DataSourceUIModel modelItem : mDataSourceEnabledModel) {
			if(modelItem.getDisplayInFilter() && modelItem.isSelected()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * The returned list is new, but it holds the same model objects as mDataSourceEnabledModel, so
	 * selection state read from either list is the same.
	 */
	private ArrayList<DataSourceUIModel> getModelItemsForFilterList() {
		ArrayList<DataSourceUIModel> toReturn = new ArrayList<DataSourceUIModel>();
		for(DataSourceUIModel item : mDataSourceEnabledModel) {
			if(item.getDisplayInFilter()) {
				toReturn.add(item);
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns true also when no entry is shown in the filter at all; hidden entries never count as
	 * a selection.
	 */
	private boolean isEmptySelection() {
		for(DataSourceUIModel item : mDataSourceEnabledModel) {
			if(item.getDisplayInFilter()) {
				if(item.isSelected()) {
    				return false;
    			}
			}
		}
		return true;
	}
	
    private void initializeFilter() {
    	View customNav;
        // With two or more filterable sources the action bar gets a multi-select spinner; with
        // zero or one it gets a plain title.
        if (numberOfDataSourceModelsInFilterList() > 1) {
        	customNav = LayoutInflater.from(mContext).inflate(R.layout.activity_feed_selection_menu, null);
	        mSpinner = (MultiSpinner)customNav.findViewById(R.id.activityFeedSpinner);
	        mSpinner.setMultiSpinnerUIModelArrayAdapter(new DataSourceMultiSelectArrayAdapter(mContext, 
	        								   qpQuickEvent, 
	        								   R.layout.multi_select_row, 
	        								   getModelItemsForFilterList()
	        								   ));
	        // On dismiss, when the selection changed, the aggregator's enabled flags are updated
	        // from the models, the state is persisted and the feed is reloaded from scratch; an
	        // unchanged selection only removes the dim.
	        mSpinner.setDismissListener(new OnDismissListener() {
	            @Override
	            public void onDismiss() {
	                mSpinner.dimBackground(false);
	                if (mSpinner.hasSelectionChanged()) {
	                    populateDataSourceAggregator();
	                    DataSourceUIModel.persistDataSourceEnabledState(mContext, mDataSourceEnabledModel);
	                    refreshActivityFeed();
	                }
	            }
	        });
	        
	        // The dim view comes from mView, so the fragment's view must exist before the filter
	        // is built.
	        mSpinner.setDimView(mView.findViewById(R.id.dim_layout));
	        mSpinner.setSpinnerLabel(getTitle());

	        resetActionBarTitle();
        } else {
        	// Select all DataSources that are eligible for filtering since it would be no possible to make this selection otherwise since
        	// the MultiSelector widget in the Actionbar is not displayed.  This ensures that the items in the activity feed are displayed.
        	for(DataSourceUIModel modelItem : mDataSourceEnabledModel) {
        		if(modelItem.getDisplayInFilter()) {
        			modelItem.setSelected(true);
        		}
        	}
        	customNav = LayoutInflater.from(mContext).inflate(R.layout.action_bar_title, null);
        	TextView actionBarTitle = (TextView)customNav.findViewById(R.id.actionBarTitle); 
        	actionBarTitle.setText(getTitle());
        }
        setActionBarCustomView(customNav);
    }

	/**
	 * Falls back to the fixed English string when the component title is null or empty.
	 */
	private String getTitle() {
		String title = qpComponent.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "Activity Feed";
        }
        return title;
	}
	
	private void populateDataSourceAggregator() {
		// First call: one DataSource per model entry is built by reflection. The constructor is
		// looked up with Boolean rather than boolean as the second parameter type, because
		// getConstructor matches declared types exactly, and the transparency flag is passed boxed
		// to match. A missing constructor or a failing newInstance is printed and that source is
		// skipped, so the aggregator can hold fewer sources than there are models.
		if(mDataSourceAggregator.isEmpty()) {
			for(DataSourceUIModel dataSourceItem : mDataSourceEnabledModel) {
				ComponentType componentType = ComponentType.valueOf(dataSourceItem.getName());
				Constructor constructor = null;
				try {
					if (componentType.getConstructorRequiresContext()) {
						constructor = componentType.getDataSourceClass().getConstructor(new Class[]{QPQuickEvent.class, Boolean.class, Context.class});
					} else {
						constructor = componentType.getDataSourceClass().getConstructor(new Class[]{QPQuickEvent.class, Boolean.class});
					}
					
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
				if(constructor != null) {
					try {
						DataSource ds;
						if (componentType.getConstructorRequiresContext()) {
							ds = (DataSource)constructor.newInstance(qpQuickEvent,
																	new Boolean(mTransparencyIsOn),
																	mContext);	
						} else {
							ds = (DataSource)constructor.newInstance(qpQuickEvent,
																	new Boolean(mTransparencyIsOn));							
						}
						ds.setEnabled(dataSourceItem.isSelected());
						mDataSourceAggregator.addDataSource(ds);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
		    // Later calls only copy each model's selected state to the existing source found by
		    // its component type.
		    for(DataSourceUIModel dataSourceItem : mDataSourceEnabledModel) {
			   ComponentType componentType = ComponentType.valueOf(dataSourceItem.getName());
			   DataSource qDataSource = mDataSourceAggregator.getDataSourceByComponentType(componentType);
			   qDataSource.setEnabled(dataSourceItem.isSelected());
		    }
		}
		
		// The placeholder image shows exactly when no filterable source is selected.
		if(numberOfSelectedandDisplayedDataSourceModelsInFilterList() == 0) {
			TextUtility.setViewVisibility(mActivityFeedNoFilterItemsSelected,View.VISIBLE);
		} else {
			TextUtility.setViewVisibility(mActivityFeedNoFilterItemsSelected,View.GONE);
		}
	}
	
	private void setupBlurredImage() {
		if(mTransparencyIsOn) {
			// The blur is built from the same image_main_bg.png in the artifacts folder that
			// serves as the main background; when transparency is on but the file is missing, the
			// blurred view's visibility is left as it is.
			String imagePath = qpQuickEvent.getArtifactsFolder() + "image_main_bg" + ".png";
	        File file = new File(imagePath);
	        if(file.exists()) { 
	        	boolean blurSuccess = true;
        		try {
	        			mBlurredBitmap = DrawableUtility.fastblur(BitmapFactory.decodeFile(imagePath), 20);
	            } catch (OutOfMemoryError e) {
	                QL.with(this).d("Ran out of memory while blurring background image");
	                blurSuccess = false;
	            }
	        	
	            if(blurSuccess) {
	        	BitmapDrawable blurredImage = new BitmapDrawable(mContext.getResources(), mBlurredBitmap);
	        		mBlurredBackgroundImage.setImageDrawable(blurredImage);
	        		BitmapDrawableUtility.darkenBackgroundImageColour(mBlurredBackgroundImage, 45);
	        		// The blurred layer starts fully transparent; the scroll listener raises its
	        		// alpha as the first card scrolls away.
	        		setAlphaForImageView(mBlurredBackgroundImage, 0);
	        		TextUtility.setViewVisibility(mBlurredBackgroundImage,View.VISIBLE);
	            } else {
	            	TextUtility.setViewVisibility(mBlurredBackgroundImage,View.GONE);
	            }
	        }
		} else {
			TextUtility.setViewVisibility(mBlurredBackgroundImage,View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass builds the layout and, through setupBaseListFragment, assigns mListView,
		// which is used right after this call.
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		mListView.setDividerHeight(0);
		// The footer's progress layout is shown while reloading and hidden in onLoaderFinish once
		// a load returns no more items.
		mFooterView = ( ( LayoutInflater ) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_loading_row, null, false);
		mListView.addFooterView(mFooterView);
		mBackgroundImage = (ImageView)toReturn.findViewById(R.id.activityFeedBackgroundImage);
		Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext, "image_main_bg", R.drawable.bg_views_default, qpQuickEvent);
		mBackgroundImage.setImageDrawable(mainImageBackgroundDrawable);
		mBlurredBackgroundImage = (ImageView)toReturn.findViewById(R.id.activityFeedBlurredBackgroundImage);
		mActivityFeedNoFilterItemsSelected = (ImageView)toReturn.findViewById(R.id.activityFeedEmptyImage);
		mActivityFeedNoFilterItemsSelected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_activity_feed_default));
		// Called last, because it wires listeners onto mPullRefreshListView, which must exist by
		// now.
		bindContents();
		return toReturn;
	}
	
	@Override
	protected void startContentLoader() {
		if(mLoaderCallbacks == null) {
			mLoaderCallbacks = getLoaderCallbacks();
		}
	}
	
	private void restartContentLoader() {
		// Loader id 0 is shared by every reload and page request in this class, so each restart
		// replaces the previous load.
		getLoaderManager().restartLoader(0, null, mLoaderCallbacks);	
	}

	@Override
	protected void setupBaseListFragment() {
		// The pull-to-refresh widget wraps the real ListView, which becomes mListView for the rest
		// of the class.
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout), View.GONE);
		mListView = mPullRefreshListView.getRefreshableView();
		mEmptyListTextView = (TextView) mView.findViewById(R.id.empty);		
		mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);
		mListLoadingProgressBar = (ProgressBar) mView.findViewById(R.id.listLoadingProgressBar); 
		ILoadingLayout loadingLayout = mPullRefreshListView.getLoadingLayoutProxy();
		if (loadingLayout != null) {
			loadingLayout.setLastUpdatedLabelCallback(new ILoadingLayout.LastUpdatedLabelCallback(){
				@Override
				public CharSequence getLastUpdatedLabel() {
					// Reads the field each time the label is drawn, so it shows the time of the
					// most recent finished load.
					return DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(mLastPullToRefreshDisplayTime,"MMM d");		
				}});
				// localized labels, falling back to the ones in strings.xml
				loadingLayout.setPullLabel(L.getString(L.LABEL_PULL_REFRESH,
						mContext.getResources().getString(R.string.pull_to_refresh_pull_label)));
				loadingLayout.setRefreshingLabel(L.getString(L.ALERT_LOADING_MESSAGE,
						mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label)));
				loadingLayout.setReleaseLabel(L.getString(L.LABEL_RELEASE_REFRESH,
						mContext.getResources().getString(R.string.pull_to_refresh_release_label)));
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_pull_down_refresh;
	}
	
	private OnScrollListener getOnScrollListenerForLoadingFeed() {
		return new OnScrollListener() {
		    // Nothing happens on state changes; all paging and fading work is done in onScroll.
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }
		    public void onScroll(AbsListView view,
		         int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		       ListAdapter adapter = view.getAdapter();
		       // Nothing runs until the adapter has at least one item, so an empty list never
		       // requests pages or fades the background.
		       if ((adapter != null) && !adapter.isEmpty()) {
			       setListPositions();
			       int lastItem = firstVisibleItem + visibleItemCount;
			        // Paging example: with 20 items, all visible to the end and 0 recorded, 20 > 0
			        // and more items are expected, so 20 is recorded and the loader restarts;
			        // further scroll events with 20 items do nothing, since 20 is not greater than
			        // 20, until the list grows.
			        if(lastItem == totalItemCount) {
			          // a good spot to load more
			          if(totalItemCount > getLastItemLoadedInAdapter()) {
			        	  // paging.
				          if(isMoreItemsToLoad()) {
				            setLastItemLoadedInAdapter(totalItemCount);
				            getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
				          }
			        	}
			        }
			        if(mTransparencyIsOn) {
			        	// if we need to modify the transparency on the blurred image, do so here.
			        	if(mBlurredBackgroundImage != null) {
			        		// Fade example: with a blank card height of 300 pixels and the first
			        		// card's top at -150, alpha is 150 / 300 = 0.5; any alpha above 1 is
			        		// clamped, and past the second position the layer is fully opaque.
			        		float alpha = 0;
			        		if(firstVisibleItem > 1) {
			        			alpha = 1;
			        		} else {
			        			FeedItemAdapter fiAdapter = (FeedItemAdapter) mLoaderHelper.getAdapter();
			        			View firstItem = fiAdapter.getFirstItemView();
			        			// If the first item view is not known yet, alpha stays 0 and the
			        			// blurred layer is hidden.
			        			if(firstItem != null) {
				        			alpha = (float) -firstItem.getTop()/ mBlankCardHeight_Pixels;
				        			if(alpha > 1) alpha = 1;
			        			}
			        		}
			        		
			        		setAlphaForImageView(mBlurredBackgroundImage, alpha);
			        	}
			        }
		       }
		    }
		  };
	}
		
    /**
     * Set the alpha level for the given view. Uses View.setAlpha() from API
     * level 11 on and the integer alpha setter of ImageView below that.
     * 
     * @param imageView
     *            the view on which to set the alpha level.
     * @param alpha_float
     *            the alpha level in the range [0,1] where 0 is totally
     *            transparent and 1 is totally opaque.
     */
    private static void setAlphaForImageView(ImageView imageView, float alpha_float) {
        if (Build.VERSION.SDK_INT >= 11) {
            imageView.setAlpha(alpha_float);
        } else {
            // Scale the (0,1) range converting floating point alpha to
            // an integer from 0 to 255 and set without animating.
            int alpha_int = Math.round(alpha_float * 255);
            imageView.setAlpha(alpha_int);
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Receivers are registered here and unregistered in onStop, so they only listen while the
		// fragment is started.
		setupBroadcastReceiver();
		refresh();
	}
	
	@Override
	public void refresh() {		
	    // Before the first load finishes there is no adapter, and this does nothing.
	    if (mAdapter != null) {
	    	mAdapter.notifyDataSetChanged();
	    }
	}
	
	@Override
	public ArrayList<FeedItem> getLoaderContents() {
		ArrayList<FeedItem> returnItems = mDataSourceAggregator.getCurrentItems();
		setMoreItemsToLoad(returnItems.size() > 0);
		return returnItems;
	}
	
	private void resizeFirstCardItemAfterListLoad() {
	    // Posted to the list so the sizing runs after a layout pass, when the child views have
	    // real heights.
	    mListView.post(new Runnable() {
	      @Override
	      public void run() {
	        calculateAndSetSizingForFirstCardItem();
	      }
	    });
	}

	@Override
	protected void onLoaderFinish(ArrayList<FeedItem> data) {
		// The loaded items go back to the aggregator first, before the adapter is attached or
		// notified.
		mDataSourceAggregator.incrementItems(data);
		// First load: the adapter and the click and scroll listeners are attached here, so paging
		// and fading only start once data exists; clearing the first-time flag stops the full
		// loading layout on later loads.
		if (mAdapter == null) {
			setListAdapter(mLoaderHelper.getAdapter());
			mListView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			mListView.setOnItemClickListener(getOnItemClickListener());
			mListView.setOnScrollListener(getOnScrollListenerForLoadingFeed());
			resizeFirstCardItemAfterListLoad();
			setFirstTimeLoading(false);
		} else {
		    // A pull or broadcast reload shows the footer progress again, resizes the first card,
		    // ends the pull animation and clears the reload flag; a plain page load only notifies
		    // the adapter.
		    if (mPullRefreshListView.isRefreshing() || isReloadingfromBroadcastReceiver()) {
				TextUtility.setViewVisibility(mFooterView.findViewById(R.id.listLoadingProgressBarLayout),View.VISIBLE);
				resizeFirstCardItemAfterListLoad();
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				setReloadingfromBroadcastReceiver(false);
			} else {
			    mAdapter.notifyDataSetChanged();
			}
		}
		setPullToRefreshLoadingLayoutLastRefreshTime();
		// Once a load brings nothing more, the footer progress is hidden even if it was just shown
		// above.
		if(!isMoreItemsToLoad()) {
			TextUtility.setViewVisibility(mFooterView.findViewById(R.id.listLoadingProgressBarLayout),View.GONE);
		}
	}
	
	private void calculateAndSetSizingForFirstCardItem() {
	 FeedItemAdapter feedItemAdapter = (FeedItemAdapter) mLoaderHelper.getAdapter();
	  if(feedItemAdapter != null) {
	     View firstListItem = feedItemAdapter.getFirstItemView();
	     View secondListItem = feedItemAdapter.getSecondItemView();
	     View thirdListItem = feedItemAdapter.getThirdItemView();
	     // With nothing selected the placeholder image shows through, so the second card is hidden
	     // but keeps its space.
	     if(isEmptySelection()) {
	       // In the case where the user selects nothing on the filter, we show the activity feed image.  For this image to display
	       // correctly, the second card item needs to be made invisible.
	       TextUtility.setViewVisibility(secondListItem, View.INVISIBLE);
	     } else {
	       TextUtility.setViewVisibility(secondListItem, View.VISIBLE);
	     }
	  
	     if(firstListItem != null && secondListItem != null && thirdListItem != null) {
	      TextView blankCardItem = (TextView)firstListItem.findViewById(R.id.blank_card_item);
	      if(blankCardItem != null) {
	        // The first blank card is sized to fill the space left by the next two cards: for
	        // example a 1200 pixel list minus 300 and 250 gives 650, which replaces a smaller
	        // current height; a smaller result is ignored, so the card only grows.
	        int heightInPixels = secondListItem.getHeight() + thirdListItem.getHeight();
	        float newCardHeight = mListView.getHeight() - heightInPixels ;
	        if(newCardHeight > this.mBlankCardHeight_Pixels) {
	          // only resize if it's a bigger version of our card
	          this.mBlankCardHeight_Pixels = newCardHeight;
	          blankCardItem.setHeight(Math.round(mBlankCardHeight_Pixels));
	        }
	      }
	    }
	  }
	}
	

	@Override
	protected QMArrayAdapter<FeedItem> createListAdapter(ArrayList<FeedItem> data) {
	     int feedItemLayout;
	     // The transparent card layout goes with the blurred background mode.
	     if (mTransparencyIsOn) {
	         feedItemLayout = R.layout.cards_row_transparent;
	     } else {
	         feedItemLayout = R.layout.cards_row;
	     }
	     // The sizing helper lets the adapter read the current blank card height.
	     return new FeedItemAdapter(mContext, qpQuickEvent, feedItemLayout, data, getBlankFeedItemSizingHelper()); 
	}

	@Override
	protected void bindListViewContents(int layout) {	
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		// Pulling does not reload the list itself; it starts the database update service, and the
		// broadcasts it listens for trigger refreshActivityFeed, which finishes the pull animation
		// through onLoaderFinish.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
		        @Override
		        public void onLastItemVisible() {
		        	ActivityUtility.showShortToastMessage(mContext, "End of List");
		        }
		    });
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// clicking a blank or arrow card near the top scrolls down instead of opening an item
				if((position == 1) || (position == 2)) {
				
					FeedItem fi = (FeedItem)mAdapter.getItem(position - 1);
					ComponentType itemType = fi.getComponentType();
					if(itemType.equals(ComponentType.BlankFeedItem) || 
					   itemType.equals(ComponentType.ArrowFeedItem)) {
					   // do smooth scroll when click on the second item in the list, notify users there is more
					   if(Build.VERSION.SDK_INT >= 11) {
					       mListView.smoothScrollToPositionFromTop(3, Math.round(mContext.getResources().getDimension(R.dimen.card_vertical_spacing)));
					   }
					   return;
					}
				} 
				// Every other tap, except on position 0 or beyond the adapter's items, goes to the
				// item's own click handling.
				if(position != 0 && position-1 < mAdapter.getCount()) {
				    ((FeedItem)mAdapter.getItem(position-1)).onItemClick(mContext);
				}}
		};
	}

	@Override
	protected void styleViews() {

	}
	
	@Override
	protected boolean needToShowLoadingLayout() {
		// True only until the first load finishes.
		return isFirstTimeLoading();
	}
	
	/**
	 * Cleanup must run before the list is cleared, since it walks the adapter's current items. The
	 * reload flag is set before the restart so onLoaderFinish ends any pull animation, and the
	 * paging counters are reset so scrolling can request pages again from the start.
	 */
	private void refreshActivityFeed() {
		cleanupItemsInAdapter();
		QMArrayAdapter<FeedItem> adapter = mLoaderHelper.getAdapter();
		if(adapter != null) {
			adapter.getList().clear();
			mAdapter.notifyDataSetChanged();
		}
		setReloadingfromBroadcastReceiver(true);
		mDataSourceAggregator.updateDataSources();
		setMoreItemsToLoad(true);
		setLastItemLoadedInAdapter(0);
		getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
	}
	
	private void setPullToRefreshLoadingLayoutLastRefreshTime() {
		// Stored in seconds, matching what the last-updated label callback formats.
		mLastPullToRefreshDisplayTime = System.currentTimeMillis() / 1000;
	}
	

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
		    // Only starts the service; the service does its own work, and this task returns at
		    // once.
		    mContext.startService(new Intent(mContext, DatabaseUpdateService.class));
			return null;
		}		
	}
	
	@Override
	protected void onHandlerLoaderLoading() {
		// Existing items stay visible with only the progress bar hidden; the full loading layout
		// appears only when there are no items or no adapter yet.
		QMArrayAdapter<FeedItem> qAdapter = mLoaderHelper.getAdapter();
		if (qAdapter != null) {
			if (qAdapter.getCount() > 0) {
				setLoadingProgressBarVisible(false);
			} else {
				showLoadingLayout();
			}
		} else {
			showLoadingLayout();
		}
	}
	
	private void setupBroadcastReceiver() {
	    BroadcastReceiver bReceiver = getPullToRefreshBroadcastReceiver();
	    IntentFilter filterNoUpdate = new IntentFilter();
	    // Every one of these actions, including an unnecessary update and a failed download, ends
	    // in refreshActivityFeed through the same receiver.
	    filterNoUpdate.addAction("com.dralatix.quickstart.database.updateUnnecessary");
	    filterNoUpdate.addAction("com.dralatix.quickstart.database.downloadFailed");
	    filterNoUpdate.addAction("com.dralatix.quickstart.database.updateCompleted");
	    filterNoUpdate.addAction("com.dralatix.quickstart.database.downloadCompleted");
	    mContext.registerReceiver(bReceiver, filterNoUpdate);
	    BroadcastReceiver progressBroadcastReceiver = getPullToRefreshProgressBroadcastReceiver();
		// The progress receiver is registered separately and only forwards a percentage to the
		// progress bar.
		IntentFilter filterProgress = new IntentFilter("com.dralatix.quickstart.database.downloadProgress");
		mContext.registerReceiver(progressBroadcastReceiver, filterProgress);
	}
	
	private BroadcastReceiver getPullToRefreshBroadcastReceiver() {
		// Created once and reused, so onStop unregisters the same instance that onStart
		// registered.
		if (mPullToRefreshBroadcastReceiver == null) {
			mPullToRefreshBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("com.dralatix.quickstart.database.downloadCompleted".equals(intent.getAction())) {
						// broadcast received from successful download
					} else if ("com.dralatix.quickstart.database.updateCompleted".equals(intent.getAction())) {
						// broadcast received from completed update
					} else if ("com.dralatix.quickstart.database.downloadFailed".equals(intent.getAction())) {
						// broadcast received from failed download attempt
					}
					// Runs for every received action, whatever the branch above matched, so a
					// pull-to-refresh always ends with a reload.
					refreshActivityFeed();
				}
			};
		}
		return mPullToRefreshBroadcastReceiver;
	}
	
    @Subscribe
    public void onDatabaseSwapComplete(OnDatabaseSwapCompleteEvent event) {
        // Bus events may be posted from any thread, and refreshActivityFeed touches the adapter
        // and views, so the work is moved to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshActivityFeed();
            }

        });
    }
	
	private BroadcastReceiver getPullToRefreshProgressBroadcastReceiver() {
		if (mPullToRefreshProgressBroadcastReceiver == null) {
			mPullToRefreshProgressBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The progress value is read from an int extra whose key is the same string as
					// the action.
					int progress = intent.getExtras().getInt("com.dralatix.quickstart.database.downloadProgress");
					setProgressBarStatus(progress);
				}
			};
		}
		return mPullToRefreshProgressBroadcastReceiver;
	}
	
	private void tearDownBroadcastReceiver() {
		// Each receiver is unregistered only if it was ever created.
		if (null != mPullToRefreshBroadcastReceiver) {
			mContext.unregisterReceiver(mPullToRefreshBroadcastReceiver);
		}
		if (null != mPullToRefreshProgressBroadcastReceiver) {
			mContext.unregisterReceiver(mPullToRefreshProgressBroadcastReceiver);
		}
	}

    @Subscribe
    public void onTwitterLoginEvent(TwitterOnLoginEvent event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshActivityFeed();
            }

        });
    }
    
    @Subscribe
    public void onTwitterLogoutEvent(TwitterOnLogoutEvent event) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
               refreshActivityFeed();
            }

        });
    }
    
	/**
	 * Lets each item release what it holds before the list is cleared or the fragment is
	 * destroyed.
	 */
	private void cleanupItemsInAdapter() {
		if(mAdapter != null) {
			int numItems = mAdapter.getCount();
			for(int i = 0; i < numItems; ++i) {
				FeedItem currentItem = (FeedItem) mAdapter.getItem(i);
				currentItem.cleanupFeedItem();
			}
		}
	}
	
	/**
	 * Items are cleaned before the data sources that produced them.
	 */
	private void cleanupFeedItems() {
		cleanupItemsInAdapter();
		mDataSourceAggregator.cleanupDataSources();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The ImageView gets a transparent drawable after recycling, so it no longer draws the
		// recycled bitmap.
		if(mBlurredBitmap != null) {
			mBlurredBitmap.recycle();
			mBlurredBackgroundImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		cleanupFeedItems();		
	}

	
	@Override
	public void onStop() {
		super.onStop();
		// Paired with setupBroadcastReceiver in onStart.
		tearDownBroadcastReceiver();
	}
	
	@Override
	protected void onHandlerLoaderComplete() {
		// Hides both the list progress bar and the loading indicator once the handler reports
		// completion.
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
		setLoadingProgressBarVisible(false);	
	}
    
  @Override
	public boolean setTitleInActionBar() {
		return false;
	}

	private BlankFeedItemSizingHelper getBlankFeedItemSizingHelper() {
		return new BlankFeedItemSizingHelper() {
			@Override
			public int getBlankFeedItemHeight() {
				// Reads the field at call time, so a height grown later by
				// calculateAndSetSizingForFirstCardItem is returned on later calls.
				return Math.round(ActivityFeedListFragment.this.mBlankCardHeight_Pixels);
			}};
	}
	
	@Override
	protected void registerBusStops() {
	    super.registerBusStops();
	    // Registering this fragment lets the @Subscribe methods receive database swap and login or
	    // logout events.
	    QPEventBus.getInstance().register(this);
	}
	
	@Override
	protected void unregisterBusStops() {
	    QPEventBus.getInstance().unregister(this);
	}
}
