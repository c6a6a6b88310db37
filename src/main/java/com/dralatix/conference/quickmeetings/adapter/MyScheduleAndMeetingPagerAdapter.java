package com.dralatix.conference.quickmeetings.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralatix.qmactivity.QMFragment;

import java.util.ArrayList;

/**
 * The pages of the schedule and meetings pager: the user's schedule, then his meeting invitations and responses.
 */
public class MyScheduleAndMeetingPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<QMFragment> mListOfFragment;

	public MyScheduleAndMeetingPagerAdapter(FragmentManager fragmentManager, ArrayList<QMFragment> listOfFragment) {
		super(fragmentManager);
		mListOfFragment = listOfFragment;
	}

	@Override
	public Fragment getItem(int position) {
		return mListOfFragment.get(position);
	}

	@Override
	public int getCount() {
		return mListOfFragment.size();
	}
}
