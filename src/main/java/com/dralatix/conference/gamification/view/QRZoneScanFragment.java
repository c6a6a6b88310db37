/*
 * Provides the scan-or-PIN entry panel for the QR zone and passes user actions to the host
 * activity. On attach it keeps the host as a QMButtonListener for scan presses and PIN
 * submissions, and also as an ObservableSubject. In onCreate it registers a Handler with that
 * subject under TAG, so the host can send messages back. The submit button is enabled only while
 * the PIN field holds text. A submitted PIN clears the field and hides the keyboard, and a success
 * message from the host clears the field again and re-enables it.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.common.QMButtonListener;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class QRZoneScanFragment extends QMFragment {

	/**
	 * This same tag is used by the host activity to find the fragment and as this fragment's key
	 * when it registers as an observer.
	 */
	public static final String TAG = "QRZoneScanFragment";
	
	private QMButtonListener mButtonListener;
	private ObservableSubject mObserverable;
	
	private Button mScanButton;
	private TextView mScanText;
	private TextView mOrText;
	private EditText mPINCodeEditText;
	private Button mSubmitButton;
	
	/**
	 * This message code tells the handler that a submission succeeded.
	 */
	public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
	
	public static QRZoneScanFragment newInstance() {
		QRZoneScanFragment scanFrag = new QRZoneScanFragment();
		return scanFrag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must implement QMButtonListener, or this cast throws ClassCastException when
		// the fragment attaches.
		mButtonListener = (QMButtonListener) activity;
		try {
			// A failed cast here is caught and only printed, so attaching does not fail on this
			// line.
			mObserverable = (ObservableSubject) activity;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLayout = getFragmentLayout();
		
		// The handler is registered under TAG, so messages the host sends to this tag reach
		// getFragmentObserverHandler.
		mObserverable.registerObserver(TAG, getFragmentObserverHandler());
	}
	
	@Override
	protected int getFragmentLayout() {
		
		return R.layout.qr_scan_fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Views are found first because bindContents and styleViews use the fields that
		// setupFragment assigns.
		setupFragment(mView);
		
		bindContents();
		
		styleViews();
		
		return mView;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		
		mScanButton = (Button)view.findViewById(R.id.qrCodeScanButton);
		mOrText = (TextView)view.findViewById(R.id.orTextView);
		mPINCodeEditText = (EditText)view.findViewById(R.id.checkInEditText);
		mSubmitButton = (Button)view.findViewById(R.id.checkInButton);
		mScanText = (TextView)view.findViewById(R.id.qrCodeScanText);
	}
	
	@Override
	protected void bindContents() {

		super.bindContents();
			
		// On devices without a camera the scan button is hidden, which leaves PIN entry as the
		// only way in.
		if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			mScanButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mButtonListener.onButtonPressed();
				}
			});
		} else {
			mScanButton.setVisibility(View.GONE);
		}
		
		mSubmitButton.setOnClickListener(getSubmitButtonListener());
		// The button starts disabled, and the text watcher enables it once the field has text.
		mSubmitButton.setEnabled(false);
		
		TextUtility.setText(mScanButton, L.getString(L.BUTTON_SCAN_QR, getString(R.string.BUTTON_SCAN_QR)));
		TextUtility.setText(mScanText, L.getString(L.LABEL_GAME_SCAN_PIN_INSTRUCTION, getString(R.string.LABEL_GAME_QR_ZONE_INSTRUCTIONS)));
		TextUtility.setText(mSubmitButton, L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
		TextUtility.setText(mOrText, L.getString(L.LABEL_OR, getString(R.string.LABEL_OR)));
		
		mPINCodeEditText.setHint(L.getString(L.LABEL_ENTER_PIN_CODE, getString(R.string.LABEL_ENTER_PIN_CODE)));
		mPINCodeEditText.addTextChangedListener(getEditTextWatcher());
	}
	
	@Override
	protected void styleViews() {
		
		TextUtility.setTextStylePrimary(mScanText, styleSheet);
		// The "or" label is three size units larger than the default, in italic and in the
		// secondary color.
		TextUtility.setTextStyle(mOrText, styleSheet.getDefaultTextSize() + 3, 
				styleSheet.getSecondaryColor(), Typeface.ITALIC);
		
		TextUtility.setTextTypeFace(mScanButton, Typeface.NORMAL);
		TextUtility.setTextTypeFace(mSubmitButton, Typeface.NORMAL);
		
		// This runs after the primary style is applied to the same view, so wherever both calls
		// set the same attribute, this call wins.
		TextUtility.setTextStyle(mScanText, styleSheet.getDefaultTextSize() - 1, styleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	
	private OnClickListener getSubmitButtonListener() {
		
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitClick();
			}
		};
	}
	
	private void submitClick() {
		
		// The empty check still guards submission even though the button is disabled while the
		// field is empty.
		if(TextUtils.isEmpty(mPINCodeEditText.getText().toString())) {

			ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_FIELD_MISSING_TITLE, getString(R.string.ALERT_FIELD_MISSING_TITLE)));
		} else {
			// The field is cleared right after submitting, before any result arrives, and the
			// keyboard is hidden using the field's window token.
			submitCheckIn(mPINCodeEditText.getText().toString());
			
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Service.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(mPINCodeEditText.getWindowToken(), 0);
			
			mPINCodeEditText.setText("");
		}
		
	}
	
	private void submitCheckIn(String pin) {
		mButtonListener.onSubmitted(pin);
	}
	
	/**
	 * A Handler built with no Looper argument is tied to the Looper of the thread that creates it,
	 * which here is the thread running onCreate.
	 */
	private Handler getFragmentObserverHandler() {
		
		return new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
					case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
						mPINCodeEditText.setText("");
						break;
					default:
						// Any other message code falls through to the default Handler behaviour
						// but still reaches the re-enable step below.
						super.handleMessage(msg);
						break;
				}
				
				// The field is re-enabled after every message, whatever its code.
				mPINCodeEditText.setEnabled(true);
			}
		};
	}
	
	private TextWatcher getEditTextWatcher() {
		
        TextWatcher pinLengthTextWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing "1" enables submit, and deleting back to an empty field disables it
                // again.
                if (mPINCodeEditText.getText().toString().length() > 0) {
                	mSubmitButton.setEnabled(true);
                } else {
                	mSubmitButton.setEnabled(false);
                }
            }
        };
        return pinLengthTextWatcher;
        
    }
}
