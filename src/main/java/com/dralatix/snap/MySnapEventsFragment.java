/*
 * Shows the user's saved snap events in a list backed by a cursor from MySnapEventDAO, above a
 * menu with enter-key, find and scan buttons. Pressing find swaps the menu and listing for a
 * search container, and lifting a touch on the list swaps them back. Tapping a row launches the
 * event only when its files are ready, and long-pressing a row offers either to cancel a running
 * download or to delete the event. Download progress is kept in a static map keyed by appId:
 * updateMyEventProgress writes it, and the adapter reads it back through onCheckProgressStatus.
 * The host activity must implement OnSnapEventActionListener, which onAttach enforces.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapterNew;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.QPContext;
import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.dialogfragment.SnapErrorDialogFragment;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.wrapper.TreeObserverWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class MySnapEventsFragment extends QMListFragment implements View.OnTouchListener,
        SnapFactory.OnFragmentDialogClickListener, SnapEventHeaderAdapter.SnapEventStatusListener,
        SnapEventHeaderAdapter.SnapActionClickCallback {

    /**
     * Maps appId to the last reported download percentage. An entry exists only while a download
     * is in progress: it is removed at 100 or when the user cancels. The field is static, but
     * onCreate replaces it with a new map, so progress recorded by an earlier instance is dropped.
     */
    public static HashMap<String, Integer> mDownloading = new HashMap<String, Integer>();
    private SnapEventDAO mSnapEventDAO;
    private MySnapEventDAO mMySnapEventDAO;
    /**
     * The fragment owns this cursor. It is closed before each requery in bindListViewContents, in
     * launchEvent and in onDestroy.
     */
    private Cursor mCursor;
    private SnapFactory mFactory;
    private ListView mListView;
    private LinearLayout mMenu, mFragmentContainer;
    private LinearLayout mEnterKeyButton, mFindButton, mScanButton;
    private OnSnapEventActionListener onSnapActionListener;
    private View mViewListing;
    private SnapFileManager mSnapFileManager;
    private TextView mPinTV, mFindTV, mScanTV;
    private QPContainerComponent mQPContainerComponent;
    private SnapEventHeaderAdapter mAdapterHeaderAdapter;

    /**
     * progress variables for automation testing
     */
    private String AUTOMATION_PROGRESS_BAR_TAG = "DONEDOWNLOADING ";
    /**
     * Starts at 1 and is appended to the tag, so the first finished download tags the list
     * "DONEDOWNLOADING 1", the next "DONEDOWNLOADING 2".
     */
    private int snapEventCompleteCounter = 1;

    /**
     * Callbacks the host activity must provide. onAttach fails fast if the activity does not
     * implement them.
     */
    public interface OnSnapEventActionListener {
        void onMySnapEventLaunch(QPMySnapEvent sEvent);
        void onEnterKeyClicked();
        void onSnapSearchClicked();
        void onShouldCancelSnapEventDownload(QPMySnapEvent sEvent);
    }

    public static MySnapEventsFragment newInstance() {
        MySnapEventsFragment f = new MySnapEventsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the base-class component to be a QPContainerComponent, otherwise this cast
        // throws. Both DAOs come from it.
        mQPContainerComponent = (QPContainerComponent) qpComponent;
        mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
        mMySnapEventDAO = mQPContainerComponent.getMySnapEventDAO();
        mSnapFileManager = SnapFileManager.getInstance(mContext);
        // Passes this fragment as the SnapFactory.OnFragmentDialogClickListener, so dismissals
        // come back through onDialogDismiss.
        mFactory = new SnapFactory(mContext, mMySnapEventDAO,
                null, null, this);
        mDownloading = new HashMap<String, Integer>();
    }

    @Override
    protected void styleViews() {
    }

    private int mMenuHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mMenu = (LinearLayout) mView.findViewById(R.id.snap_menu);
        mViewListing = mView.findViewById(R.id.viewListing);
        mFragmentContainer = (LinearLayout) mView.findViewById(R.id.fargmentContainer);
        ViewTreeObserver vto = mMenu.getViewTreeObserver();
        // The menu height is only known after layout, so it is read in the first global-layout
        // pass. The listener then removes itself so it runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                mMenuHeight = mMenu.getMeasuredHeight();
                TreeObserverWrapper.removeOnGlobalLayoutListener(this, mMenu.getViewTreeObserver());
            }
        });
        mListView = (ListView) mView.findViewById(R.id.listView);
        mEnterKeyButton = (LinearLayout) mView.findViewById(R.id.pinLayout);
        mFindButton = (LinearLayout) mView.findViewById(R.id.FindLayout);
        mScanButton = (LinearLayout) mView.findViewById(R.id.scanLayout);
        mPinTV = (TextView) mView.findViewById(R.id.pinText);
        mFindTV = (TextView) mView.findViewById(R.id.findText);
        mScanTV = (TextView) mView.findViewById(R.id.scanText);
        mListView.setBackgroundResource(R.drawable.bg_master_app);
        mListView.setLongClickable(true);
        // Routes list touches to onTouch, which restores the menu and listing on ACTION_UP.
        mListView.setOnTouchListener(this);

        mEnterKeyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// Shows the pin dialog first, then lets the host react, if it is attached.
            	mFactory.showEnterPinDialog();
                if (onSnapActionListener != null) {
                    onSnapActionListener.onEnterKeyClicked();
                }
            }
        });

        mScanButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The scan is started against the host activity rather than this fragment.
                IntentIntegrator
                        .initiateScan(MySnapEventsFragment.this.getActivity());
                QMAnalyticsHelper.reportAnalytics(mContext, "Container", "details:tertiary",
                        "");
            }
        });

        mFindButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (onSnapActionListener != null) {
                    onSnapActionListener.onSnapSearchClicked();
                }
                // Hides the menu and listing and shows the search container, so isSearchVisible
                // becomes true.
                clearArea(true);
                QMAnalyticsHelper.reportAnalytics(mContext, "Container", "listing:primary",
                        "");
            }
        });

        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setOnItemLongClickListener(getOnItemLongClickListener());
        // Returning true consumes every touch that reaches the root view, so it does not pass on
        // to views beneath the fragment.
        mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // If the activity lacks the interface, the cast fails and is rethrown with a readable
            // message, so a misconfigured host crashes at attach time, not on the first click.
            onSnapActionListener = (OnSnapEventActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSnapEventSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        QMAnalyticsHelper.reportAnalytics(mContext, "Container", "listing:secondary",
                "");
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.snap_event;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.snap_row;
    }

    public void resetControls() {
        clearArea(false);
    }

    /**
     * Must be called after onCreateView, because mMenu is null before then. It assumes the menu's
     * parent is a RelativeLayout, or the cast fails.
     */
    public void setTopMargin(int tm) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMenu
                .getLayoutParams();
        param.topMargin = tm;
        mMenu.setLayoutParams(param);
    }

    /**
     * true switches to search mode (menu and listing gone, container visible); false restores the
     * listing.
     */
    private void clearArea(boolean flag) {
        if (flag) {
            mMenu.setVisibility(View.GONE);
            mViewListing.setVisibility(View.GONE);
            mFragmentContainer.setVisibility(View.VISIBLE);
        } else {
            mMenu.setVisibility(View.VISIBLE);
            mViewListing.setVisibility(View.VISIBLE);
            mFragmentContainer.setVisibility(View.GONE);
        }
    }

    public boolean isSearchVisible() {
        // The null check lets callers ask before the view exists; the answer is then false.
        return mFragmentContainer != null
                && mFragmentContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void bindListViewContents(int layout) {
        // Closes the previous cursor before a new one replaces it, so repeated refreshes do not
        // leak cursors.
        if (mCursor != null) {
            mCursor.close();
        }

        mCursor = mMySnapEventDAO.getListingData();

        // Each label comes from the localization table, with the bundled string resource as a
        // fallback.
        mPinTV.setText(L
                .getString(L.BUTTON_EVENT_ID, getString(R.string.BUTTON_EVENT_ID)));
        mFindTV.setText(L.getString(L.BUTTON_FIND, getString(R.string.BUTTON_FIND)));
        mScanTV.setText(L.getString(L.BUTTON_SCAN_A_CODE,
                getString(R.string.SNAP_SCAN_EVENT_BUTTON)));
        String title = L
                .getString(L.LABEL_SNAP_NO_EVENTS, getString(R.string.LABEL_NO_EVENTS));
        String subText = L.getString(L.LABEL_SNAP_ADD_EVENTS,
                getString(R.string.LABEL_ADD_EVENTS_ABOVE));

        ArrayList<Object> list = mMySnapEventDAO.convertToMixedObjectList(mCursor);
        QPQuickEvent quickEvent = getQPQuickEvent();
        // This fragment is passed twice, as the status listener whose onCheckProgressStatus
        // supplies progress and as the action callback whose onActionButtonClick starts downloads.
        // The download, arrow and details indicators are then turned off for this listing.
        mAdapterHeaderAdapter = new SnapEventHeaderAdapter(
                mContext, quickEvent,
                mSnapEventDAO, mMySnapEventDAO,
                getRowLayout(), list, true, this, null, false, this);
        mAdapterHeaderAdapter.setShowDownloadibility(false);
        mAdapterHeaderAdapter.setShowArrow(false);
        mAdapterHeaderAdapter.setShowDetails(false);
        // The title and subtitle are what the empty view shows when the list has no rows.
        setListAdapter(mAdapterHeaderAdapter,
                R.drawable.bg_my_events, title, subText);

    }

    @Override
    protected void showListView() {
        // Shows only the list and hides the empty-state views and the progress bar.
        TextUtility.setViewVisibility(mListView, View.VISIBLE);
        TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
        TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
        TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
    }

    @Override
    protected void setListHeaderMessage(int imageResource, String title, String message) {
        // Nothing changes when both title and message are empty. In that case the empty view is
        // neither filled nor shown.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
            TextUtility.setText(mEmptyListTextView, message);

            if (mEmptyDetailsView != null) {
                ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
                TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
                TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);

                // An image resource of 0 means no icon, so the icon view is hidden, not left
                // blank.
                if (imageResource != 0) {
                    iconImageView.setImageResource(imageResource);
                } else {
                    iconImageView.setVisibility(View.GONE);
                }

                TextUtility.setTextStylePrimary(titleTextView, getStyleSheet());
                TextUtility.setTextStylePrimary(subtitleTextView, getStyleSheet());

                TextUtility.setText(titleTextView, title);
                TextUtility.setText(subtitleTextView, message);
            }

            showEmptyTextView();
        }
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Clears the notification with id 56789 before handling the tap.
                NotificationUtility.dismissNotification(
                        view.getContext(), 56789);
                // Loads the event by the row id, not by position. Checks run in order: ready files
                // launch the event, a failed download shows the failure message, and files still
                // in progress show the downloading message.
                final QPMySnapEvent event = (QPMySnapEvent) mMySnapEventDAO.init(id);
                QPContext qpContext = new QPContext(event.getAppId());
                if (mSnapFileManager.isReady(qpContext)) {
                    launchSnapEvent(event);
                } else if (mSnapFileManager.hasFailedToDownload(qpContext)) {
                    ActivityUtility.showSmartToastMessage(
                            mContext,
                            L.getString(L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE,
                                    getString(R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE)));
                } else if (!mSnapFileManager.isReady(qpContext)) {
                    ActivityUtility.showShortToastMessage(
                            mContext,
                            L.getString(L.ALERT_DATABASE_DOWNLOAD,
                                    getString(R.string.ALERT_DATABASE_DOWNLOAD)));
                } else {
                    ActivityUtility.showSmartToastMessage(
                            mContext,
                            L.getString(L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE,
                                    getString(R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE)));
                }
                // Invalidates the loaded event after every branch.
                event.invalidate();
            }
        };
    }

    private AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Unlike the click handler, the item is taken from the adapter by position and
                // cast to QPMySnapEvent.
                final QPMySnapEvent event = (QPMySnapEvent) mAdapterHeaderAdapter.getItem(position);
                final QPContext qpContext = new QPContext(event.getAppId());
                // Neither available nor failed means a download is still running, so cancelling is
                // offered. Any other state, available or failed, leads to the delete dialog
                // instead.
                if (!mSnapFileManager.isAvailable(qpContext)
                        && !mSnapFileManager.hasFailedToDownload(qpContext)) {
                    if (!mSnapFileManager.isAvailable(qpContext)) {
                        mFactory.showCancelDownloadDialog(
                        		new SnapErrorDialogFragment.OnButtonClickListener() {

									public void onOkButtonClick() {
										// Confirming a cancel marks the download failed and drops
										// its progress entry, so onCheckProgressStatus returns -2.
										// It then tells the host to stop the download and redraws
										// the rows on the UI thread.
										mSnapFileManager.markAsFailed(qpContext);
		                                mDownloading.remove(event.getAppId());
		                                if (onSnapActionListener != null) {
		                                    onSnapActionListener.onShouldCancelSnapEventDownload(event);
		                                }
		                                runOnUiThread(new Runnable() {
											
											public void run() {
		                                        mAdapterHeaderAdapter.notifyDataSetChanged();
											}
										});
									}

									public void onCancelButtonClick() {
										
									}
								});
                    }
                } else {
                    mFactory.showDeleteEventDialog(event.getAppId());
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        };
    }

    public void launchEvent(QPMySnapEvent sEvent) {

        // Finds the event's configuration by appId. Each component's onPostSetup runs only when
        // this is called on the main thread; otherwise the setup is skipped.
        QPQuickEvent qQPSnapEvent = qpMultiEventManager
                .getSnapEventByAppId(sEvent.getAppId());

        for (QPComponent component : qQPSnapEvent.getQPComponents()) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                component.onPostSetup(mContext);
            }
        }

        // A missing event is only logged, and the launch still goes ahead.
        if (!sEvent.exists()) {
            QL.with(this).d("MySnapEvent with appId " + sEvent.getId() + " doesn't exist");
        }
        sEvent.invalidate();
        if (mCursor != null) {
            mCursor.close();
        }

        // Marks the activity's own intent as having a chosen start event, returns it with
        // RESULT_OK and finishes. The caller reads the choice from that result.
        Bundle qBundle = new Bundle();
        qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);

        getActivity().getIntent().putExtras(qBundle);
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    /**
     * Convenience overload that loads the saved event by appId first.
     */
    public void launchEvent(String appId) {
        launchEvent(mMySnapEventDAO.init(appId));
    }

    @Override
    public void onDestroy() {
        // Releases the listing cursor when the fragment is destroyed.
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

    private void launchSnapEvent(QPMySnapEvent sEvent) {
        if (onSnapActionListener != null) {
            onSnapActionListener.onMySnapEventLaunch(sEvent);
        }
    }

    public void updateMyEventProgress(int progress, String appId) {
        // An empty appId is only logged; it is still used as the map key below.
        if (TextUtils.isEmpty(appId)) {
            QL.with(this).d("--------appId is empty");
        }
        // For example, progress 40 for appId "a" stores a=40, so onCheckProgressStatus("a")
        // returns 40. A later 100 removes "a", bumps the automation tag counter, and the check
        // returns -2 again.
        if (progress == 100) {
            // automation testing
            mListView.setTag(AUTOMATION_PROGRESS_BAR_TAG + snapEventCompleteCounter);
            snapEventCompleteCounter++;
            mDownloading.remove(appId);
        } else
            mDownloading.put(appId, progress);
        // Redraws the list so rows pick up the new value through onCheckProgressStatus. This
        // assumes the list adapter is a QMHeaderRowArrayAdapterNew.
        final QMHeaderRowArrayAdapterNew<Object> adapter = (QMHeaderRowArrayAdapterNew<Object>) mListView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private float mLastDragPoint = Float.MIN_VALUE;

    /**
     * Lifting a finger restores the menu and listing. Returning false leaves the event to the
     * list, so scrolling and clicks still work.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            resetControls();
        }
        return false;
    }
    
    /**
     * Only the "deletedialog" tag reloads the list, so a deleted event disappears. The tag must be
     * non-null.
     */
    public void onDialogDismiss(String tag) {
    	if (tag.equals("deletedialog")) {
    		this.refresh();
    	}
    }

    /**
     * Returns -2 when the appId has no entry, i.e. no download is in progress; otherwise it
     * returns the stored percentage.
     */
    public int onCheckProgressStatus(String appid) {
        int progress = -2;
        if (mDownloading.get(appid) != null) {
            progress = mDownloading.get(appid);
        }
        return progress;
    }

    /**
     * Loads the event by id and asks the host to download it by appId with an empty second
     * argument. This requires the host to be a SnapMainFragmentActivity.
     */
    public void onActionButtonClick(long id) {
        QPSnapEvent sEvent = mSnapEventDAO.init(id);

        ((SnapMainFragmentActivity) getActivity()).downloadSnapEvent(
                sEvent.getAppId(), "");
        sEvent.invalidate();
    }
}
