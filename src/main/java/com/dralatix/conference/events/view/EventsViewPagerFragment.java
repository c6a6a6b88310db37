/*
 * Shows events grouped by date in a ViewPager, with one page per date that the DAO returns for the
 * optional track. onCreateView calls setupFragment, which finds the pager, the tab views and the
 * empty-state panel; then bindContents, which loads the dates, builds the pager adapter, picks a
 * tab style and selects today's page; then styleViews. With fewer than five dates it uses fixed
 * tabs, and otherwise a scrolling tab strip. Selecting a page records its index and reports
 * analytics with that page's date.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.adapter.EventFixedTabsAdapter;
import com.dralatix.conference.events.adapter.EventFragmentPagerAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * This class is used to view a list of {@link QPEvent}, one page per date.
 *
 */
public class EventsViewPagerFragment extends QMFragment implements ViewPager.OnPageChangeListener{

    /**
     * With a null bundle no arguments are set, so onCreate leaves mTrackName null and all tracks
     * are listed.
     */
    public static EventsViewPagerFragment newInstance(Bundle bundle){
        EventsViewPagerFragment frag = new EventsViewPagerFragment();
        if(bundle != null){
        	frag.setArguments(bundle);
        }
        return frag;
    }

    protected ViewPager mViewPager;
    private FixedTabsView mFixedTabsView;
    private PagerSlidingTabStrip mStripTabsView;
    /**
     * Dates are kept in cursor order, and index i is both page i and tab i.
     */
    protected ArrayList<String> eventDates;

    /**
     * Index of the page currently shown; it changes only in onPageSelected.
     */
    protected int currentPageDateIndex = 0;
    protected String mTrackName = null;

    private View mEmptyDetailsView;
    private EventDAO mEventDAO;
    private QPEventsComponent qpEventsComponent;
    @Override
    protected int getFragmentLayout() {
        return R.layout.events_fragment_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTrackName = getArguments().getString(
                    QMBundleKeys.EVENT_TRACKS_TRACK_ID);
        }
        qpEventsComponent = (QPEventsComponent) qpComponent;
        this.mEventDAO = qpEventsComponent.getEventDAO();
        styleSheet = getStyleSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupFragment must come before bindContents, because bindContents uses the pager, the
        // tab views and the empty panel that setupFragment finds.
        super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(mView);
        bindContents();
        styleViews();
        return mView;
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        // The gap between pages is set from a dimension resource and filled with the separator
        // drawable.
        final int pageMargin = (int) getResources().getDimensionPixelSize(R.dimen.view_pager_separator_width);
        mViewPager.setPageMargin(pageMargin);

        mViewPager.setPageMarginDrawable(R.drawable.pager_separator);

        mFixedTabsView = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
        mFixedTabsView.setStyleSheet(styleSheet);

        mStripTabsView = (PagerSlidingTabStrip) view.findViewById(R.id.strip_tabs);
        
        mEmptyDetailsView = view.findViewById(R.id.emptyDetailsView);
        // The empty-state panel is optional in the layout; when it is present, it gets the events
        // icon, an empty title and a localized no-events subtitle.
        if(mEmptyDetailsView != null) {
            mEmptyDetailsView.setBackgroundColor(styleSheet.getBackgroundColor());
            ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
            TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
            TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);

            iconImageView.setImageResource(R.drawable.bg_events);

            TextUtility.setTextStylePrimary(titleTextView, styleSheet);
            TextUtility.setTextStylePrimary(subtitleTextView, styleSheet);

            TextUtility.setText(titleTextView, "");
            TextUtility.setText(subtitleTextView, L.getString(L.LABEL_NO_EVENTS_AVAILABLE_NOW, getString(R.string.LABEL_NO_DETAILS_AVAILABLE)));
        }
    }

    @Override
    protected void bindContents(){
        super.bindContents();

        Cursor cursor = qpEventsComponent.getEventDAO().getAllDates(mTrackName);
        eventDates = new ArrayList<String>();

        // Each cursor row is read by index through the DAO's init and only its date is kept; the
        // cursor is closed once every row has been read.
        for (int i=0; i<cursor.getCount(); i++){
            QPEvent qEvent = mEventDAO.init(cursor, i);
            eventDates.add(qEvent.getEventDate());
        }
        cursor.close();

        // Builds one page per date, passing the app id, the component id, the child fragment
        // manager and the track on to the pager adapter.
        EventFragmentPagerAdapter mPagerAdapter = new EventFragmentPagerAdapter(
                qpComponent.getQPQuickEvent().getAppId(),
                qpComponent.getComponentId(), 
                getChildFragmentManager(),
                eventDates,
                mTrackName);
        mViewPager.setAdapter(mPagerAdapter);

        // The empty panel is shown only when there are no dates.
        if (eventDates != null && eventDates.size() >0) {
            mEmptyDetailsView.setVisibility(View.GONE);
            
        } else {
        	mEmptyDetailsView.setVisibility(View.VISIBLE);
        }
        
        // The strip is always bound to the pager and takes this fragment as its page-change
        // listener, even when it is hidden below.
        mStripTabsView.setViewPager(mViewPager);
        mStripTabsView.setOnPageChangeListener(this);

        EventFixedTabsAdapter mFixedTabsAdapter = new EventFixedTabsAdapter(getLayoutInflater(null), styleSheet, eventDates);
        mFixedTabsView.setAdapter(mFixedTabsAdapter);

        // The choice depends on the number of dates: 4 dates give fixed tabs, while 5 or more give
        // the scrolling strip.
        if (eventDates.size() < 5) {
            mFixedTabsView.setVisibility(View.VISIBLE);
            mFixedTabsView.setViewPager(mViewPager);
            mStripTabsView.setVisibility(View.GONE);
        } else {
            mFixedTabsView.setVisibility(View.GONE);
            mStripTabsView.setViewPager(mViewPager);
            mStripTabsView.setVisibility(View.VISIBLE);
        }

        // Opens on the page whose date string equals today's exactly, so both strings must use the
        // same format; if no date matches, page 0 is shown.
        boolean currentDateSet = false;
        String currentDateString = DateTimeExtensions.getCurrentDateString();
        for(int i=0; i < eventDates.size(); i++ ){
            if (eventDates.get(i).equals(currentDateString)){
                mViewPager.setCurrentItem(i);
                // When the fixed tabs are the visible tab style, they are told about the selection
                // directly so the right tab is highlighted.
                if (mStripTabsView.getVisibility() != View.VISIBLE) {
                    mFixedTabsView.onPageSelected(i);
                }
                currentDateSet = true;
                break;
            }
        }

        if (!currentDateSet) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void styleViews(){}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; any other item goes to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.search:
                Intent intent = qpComponent.getSearchIntent(mContext);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Assumes the position lies within eventDates, and reports analytics with an empty first
        // argument and the page's date.
        currentPageDateIndex = position;
        reportAnalytics("", eventDates.get(currentPageDateIndex));
    }

    @Override
    public boolean shouldReportAnalytics() {
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }
}
