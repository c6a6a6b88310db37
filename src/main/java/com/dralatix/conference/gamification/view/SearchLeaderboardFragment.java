/*
 * Shows a searchable leaderboard in a pull-to-refresh list, in a fragment whose host activity must
 * act as both an observable subject and a leaderboard listener. Pulling the list or tapping the
 * search button passes the current search text to the host's onRetrieveData. Results come back
 * later as observer messages, which handleObserverMessage uses to replace the list rows and end
 * the refresh spinner. styleViews and bindListViewContents read views found in
 * setupBaseListFragment, so those lookups must have run first.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralatix.common.QMLeaderboardListener;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.gamification.adapter.LeaderboardRowArrayAdapter;
import com.dralatix.conference.gamification.model.QPLeaderboardAttendee;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SearchLeaderboardFragment extends QMListFragment {
	
	/**
	 * Message codes matched in handleObserverMessage: on success msg.obj carries the new attendee
	 * list, while on failure only the refresh spinner is stopped.
	 */
	public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
	public static final int MSG_OBSERVER_GAME_SUBMIT_FAIL = 4;
	public static final String TAG = "SearchLeaderboardFragment";
	
	private ObservableSubject mObserverable;
	
	private ViewGroup mHeadingLayout;
	private TextView mHeadingAttendeeText;
	private TextView mHeadingScoreText;
	private ViewGroup mSearchLayout;
	private EditText mSearchEditText;
	private Button mSearchButton;
	
	private PullToRefreshListView mPullRefreshListView;
	
	private ArrayList<QPLeaderboardAttendee> leaderboardList = new ArrayList<QPLeaderboardAttendee>();
	private LeaderboardRowArrayAdapter mAdapter;
	private QMLeaderboardListener mLeaderboardListener;
	
	/**
	 * Time of the last successful refresh in whole seconds, read by the last-updated label
	 * callback; it stays 0 until the first success.
	 */
	private long mLastPullToRefreshDisplayTime = 0l;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Both casts throw ClassCastException unless the host activity implements
		// ObservableSubject and QMLeaderboardListener.
		mObserverable = (ObservableSubject) activity;
		mLeaderboardListener = (QMLeaderboardListener) activity;
	}
	
	public static SearchLeaderboardFragment newInstance() {
		SearchLeaderboardFragment f = new SearchLeaderboardFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreate runs before onCreateView in the fragment lifecycle, so mLayout already holds
		// this fragment's layout when the view is inflated.
		mLayout = getFragmentLayout();
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.search_leaderboard_details;
	}

	@Override
	public int getRowLayout() {
		return R.layout.leaderboard_row;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The steps below use mView and the views found in setupBaseListFragment, so they must
		// follow this call.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		
		styleViews();
		
		bindListViewContents(getRowLayout());
		
		bindContents();
		
		return mView;
	}
	
	@Override
	protected void setupBaseListFragment(){
		mHeadingLayout = (ViewGroup) mView.findViewById(R.id.gameHeadingRelativeLayout);
		mHeadingAttendeeText = (TextView) mView.findViewById(R.id.gameHeadingAttendeesText);
		mHeadingScoreText = (TextView) mView.findViewById(R.id.gameHeadingScoreText);
		mSearchEditText = (EditText) mView.findViewById(R.id.leaderboardEditText);
		mSearchButton = (Button) mView.findViewById(R.id.leaderboardSearchButton);
		mPullRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
        
		// The plain ListView wrapped inside the pull-to-refresh widget.
		mListView = (ListView) mPullRefreshListView.getRefreshableView();
		
		ILoadingLayout loadingLayout = mPullRefreshListView.getLoadingLayoutProxy();
        
        // The label proxy may be null, in which case the widget keeps its default labels.
        if(loadingLayout != null){
        	loadingLayout.setLastUpdatedLabelCallback(new ILoadingLayout.LastUpdatedLabelCallback() {
        		@Override
        		public CharSequence getLastUpdatedLabel() {
        			// The label is rebuilt from mLastPullToRefreshDisplayTime each time it is
        			// requested, so it reflects the latest successful refresh.
        			return DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(mLastPullToRefreshDisplayTime, "MMM d");
        		}
        	});
        	// Each label uses the localized string if L has one, else the string resource passed
        	// as fallback.
        	loadingLayout.setPullLabel(L.getString(L.LABEL_PULL_REFRESH,getString(R.string.pull_to_refresh_pull_label)));
        	loadingLayout.setRefreshingLabel(L.getString(L.ALERT_LOADING_MESSAGE,getString(R.string.pull_to_refresh_refreshing_label)));
        	loadingLayout.setReleaseLabel(L.getString(L.LABEL_RELEASE_REFRESH,getString(R.string.pull_to_refresh_release_label)));
        }
	}
	
	@Override
	protected void bindListViewContents(int layout) {
		// The adapter is built over leaderboardList, which updateAdapter clears before each
		// reload.
		mAdapter = new LeaderboardRowArrayAdapter(mContext, qpQuickEvent, layout, leaderboardList); 
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sends whatever is in the search box, possibly an empty string; the spinner keeps
				// running until handleObserverMessage receives a success or fail code.
				mLeaderboardListener.onRetrieveData(mSearchEditText.getText().toString());
			}
		});
		
		// Reaching the end of the list loads nothing more.
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		
		// Issues the same request as a pull-to-refresh, using the current search text.
		mSearchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLeaderboardListener.onRetrieveData(mSearchEditText.getText().toString());
			}
		});
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		
		// The attendees heading shows the attendees component's title when the event has one, and
		// otherwise the localized attendees label.
		QPAttendeesComponent comp = (QPAttendeesComponent)qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		if (comp != null) {
			TextUtility.setText(mHeadingAttendeeText, comp.getTitle());
		}else{
			TextUtility.setText(mHeadingAttendeeText, L.getString(L.LABEL_ATTENDEES, getString(R.string.LABEL_ATTENDEES)));
		}
		TextUtility.setText(mHeadingScoreText, L.getString(L.LABEL_SCORE, getString(R.string.LABEL_SCORE)));
		mSearchEditText.setHint(L.getString(L.LABEL_SEARCH, getString(R.string.LABEL_SEARCH)));
	}
	
	@Override
	protected OnItemClickListener getOnItemClickListener() {
		return null;
	}

	@Override
	protected void styleViews() {
		mView.setBackgroundColor(styleSheet.getBackgroundColor());
		mHeadingLayout.setBackgroundColor(styleSheet.getBarTintColor());
		// Both heading texts use a size one smaller than the style sheet's header title size.
		TextUtility.setTextStyle(mHeadingAttendeeText, styleSheet.getHeaderTitleSize() - 1, 
				styleSheet.getHeaderTitleColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mHeadingScoreText, styleSheet.getHeaderTitleSize() - 1, 
				styleSheet.getHeaderTitleColor(), Typeface.BOLD);
	}
	
	@Override
	protected boolean handleObserverMessage(Message msg) {
		
		// Codes other than the two below leave handled false.
		boolean handled = false;
		
		switch (msg.what) {
			
			case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
				// Unchecked cast: obj must be an ArrayList of QPLeaderboardAttendee, and a null
				// obj would make the loop in updateAdapter throw NullPointerException.
				ArrayList<QPLeaderboardAttendee> leaderboardDataArray = (ArrayList<QPLeaderboardAttendee>)msg.obj;
				
				updateAdapter(leaderboardDataArray, msg.getData());

				// Call onRefreshComplete when the list has been refreshed.
				mPullRefreshListView.onRefreshComplete();
				// The timestamp is updated only on success, so after a failure the label still
				// shows the previous successful refresh.
				setPullToRefreshLoadingLayoutLastRefreshTime();
				
				handled = true;
				break;

			case MSG_OBSERVER_GAME_SUBMIT_FAIL:
				mPullRefreshListView.onRefreshComplete();
				handled = true;
				break;
		}
		
		return handled;
	}
	
	private void updateAdapter(ArrayList<QPLeaderboardAttendee> attendeesList, Bundle bundle){
		// Rows are replaced rather than appended: both lists are emptied, then each incoming
		// attendee is added in order. For example, three attendees yield exactly three rows
		// whatever was shown before.
		mAdapter.clear();
		leaderboardList.clear();
		for(QPLeaderboardAttendee attendee : attendeesList){
        	mAdapter.add(attendee);
        }
		// Tells the list to redraw after all the adds.
		mAdapter.notifyDataSetChanged();
	}
	
	private void setPullToRefreshLoadingLayoutLastRefreshTime() {
		// Integer division truncates to seconds, e.g. 5,999 ms becomes 5.
		mLastPullToRefreshDisplayTime = System.currentTimeMillis() / 1000;
	}
	
}
