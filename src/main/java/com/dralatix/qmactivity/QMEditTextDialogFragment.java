/*
 * A dialog fragment that shows an editable text box inside an AlertDialog and hands the entered
 * text, keyed by a caller-chosen field id, to a listener. The factory methods pack the field id,
 * initial text, hint and character limit into the arguments bundle. onCreate reads them back, and
 * onAttach resolves the listener from the host activity or the target fragment. onCreateDialog
 * then builds the view and buttons. When the character limit is positive, a text watcher keeps the
 * remaining-count label and the Done button's enabled state in step with the text length.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class QMEditTextDialogFragment extends QMDialogFragment{
	
	public static final String TAG = QMEditTextDialogFragment.class.getName();
	
	protected EditTextDialogFragmentListener mListener;
	private TextView mCharactersLeftTV;
	private EditText mEditText;
	private String mTitle;
	private int mEditTextFieldId;
	/**
	 * Zero, the value when no limit is given, turns the limit off: setCharacterLimitSettings then
	 * hides the counter and never disables Done.
	 */
	private int mMaxInputCharacterLength = 0;
	/**
	 * -1 means unset; only values above the minimum of 3 lines replace the default maximum of 8
	 * lines.
	 */
	private int mMaxInputMaxLineLength = -1;
	private String mDefaultEditTextValue;
	private String mDefaultEditTextHint;
	protected View mView;
	
	private static int EDIT_TEXT_MIN_LINES_DEFAULT = 3;
	private static int EDIT_TEXT_MAX_LINES_DEFAULT = 8;
	
	public static QMEditTextDialogFragment newInstance(Bundle bundle) {
		QMEditTextDialogFragment frag = new QMEditTextDialogFragment();
		frag.setArguments(bundle);
		return frag;
	}
		
	public static QMEditTextDialogFragment newInstance(int fieldId, String initialValue, String hint){
		// A limit of 0 here creates the dialog with no character limit.
		return newInstance(fieldId,initialValue,hint,0);
	}
	
	public static QMEditTextDialogFragment newInstance(int fieldId, String initialValue, String hint, int characterLimit){		
		Bundle bundle = new Bundle();
		
		bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID, fieldId);
		bundle.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT, initialValue);
		bundle.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_HINT, hint);
		bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, characterLimit);
		return newInstance(bundle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and max-line keys are not written by the factory methods with parameters, so
		// they only take effect when the caller builds the bundle and uses newInstance(Bundle).
		mTitle = getArguments().getString(QMBundleKeys.DIALOG_TITLE);
		mEditTextFieldId = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID);
		mDefaultEditTextValue = getArguments().getString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT);
		mDefaultEditTextHint = getArguments().getString(QMBundleKeys.DIALOG_EDIT_CONTENT_HINT);
		// A missing key yields 0 from getInt, which disables the limit.
		mMaxInputCharacterLength = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT);
		mMaxInputMaxLineLength = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_MAX_LINE_LIMIT, -1);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is tried first and the target fragment second; failed casts are swallowed
		// so that the next candidate can be tried.
		try{
			mListener = (EditTextDialogFragmentListener) activity;
		} catch (Exception e) {}
		if (mListener == null){
			if (getTargetFragment() != null){
				try{
					mListener = (EditTextDialogFragmentListener) getTargetFragment();			
				} catch (Exception e){}
			}
		}
		if (mListener == null){
			// The dialog is unusable without someone to receive the result, so attaching fails
			// when neither host implements the interface.
			throw new IllegalArgumentException("An activity or fragment must implement " + EditTextDialogFragmentListener.class.getSimpleName());
		}
	}
	public EditText getEditText(){
		return mEditText;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		
		dialog.setTitle(mTitle);		
		final View customView = getActivity().getLayoutInflater().inflate(R.layout.standard_edit_text_with_limit_for_dialog, null);
		mEditText = (EditText) customView.findViewById(R.id.editText);
		mCharactersLeftTV = (TextView) customView.findViewById(R.id.charactersLeftTextView);
		
		mEditText.setText(mDefaultEditTextValue);
		mEditText.setHint(mDefaultEditTextHint);
		// Places the cursor after the initial text, so typing appends to it.
		mEditText.setSelection(mEditText.getText().length());
		getEditText().setMinLines(EDIT_TEXT_MIN_LINES_DEFAULT);
		
		// For example, a max line limit of 5 gives 5 lines, while 3 or an unset -1 falls back to
		// 8.
		if(mMaxInputMaxLineLength > EDIT_TEXT_MIN_LINES_DEFAULT){
			mEditText.setMaxLines(mMaxInputMaxLineLength);
		} else {
			mEditText.setMaxLines(EDIT_TEXT_MAX_LINES_DEFAULT);
		}
		
		dialog.setView(customView);		
		dialog.setPositiveButton(L.getString(L.BUTTON_DONE, getString(R.string.BUTTON_DONE)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener receives the text before the keyboard is hidden and the dialog
				// dismissed; Cancel below skips the listener entirely.
				mListener.onEditTextDialogComplete(mEditTextFieldId,mEditText.getText().toString());
				TextUtility.hideKeyboardFromTextView(mEditText);
				dismiss();
			}
		});
		dialog.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TextUtility.hideKeyboardFromTextView(mEditText);
				dismiss();
			}
		});	
		
		AlertDialog alertDialog = dialog.create();
		// The positive button is fetched inside the watcher on each change rather than captured
		// here, so it is read from the dialog while the dialog is showing.
		setCharacterLimitSettings(alertDialog);
		return alertDialog;
	}
	
	private void setCharacterLimitSettings(final AlertDialog alertDialog) {
		if (mMaxInputCharacterLength > 0) {
			TextWatcher editTextTW = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
					positiveButton.setEnabled(!isOverCharacterLimit());
					updateCharactersLeft();
				}
				
				@Override
				public void afterTextChanged(Editable s) {}
			};
			mEditText.addTextChangedListener(editTextTW);
			// Fills the label once for the initial text; the Done button is only re-evaluated on
			// the first edit.
			updateCharactersLeft();
		} else {
			TextUtility.setViewVisibility(mCharactersLeftTV, View.GONE);
		}
	}
	
	/**
	 * The label shows the signed remaining count, in red once it is negative and light gray
	 * otherwise.
	 */
	private void updateCharactersLeft() {
		
		if (isOverCharacterLimit()) {
			TextUtility.setTextColor(mCharactersLeftTV, Color.RED);
		} else {
			TextUtility.setTextColor(mCharactersLeftTV, Color.LTGRAY);
		}
		TextUtility.setText(mCharactersLeftTV, getCharactersLeft()+"");
	}
	
	private int getCharactersLeft() {
		// Example: with a limit of 10 and 12 characters entered this returns -2, which marks the
		// text as over the limit.
		return mMaxInputCharacterLength - mEditText.length();
	}
	
	private boolean isOverCharacterLimit() {
		return getCharactersLeft() < 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Relies on onCreateDialog having already created the dialog and assigned mEditText before
		// this runs.
		TextUtility.showKeyboardFrom(getDialog().getWindow(),mEditText);
		return view;
	}
	
	/**
	 * Called only from the Done button, with the field id from the arguments, so one host can tell
	 * several edited fields apart.
	 */
	public interface EditTextDialogFragmentListener{
		public void onEditTextDialogComplete(int fieldId, String text);
	}
	
}
