/*
 * Asks the user for an event id or pin and passes it to the host activity. Find Events sends the
 * typed text to SnapMainFragmentActivity.addEvent and closes, but only when the trimmed text is
 * non-empty; otherwise it shows a toast and stays open. Cancel closes the dialog and hides the
 * keyboard. The keyboard is requested as soon as the view is built. The analytics overrides return
 * fixed values.
 */
package com.dralatix.snap.dialogfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.TextUtility;

public class SnapEnterKeyDialogFragment extends QMDialogFragment {
	
	private static final String TAG = SnapEnterKeyDialogFragment.class.getName();
	
	private Button mCancelButton;
	private Button mAddButton;
	private EditText mEditText;
	private TextView mDescriptionTV;
	
	/**
	 * Takes no arguments, so there is no state to restore on recreation.
	 */
	public static SnapEnterKeyDialogFragment newInstance(){
    	SnapEnterKeyDialogFragment f = new SnapEnterKeyDialogFragment();
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.snap_enter_key_dialog_fragment, container, false);
    	
    	setDefaultBackground(v);
        
        setTitle(v, L.getString(L.LABEL_SNAP_ENTER_ID, getActivity().getString(R.string.LABEL_SNAP_ENTER_ID)));

		mCancelButton = (Button) v.findViewById(R.id.cancelButton);
		mAddButton = (Button) v.findViewById(R.id.addEventButton);
		mEditText = (EditText) v.findViewById(R.id.pinEditText);
		mDescriptionTV = (TextView) v.findViewById(R.id.descriptionTextView);
		
		// Input text is forced to black, whatever the theme color is.
		mEditText.setTextColor(Color.BLACK);
		mEditText.setHint(L.getString(L.SNAP_ID_CODE_HINT, mContext.getString(R.string.SNAP_ID_CODE_HINT)));
		mDescriptionTV.setText(L.getString(L.SNAP_ID_CODE_DESCRIPTION, mContext.getString(R.string.SNAP_ID_CODE_DESCRIPTION)));
		mAddButton.setText(L.getString(L.BUTTON_FIND_EVENTS, mContext.getString(R.string.BUTTON_FIND_EVENTS)));
		mCancelButton.setText(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)));
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the soft keyboard after the dismiss call; mEditText still refers to the
				// view at this point.
				dismiss(); 
				TextUtility.hideKeyboardFromTextView(mEditText);
			}
		});
        
        mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String pin = mEditText.getText().toString();
				// Whitespace-only input such as "  " trims to empty and shows the toast. Other
				// input is passed on untrimmed, so " 12 " reaches addEvent as " 12 ". The cast
				// requires the host to be a SnapMainFragmentActivity.
				if(pin!=null && !TextUtils.isEmpty(pin.trim())) {
					((SnapMainFragmentActivity)getActivity()).addEvent(pin);
					dismiss();
				} else {
					TextUtility.showToast(getActivity(),
							L.getString(L.ALERT_EVENT_ID_MISSING_MESSAGE, getActivity().getString(R.string.ALERT_EVENT_ID_MISSING_MESSAGE)));
				}
			}
		});
        
        // Shows the keyboard for the pin field on the dialog's own window, so the user can type at
        // once.
        TextUtility.showKeyboardFrom( getDialog().getWindow(), mEditText);
        
        return v;
    }

    @Override
    public void onStart() {
    	super.onStart();
    }
    
	@Override
	public String getComponentAnalyticsName() {
		return "Container";
	}

	@Override
	public String getAnalyticsViewKey() {
		return "details:secondary";
	}

	@Override
	public String[] getAnalyticsParams() {
		// A single empty-string parameter.
		String[] params = {""};
		return params;
	}
}
