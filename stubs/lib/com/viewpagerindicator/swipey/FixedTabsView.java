// Stand-in for the swipey tabs' com.viewpagerindicator.swipey.FixedTabsView (not part of the served viewpagerindicator
// library): a row of equally wide tabs, one per page of a ViewPager; a click on a tab selects its page.
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Shows the tabs made by a {@link TabsAdapter}, one per page of the {@link ViewPager}, and marks the
 * tab of the current page as selected.
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private TabsAdapter mAdapter;
    private QPStyleSheet mStyleSheet;

    public FixedTabsView(Context context) {
        this(context, null);
    }

    public FixedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setStyleSheet(QPStyleSheet styleSheet) {
        mStyleSheet = styleSheet;
        if (styleSheet != null) {
            setBackgroundColor(styleSheet.getBarTintColor());
        }
    }

    public void setAdapter(TabsAdapter adapter) {
        mAdapter = adapter;
        if (mPager != null) {
            initTabs();
        }
    }

    /**
     * Binds the tabs to the pager: this view then hears the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mPager.setOnPageChangeListener(this);
        if (mAdapter != null) {
            initTabs();
        }
    }

    private void initTabs() {
        removeAllViews();
        if (mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = mAdapter.getView(i);
            if (tab == null) {
                continue;
            }
            if (tab instanceof ViewPagerTabButton && mStyleSheet != null) {
                ((ViewPagerTabButton) tab).setStyle(mStyleSheet);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(mPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
