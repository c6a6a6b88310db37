package com.dralatix.conference.quickmeetings.view;

import com.dralatix.qmactivity.QPFragmentActivity;

/**
 * The QuickMeetings screen: hosts the component's main fragment, the schedule and meetings pager
 * (MyScheduleAndMeetingsPagerFragment).
 */
public class MyScheduleAndMeetingPagerActivity extends QPFragmentActivity {

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
}
