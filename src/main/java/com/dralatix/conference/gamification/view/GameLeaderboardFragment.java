/*
 * Shows a game leaderboard as a pull-to-refresh list, with a heading row and the current
 * attendee's own rank and total points. The hosting activity both supplies the data and reports
 * results: the fragment calls its onRetrieveData on start and on every pull, and the answer
 * arrives later through handleObserverMessage as a success or fail message. A success replaces the
 * list rows, updates the user's score and rank, ends the refresh spinner and records the refresh
 * time shown in the pull label.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralatix.common.QMLeaderboardListener;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.gamification.adapter.LeaderboardRowArrayAdapter;
import com.dralatix.conference.gamification.model.QPLeaderboardAttendee;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GameLeaderboardFragment extends QMListFragment {
    public static final String TAG = "GameLeaderboardFragment";

    /**
     * Message codes from the activity: success carries the attendee list in obj and the user's
     * score and rank in the message's data bundle, while fail carries nothing that is read.
     */
    public final static int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
    public final static int MSG_OBSERVER_GAME_SUBMIT_FAIL = 4;

    private LeaderboardRowArrayAdapter mAdapter;
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Backing list handed to every adapter built in bindListViewContents; it is cleared on each
     * successful update.
     */
    private ArrayList<QPLeaderboardAttendee> leaderboardList = new ArrayList<QPLeaderboardAttendee>();

    private TextView mLeftImage;
    private TextView mAttendeeScoreText;
    // Heading
    private ViewGroup mHeadingLayout;
    private TextView mHeadingAttendeeText;
    private TextView mHeadingScoreText;

    /**
     * Owned by the activity; onRetrieveData starts a fetch whose result comes back as an observer
     * message rather than a return value.
     */
    private QMLeaderboardListener mLeaderboardListener;

    // for pull to refresh in leaderboard
    private long mLastPullToRefreshDisplayTime = 0;

    public static GameLeaderboardFragment newInstance() {
        // No arguments bundle is set, so the fragment needs no saved state to be recreated.
        GameLeaderboardFragment leaderboardFragment = new GameLeaderboardFragment();
        return leaderboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement both ObservableSubject and QMLeaderboardListener, otherwise
        // these casts throw ClassCastException on attach.
        mObserverable = (ObservableSubject) activity;
        mLeaderboardListener = (QMLeaderboardListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned in onCreate, which runs before onCreateView and its call to super.onCreateView.
        mLayout = getFragmentLayout();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.game_leaderboard_details;
    }

    @Override
    public int getRowLayout() {
        return R.layout.leaderboard_row;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // styleViews dereferences the views looked up in setupBaseListFragment, so those fields
        // must already be set when it runs.
        styleViews();
        bindListViewContents(getRowLayout());
        return mView;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setupBaseListFragment() {
        mLeftImage = (TextView) mView.findViewById(R.id.rowTextLeft);
        mAttendeeScoreText = (TextView) mView.findViewById(R.id.rowAttendeeScore);
        mHeadingLayout = (ViewGroup) mView.findViewById(R.id.gameHeadingRelativeLayout);
        mHeadingAttendeeText = (TextView) mView.findViewById(R.id.gameHeadingAttendeesText);
        mHeadingScoreText = (TextView) mView.findViewById(R.id.gameHeadingScoreText);
        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        mPullRefreshListView.setShowIndicator(false);
        // The inner ListView is kept as mListView, while the adapter and listeners go on the
        // pull-to-refresh wrapper.
        mListView = mPullRefreshListView.getRefreshableView();

        // PTR Widget
        ILoadingLayout loadingLayout = mPullRefreshListView.getLoadingLayoutProxy();
        if (loadingLayout != null) {
            loadingLayout.setLastUpdatedLabelCallback(new ILoadingLayout.LastUpdatedLabelCallback() {

                @Override
                public CharSequence getLastUpdatedLabel() {
                    // The stored value is in seconds, matching
                    // setPullToRefreshLoadingLayoutLastRefreshTime, and is read each time the
                    // label is drawn, so it follows later refreshes.
                    return DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(mLastPullToRefreshDisplayTime,
                            "MMM d");
                }
            });
            loadingLayout.setPullLabel(L.getString(L.LABEL_PULL_REFRESH,
                    mContext.getResources().getString(R.string.pull_to_refresh_pull_label)));
            loadingLayout.setRefreshingLabel(L.getString(L.ALERT_LOADING_MESSAGE,
                    mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label)));
            loadingLayout.setReleaseLabel(L.getString(L.LABEL_RELEASE_REFRESH,
                    mContext.getResources().getString(R.string.pull_to_refresh_release_label)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again after onCreateView, building a fresh adapter over the same leaderboardList
        // and re-registering the listeners before data is requested.
        bindListViewContents(getRowLayout());
        bindContents();

        // Asks for the leaderboard on every start, so returning to the screen reloads it.
        mLeaderboardListener.onRetrieveData();
    }

    @Override
    protected void bindListViewContents(int layout) {
        mAdapter = new LeaderboardRowArrayAdapter(mContext, qpQuickEvent, layout, leaderboardList);
        mPullRefreshListView.setAdapter(mAdapter);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only starts the fetch; the spinner keeps running until a success or fail message
                // calls onRefreshComplete.
                mLeaderboardListener.onRetrieveData();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        QPComponent comp = (QPComponent) qpQuickEvent.getQPComponentsByName().get(
                QPAttendeesComponent.getComponentName());
        if (comp != null) {
            // Uses the attendees component's configured title when the event has that component,
            // else the localized attendees label with the bundled resource string passed alongside
            // the key.
            TextUtility.setText(mHeadingAttendeeText, comp.getTitle());
        } else {
            TextUtility.setText(mHeadingAttendeeText,
                    L.getString(L.LABEL_ATTENDEES, getString(R.string.LABEL_ATTENDEES)));
        }
        TextUtility.setText(mHeadingScoreText, L.getString(L.LABEL_SCORE, getString(R.string.LABEL_SCORE)));
    }

    @Override
    protected void styleViews() {
        Drawable background = mContext.getResources().getDrawable(R.drawable.image_bg_rank);
        // mutate() keeps the primary-colour styling on this drawable instance instead of the
        // constant state other users of image_bg_rank share.
        BitmapDrawableUtility.styleDrawable(background.mutate(), styleSheet.getPrimaryColor());
        mLeftImage.setBackgroundDrawable(background);
        TextUtility.setTextStyle(mAttendeeScoreText, styleSheet.getDefaultTextSize() + 1, styleSheet.getPrimaryColor(),
                Typeface.NORMAL);
        TextUtility.setTextStyle(mLeftImage, styleSheet.getDefaultTextSize(), styleSheet.getHeaderTitleColor(),
                Typeface.NORMAL);
        // Alpha 204 of 255 makes the heading background 80% opaque in the primary colour.
        int headingBackgroundColor = Color.argb(204, Color.red(styleSheet.getPrimaryColor()), Color.green(styleSheet
                .getPrimaryColor()), Color.blue(styleSheet.getPrimaryColor()));
        mHeadingLayout.setBackgroundColor(headingBackgroundColor);
        TextUtility.setTextStyle(mHeadingAttendeeText, styleSheet.getHeaderTitleSize() - 1,
                styleSheet.getHeaderTitleColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mHeadingScoreText, styleSheet.getHeaderTitleSize() - 1,
                styleSheet.getHeaderTitleColor(), Typeface.BOLD);
    }

    @Override
    protected boolean handleObserverMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
        case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
            // The list in obj is cast unchecked, so a success message must carry an ArrayList of
            // QPLeaderboardAttendee.
            updateAdapter((ArrayList<QPLeaderboardAttendee>) msg.obj, msg.getData());
            mPullRefreshListView.onRefreshComplete();
            // The time is recorded only on success, so a failed pull leaves the label showing the
            // previous successful refresh.
            setPullToRefreshLoadingLayoutLastRefreshTime();
            result = true;
            break;
        case MSG_OBSERVER_GAME_SUBMIT_FAIL:
            // A failure only stops the spinner; the rows and score already shown stay as they
            // were.
            mPullRefreshListView.onRefreshComplete();
            result = true;
        default:
            break;
        }
        return result;
    }

    private void updateAdapter(ArrayList<QPLeaderboardAttendee> attendeesList, Bundle bundle) {
        mAdapter.clear();
        leaderboardList.clear();
        // Message.getData() returns an empty bundle when none was set, so these are null when the
        // keys are absent.
        String myScore = bundle.getString("gameMyScore");
        String myRank = bundle.getString("gameMyRank");

        for (QPLeaderboardAttendee attendee : attendeesList) {
            mAdapter.add(attendee);
        }
        // Fragment.getString throws when the fragment is not attached, so text is set only while
        // it is added; rows are still replaced either way.
        if (isAdded()) {
            if (TextUtils.isEmpty(myScore)) {
                // A missing or empty score shows as 0, so an absent "gameMyScore" shows the total
                // points label followed by " 0".
                myScore = "0";
            }
            TextUtility.setText(
                    mAttendeeScoreText,
                    L.getString(L.LABEL_GAME_TOTAL_POINTS, getString(R.string.LABEL_GAME_TOTAL_POINTS)) + " "
                            + myScore);

            // An empty rank leaves whatever rank text was shown before in place.
            if (!TextUtils.isEmpty(myRank)) {
                TextUtility.setText(mLeftImage, myRank);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // Supplies no item click listener, so no row-click handler is returned for the list.
        return null;
    }

    /**
     * This will reset the last pull to refresh times to be the current time
     */
    private void setPullToRefreshLoadingLayoutLastRefreshTime() {
        // Stored in whole seconds, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
        mLastPullToRefreshDisplayTime = System.currentTimeMillis() / 1000L;
    }

}
