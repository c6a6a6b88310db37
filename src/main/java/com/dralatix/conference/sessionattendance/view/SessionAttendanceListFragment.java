/*
 * Shows the attended-sessions list under a header where the user checks in to a session by typing
 * a PIN or scanning a QR code. onCreateView resolves the attendance component and its DAO, reads
 * the code input type, binds and styles the header, and shows any locally stored rows at once.
 * bindContents shows only the input controls that the code type and the device's camera allow, and
 * when mIsSync is set it starts a web-service fetch of attendance. The submit button, the keyboard
 * action and a scan result all go through validateAndSendWS. That method either sends the code to
 * the web service or, offline, checks it against local event data and saves an attendance record.
 * The callbacks then refresh the list and clear the input.
 */
package com.dralatix.conference.sessionattendance.view;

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
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.sessionattendance.QPSessionAttendanceComponent;
import com.dralatix.conference.sessionattendance.dao.MySessionAttendanceDAO;
import com.dralatix.conference.sessionattendance.model.QPMySessionAttendance;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentIntegratorSupportV4;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SessionAttendanceListFragment extends QPListFragment<QMCursorAdapter, Cursor> {

    /**
     * Arguments are set only for a non-null bundle; a null bundle leaves the fragment with no
     * arguments.
     */
    public static SessionAttendanceListFragment newInstance(Bundle bundle) {
        SessionAttendanceListFragment frag = new SessionAttendanceListFragment();
        if (bundle != null)
            frag.setArguments(bundle);

        return frag;
    }

    private Button mSubmitButton, mScanButton;
    private EditText mInputEditText;
    private TextView mInputCodeTextView, mInputLabelTextView, mInputHeaderBottomCenterText, mInputMiddleTextView;

    /**
     * Defaults to true, which sends both the initial fetch and every check-in to the web service;
     * because it is protected, a subclass can switch to the local path.
     */
    protected boolean mIsSync = true;
    private String mCodeType;
    private QPSessionAttendanceComponent mQPSessionAttendanceComponent;
    private MySessionAttendanceDAO mSessionAttendanceDAO;
    private EventDAO mEventDAO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initializeDAOs must run before mCodeType is read, and mCodeType must
        // be set before bindContents, whose input-option checks read it.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initializeDAOs();
        mCodeType = mQPSessionAttendanceComponent.getComponentCodeInputType().toString();
        setupFragment(mView);
        bindContents();
        styleViews();
        boolean hasEventsToPreload = mSessionAttendanceDAO.hasSessionAttendanceEvents(qpQuickEvent.getQPUserManager().getUserAttendeeId());
        // Locally cached rows are put on screen straight away, by setting the adapter and calling
        // onLoaderFinish, without waiting for the web fetch that bindContents may have started.
        if(hasEventsToPreload) {
            mCursor = mSessionAttendanceDAO.getMySessionAttendanceEvents(qpQuickEvent.getQPUserManager().getUserAttendeeId());
            mLoaderHelper.setAdapter(createListAdapter(mCursor));
            onLoaderFinish(mCursor);
        }
        return mView;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        // Every input control is found inside the header view of the layout returned by
        // getFragmentLayout.
        View inputHeaderView = view.findViewById(R.id.listViewInputHeader);
        mInputEditText = (EditText) inputHeaderView.findViewById(R.id.inputHeaderEditText);
        mSubmitButton = (Button) inputHeaderView.findViewById(R.id.inputHeaderButton);
        mScanButton = (Button) inputHeaderView.findViewById(R.id.inputHeaderButtonTop);
        mInputLabelTextView = (TextView) inputHeaderView.findViewById(R.id.inputHeaderCodeTextLabel);
        mInputCodeTextView = (TextView) inputHeaderView.findViewById(R.id.inputHeaderCodeTextValue);
        mInputHeaderBottomCenterText = (TextView) inputHeaderView.findViewById(R.id.inputHeaderBottomCenterText);
        mInputMiddleTextView = (TextView) inputHeaderView.findViewById(R.id.inputHeaderMiddleText);

        View content = view.findViewById(R.id.contents);
        // Gives initial focus to the contents view.
        content.requestFocus();
    }

    private void initializeDAOs(){
        // Assumes the host's component is the session attendance component; any other type fails
        // this cast.
        mQPSessionAttendanceComponent = (QPSessionAttendanceComponent) qpComponent;
        mSessionAttendanceDAO = mQPSessionAttendanceComponent.getMySessionAttendanceDAO();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky_with_input_header;
    }

    @Override
    protected void styleViews() {
        // Header texts are drawn two units above the stylesheet's default text size.
        TextUtility.setTextStyle(mInputHeaderBottomCenterText, getStyleSheet().getDefaultTextSize() + 2.0f, getStyleSheet().getRowHeaderTextColor(), Typeface.NORMAL);
        TextUtility.setTextBackgroundColor(mInputHeaderBottomCenterText, getStyleSheet().getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mInputMiddleTextView, getStyleSheet().getDefaultTextSize() + 2.0f, getStyleSheet().getSecondaryColor(), Typeface.ITALIC);
    }

    @Override
    protected void bindContents() {

        mSubmitButton.setText(localer.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
        mSubmitButton.setOnClickListener(submitLeadButtonListener());
        mScanButton.setText(localer.getString(L.BUTTON_SCAN_QR, getString(R.string.BUTTON_SCAN_QR)));
        mScanButton.setOnClickListener(scanButtonListener());
        // Any editor action, whatever actionId or key event it carries, triggers the submit
        // button; returning true consumes it.
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mSubmitButton.performClick();
                return true;
            }
        });
        mInputEditText.setHint(localer.getString(L.LABEL_ENTER_PIN_CODE,getString(R.string.LABEL_ENTER_PIN_CODE)));

        QPEventsComponent eventsComponent = (QPEventsComponent)qpQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        // mEventDAO is resolved only here, and checkInLocally uses it, so local check-in depends
        // on bindContents having run.
        mEventDAO = eventsComponent.getEventDAO();

        TextUtility.setText(mInputHeaderBottomCenterText, localer.getString(L.LABEL_ATTENDED_SESSIONS, getString(R.string.LABEL_ATTENDED_SESSIONS)));
        TextUtility.setText(mInputMiddleTextView, localer.getString(L.LABEL_OR, getString(R.string.LABEL_OR)));
        // Hides every header input first and then re-shows a subset by code type; the label and
        // code value views stay hidden in every case.
        TextUtility.setViewVisibility(mInputEditText, View.GONE);
        TextUtility.setViewVisibility(mSubmitButton, View.GONE);
        TextUtility.setViewVisibility(mScanButton, View.GONE);
        TextUtility.setViewVisibility(mInputLabelTextView, View.GONE);
        TextUtility.setViewVisibility(mInputCodeTextView, View.GONE);
        TextUtility.setViewVisibility(mInputMiddleTextView, View.GONE);

        // Example: both shows "or", scan, text field and submit, with no camera check; qr shows
        // only the scan button, and only if the device has a camera; pin shows the field and
        // submit. A qr type on a camera-less device matches neither later branch, so no input is
        // shown.
        if (hasBothInputOptions()) {
            TextUtility.setViewVisibility(mInputMiddleTextView, View.VISIBLE);
            TextUtility.setViewVisibility(mScanButton, View.VISIBLE);
            TextUtility.setViewVisibility(mInputEditText, View.VISIBLE);
            TextUtility.setViewVisibility(mSubmitButton, View.VISIBLE);

        } else if (hasQROption()) {
            TextUtility.setViewVisibility(mScanButton, View.VISIBLE);
        } else if (hasPINOption()) {
            TextUtility.setViewVisibility(mInputEditText, View.VISIBLE);
            TextUtility.setViewVisibility(mSubmitButton, View.VISIBLE);
        }
        if (mIsSync) {
            getAttendanceFromWS();
        }
    }

    private void getAttendanceFromWS() {
        // When offline, isOnline shows a toast, and no request or spinner starts.
        if (isOnline()) {
            ((QPSessionAttendanceComponent) qpComponent).getSessionAttendance(getMyAttendanceCallback());
            // The spinner is hidden again by getMyAttendanceCallback, on both success and failure.
            setLoadingProgressBarVisible(true);
        }
    }

    private void checkInViaWS(String code) {
        if (isOnline()) {
            ((QPSessionAttendanceComponent) qpComponent).validateAndSendSessionCheckIn(checkInCallback(), code);
            setLoadingProgressBarVisible(true);
        }
    }

    protected void checkInLocally(String code) {
        // Finds the event by its checkInCode and builds the attendance record id from that event
        // id and the attendee id. validateAndSendWS uses the same pair to spot duplicates.
        QPEvent eventSession = mEventDAO.getEventByField("checkInCode", code);
        QPMySessionAttendance sessionAttendance = mSessionAttendanceDAO.init();
        sessionAttendance.setMySessionAttendanceId(eventSession.getEventId()+getQPQuickEvent().getQPUserManager().getUserAttendeeId());
        sessionAttendance.setEventObjectId(eventSession.getEventId());
        sessionAttendance.setAttendeeId(getQPQuickEvent().getQPUserManager().getUserAttendeeId());
        // A save failure is only logged; the success toast, the refresh and cleanUp still run.
        try {
            sessionAttendance.save();
        } catch (Exception e) {
            QL.with(this).e("Error saving Session Attendance " + sessionAttendance.toString());
        }
        ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_CHECKED_IN, getString(R.string.LABEL_CHECKED_IN), eventSession.getTitle()));
        refresh();
        cleanUp();
    }


    private View.OnClickListener submitLeadButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw field text; an empty entry is rejected inside validateAndSendWS.
                validateAndSendWS(mInputEditText.getText().toString());
            }
        };
    }

    private View.OnClickListener scanButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan is started from this fragment so the result is delivered to its
                // onActivityResult.
                IntentIntegratorSupportV4.initiateScan(SessionAttendanceListFragment.this);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned contents go through the same validation as typed codes, so empty contents
        // get the empty-code alert.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        validateAndSendWS(scanResult.getContents());
    }

    private void validateAndSendWS(String code) {
        // Covers both null and "": the keyboard is dismissed, an alert is shown and nothing is
        // sent.
        if (TextUtils.isEmpty(code)) {
            dismissKeyboard();
            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_EMPTY_CODE_SUBMIT, getString(R.string.ALERT_EMPTY_CODE_SUBMIT)));
        } else {
            if (mIsSync) {
                checkInViaWS(code);
            } else {
                // Offline mode: validate the code against the local event data
                QPEvent event = mQPSessionAttendanceComponent.getEventDAO().getEventByField("checkInCode", code);
                // Offline path: a code that matches no local event gets the invalid-code alert.
                if (!event.exists()) {
                    dismissKeyboard();
                    ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_INVALID_CODE, getString(R.string.ALERT_INVALID_CODE)));
                    event.invalidate();
                } else {
                    // Looks up an attendance record for this event and attendee; if one already
                    // exists, the user is told they have already checked in to that session's
                    // title.
                    QPMySessionAttendance attendance = mSessionAttendanceDAO.init(event.getEventId(), qpQuickEvent.getQPUserManager().getUserAttendeeId());
                    if (attendance.exists()) {
                        dismissKeyboard();
                        ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_DUPLICATE_ATTENDANCE_MESSAGE, getString(R.string.ALERT_DUPLICATE_ATTENDANCE_MESSAGE), event.getTitle()));
                        event.invalidate();
                        attendance.invalidate();
                    } else {
                        if (event!=null){
                            event.invalidate();
                        }
                        if(attendance!=null){
                            attendance.invalidate();
                        }
                        // checkInLocally looks the event up again by code through mEventDAO and
                        // saves the new record.
                        checkInLocally(code);
                    }
                }
            }
        }
    }

    private QMCallback<Boolean> getMyAttendanceCallback() {
        return new QMCallback<Boolean>() {

            @Override
            public void done(final Boolean success, final Exception e) {
                // On success the list is refreshed and the input cleared; on failure the exception
                // message is shown on the UI thread.
                if (success) {
                    setLoadingProgressBarVisible(false);
                    refresh();
                    cleanUp();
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

    private QMCallback<String> checkInCallback() {
        return new QMCallback<String>() {
            @Override
            public void done(final String response, final Exception e) {
                // A non-null exception means the check-in failed; otherwise the response text
                // fills the checked-in message.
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
                            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_CHECKED_IN, getString(R.string.LABEL_CHECKED_IN), response));
                        }
                    });
                    setLoadingProgressBarVisible(false);
                    // Refetches attendance after a check-in; that fetch's callback then refreshes
                    // the list and clears the input.
                    getAttendanceFromWS();
                }
            }
        };
    }

    private boolean hasQROption() {
        // QR needs both a camera and a code type of both or qr; the type comparison ignores case
        // against the enum names.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                (mCodeType.equalsIgnoreCase(QPSessionAttendanceComponent.CODE_TYPE.both.toString()) ||
                        mCodeType.equalsIgnoreCase(QPSessionAttendanceComponent.CODE_TYPE.qr.toString()));
    }

    private boolean hasPINOption() {
        return mCodeType.equalsIgnoreCase(QPSessionAttendanceComponent.CODE_TYPE.both.toString()) ||
                mCodeType.equalsIgnoreCase(QPSessionAttendanceComponent.CODE_TYPE.pin.toString());
    }

    private boolean hasBothInputOptions() {
        return mCodeType.equalsIgnoreCase(QPSessionAttendanceComponent.CODE_TYPE.both.toString());
    }

    private void cleanUp() {
        // Runs after a successful sync or local check-in, so the next code starts from an empty
        // field.
        mInputEditText.setText("");
        dismissKeyboard();
    }

    private void dismissKeyboard() {
        // Hides the soft keyboard using the input field's window token.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    private boolean isOnline() {
        // Shows the no-connection alert as a side effect, so callers only need to skip their
        // request when this returns false.
        if (!ActivityUtility.isOnline(mContext)) {
            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_NO_CONNECTION_MESSAGE, getString(R.string.ALERT_NO_CONNECTION_MESSAGE)));
            return false;
        }
        return true;
    }
}
