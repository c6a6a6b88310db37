/*
 * Hosts a two-tab pager with the schedule list and the meeting invitations list, plus menu items
 * for refresh and for a new meeting. An update runs on start and from the refresh item. When quick
 * meetings are shown, the meetings are fetched first and their callback then refreshes the
 * schedule component. The schedule callback hides the progress bar and sends observer message 4,
 * which the list fragment answers by refreshing. The showQuickMeetings flag, read from the
 * arguments, decides both the update path and whether the new-meeting item is visible.
 */
package com.dralatix.conference.quickmeetings.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.adapter.MyScheduleAndMeetingPagerAdapter;
import com.dralatix.conference.quickmeetings.adapter.MyScheduleAndMeetingPagerTabAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;

import java.util.ArrayList;

public class MyScheduleAndMeetingsPagerFragment extends QMFragment {

	protected FragmentPagerAdapter mPagerAdapter;
	protected ViewPager mViewPager;
	private FixedTabsView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;
	/**
	 * Replaced in onCreate; the initializer only covers use before that.
	 */
	private boolean showQuickMeetings = true;
	/**
	 * Holds the tab fragments in page order and is shared by the pager adapter and the tab
	 * adapter, so both see the same pages.
	 */
	private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();
	
	public static MyScheduleAndMeetingsPagerFragment newInstance(Bundle bundle){
		MyScheduleAndMeetingsPagerFragment frag = new MyScheduleAndMeetingsPagerFragment();
		if(bundle != null)
			frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For example, no arguments or a missing key gives true, while arguments with the key set
		// to false give false.
		showQuickMeetings = getArguments() == null || getArguments().getBoolean("myScheduleShowScheduleAndMeetings", true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The order matters: setupFragment finds the pager and tab views that bindContents then
        // wires to adapters.
        setupFragment(mView);
        styleViews();
        bindContents();
        return mView;
    }
	
	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    performMyScheduleUpdate();
	}
	
	@Override
	protected void setupFragment(View view) {
        super.setupFragment(view);
        mViewPager = (ViewPager)view.findViewById(R.id.pager);
        mFixedTabs = (FixedTabsView)view.findViewById(R.id.fixed_tabs);
        mFixedTabs.setStyleSheet(getStyleSheet());
	}
	
	@Override
	protected void bindContents() {
	    super.bindContents();
        Bundle bundleMyScheduleAndMeeting = new Bundle();
        // The list fragment always gets the flag set to true, whatever this fragment's own
        // argument was.
        bundleMyScheduleAndMeeting.putBoolean("myScheduleShowScheduleAndMeetings", true);
        MyScheduleAndMeetingsListFragment myScheduleAndMeetingFragment = MyScheduleAndMeetingsListFragment.newInstance(bundleMyScheduleAndMeeting);
        
        MeetingInvitationsAndResponsesListFragment meetingInviteFragment = MeetingInvitationsAndResponsesListFragment.newInstance(
                new Bundle(), false, true, "MeetingAnnouncements");
        
        mListOfFragment.add(myScheduleAndMeetingFragment);
        mListOfFragment.add(meetingInviteFragment);
        
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        mPagerAdapter = new MyScheduleAndMeetingPagerAdapter(this.getChildFragmentManager(), mListOfFragment);
        mViewPager.setAdapter(mPagerAdapter);
        mFixedTabsAdapter = new MyScheduleAndMeetingPagerTabAdapter(getLayoutInflater(null), styleSheet, mListOfFragment);
        mFixedTabs.setAdapter(mFixedTabsAdapter);
        mFixedTabs.setViewPager(mViewPager);

        // The tab strip is hidden when the adapter reports one page or fewer.
        if(mPagerAdapter.getCount() <= 1){
        	TextUtility.setTextVisibility(mFixedTabs, View.GONE);
        }
    }
	
	@Override
	protected void styleViews(){
	}
	
