/*
 * Shows a reusable message dialog with a title, a message, an OK button and an optional Cancel
 * button, and reports clicks to a callback. newInstance writes the title, the message and the
 * cancel flag into the arguments. onCreate reads them back and lets any saved state override them,
 * and onSaveInstanceState writes the same keys out again. The callback lives only in a field, so
 * after recreation the buttons still dismiss but report nothing. Each button dismisses first and
 * then calls the callback.
 */
package com.dralatix.snap.dialogfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class SnapErrorDialogFragment extends QMDialogFragment {

	private static final String TAG = SnapLockedDialogFragment.class.getName();
	/**
	 * Public so callers can use the same identifier when showing or finding this dialog.
	 */
	public static final String FRAGMENT_IDENTIFIER = "snapErrorDialogFrag";

	private static final String DIALOG_TITLE = "DialogTitle";
	private static final String DIALOG_MEESSAGE = "DialogMessage";
	private static final String DIALOG_ENABLE_CANCEL = "DialogEnableCancel";

	private ProgressDialog dialog;
	private Button mOkButton;
	private Button mCancelButton;
	private String title = "";
	private String message = "";
	private boolean mEnableCancelButton = false;
	/**
	 * May be null; both notify methods skip the call in that case.
	 */
	private OnButtonClickListener mCallback;

	private TextView mDescriptionView = null;

	/**
	 * Implemented by callers that need to react after the dialog closes; which method runs depends
	 * on the button pressed.
	 */
	public interface OnButtonClickListener {
		public void onCancelButtonClick();
		public void onOkButtonClick();
	}

	/**
	 * The title, message and cancel flag go into the arguments so they survive recreation; the
	 * callback is set directly and does not.
	 */
	public static SnapErrorDialogFragment newInstance(String title, String message, OnButtonClickListener callback,
			boolean enableCancel){

		SnapErrorDialogFragment f = new SnapErrorDialogFragment();

		Bundle mBundle = new Bundle();
		mBundle.putString(DIALOG_TITLE, title);
		mBundle.putString(DIALOG_MEESSAGE, message);
		mBundle.putBoolean(DIALOG_ENABLE_CANCEL, enableCancel);
		f.setArguments(mBundle);
		f.setCallbackListener(callback);
		return f;
	}

	/**
	 * Gives an OK-only dialog with no callback.
	 */
	public static SnapErrorDialogFragment newInstance(String title, String message){
		return newInstance(title, message, null, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies every argument, including the title and message, into the saved state; an empty
		// or missing argument bundle is skipped.
		if (getArguments() != null && getArguments().size() > 0){
			outState.putAll(getArguments());
		}
		// Written after putAll, so the current field value replaces any copied argument value.
		outState.putBoolean(DIALOG_ENABLE_CANCEL, mEnableCancelButton);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments set by newInstance; without them getArguments() is null.
		title = getArguments().getString(DIALOG_TITLE);
		message = getArguments().getString(DIALOG_MEESSAGE);
		mEnableCancelButton = getArguments().getBoolean(DIALOG_ENABLE_CANCEL);
		// Saved state wins over the arguments. The title and message are replaced only when the
		// saved value is non-null, but the flag is always replaced; onSaveInstanceState always
		// writes it, so it is present.
		if (savedInstanceState != null){
			if (savedInstanceState.getString(DIALOG_TITLE) != null){
				title = savedInstanceState.getString(DIALOG_TITLE);
			}
			if (savedInstanceState.getString(DIALOG_MEESSAGE) != null){
				message = savedInstanceState.getString(DIALOG_MEESSAGE);
			}
			mEnableCancelButton = savedInstanceState.getBoolean(DIALOG_ENABLE_CANCEL);
		}
	}

	public void setCallbackListener(OnButtonClickListener l){
		mCallback = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Uses the same layout as the delete confirmation dialog, reached through the same view
		// ids.
		View v = inflater.inflate(R.layout.snap_invalide_event_dialog_fragment, container, false);

		setDefaultBackground(v);

		setTitle(v, title);

		mOkButton = (Button) v.findViewById(R.id.okButton);
		mCancelButton = (Button) v.findViewById(R.id.cancelButton);

		mOkButton.setText(L.getString(L.BUTTON_OK, mContext.getString(R.string.BUTTON_OK)));
		mCancelButton.setText(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)));

		mDescriptionView = (TextView) v.findViewById(R.id.descriptionTextView);
		TextUtility.setTextColor(mDescriptionView, Color.BLACK);
		TextUtility.setText(mDescriptionView, message);

		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dismiss();
				notifyPositiveButtonClick();
			}
		});

		// With the flag off, the Cancel button is removed from the layout and gets no listener, so
		// only OK can report a click.
		if (mEnableCancelButton){
			mCancelButton.setVisibility(View.VISIBLE);
			mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					notifyNegativeButtonClick();
				}
			});
		}else{
			mCancelButton.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Does nothing without a callback, which is the case for the two-argument newInstance.
	 */
	private void notifyPositiveButtonClick(){
		if (mCallback != null){
			mCallback.onOkButtonClick();
		}
	}

	private void notifyNegativeButtonClick(){
		if (mCallback != null){
			mCallback.onCancelButtonClick();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
