/*
 * Lists snap events from the local database with a live name search, and lets the user fetch fresh
 * events and start downloads. update() asks the container component for events through a
 * SnapFactory callback, which saves them and then calls this fragment back. bindContents queries
 * either all listings or a name match into mCursor and builds a new SnapEventHeaderAdapter. Typing
 * runs the adapter's filter, which queries again through getSearchFilter. mCursor is shared
 * between the UI thread and the filter's worker thread, so both places that replace it close the
 * old cursor under mCursorLock.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class SnapFindEventsFragment extends QMListFragment implements SnapFactory.SnapFactoryGetSnapEventsCallback {
	private static final String TAG = SnapFindEventsFragment.class.getName();
	public static SnapFindEventsFragment newInstance(){
		SnapFindEventsFragment frag = new SnapFindEventsFragment();
		return frag;
	}
	/**
	 * Rebuilt in each onCreateView; on a message it stores the message object's text as mFilter
	 * and rebinds the list without animation.
	 */
	private Handler mHandlerFilter = null;
	/**
	 * This is the search text used by bindContents; null or blank means the full listing.
	 */
	private String mFilter = null;
	/**
	 * Guarded by mCursorLock; each query that replaces it closes the previous cursor first.
	 */
	private Cursor mCursor;
	private final Object mCursorLock = new Object();
	
	private SnapFactory mFactory;
	
	private QPContainerComponent mQPContainerComponent;
	private MySnapEventDAO mMySnapEventDAO;
	private SnapEventDAO mSnapEventDAO;
	
	private EditText mSearchEditText;
	private ListView mListView;
	private SnapEventHeaderAdapter mAdapter;
	private TextView mLoadingTv;
	private SnapEventDownloadListener mSnapEventDownloadListener;
	private ViewGroup loadingViewGroup = null;


	public interface SnapEventDownloadListener {
		void downloadSnapEvent(String appID, String launchInfo);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			mSnapEventDownloadListener = (SnapEventDownloadListener) activity;
		}catch (Exception e) {
			throw new IllegalArgumentException(activity.getClass().getSimpleName() + " must implemenet " + SnapEventDownloadListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the DAOs and cursor across configuration changes, while
		// onCreateView rebuilds the views, handler and factory.
		this.setRetainInstance(true);
		
		mQPContainerComponent = (QPContainerComponent) qpComponent;
		mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
		mMySnapEventDAO = mQPContainerComponent.getMySnapEventDAO();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.snap_search;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mFilter = null;
		mHandlerFilter = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mFilter = msg.obj.toString();
				bindContents(false);
			}
		};
		
		// Only the events listener is given, so only getGetSnapEventCallback results reach this
		// fragment.
		mFactory = new SnapFactory(mContext, mMySnapEventDAO, this, null, null);

		
		mSearchEditText = (EditText) mView.findViewById(R.id.search_editText);
		mSearchEditText.setHint(L.getString(L.LABEL_SNAP_FIND_EVENTS, mContext.getString(R.string.SNAP_SEARCH_HINT)));
		
		mListView = (ListView) mView.findViewById(R.id.listView);
		
		loadingViewGroup = (ViewGroup)mView.findViewById(R.id.loader_viewgroup);
		
		mLoadingTv = (TextView) mView.findViewById(R.id.progressBarTV);
		mLoadingTv.setText(L.getString(L.ALERT_LOADING_MESSAGE, mContext.getString(R.string.LABEL_LOADING)));
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reacts only to finger-driven scrolling: it hides the keyboard except on tablets
				// and turns off the adapter's animation.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (!ActivityUtility.isDeviceTablet()) {
						TextUtility.hideKeyboardFromTextView(mSearchEditText);
					}
					if (mAdapter != null) {
						mAdapter.setShouldAnimate(false);
					}
				}		
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters only when start + count differs from before. Typing one character after
				// "ab" gives 2 + 1 against 0, so it filters. setText("") on an already empty field
				// gives 0 + 0 against 0, so it is skipped.
				if (mAdapter != null && (start + count != before)) {
					mAdapter.setShouldAnimate(false);
					mAdapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Returning true consumes touches that reach the root view, so they do not fall through to
		// views behind this fragment.
		mView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return mView;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		mSearchEditText.setHint(L.getString(L.LABEL_SNAP_FIND_EVENTS, getString(R.string.SNAP_SEARCH_HINT)));
		mLoadingTv.setText(L.getString(L.ALERT_LOADING_MESSAGE, getString(R.string.LABEL_LOADING)));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	/**
	 * Clearing non-empty text fires onTextChanged, which filters again with an empty string.
	 */
	public void hideSearch() {
		mSearchEditText.setText("");
		TextUtility.hideKeyboardFromTextView(mSearchEditText);
	}
	
	/**
	 * When ActivityUtility reports online, this starts the fetch. It shows the loader only if
	 * nothing is listed yet, so an existing list stays visible while new data loads. Offline, it
	 * only hides the loader. Results arrive through getEventsDidFinishWithLists or
	 * getEventsDidFailWithMessage.
	 */
	public void update() {
		mSearchEditText.setText("");
		
		if(ActivityUtility.isOnlineForAction(mContext)){
			
			final QPContainerComponent qpContainerComponent = (QPContainerComponent) qpComponent;
			
			qpContainerComponent.getEvents(mFactory.getGetSnapEventCallback());

			TextUtility.showToast(mContext, L.getString(L.ALERT_CONNECTING, mContext.getString(R.string.ALERT_CONNECTING)));
			if (mAdapter == null || mAdapter.isEmpty()) {
				loadingViewGroup.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			}
		}else{
			loadingViewGroup.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new adapter on each call, so earlier adapter contents are dropped. A blank filter
	 * such as "  " counts as no filter and loads the full listing.
	 */
	private void bindContents(boolean shouldAnimate) {
		loadingViewGroup.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		
		ArrayList<Object> list;
		synchronized (mCursorLock) {
			if(mCursor != null) {
				mCursor.close();
			}
			
			boolean flag = (mFilter != null) && !TextUtils.isEmpty(mFilter.trim());
			if (flag) {
				mCursor = mSnapEventDAO.getSnapEventsFilterByName(mFilter);
			} else {
				mCursor = mSnapEventDAO.getListingData();
			}
			
			// The cursor is read inside the lock so the filter thread cannot close it midway.
			list = mSnapEventDAO.convertToMixedObjectList(mCursor);
		}
		
		String title = L.getString(L.LABEL_NO_EVENTS_AVAILABLE_NOW, mContext.getString(R.string.LABEL_NO_EVENTS_AVAILABLE_NOW));
		String subText = "";
		
		mAdapter = new SnapEventHeaderAdapter(mContext, qpQuickEvent, mSnapEventDAO, mMySnapEventDAO, R.layout.snap_row, list, true, getSnapActionClickCallback(), mHandlerFilter, shouldAnimate, null);
		mAdapter.setShowArrow(true);
		mAdapter.setShowDetails(true);
		mAdapter.setFilter(getSearchFilter());
		
		setListAdapter(mAdapter, R.drawable.bg_master_app, title, subText);
		mListView.setOnItemClickListener(getOnItemClickListener());
		
	}
	
	@Override
	protected void showListView() {
		TextUtility.setViewVisibility(mListView, View.VISIBLE);
		TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
		TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
	}
	
	@Override
	protected void bindContents() {
		bindContents(false);
	}
	
	private SnapEventHeaderAdapter.SnapActionClickCallback getSnapActionClickCallback() {
		return new SnapEventHeaderAdapter.SnapActionClickCallback() {
			
			@Override
			public void onActionButtonClick(long id) {
				
				// Loads the event by row id to get its app ID. The download starts with an empty
				// launch info, and the record is invalidated afterwards.
				QPSnapEvent sEvent = (QPSnapEvent) mSnapEventDAO.init(id);
				
				mSnapEventDownloadListener.downloadSnapEvent(sEvent.getAppId(), "");
				
				sEvent.invalidate();
			}
		};
	}
	
	public void hideContents() {
		mListView.setAdapter(null);
	}
	
	@Override
	protected void bindListViewContents(int layout) {}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Passes the clicked view to getView so toggleDescription acts on the row already
				// on screen.
				ViewGroup vg = (ViewGroup)mListView.getAdapter().getView(position, view, mListView);
				SnapEventHeaderAdapter adap = (SnapEventHeaderAdapter)mListView.getAdapter();
				adap.toggleDescription(position, vg);
				
				// Analytics are reported only when a record with this id exists; the record is
				// invalidated either way.
				QPSnapEvent event = (QPSnapEvent) mSnapEventDAO.init(id);
				if(event.exists()) {
					
					reportAnalytics("details:primary", event.getAppId());
				}
				
				event.invalidate();
			}
		};
	}

	@Override
	protected void styleViews() {}
	
	@Override
	public void getEventsDidFinishWithLists(ArrayList<QPSnapEvent> snapEvents,
			Bundle b) {
		// The refresh is posted to the UI thread because it touches views; the list argument is
		// not used.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refresh();
			}
		});
	}
	@Override
	public void getEventsDidFailWithMessage(String message, Bundle b) {
		// Shows the list view again after update() hid it, and shows a generic error alert instead
		// of the message it was given.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingViewGroup.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ActivityUtility.showShortToastMessage(mContext,
						L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
				refresh();
			}
		});
	}
	
	
	private Filter getSearchFilter() {
		return new Filter() {
			

			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> resultingList = (ArrayList<Object>) results.values;
				ArrayList<Object> tempList = new ArrayList<Object>(resultingList);
				mAdapter.clear();
				
				Iterator<Object> iter = tempList.iterator();
				while (iter.hasNext()) {
					Object qObj = iter.next();
					
					mAdapter.add(qObj);
				}

				
				mAdapter.notifyDataSetChanged();
				mListView.setAdapter(mAdapter);
			}
			
			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				Filter.FilterResults results = new Filter.FilterResults();
				
				ArrayList<Object> searchListItems = new ArrayList<Object>();
				
				synchronized (mCursorLock) {
					if(mCursor != null) {
						mCursor.close();
					}
					
					mCursor = mSnapEventDAO.getSnapEventsFilterByName(constraint.toString());
					searchListItems = mSnapEventDAO.convertToMixedObjectList(mCursor);
				}
				
				results.values = searchListItems;
				results.count = searchListItems.size();
				
				return results;
			}
		};
	}
	
}