	@Override
	protected int getFragmentLayout() {
	    return R.layout.tabs_fixed_pager;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    MenuItem refreshMItem = menu.add(0, R.id.refresh, 0, L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH)));
	    refreshMItem.setIcon(R.drawable.button_refresh);
	    
	    MenuItemCompat.setShowAsAction(refreshMItem,
	            MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	    // Visibility comes from getMenuItemIsVisible, which is checked once while the menu is
	    // being built.
	    refreshMItem.setVisible(getMenuItemIsVisible(refreshMItem.getItemId()));
	    
	    MenuItem newMeetingItem = menu.add(0, R.id.new_meeting, 0, L.getString(L.BUTTON_INVITE_TO_MEETING, getString(R.string.LABEL_NEW_MEETING)));
	    newMeetingItem.setIcon(R.drawable.button_meetings);
	    MenuItemCompat.setShowAsAction(newMeetingItem,
	            MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	    newMeetingItem.setVisible(getMenuItemIsVisible(newMeetingItem.getItemId()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	        case R.id.new_meeting:{
	        	addNewMeeting();
	            handled = true;
	            break;
	        }
	        case R.id.refresh:{
	        	performMyScheduleUpdate();
	            handled = true;
	            break;
	        }
	        default:
	            handled = super.onOptionsItemSelected(item);
	            break;
	    }
	    return handled;
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
	    boolean viewVisible = true;
	    switch (itemId) {
	        case R.id.new_meeting:
	            viewVisible = showQuickMeetings; 
	            break;
	        case R.id.refresh:
	            // Refresh is hidden while the loading bar is visible, so it cannot be started
	            // again from the menu during an update.
	            viewVisible = !isLoadingProgressBarVisible();
	            break;
	        default:
	            viewVisible = super.getMenuItemIsVisible(itemId);
	            break;
	    }
	    return viewVisible;
	}
	
	public void performMyScheduleUpdate(){
		// When isOnlineForAction reports offline, nothing runs and the progress bar is left as it
		// was.
		if(ActivityUtility.isOnlineForAction(mContext)){
			if(showQuickMeetings){
			    setLoadingProgressBarVisible(true);
			    ((QPQuickMeetingsComponent)qpComponent).getMyMeetings(getUICallback(),null);
			}else{
				setLoadingProgressBarVisible(true);
				getMyScheduleFromWebservice();
			}
		}
	}
	
	// Once the meetings are fetched, the schedule itself is refreshed
	private QMCallback<Boolean> getUICallback(){
	    return new QMCallback<Boolean>(){
	        @Override
	        public void done(Boolean success, Exception e) {
	            // The schedule is refreshed whether the meeting fetch succeeded or failed, since
	            // neither success nor e is checked.
	            getMyScheduleFromWebservice();
	        }
	    };
	}
	
	@Override
	public void refresh() {
	    
	}
	
	protected void getMyScheduleFromWebservice() {
	    // The bar is shown again here because this method is also reached straight from
	    // performMyScheduleUpdate.
	    setLoadingProgressBarVisible(true);
		QPMyScheduleComponent qpMyScheduleComp = (QPMyScheduleComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
		qpMyScheduleComp.refresh(getMyScheduleFromWebserviceCallback());
	}

	private QMCallback<Boolean> getMyScheduleFromWebserviceCallback(){
		return new QMCallback<Boolean>(){
			@Override
			public void done(Boolean success, Exception e) {	
				// Both outcomes hide the bar and send message 4, so the list reloads from local
				// data after a failure as well as a success.
				setLoadingProgressBarVisible(false);
				if(e != null){
					setLoadingProgressBarVisible(false);
					mObserverable.notifyObservers(4, null);
				}else{
				    setLoadingProgressBarVisible(false);
				    mObserverable.notifyObservers(4, null);
				}
			}
		};	
	}
	
	protected void addNewMeeting(){
	    // A user who is not logged in is sent to the log-on screen, with the request-for-login
	    // flag set, instead of the new-meeting screen.
	    if(isLoginRequired()){
	        Bundle bundle = new Bundle();
	        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
	        Intent logOnIntent = getQPQuickEvent().getQPUserManager().getLogOnView();
	        // Copies the intent's own component_id extra into the bundle, which putExtras then
	        // merges back into the same intent.
	        bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
	        logOnIntent.putExtras(bundle);
	        startActivity(logOnIntent);
	    }else{
	        QPQuickMeetingsComponent meetingComp = (QPQuickMeetingsComponent)getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
	        Intent intent = meetingComp.getNewMeetingIntent(mContext, null);
	        startActivity(intent);
	    }
	}

   protected boolean isLoginRequired(){
       return !getQPQuickEvent().getQPUserManager().getUserLoggedIn();
   }

   /**
    * Replaces the context later used for the online check and for building the new-meeting intent.
    */
   protected void setContext(Context ctx){
       mContext = ctx;
   }
}
