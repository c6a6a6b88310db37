package com.dralatix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a container with a message and a progress bar, swallowing the touches, while a long
 * job (e.g. downloading the data of another language) runs. Added to the back stack under
 * {@link #TAG}, so that {@link #unblock(FragmentManager)} (or back) removes it.
 */
public class UiBlockerFragment extends Fragment {

	public static final String TAG = UiBlockerFragment.class.getName();

	private static final String ARG_INDETERMINATE = "uiBlockerIndeterminate";
	private static final String ARG_MESSAGE = "uiBlockerMessage";

	private ProgressBar mProgressBar;
	private TextView mMessageTextView;
	private int mProgress;

	/**
	 * Shows the blocker over the container.
	 *
	 * @param indeterminate true for a spinning wheel, false for a bar filled by {@link #updateProgress(int)}
	 */
	public static UiBlockerFragment block(FragmentManager fm, int containerId, boolean indeterminate, String message) {
		UiBlockerFragment frag = new UiBlockerFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_INDETERMINATE, indeterminate);
		args.putString(ARG_MESSAGE, message);
		frag.setArguments(args);
		fm.beginTransaction().add(containerId, frag, TAG).addToBackStack(TAG).commitAllowingStateLoss();
		return frag;
	}

	/**
	 * Removes the blocker shown by {@link #block}, if any.
	 */
	public static void unblock(FragmentManager fm) {
		if (fm.findFragmentByTag(TAG) != null) {
			fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean indeterminate = getArguments().getBoolean(ARG_INDETERMINATE, true);

		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(Color.argb(200, 0, 0, 0));
		root.setClickable(true);

		LinearLayout box = new LinearLayout(getActivity());
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		box.setPadding(padding, padding, padding, padding);

		mMessageTextView = new TextView(getActivity());
		mMessageTextView.setTextColor(Color.WHITE);
		mMessageTextView.setGravity(Gravity.CENTER);
		mMessageTextView.setText(getArguments().getString(ARG_MESSAGE));
		box.addView(mMessageTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (indeterminate) {
			mProgressBar = new ProgressBar(getActivity());
		} else {
			mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
			mProgressBar.setMax(100);
			mProgressBar.setProgress(mProgress);
		}
		mProgressBar.setIndeterminate(indeterminate);
		box.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return root;
	}

	/**
	 * Shows how far the job is, in percent.
	 */
	public void updateProgress(int percentage) {
		mProgress = Math.max(0, Math.min(100, percentage));
		if (mProgressBar != null && !mProgressBar.isIndeterminate()) {
			mProgressBar.setProgress(mProgress);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressBar = null;
		mMessageTextView = null;
	}
}
