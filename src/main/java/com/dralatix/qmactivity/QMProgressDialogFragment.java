/*
 * Shows an indeterminate ProgressDialog whose message and cancelability are stored in the
 * fragment's arguments, so a recreated fragment builds the same dialog; getMessage reads the
 * stored text back.
 */
package com.dralatix.qmactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog showing a message while work runs.
 */
public class QMProgressDialogFragment extends DialogFragment {

	public static final String TAG = QMProgressDialogFragment.class.getName();

	private static final String ARG_MESSAGE = "progressDialogMessage";
	private static final String ARG_CANCELABLE = "progressDialogCancelable";

	public static QMProgressDialogFragment newInstance(String message) {
		return newInstance(message, true);
	}

	public static QMProgressDialogFragment newInstance(String message, boolean cancelable) {
		QMProgressDialogFragment frag = new QMProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		frag.setArguments(args);
		// setCancelable governs dismissal by the back button; the same flag is also saved in the
		// arguments, and onCreateDialog applies it to touches outside the dialog.
		frag.setCancelable(cancelable);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getArguments().getString(ARG_MESSAGE));
		dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELABLE, true));
		return dialog;
	}

	public String getMessage() {
		return getArguments().getString(ARG_MESSAGE);
	}
}
