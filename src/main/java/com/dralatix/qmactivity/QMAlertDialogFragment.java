/*
 * Builds an alert dialog from arguments stored by newInstance, so the title, message, button
 * texts, dialog id and data bundle survive the fragment being recreated. onAttach takes the host
 * activity as the listener, and onCreate then replaces it with the target fragment when that
 * implements the listener, so the target wins. Each click hands back the dialog id and data
 * bundle, which lets one listener tell several dialogs apart.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * An alert with a title, a message and up to two buttons. The clicks go to the target fragment
 * when one is set, else to the host activity, when they implement {@link AlertDialogFragmentListener}.
 */
public class QMAlertDialogFragment extends QMDialogFragment {

	public static final String TAG = QMAlertDialogFragment.class.getName();

	private static final String ARG_DIALOG_ID = "alertDialogId";
	private static final String ARG_DATA = "alertDialogData";
	private static final String ARG_TITLE = "alertDialogTitle";
	private static final String ARG_MESSAGE = "alertDialogMessage";
	private static final String ARG_POSITIVE = "alertDialogPositiveButton";
	private static final String ARG_NEGATIVE = "alertDialogNegativeButton";

	public interface AlertDialogFragmentListener {
		public void onPositiveButtonClicked(int dialogId, Bundle data);

		public void onNegativeButtonClicked(int dialogId, Bundle data);
	}

	private AlertDialogFragmentListener mListener;
	private int mDialogId;
	private Bundle mData;

	public static QMAlertDialogFragment newInstance(int dialogId, Bundle data, String title, String message,
			String positiveButtonText, String negativeButtonText) {
		QMAlertDialogFragment frag = new QMAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_DIALOG_ID, dialogId);
		args.putBundle(ARG_DATA, data);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE, positiveButtonText);
		args.putString(ARG_NEGATIVE, negativeButtonText);
		// The framework keeps a fragment's arguments when it recreates the fragment, which is why
		// the values live there; onCreate rereads the id and data from them into fields.
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AlertDialogFragmentListener) {
			mListener = (AlertDialogFragmentListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after onAttach, so a target fragment that implements the listener
		// overrides the activity chosen there.
		if (getTargetFragment() instanceof AlertDialogFragmentListener) {
			mListener = (AlertDialogFragmentListener) getTargetFragment();
		}
		mDialogId = getArguments().getInt(ARG_DIALOG_ID);
		mData = getArguments().getBundle(ARG_DATA);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String title = args.getString(ARG_TITLE);
		// An empty or null title is not set, and a null or empty button text leaves that button
		// out entirely; passing null for negativeButtonText, for example, gives a one-button
		// alert.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(args.getString(ARG_MESSAGE));

		String positive = args.getString(ARG_POSITIVE);
		if (!TextUtils.isEmpty(positive)) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no listener the click only dismisses the dialog.
					if (mListener != null) {
						mListener.onPositiveButtonClicked(mDialogId, mData);
					}
				}
			});
		}
		String negative = args.getString(ARG_NEGATIVE);
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mListener != null) {
						mListener.onNegativeButtonClicked(mDialogId, mData);
					}
				}
			});
		}
		return builder.create();
	}

	public int getDialogId() {
		return mDialogId;
	}
}
