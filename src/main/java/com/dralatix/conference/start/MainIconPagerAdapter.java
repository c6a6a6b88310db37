/*
 * Feeds the home screen's pager with pages of icons. getItem builds a new MainIconPageFragment for
 * each position and gives it the whole shared list of icon views, with the page index in its
 * arguments. getCount works out how many pages that list needs. The page size comes from the phone
 * or tablet grid, chosen by a boolean shared preference.
 */
package com.dralatix.conference.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.configuration.QPQuickEventBase;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.ArrayList;

/**
 * Pages of the home screen's icons: each page shows as many icons as its rows and columns hold.
 */
public class MainIconPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ViewGroup> mMainIconViews;
    private QPQuickEvent mQPQuickEvent;

    public MainIconPagerAdapter(FragmentManager fm, ArrayList<ViewGroup> mainIconViews, QPQuickEvent qpQuickEvent) {
        super(fm);
        this.mMainIconViews = mainIconViews;
        this.mQPQuickEvent = qpQuickEvent;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page fragment gets the same full icon list; only the position stored under
        // MAIN_SCREEN_PAGE_POSITION differs from page to page.
        MainIconPageFragment fragment = new MainIconPageFragment(mMainIconViews);
        Bundle args = new Bundle();
        args.putInt(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The phone grid is used unless the stored "deviceIsTablet" flag is true, in which case
        // the tablet rows and columns replace it.
        int iconsPerPage = QPQuickEventBase.HOME_NUMBER_OF_COLUMNS * QPQuickEventBase.HOME_NUMBER_OF_ROWS;
        if (QMSharedPreferenceUtility.getBooleanSharedPreferences(QMApplication.context, "deviceIsTablet", false)) {
            iconsPerPage = QPQuickEventBase.HOME_TABLET_NUMBER_OF_COLUMNS * QPQuickEventBase.HOME_TABLET_NUMBER_OF_ROWS;
        }
        int icons = mMainIconViews == null ? 0 : mMainIconViews.size();
        // This is ceiling division with a floor of one page. With 9 icons per page, 10 icons give
        // (10 + 8) / 9 = 2 pages and 9 icons give 1. A null or empty list still gives 1 page.
        return Math.max(1, (icons + iconsPerPage - 1) / iconsPerPage);
    }
}
