/*
 * Builds one EventPagerFragment page for each date string in the list, passing the app, component,
 * date and track name to it. Each page is titled by reformatting its date with "EEE, MMM d". The
 * page count, the pages and the titles all index the same list.
 */
package com.dralatix.conference.events.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.events.view.EventPagerFragment;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

/**
 * One page of sessions for each date of the event (of one track when a track is given).
 */
public class EventFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private String mAppId;
	private String mComponentId;
	private ArrayList<String> mEventDates;
	private String mTrackName;

	public EventFragmentPagerAdapter(String appId, String componentId, FragmentManager fm, ArrayList<String> eventDates, String trackName) {
		super(fm);
		mAppId = appId;
		mComponentId = componentId;
		// A null date list becomes an empty one, so getCount returns 0 and the pager shows no
		// pages instead of failing.
		mEventDates = eventDates == null ? new ArrayList<String>() : eventDates;
		mTrackName = trackName;
	}

	@Override
	public Fragment getItem(int position) {
		return EventPagerFragment.newInstance(mAppId, mComponentId, mEventDates.get(position), mTrackName);
	}

	@Override
	public int getCount() {
		return mEventDates.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DateTimeExtensions.formatDateString(mEventDates.get(position), "EEE, MMM d");
	}
}
