package com.dralatix.conference.polls.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.view.SurveyInfo;
import com.dralatix.qmactivity.QPListFragment;

import java.util.ArrayList;

/**
 * The list of the polls (QPPollsComponent), each with the state of the user's answers.
 * The list is read again when the fragment comes back and when a queued submission reaches the server.
 */
public class PollsListFragment extends QPListFragment<QMArrayAdapter<SurveyInfo>, ArrayList<SurveyInfo>> {

	private BroadcastReceiver mSurveyCallbackReceiver;

	public static PollsListFragment newInstance(Bundle bundle) {
		PollsListFragment frag = new PollsListFragment();
		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		mContext.registerReceiver(getSurveyCallbackReceiver(), new IntentFilter(QPSurveysComponent.CALLBACK_KEY));
	}

	@Override
	public void onStop() {
		super.onStop();
		mContext.unregisterReceiver(getSurveyCallbackReceiver());
	}

	private BroadcastReceiver getSurveyCallbackReceiver() {
		if (mSurveyCallbackReceiver == null) {
			mSurveyCallbackReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refresh();
				}
			};
		}
		return mSurveyCallbackReceiver;
	}
}
