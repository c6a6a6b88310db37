/*
 * Shows a code entry form, passes a submitted code to the host activity, then waits for an
 * observer message before letting the user edit again. The host must implement QMButtonListener,
 * and onCreate registers a handler with it as an ObservableSubject under the tag from the
 * arguments. Submit is enabled only while the field has text; submitting sends the code through
 * onSubmitted, hides the keyboard, clears the field and disables every control. Any message on the
 * handler re-enables the field and cancel button, and message 3 also clears the field.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.QMButtonListener;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class PinCodeFragment extends QMFragment{

	private TextView headerTextView;
	private Button submitButton;
	private Button cancelButton;
	private WebView noteWebView;
	private EditText inputEditText;
    /**
     * Message codes a host sends through its observers; only 3 is handled specially, while 4 takes
     * the default path that merely re-enables input.
     */
    public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
    public static final int MSG_OBSERVER_GAME_SUBMIT_FAIL = 4;

    private ObservableSubject mObserverable;

	/**
	 * Key this fragment registers its handler under with the host's observable.
	 */
	private String tag;

	private QMButtonListener mSubmitListener;
	private PinCodeActionListener mPinCodeActionListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // Cast outside the try, so a host that is not a QMButtonListener fails here with a
        // ClassCastException.
        this.mSubmitListener = (QMButtonListener) activity;

		// Failures in these casts are only printed; if the first cast fails the second is not
		// attempted.
		try {
			this.mObserverable = (ObservableSubject)activity;
			this.mPinCodeActionListener = (PinCodeActionListener)activity;
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

    public interface PinCodeActionListener {
        public void onSubmitPinCode(String pinCode);
    }


    /**
     * The bundle must be non-null because onCreate reads the tag from the arguments; the context
     * is stored directly for later use in submitClick.
     */
    public static PinCodeFragment newInstance(Context context,
                                              Bundle args) {
		PinCodeFragment f = new PinCodeFragment();
		f.mContext = context;
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tag = this.getArguments().getString(QMBundleKeys.FRAGMENT_NAME_TAG);
		// An empty or missing tag falls back to else, so such fragments all share that one
		// observer key.
		if(TextUtils.isEmpty(tag)){
			tag = "else";
		}
		// Registration needs mObserverable, which is set only when the host is an
		// ObservableSubject.
		this.mObserverable.registerObserver(tag, getFragmentObserverHandler());
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.game_check_in;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.mView = super.onCreateView(inflater, container, savedInstanceState);

		submitButton = (Button) mView.findViewById(R.id.checkInButton);
		cancelButton = (Button) mView.findViewById(R.id.checkInCancelButton);
		noteWebView   = (WebView) mView.findViewById(R.id.checkInNoteText);
		headerTextView = (TextView) mView.findViewById(R.id.checkInHeadingText);
		inputEditText = (EditText) mView.findViewById(R.id.checkInEditText);

		styleViews();
		bindContents();
				
		return mView;
	}	

	@Override
	protected void styleViews() {

		// The heading uses the primary colour at one size above the default text size.
		TextUtility.setTextStyle(headerTextView, styleSheet.getDefaultTextSize() + 1, styleSheet.getPrimaryColor(), Typeface.NORMAL);
		// A transparent background lets the layout behind show through the note web view.
		noteWebView.setBackgroundColor(Color.TRANSPARENT);

	}

	@Override
	protected void bindContents() {
		submitButton.setText(L.getString(L.BUTTON_SUBMIT, this.getString(R.string.BUTTON_SUBMIT)));
		cancelButton.setText(L.getString(L.BUTTON_CANCEL, this.getString(R.string.BUTTON_CANCEL)));
		headerTextView.setText(L.getString(L.LABEL_GAME_CHECKIN_PIN_INSTRUCTION, this.getString(R.string.LABEL_GAME_CHECKIN_PIN_INSTRUCTION)));
		inputEditText.setHint(L.getString(L.LABEL_GAME_CHECKIN_TITLE, this.getString(R.string.LABEL_GAME_CHECKIN_TITLE)));
		inputEditText.addTextChangedListener(getEditTextWatcher());
		submitButton.setOnClickListener(getSubmitButtonListener());
		// Submit starts disabled; the text watcher turns it on once the field has text.
		submitButton.setEnabled(false);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only clears the field, which also disables submit through the watcher.
				inputEditText.setText("");				
			}
		});

	}

	private OnClickListener getSubmitButtonListener(){

		return new OnClickListener() {

			@Override
			public void onClick(View v) {

				submitClick();
			}
		};

	}

	private void submitClick(){

		// An empty field shows a missing-field toast instead of submitting.
		if(!TextUtils.isEmpty(inputEditText.getText().toString())){

			submitCheckIn(inputEditText.getText().toString());
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	        // Clearing runs after the code is sent; the watcher then sees an empty field and keeps
	        // submit disabled.
	        inputEditText.setText("");

		} else {
			ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_FIELD_MISSING_TITLE, this.getString(R.string.ALERT_FIELD_MISSING_TITLE)));
		}

	}

	private void submitCheckIn(String theCheckInCode) {

        mSubmitListener.onSubmitted(theCheckInCode);
		// All controls stay locked until the host answers through the observer handler.
		inputEditText.setEnabled(false);
		submitButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

    private Handler getFragmentObserverHandler() {

        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A success message clears the field; other messages leave any text in place.
                    case MSG_OBSERVER_GAME_SUBMIT_SUCCESS: {
                        inputEditText.setText("");
                    }
                    break;
                    default: {
                        super.handleMessage(msg);
                        break;
                    }
                }
                // Runs for every message, so the field and cancel button come back on both success
                // and failure; submit returns only when text is typed again.
                inputEditText.setEnabled(true);
                cancelButton.setEnabled(true);

            }
        };
    }
    
    
    private TextWatcher getEditTextWatcher(){
    	
    	TextWatcher pinLengthTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button state tracks whether the field is non-empty, checked after every
				// change, so even one character enables submit.
				if (inputEditText.getText().toString().length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
    	
    	return pinLengthTextWatcher;
    }


}
