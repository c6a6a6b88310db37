/*
 * An abstract base class for the app's fragments. On attach it keeps the host activity as its
 * context and, wherever the activity implements them, as QMInterface, QMFragmentInterface and
 * ObservableSubject. onCreate works out which QPQuickEvent and QPComponent the fragment uses,
 * taking them from the arguments bundle, from the host or from a name a subclass supplies, and
 * then picks a style sheet and localizer. It registers as an observer in onActivityCreated and
 * unregisters in onDestroy; the registered Handler passes messages to handleObserverMessage, where
 * code 2 triggers refresh. Subclasses supply the layout and styling and override no-op hooks for
 * binding contents, bus registration, options menus and analytics.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

public abstract class QMFragment extends Fragment implements QMInterface {
	
	public interface BundleFragment {
		public void addOnItemClickListenerBundleValues(Bundle bundle);
	}
	
	protected int mLayout;
	protected QMInterface mQMInterface;
	protected QMFragmentInterface mQMFragmentInterface;
	protected QPQuickEvent qpQuickEvent;
	protected QPStyleSheet styleSheet;
	protected QPComponent qpComponent;
	protected QMApplication mApplication;
	protected QPMultiEventManager qpMultiEventManager;
	protected Hashtable<String,Cursor> qCursorsRepo;
	protected BundleFragment bundleAdder;

	protected ActiveRecord mObject;
	protected Handler mHandlerRefresh;
	protected View mView;
	protected Context mContext;
	protected Localer localer;

	protected ObservableSubject mObserverable;

	protected String qComponentName;
	protected String qComponentAnalyticsNameOverride;
	/**
	 * -1 means no index was passed in the arguments.
	 */
	protected int qComponentIndex = -1;
	/**
	 * When it is 0 or more, onCreate swaps the resolved component for the list item at this
	 * position.
	 */
	protected int qpComponentListItemIndex = -1;
	protected long mRecordId = 0;
	protected String mTableId = "";
	protected String mTableTitle = "";
	protected int mTablePosition = 0;
	
	private BroadcastReceiver mScreenReceiver;
	
	protected abstract int getFragmentLayout();
	protected abstract void styleViews();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Kept so onCreate can skip its fallback to the application-wide context.
		mContext = activity;
		
		// Each cast is tried separately, so a host may implement any subset of the interfaces; a
		// failed cast leaves that field null, and the forwarding helpers below check for null.
		try {
			mQMInterface = (QMInterface) activity;
		} catch (Exception e) {
			QL.with(this).e("Couldn't attach " + QMInterface.class.getSimpleName(), e);
		}
		
		try {
			mQMFragmentInterface = (QMFragmentInterface) activity;
		} catch (Exception e) {
			QL.with(this).e("Couldn't attach " + QMFragmentInterface.class.getSimpleName(), e);
		}	

		try {
			mObserverable = (ObservableSubject) (activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The tag from ActivityUtility is reused in onDestroy to unregister, so both calls must
		// build it the same way.
		if (mObserverable != null) {
			mObserverable.registerObserver(ActivityUtility.getObjectTag(this),
					getFragmentObserverHandler());
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		qpMultiEventManager = QPMultiEventManagerImpl.getInstance();
		mScreenReceiver = new ScreenReceiver();
		if (mContext == null) {
			mContext = QMApplication.context;
		}
		
		qCursorsRepo = QMCommon.getCursorsRepo();		

		// The host's event is the default; a snapEventAppId argument below replaces it.
		if (mQMFragmentInterface != null) {
			qpQuickEvent = mQMFragmentInterface.getQPQuickEvent();
			mApplication = mQMFragmentInterface.getQMApplication();
		}
		
		if (getArguments() != null) {
			qComponentIndex = getArguments().getInt("component_index",-1);
			qpComponentListItemIndex = getArguments().getInt("list_item_index",-1);
			qComponentName = getArguments().getString("component_name");
			qComponentAnalyticsNameOverride = getArguments().getString("component_name_analytics_override");
	
			String appId = getArguments().getString("snapEventAppId");
			if(!TextUtils.isEmpty(appId)){
				qpQuickEvent = qpMultiEventManager.getSnapEventByAppId(appId);
			}
			
			String componentId = getArguments().getString("component_id");
			// Looking up a component by id needs an event, so an id without a resolved event
			// leaves the component unresolved here.
			if (!TextUtils.isEmpty(componentId) && qpQuickEvent != null){
				qpComponent = qpQuickEvent.getQPComponentsById().get(componentId);
			}
			// Example: with list_item_index 2 and a component that has list items, the fragment
			// works with the third item instead of the parent component.
			if (qpComponent != null && qpComponentListItemIndex > -1){
				if (!qpComponent.getComponentListItems().isEmpty()){
					qpComponent = qpComponent.getComponentListItems().get(qpComponentListItemIndex);
				}
			}
	
			mTableId = getArguments().getString(QMBundleKeys.TABLE_ID);
			mTableTitle = getArguments().getString(QMBundleKeys.EVENT_TAB_TITLE);
			mTablePosition = getArguments().getInt(QMBundleKeys.EVENT_TAB_INDEX);
		}
	
		// The component is resolved in this order: the id in the arguments, then the host's
		// current component, then the name returned by getFragmentComponentName.
		if (this.qpComponent == null) {
			this.qpComponent = mQMFragmentInterface.getQPComponent();
		}
		if (this.qpComponent == null) {
			if (!TextUtils.isEmpty(getFragmentComponentName())) {
				this.qpComponent = qpQuickEvent.getQPComponentsByName().get(
					getFragmentComponentName());
			}
		}

		if (qpQuickEvent != null) {
			localer = qpQuickEvent.getLocaler();
		}
		// Read here so that onCreateView can inflate it; subclasses must return a layout id
		// without needing views.
		mLayout = getFragmentLayout();
		setHasOptionsMenu(providesOptionsMenu());
		
		// With no event, a freshly initialized default style sheet is used instead of the event's
		// own.
		if (qpQuickEvent == null){
			styleSheet = new QPStyleSheet();
			styleSheet.init();
		} else {
			styleSheet = qpQuickEvent.getStyleSheet();
		}		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		registerBusStops();
		reportAnalytics();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterBusStops();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);			
		// Copies the arguments into the saved state, skipping a missing or empty bundle.
		if (getArguments() != null && getArguments().size() > 0) {
			outState.putAll(getArguments());
		}
	}
	
	
	/**
	 * Removes the view tagged "background" from the contents container, ignoring any failure when
	 * the view or container is absent. It then rebinds only while the fragment is added.
	 */
	public void refresh() {
		
		try {
			ViewGroup contents = (ViewGroup) mView.findViewById(R.id.contents);
			ViewGroup bg = (ViewGroup) contents.findViewWithTag("background");
			contents.removeView(bg);
		} catch (Exception e) {
		}
		
		if (isAdded()) {
			bindContents();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(mLayout, container, false);
		// The activity is expected to show its own header, so the layout's header bar is hidden.
		TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout), View.GONE);
		
		return mView;
	}
	
	/**
	 * These hooks do nothing by default; onStart calls registerBusStops and onStop calls
	 * unregisterBusStops, so overrides should be paired.
	 */
	protected void bindContents(){
	}
	
	protected void setupFragment(View v) {		
	}
	
	protected void registerBusStops(){
	}
	
	protected void unregisterBusStops(){
	}
	
	public void onResume() {
		super.onResume();
		
	}
	
	public void onPause() {
		super.onPause();
		
	}

	public void onDestroy() {
		// A failure while invalidating the record is logged rather than rethrown, so observer
		// removal and super.onDestroy still run.
		if (mObject != null) {
			try {
				mObject.invalidate();
			} catch (Exception e) {
				QL.with(this).e(e.getMessage());
			}
		}
		if (mObserverable != null) {
			mObserverable.unRegisterObserver(ActivityUtility
					.getObjectTag(this));
		}
		super.onDestroy();
	}
		
	protected void launchDialog(DialogFragment frag, String tag){
		if (mQMFragmentInterface != null){
			mQMFragmentInterface.launchDialog(frag, tag);
		}
	}
	
	protected void popBackStack(String componentName, int position){
		if (mQMFragmentInterface != null){
			mQMFragmentInterface.popBackStack(componentName, position);
		}
	}

	protected void setActivityTitle(String title){
		if (mQMFragmentInterface != null){
			mQMFragmentInterface.setActivityTitle(title);
		}
	}

	protected void setActivitySubtitle(String subtitle){
		if (mQMFragmentInterface != null){
			mQMFragmentInterface.setActivitySubTitle(subtitle);
		}
	}

	/**
	 * Uses the same snapEventAppId key that onCreate reads, so a fragment launched with this
	 * bundle resolves the same event.
	 */
	protected void attachAppIdToBundle(Bundle bundle) {
		if (bundle != null && this.qpQuickEvent != null){
			bundle.putString("snapEventAppId", this.qpQuickEvent.getAppId());
		}
	}

	protected void attachAppIdToIntent(Intent intent) {
		if (intent != null && this.qpQuickEvent != null){
			intent.putExtra("snapEventAppId", this.qpQuickEvent.getAppId());
		}		
	}
	
	protected String getFragmentComponentName() {
		return null;
	}

	public void reportAnalytics() {		

		// The parameters are computed even when reporting is off.
		String[] params = getAnalyticsParams();
		// The analytics name is chosen in this order: the override from the arguments, then the
		// component's analytics name, and otherwise the helper is called with the component
		// itself.
		if(shouldReportAnalytics()){			
			if(!TextUtils.isEmpty(qComponentAnalyticsNameOverride)){
				reportAnalyticsWithName(qComponentAnalyticsNameOverride, getAnalyticsViewKey(), params);
			} else if(qpComponent != null){				
				reportAnalyticsWithName(qpComponent.getAnalyticsName(), getAnalyticsViewKey(), params);
			} else {
				// qpComponent is always null on this branch.
				QMAnalyticsHelper.reportAnalytics(mContext, qpComponent, getAnalyticsViewKey(), params);				
			}
		}
		
	}
	
	protected String getDetailId() {
		return "";
	}
	
	public void reportAnalytics(String event, String... param) {

		if(shouldReportAnalytics()){
			if(!TextUtils.isEmpty(qComponentAnalyticsNameOverride)){
				reportAnalyticsWithName(qComponentAnalyticsNameOverride, event, param);
			} else if(qpComponent != null){
				reportAnalyticsWithName(qpComponent.getAnalyticsName(), event, param);
			} else {
				QMAnalyticsHelper.reportAnalytics(mContext, qpComponent, event, param);
			}
		}
		
	}
	
	/**
	 * The flag is checked again here, so direct callers are gated the same way.
	 */
	public void reportAnalyticsWithName(String compName, String event, String... param) {
		if(shouldReportAnalytics()){
			QMAnalyticsHelper.reportAnalytics(mContext, compName, event, param);
		}
	}

	/**
	 * Returns false by default, so no analytics are sent unless a subclass overrides this.
	 */
	public boolean shouldReportAnalytics(){
		return false;
	}
	
	/**
	 * Returns a single empty string by default, not an empty array.
	 */
	public String[] getAnalyticsParams(){
		String[] params = {""};
		return params;
	}

	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
	
	public void setProgressBarStatus(int progress) {
		if (mQMInterface != null) {
			mQMInterface.setProgressBarStatus(progress);
		}
	}
	
	public void setLoadingProgressBarVisible(boolean flag) {
		if (mQMInterface != null) {
			mQMInterface.setLoadingProgressBarVisible(flag);
		}
	}
	
	public boolean isLoadingProgressBarVisible() {
		return (mQMInterface != null)? mQMInterface.isLoadingProgressBarVisible() : false;
	}
	
	
	public  void requestReturnToPreviousState(){
		if(mQMFragmentInterface != null){
			mQMFragmentInterface.requestReturnToPreviousState();
		}
	}
	
	public void runOnUiThread(Runnable runnable){
		if(mQMFragmentInterface != null){
			mQMFragmentInterface.runOnActivityUiThread(runnable);
		}
	}
	
	public  void invalidateOptionsMenu(){
		if (mQMFragmentInterface != null){
			mQMFragmentInterface.invalidateActivityOptionsMenu();
		}		
	}
	
	public  void setActionBarCustomView(View customView){
		if (mQMFragmentInterface != null){
			mQMFragmentInterface.setActivityCustomView(customView);
		}	
	}
	
	public void resetActionBarTitle() {
		if (mQMFragmentInterface != null) {
			mQMFragmentInterface.resetActivityActionBarTitle();
		}	
	}
	
	protected boolean getMenuItemIsVisible(int itemId){return true;}
	
	/**
	 * Each item's current title is treated as a key. A string resource with that name in the app's
	 * package becomes the fallback text, and L.getString then picks the localized text for the
	 * key. Example: the title "share" with a string resource share set to "Share" shows "Share"
	 * unless L holds its own text for "share".
	 */
	protected void updateOptionsMenuTitle(Menu menu){
		for (int index = 0; index < menu.size(); index++) {
			MenuItem item = menu.getItem(index);
			
			String titleStringKey = item.getTitle().toString();
			String defaultString = titleStringKey;
			
			int stringId = getResources().getIdentifier(titleStringKey, "string", mContext.getPackageName());
			
			if (stringId != 0){
				defaultString = getString(stringId);
			}
			String newString = L.getString(titleStringKey, defaultString);			
			
			item.setTitle(newString);
		}
		
	}
	
	public boolean hasContentToShow(Bundle bundle){
		return true;
	}
	
	/**
	 * Created once and reused, so every registration hands the observable the same Handler.
	 */
	private Handler getFragmentObserverHandler() {
		if (mHandlerRefresh == null) {
			mHandlerRefresh = new Handler() {
				public void handleMessage(Message msg) {
					boolean wasHandled = handleObserverMessage(msg);
					if (!wasHandled) {
						// Messages that no override handles fall through to the default Handler
						// behaviour.
						super.handleMessage(msg);
					}
				};
			};
		}
		return mHandlerRefresh;
	}

	
	/**
	 * Handle specific messages that come in from the observable subject.
	 * Can be overridden by subclasses to add specific behavior.
	 * @param msg
	 * @return false if the fragment didn't handle this message. Will call super.handleMessage if false.
	 * Will return true if this observer was able to handle the provided message (will not call super.handleMessage)
	 */
	protected boolean handleObserverMessage(Message msg) {
		boolean wasHandled = false;
		
		switch (msg.what) {
		case 2: // refresh request
			refresh();
			wasHandled = true;
			break;
		}
		
		return wasHandled;
	}
	
	
	public boolean setTitleInActionBar(){
		return true;		
	}
	
	/**
	 * onCreate passes this to setHasOptionsMenu, so subclasses with a menu must return true.
	 */
	protected boolean providesOptionsMenu(){
		return false;
	}
	
	public QPComponent getQPComponent(){
		return qpComponent;
	}
	
	public QPQuickEvent getQPQuickEvent() {
		return qpQuickEvent;
	}
	
	/**
	 * Returns null when no event has been resolved.
	 */
	public QPComponent getQPComponentByName(String name) {
		if (qpQuickEvent != null ) {
			return qpQuickEvent.getQPComponentsByName().get(name);
		}
		return null;
	}
	
	public QPStyleSheet getStyleSheet(){
		return styleSheet;
	}
	
}
