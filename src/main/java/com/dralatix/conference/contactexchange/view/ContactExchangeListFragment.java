/*
 * Shows the contacts the current user has exchanged, above an input header where a code is typed
 * as a PIN or scanned as a QR code to exchange with another attendee. onCreateView resolves the
 * contact exchange component, reads its code input type and sync flag, binds and styles the
 * header, then preloads any exchanges already stored locally. Every submitted code goes through
 * validateAndSendWS. Empty codes and the user's own code are rejected there. In sync mode the code
 * is sent to the web service, and a successful exchange triggers a fresh download of exchanges.
 * Otherwise the code is matched against local attendees and a new exchange row is saved locally.
 * Both paths end by refreshing the list and clearing the input.
 */
package com.dralatix.conference.contactexchange.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.contactexchange.QPContactExchangeComponent;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.contactexchange.model.QPMyContactExchange;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentIntegratorSupportV4;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ContactExchangeListFragment extends QPListFragment<QMCursorAdapter, Cursor> {

	//DAOs
	protected AttendeeDAO mAttendeeDAO;
	/**
	 * Taken from the component in initializeDAOs, while mAttendeeDAO is only assigned in
	 * bindContents, so the validation and local exchange methods depend on bindContents having run
	 * first.
	 */
	protected MyContactExchangeDAO mContactExchangeDAO;
	
	private EditText mInputEditText;
	private Button mSubmitButton;
	private Button mScanButton;
	private TextView mInputLabelTextView;
	private TextView mInputCodeTextView;
	private TextView mInputHeaderBottomCenterText;
	private TextView mInputMiddleTextView;
	/**
	 * Copied from the component in onCreateView. When true, codes are exchanged and exchanges
	 * fetched through the web service; when false, everything is done against the local database.
	 */
	protected boolean mIsSync = false;
	
	/**
	 * String form of the component's code input type, compared case-insensitively with the
	 * CODE_TYPE names both, qr and pin to decide which inputs the header shows.
	 */
	private String mCodeType;
	private QPContactExchangeComponent mQPContactExchangeComponent;
	
	/**
	 * Arguments are attached only when non-null, so a null bundle leaves the fragment with no
	 * arguments.
	 */
	public static ContactExchangeListFragment newInstance(Bundle args) {
		ContactExchangeListFragment frag = new ContactExchangeListFragment();
		if (args != null) {
			frag.setArguments(args);
		}
		return frag;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Order matters: initializeDAOs assigns the component that the next two lines read, and
		// setupFragment must find the header views before bindContents and styleViews touch them.
		mView = super.onCreateView(inflater, container, savedInstanceState);
	    initializeDAOs();		
		mCodeType = mQPContactExchangeComponent.getComponentCodeInputType().toString();
		mIsSync = mQPContactExchangeComponent.isSync();
		setupFragment(mView);
		bindContents();
		styleViews();
		// The query runs only when the user already has stored exchanges. The cursor is handed to
		// both the adapter and onLoaderFinish, so local data is visible before any web service
		// sync returns.
		boolean hasEventsToPreload = mContactExchangeDAO.hasExchangedContacts(qpQuickEvent.getQPUserManager().getUserAttendeeId());
		if (hasEventsToPreload) {
			//Preload events from database
			mCursor = mContactExchangeDAO.getMyContactExchangeContacts(qpQuickEvent.getQPUserManager().getUserAttendeeId());
			mLoaderHelper.setAdapter(createListAdapter(mCursor));
			onLoaderFinish(mCursor);
		}
        return mView;
	}

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        // All input controls are looked up inside the listViewInputHeader container rather than
        // the whole fragment view.
        View inputHeaderView = view.findViewById(R.id.listViewInputHeader);
        mInputEditText = (EditText) inputHeaderView.findViewById(R.id.inputHeaderEditText);
        mSubmitButton = (Button) inputHeaderView.findViewById(R.id.inputHeaderButton);
        mScanButton = (Button) inputHeaderView.findViewById(R.id.inputHeaderButtonTop);
        mInputLabelTextView = (TextView) inputHeaderView.findViewById(R.id.inputHeaderCodeTextLabel);
        mInputCodeTextView = (TextView) inputHeaderView.findViewById(R.id.inputHeaderCodeTextValue);
        mInputHeaderBottomCenterText = (TextView)inputHeaderView.findViewById(R.id.inputHeaderBottomCenterText);
        mInputMiddleTextView = (TextView)inputHeaderView.findViewById(R.id.inputHeaderMiddleText);
        View content = view.findViewById(R.id.contents);
        // Moves initial focus to the content view, away from the input field.
        content.requestFocus();
    }
	
	private void initializeDAOs() {
		mQPContactExchangeComponent = (QPContactExchangeComponent) qpComponent;		
		mContactExchangeDAO = mQPContactExchangeComponent.getMyContactExchangeDAO();
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky_with_input_header;
	}
	
	@Override
	protected void styleViews() {
        // The header title and the "or" text are two size units above the default text size, and
        // the "or" text is italic.
        TextUtility.setTextStyle(mInputHeaderBottomCenterText,
        						 getStyleSheet().getDefaultTextSize()+2,
        						 getStyleSheet().getRowHeaderTextColor(),
        						 Typeface.NORMAL );
        TextUtility.setTextBackgroundColor(mInputHeaderBottomCenterText, getStyleSheet().getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mInputMiddleTextView,
				 				 getStyleSheet().getDefaultTextSize()+2,
				 				 getStyleSheet().getSecondaryColor(),
				 				 Typeface.ITALIC );
		TextUtility.setTextStyle(mInputCodeTextView,
				 				 getStyleSheet().getDefaultTextSize(),
				 				 getStyleSheet().getSecondaryColor(),
				 				 Typeface.NORMAL );	
	}
	
	@Override
	protected void bindContents() {
		//SUBMIT
		mSubmitButton.setText(localer.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
		mSubmitButton.setOnClickListener(submitExchangeContactsButtonListener());
		//SCAN
		mScanButton.setText(localer.getString(L.BUTTON_SCAN_QR, getString(R.string.BUTTON_SCAN_QR)));
		mScanButton.setOnClickListener(scanButtonListener());
		//EditText
		mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action from the keyboard submits exactly as a Submit tap does, and
				// returning true consumes the action.
				mSubmitButton.performClick();
				return true;
			}
		});
		mInputEditText.setHint(localer.getString(L.LABEL_ENTER_PIN_CODE, getString(R.string.LABEL_ENTER_PIN_CODE)));

		QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();
		// Loads the current user's attendee record. If it does not exist, the PIN text view keeps
		// whatever text it already had.
		QPAttendee myAttendee = mAttendeeDAO.init(qpQuickEvent.getQPUserManager().getUserAttendeeId());
		//Users PIN Code
		if (myAttendee.exists()) {
			// A null or empty exchange number shows the unassigned label in place of the user's
			// PIN.
			if (TextUtils.isEmpty(myAttendee.getExchangeNumber())) {
				TextUtility.setText(mInputCodeTextView, localer.getString(L.LABEL_YOUR_PINCODE, getString(R.string.LABEL_YOUR_PINCODE), localer.getString(L.LABEL_PIN_UNASSIGNED, getString(R.string.LABEL_PIN_UNASSIGNED) )));
			} else {
				TextUtility.setText(mInputCodeTextView, localer.getString(L.LABEL_YOUR_PINCODE, getString(R.string.LABEL_YOUR_PINCODE), myAttendee.getExchangeNumber() ));
			}
		}
	
		TextUtility.setText(mInputHeaderBottomCenterText, localer.getString(L.LABEL_CONTACTS_TITLE,
				getString(R.string.LABEL_CONTACTS_TITLE)));
		TextUtility.setText(mInputMiddleTextView, localer.getString(L.LABEL_OR,
				getString(R.string.LABEL_OR)));
		
		//Start with everything turned off
		TextUtility.setViewVisibility(mInputEditText, View.GONE);
		TextUtility.setViewVisibility(mSubmitButton,  View.GONE);
		TextUtility.setViewVisibility(mScanButton,    View.GONE);
		TextUtility.setViewVisibility(mInputLabelTextView, View.GONE);
		TextUtility.setViewVisibility(mInputCodeTextView, View.GONE);
		TextUtility.setViewVisibility(mInputMiddleTextView,  View.GONE);
		
		//Input form based on component configuration
		if (hasBothInputOptions()) {//Has both scan and enter code options
			//Show Scan button and Input EditText mixed up with OR text view
			TextUtility.setViewVisibility(mInputMiddleTextView,  View.VISIBLE);
			TextUtility.setViewVisibility(mScanButton,    View.VISIBLE);
			TextUtility.setViewVisibility(mInputEditText, View.VISIBLE);
			TextUtility.setViewVisibility(mSubmitButton,  View.VISIBLE);
			TextUtility.setViewVisibility(mInputCodeTextView, View.VISIBLE);
		} else if (hasQROption()) {
			TextUtility.setViewVisibility(mScanButton,    View.VISIBLE);
		} else if (hasPINOption()) {
			TextUtility.setViewVisibility(mInputEditText, View.VISIBLE);
			TextUtility.setViewVisibility(mSubmitButton,  View.VISIBLE);
			TextUtility.setViewVisibility(mInputCodeTextView, View.VISIBLE);
		}
		
		// In sync mode every bind also requests the user's exchanges from the web service.
		if (mIsSync) {
			getMyExchangesFromWS();
		}
	}

	/**
	 * Calls out component to call WS to get My Exchanged Contacts
	 */
	protected void getMyExchangesFromWS() {
		
		// When offline, isOnline has already shown a toast, no request is made, and the progress
		// bar is left unchanged.
		if (isOnline()) {
			mQPContactExchangeComponent.getMyContactExchanges(getMyExchangesCallback());
			// The callback passed above hides this progress bar again on both success and failure.
			setLoadingProgressBarVisible(true);
		}
	}
	
	/**
	 * Calls out component to call WS to exchange contacts with attendee by code
	 * @param code is the code entered to exchange with
	 */
	protected void exchangeContactViaWS(String code) {
		if (isOnline()) {
			mQPContactExchangeComponent.exchangeContact(exchangeContactCallback(), code);
			setLoadingProgressBarVisible(true);
		}
	}

    /**
     * This method handles exchange contacts between 2 attendees without network
     * Just need to write to the MyContactExchange table, and then refresh the list
     */
    protected void exchangeContactLocally(String code) {
        // Runs only after validateAndSendWS has confirmed that an attendee with this exchange
        // number exists and has no exchange with the user yet.
        QPAttendee attendeeToExchange = mAttendeeDAO.getAttendeeFrom("exchangeNumber", code);

        QPMyContactExchange contactExchange = mContactExchangeDAO.init();
        // The exchange id combines, with +, the other attendee's id and the current user's id. The
        // attendee object id names the contact, while the attendee id names the owner of the
        // exchange.
        contactExchange.setMyContactExchangeId(attendeeToExchange.getAttendeeId() + getQPQuickEvent().getQPUserManager().getUserAttendeeId());
        contactExchange.setAttendeeObjectId(attendeeToExchange.getAttendeeId());
        contactExchange.setAttendeeId(getQPQuickEvent().getQPUserManager().getUserAttendeeId());

        try {
            // A failed save is only logged, so the success toast, refresh and cleanUp below still
            // run.
            contactExchange.save();
        } catch (Exception e) {
            QL.with(this).e("Error saving MyContactExchange " + contactExchange.toString());
        }

        ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_CONTACT_EXCHANGED, getResourceString(R.string.LABEL_CONTACT_EXCHANGED), attendeeToExchange.getFullName()));

        // refresh reloads the list, and cleanUp then empties the input field and hides the
        // keyboard.
        refresh();
        cleanUp();

    }
	
	private View.OnClickListener submitExchangeContactsButtonListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSendWS(mInputEditText.getText().toString());
			}
		};	
	}
	
	private View.OnClickListener scanButtonListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan is started from the fragment rather than the activity, so its result
				// arrives in this fragment's onActivityResult.
				IntentIntegratorSupportV4.initiateScan(ContactExchangeListFragment.this);
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// The scanned text goes through the same validation as typed input. An empty result
		// therefore produces the empty-code toast.
		validateAndSendWS(scanResult.getContents());
	}
	
	/**
	 * Validates form, then calls out component to call ws
	 * @param submittedCode is the exchange code the attendee is trying to
	 * exchange contacts with
	 */
    protected void validateAndSendWS(String submittedCode) {
        // Checks run in order: empty code, then the user's own code, then either the web service
        // path or a local lookup followed by a duplicate check. Each rejection hides the keyboard
        // before showing its toast.
        if (TextUtils.isEmpty(submittedCode)) {
            dismissKeyboard();
            ActivityUtility.showSmartToastMessage(mContext,
                    localer.getString(
                            L.ALERT_EMPTY_CODE_SUBMIT,
                            getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)));

        } else {
            QPAttendee me = mAttendeeDAO.init(getQPQuickEvent()
                    .getQPUserManager().getUserAttendeeId());
            // The comparison ignores case, so if the user's own number is "ab12", entering "AB12"
            // is still rejected as a self exchange.
            if (submittedCode.equalsIgnoreCase(me.getExchangeNumber())) {
                dismissKeyboard();
                ActivityUtility
                        .showSmartToastMessage(mContext, localer
                                .getString(
                                        L.ALERT_INVALID_SELF_CODE,
                                        getResourceString(R.string.ALERT_INVALID_SELF_CODE)));
                me.invalidate();
            } else if (mIsSync) {
                exchangeContactViaWS(submittedCode);
            } else {
                //System, try to get an Attendee object but it might not exist
                QPAttendee attendee = mAttendeeDAO.getAttendeeFrom(
                        "exchangeNumber",
                        submittedCode);
                //A system attendee was not found for the passed in code
                if (!attendee.exists()) {
                    dismissKeyboard();
                    ActivityUtility.showSmartToastMessage(mContext,
                            localer.getString(L.ALERT_INVALID_CODE, getResourceString(R.string.ALERT_INVALID_CODE)));
                    attendee.invalidate();
                } else {
                    // Looks up an existing exchange between this attendee and the current user,
                    // the same pair that exchangeContactLocally would save.
                    QPMyContactExchange mContactExchange = mContactExchangeDAO.init(attendee.getAttendeeId(),
                            getQPQuickEvent().getQPUserManager().getUserAttendeeId());
                    //Previously saved contact exchange exists between the two attendees
                    if (mContactExchange.exists()) {
                        dismissKeyboard();
                        ActivityUtility.showSmartToastMessage(mContext,
                                localer.getString(L.ALERT_DUPLICATE_CONTACT_MESSAGE,
                                        getResourceString(R.string.ALERT_DUPLICATE_CONTACT_MESSAGE),
                                        attendee.getFullName()));
                        attendee.invalidate();
                        mContactExchange.invalidate();
                    } else {
                        if (attendee != null) attendee.invalidate();
                        if (mContactExchange != null) mContactExchange.invalidate();
                        // exchangeContactLocally looks the attendee up again by the submitted code
                        // rather than reusing the object invalidated just above.
                        exchangeContactLocally(submittedCode);
                    }
                }
            }
        }
    }
	
	/**
	 * Once the myexchanges callback is finished, refresh the data in the list
	 * 
	 * @return QMCallback<Boolean> a callback indicating whether or not 
	 * the call was successful or a failure
	 */
	protected QMCallback<Boolean> getMyExchangesCallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(final Boolean success, final Exception e) {
				// On success the list is refreshed and the input cleared. On failure the
				// exception's message is shown in a toast on the UI thread.
				if (success) {
					refresh();
					cleanUp();
					setLoadingProgressBarVisible(false);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
							setLoadingProgressBarVisible(false);
						}
					});
				}
			}
		};
	}
	
	/**
	 * Once the exchange callback is finished, show the result and reload the exchanged contacts
	 * 
	 * @return QMCallback<String> a callback receiving the exchanged contact's name
	 * or the error of the failed call
	 */
	protected QMCallback<String> exchangeContactCallback() {
		return new QMCallback<String>() {
			@Override
			public void done(final String response, final Exception e) {
				// Failure is decided by a non-null exception, not by the response value. The
				// response is only used as the contact name in the success toast.
				if (e != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
							setLoadingProgressBarVisible(false);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showSmartToastMessage(mContext, localer.getString(
															L.LABEL_CONTACT_EXCHANGED, 
															getString(R.string.LABEL_CONTACT_EXCHANGED), response));
						}
					});
					setLoadingProgressBarVisible(false);
					// After a successful exchange, the list is reloaded by fetching exchanges from
					// the server again. The progress bar is hidden and then shown again while that
					// request runs.
					getMyExchangesFromWS();
				}
			}
		};
	}
	
	/**
	 * Checks if component configuration set camera option and hardware camera available
	 * @return boolean true if feature is available; false otherwise
	 */
	private boolean hasQROption() {
		// The option needs both a camera reported by the package manager and a code type of "both"
		// or "qr".
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) 
			    && (mCodeType.equalsIgnoreCase(QPContactExchangeComponent.CODE_TYPE.both.toString()) || mCodeType.equalsIgnoreCase(QPContactExchangeComponent.CODE_TYPE.qr.toString()));
	}

	/**
	 * Checks if component configuration set Pin code option
	 * @return boolean true if feature is available; false otherwise
	 */
	private boolean hasPINOption() {
		// Unlike the QR option, this needs no hardware: a code type of "both" or "pin" is enough.
		return mCodeType.equalsIgnoreCase(QPContactExchangeComponent.CODE_TYPE.both.toString()) 
				|| mCodeType.equalsIgnoreCase(QPContactExchangeComponent.CODE_TYPE.pin.toString());
	}

	/**
	 * Checks if component configuration set both Pin code and Camera option
	 * @return boolean true if feature is available; false otherwise
	 */
	private boolean hasBothInputOptions() {
		return mCodeType.equalsIgnoreCase(QPContactExchangeComponent.CODE_TYPE.both.toString());
	}

	
    protected void cleanUp() {
        // Empties the typed code so that the next submission starts from a blank field.
        mInputEditText.setText("");
        dismissKeyboard();
	}
	
    protected void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so the keyboard is hidden for the window that holds
        // the header.
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    protected boolean isOnline() {
		// Besides returning the connectivity state, this shows the no-connection toast whenever
		// the device is offline.
		if (!ActivityUtility.isOnline(mContext)) {
			ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.
					ALERT_NO_CONNECTION_MESSAGE, getString(R.string.
							ALERT_NO_CONNECTION_MESSAGE)));
			return false;
		}
		return true;
	}
	
	/**
	 * Setters allowing the dependencies to be replaced
	 */
	protected void setContext(Context context) {
		// These setters only replace fields. onCreateView calls initializeDAOs, which overwrites a
		// component set through setComponent with qpComponent.
		mContext = context;
	}
	
	protected void setLocaler(Localer localer) {
		this.localer = localer;
	}
	
	protected void setComponent(QPContactExchangeComponent component) {
		mQPContactExchangeComponent = component;
	}
	
	protected String getResourceString(int resId) {
		// String lookups in validation and in the local exchange path go through this method
		// rather than getString directly.
		return getString(resId);
	}
}
