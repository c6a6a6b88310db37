/*
 * Shows the current user's collected leads in a list and lets them add a lead by typing a PIN code
 * or scanning a QR code. onCreateView gets the lead-generation component and its DAO, reads the
 * configured code input type, and finds, labels and styles the input header. If leads are already
 * stored locally, it loads them into the list adapter. bindContents shows only the inputs that the
 * code type and the device allow, and while mIsSync is true it fetches leads from the web service.
 * Each typed or scanned code goes through validateAndSendWS, which either sends it to the service
 * or checks it and saves the lead locally. Both paths end by refreshing the list and clearing the
 * input.
 */
package com.dralatix.conference.leadgeneration.view;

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
import com.dralatix.conference.leadgeneration.QPLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;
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

/**
 * List fragment over a Cursor of lead rows. Most of its shared state (mView, mCursor, mContext,
 * localer, qpComponent, qpQuickEvent, mLoaderHelper) comes from QPListFragment.
 */
public class LeadGenerationListFragment extends QPListFragment<QMCursorAdapter, Cursor> {

    private EditText mInputEditText;
    private Button mSubmitButton;
    private Button mScanButton;
    private TextView mInputLabelTextView;
    private TextView mInputCodeTextView;
    private TextView mInputMiddleTextView;
    private QPLeadGenerationComponent mQPLeadGenerationComponent;
    
    /**
     * Holds the component's code input type as a string, compared without regard to case against
     * the CODE_TYPE names both, qr and pin. onCreateView sets it before bindContents runs, so the
     * option checks depend on that order.
     */
    private String mCodeType;
    private TextView mInputHeaderBottomCenterText;
    /**
     * When true, codes go to the web service and bindContents starts a fetch. When false, leads
     * are checked and saved only through the local DAOs.
     */
    protected boolean mIsSync = true;
    /**
     * Assigned in initializeDAOs from the lead-generation component.
     */
    MyLeadGenerationDAO mLeadGenerationDAO;
    /**
     * Assigned in bindContents, not initializeDAOs, so validateAndSendWS and generateLeadLocally
     * rely on bindContents having run.
     */
    AttendeeDAO mAttendeeDAO;

    /**
     * A null bundle leaves the new fragment without arguments; any other bundle is attached as its
     * arguments.
     */
    public static LeadGenerationListFragment newInstance(Bundle args){
        LeadGenerationListFragment frag = new LeadGenerationListFragment();
        if (args != null)
        {
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first because it inflates mView. initializeDAOs must come before
        // the mCodeType read, because it casts qpComponent into mQPLeadGenerationComponent.
        // setupFragment finds the views that bindContents and styleViews use.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        initializeDAOs();
        mCodeType = mQPLeadGenerationComponent.getComponentCodeInputType().toString();
        setupFragment(mView);
        bindContents();
        styleViews();

        // Preloads only when the DAO reports stored leads for the user's attendee id. It then
        // queries the cursor, builds the adapter around it and reports the load as finished.
        // Otherwise the list is filled later by the service fetch callback.
        boolean hasEventsToPreload = mLeadGenerationDAO.hasLeadGenerations(qpQuickEvent.getQPUserManager().getUserAttendeeId());
        if (hasEventsToPreload) {
        	mCursor = mLeadGenerationDAO.getMyLeadGenerationContacts(qpQuickEvent.getQPUserManager().getUserAttendeeId());
            mLoaderHelper.setAdapter(createListAdapter(mCursor));
            onLoaderFinish(mCursor);
        }
        return mView;
    }

    @Override
    protected void setupFragment(View view){
        super.setupFragment(view);
        View inputHeader = view.findViewById(R.id.listViewInputHeader);
        mInputEditText = (EditText) inputHeader.findViewById(R.id.inputHeaderEditText);
        mSubmitButton = (Button) inputHeader.findViewById(R.id.inputHeaderButton);
        mScanButton = (Button) inputHeader.findViewById(R.id.inputHeaderButtonTop);
        mInputLabelTextView = (TextView) inputHeader.findViewById(R.id.inputHeaderCodeTextLabel);
        mInputCodeTextView = (TextView) inputHeader.findViewById(R.id.inputHeaderCodeTextValue);
        mInputHeaderBottomCenterText = (TextView) inputHeader.findViewById(R.id.inputHeaderBottomCenterText);
        mInputMiddleTextView = (TextView) inputHeader.findViewById(R.id.inputHeaderMiddleText);

        // Gives initial focus to the contents view rather than to a header field such as the edit
        // text.
        View emptyReplacement = view.findViewById(R.id.contents);
        emptyReplacement.requestFocus();
    }

    private void initializeDAOs() {
        mQPLeadGenerationComponent = (QPLeadGenerationComponent) qpComponent;
        mLeadGenerationDAO = mQPLeadGenerationComponent.getMyLeadGenerationDAO();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky_with_input_header;
    }

    @Override
    protected void styleViews(){
        // The header title and the "or" text are drawn two units above the default text size. The
        // "or" text is italic in the secondary color.
        TextUtility.setTextStyle(mInputHeaderBottomCenterText, getStyleSheet().getDefaultTextSize() + 2, getStyleSheet().getRowHeaderTextColor(), Typeface.NORMAL);
        TextUtility.setTextBackgroundColor(mInputHeaderBottomCenterText, getStyleSheet().getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mInputMiddleTextView, getStyleSheet().getDefaultTextSize() + 2, getStyleSheet().getSecondaryColor(), Typeface.ITALIC);

        TextUtility.setTextStyle(mInputCodeTextView, getStyleSheet().getDefaultTextSize(), getStyleSheet().getSecondaryColor(), Typeface.NORMAL);

    }

    @Override
    protected void bindContents(){
        mSubmitButton.setText(localer.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
        mSubmitButton.setOnClickListener(submitLeadButtonListener());
        mScanButton.setText(localer.getString(L.BUTTON_SCAN_QR, getString(R.string.BUTTON_SCAN_QR)));
        mScanButton.setOnClickListener(scanButtonListener());
        // Any editor action, such as the keyboard's done or enter, clicks submit, so keyboard
        // entry takes the same validation path as the button. Returning true consumes the event.
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                mSubmitButton.performClick();
                return true;
            }
            
        });
        mInputEditText.setHint(localer.getString(L.LABEL_ENTER_PIN_CODE, getString(R.string.LABEL_ENTER_PIN_CODE)));
        
        // The attendees component is looked up by name from the event's component map.
        QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();
        QPAttendee myAttendee = mAttendeeDAO.init(qpQuickEvent.getQPUserManager().getUserAttendeeId());
        // The PIN label shows the user's exchange number, or the unassigned label when that number
        // is empty. If the user's attendee record does not exist, the label is left unchanged.
        if (myAttendee.exists()) {
	        if (TextUtils.isEmpty(myAttendee.getExchangeNumber()))
	            TextUtility.setText(mInputCodeTextView, localer.getString(L.LABEL_YOUR_PINCODE, getString(R.string.LABEL_YOUR_PINCODE), localer.getString(L.LABEL_PIN_UNASSIGNED, getString(R.string.LABEL_PIN_UNASSIGNED))));
	        else 
	            TextUtility.setText(mInputCodeTextView, localer.getString(L.LABEL_YOUR_PINCODE, getString(R.string.LABEL_YOUR_PINCODE), myAttendee.getExchangeNumber()));
        }
        TextUtility.setText(mInputHeaderBottomCenterText, localer.getString(L.LABEL_LEADS_TITLE, getString(R.string.LABEL_LEADS_TITLE)));
        TextUtility.setText(mInputMiddleTextView, localer.getString(L.LABEL_OR, getString(R.string.LABEL_OR)));

        // Every header input is hidden first and then shown again by code type. The input label
        // stays hidden in every branch. The both branch shows the scan button without consulting
        // the camera check that hasQROption applies.
        TextUtility.setViewVisibility(mInputEditText, View.GONE);
        TextUtility.setViewVisibility(mSubmitButton, View.GONE);
        TextUtility.setViewVisibility(mScanButton, View.GONE);
        TextUtility.setViewVisibility(mInputLabelTextView, View.GONE);
        TextUtility.setViewVisibility(mInputCodeTextView, View.GONE);
        TextUtility.setViewVisibility(mInputMiddleTextView, View.GONE);
        if (hasBothInputOptions()) {
            TextUtility.setViewVisibility(mInputMiddleTextView, View.VISIBLE);
            TextUtility.setViewVisibility(mScanButton, View.VISIBLE);
            TextUtility.setViewVisibility(mInputEditText, View.VISIBLE);
            TextUtility.setViewVisibility(mSubmitButton, View.VISIBLE);
            TextUtility.setViewVisibility(mInputCodeTextView, View.VISIBLE);
        } else if (hasQROption()) {
            TextUtility.setViewVisibility(mScanButton, View.VISIBLE);
        } else if (hasPINOption()) {
            TextUtility.setViewVisibility(mInputEditText, View.VISIBLE);
            TextUtility.setViewVisibility(mSubmitButton, View.VISIBLE);
            TextUtility.setViewVisibility(mInputCodeTextView, View.VISIBLE);
        }
        if (mIsSync) {
            getMyLeadsFromWS();
        }
    }

    /**
     * Sends the request only when online; otherwise isOnline has already shown the no-connection
     * toast. The progress bar is hidden again by getMyLeadsCallback.
     */
    protected void getMyLeadsFromWS(){
        if (isOnline()) {
            mQPLeadGenerationComponent.getMyLeadGenerations(getMyLeadsCallback());
            setLoadingProgressBarVisible(true);
        }
    }

    /**
     * Same online guard as the fetch. generateLeadCallback hides the progress bar and then fetches
     * the lead list again.
     */
    protected void generateLeadViaWS(String code){
        if (isOnline()) {

            mQPLeadGenerationComponent.generateLead(generateLeadCallback(), code);
            setLoadingProgressBarVisible(true);
        }
    }

    /**
     * Reached only after validateAndSendWS has confirmed that an attendee with this exchange
     * number exists and that no lead pairs them with the user yet.
     */
    protected void generateLeadLocally(String code) {
        QPAttendee attendeeAsLead = mAttendeeDAO.getAttendeeFrom("exchangeNumber", code);
        QPMyLeadGeneration leadGeneration = mLeadGenerationDAO.init();
        // The lead id is built by applying + to the scanned attendee's id and the user's attendee
        // id.
        leadGeneration.setMyLeadGenerationId(attendeeAsLead.getAttendeeId() + getQPQuickEvent().getQPUserManager().getUserAttendeeId());
        leadGeneration.setAttendeeObjectId(attendeeAsLead.getAttendeeId());
        leadGeneration.setAttendeeId(getQPQuickEvent().getQPUserManager().getUserAttendeeId());
        // A failed save is only logged. The success toast, refresh and input clearing still run
        // afterwards.
        try {
            leadGeneration.save();
        } catch (Exception e) {
            QL.with(this).e("Error saving MyLeadGeneration " + leadGeneration.toString());
        }
        ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_LEAD_GENERATED, getString(R.string.LABEL_LEAD_GENERATED), attendeeAsLead.getFullName()));
        refresh();
        cleanUp();

    }

    private View.OnClickListener submitLeadButtonListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the edit text's content as entered, with no trimming, so surrounding
                // spaces reach validation and the exchange-number lookups.
                validateAndSendWS(mInputEditText.getText().toString());
            }
        };
    }

    private View.OnClickListener scanButtonListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scanner from this fragment, so its result comes back through this
                // fragment's onActivityResult.
                IntentIntegratorSupportV4.initiateScan(LeadGenerationListFragment.this);
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is parsed as a scan. Empty scan contents lead to the empty-code
        // toast in validateAndSendWS.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String scanContent = scanResult.getContents();
        validateAndSendWS(scanContent);
    }

    /**
     * Checks run in this order: empty code, the user's own code, sync mode, unknown attendee,
     * existing lead, and finally a local save. The own-code check ignores case, so if the user's
     * exchange number is AB12, an input of ab12 is rejected. Sync mode skips the attendee and
     * duplicate checks and leaves them to the service.
     */
    protected void validateAndSendWS(String code){
        if (TextUtils.isEmpty(code)) {
            dismissKeyboard();
            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_EMPTY_CODE_SUBMIT, getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)));
        } else {
            // Each attendee or lead model looked up here is invalidated once its check is done,
            // before the method returns or saves.
            QPAttendee me = mAttendeeDAO.init(getQPQuickEvent().getQPUserManager().getUserAttendeeId());
            if (code.equalsIgnoreCase(me.getExchangeNumber())) {
                dismissKeyboard();
                ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_INVALID_SELF_CODE, getResourceString(R.string.ALERT_INVALID_SELF_CODE)));
                me.invalidate();
            }else if (mIsSync) {
                generateLeadViaWS(code);
            }else {
                QPAttendee attendee = mAttendeeDAO.getAttendeeFrom("exchangeNumber", code);
                if (!attendee.exists()) {
                    dismissKeyboard();
                    ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_INVALID_CODE, getResourceString(R.string.ALERT_INVALID_CODE)));
                    attendee.invalidate();
                } else {
                    // A lead is a duplicate when one already exists for this attendee and the
                    // user's attendee id.
                    QPMyLeadGeneration leadGeneration = mLeadGenerationDAO.init(attendee.getAttendeeId(), getQPQuickEvent().getQPUserManager().getUserAttendeeId());
                    if (leadGeneration.exists()) {
                        dismissKeyboard();
                        ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_DUPLICATE_LEAD_MESSAGE, getResourceString(R.string.ALERT_DUPLICATE_LEAD_MESSAGE),attendee.getFullName()));
                        attendee.invalidate();
                        leadGeneration.invalidate();
                    }else {
                        if (attendee!=null)
                            attendee.invalidate();
                        if (leadGeneration!=null)
                            leadGeneration.invalidate();
                        generateLeadLocally(code);
                    }
                }
            }
        }
    }

    /**
     * On success it hides the progress bar, refreshes the list and clears the input, all on the
     * callback's own thread. On failure it shows the exception message in a toast, posted to the
     * UI thread.
     */
    protected QMCallback<Boolean> getMyLeadsCallback(){
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean success, Exception e) {
                if (success) {

                    setLoadingProgressBarVisible(false);
                    refresh();
                    cleanUp();
                } else {
                    runOnUiThread(new Runnable(){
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
     * When the exception is null, the response text is used as the name in the lead-generated
     * toast. The callback then hides the progress bar and calls getMyLeadsFromWS so the list picks
     * up the new lead. response is final so the Runnable can capture it.
     */
    protected QMCallback<String> generateLeadCallback(){
        return new QMCallback<String>() {

            @Override
            public void done(final String response, Exception e2) {
                if (e2 != null) {
                    final Exception e = e2;
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
                            setLoadingProgressBarVisible(false);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_LEAD_GENERATED, getString(R.string.LABEL_LEAD_GENERATED), response));
                        }
                    });
                    setLoadingProgressBarVisible(false);
                    getMyLeadsFromWS();
                }
            }
        };
    }
    
    /**
     * Needs both the camera system feature and a code type of both or qr. For example, a type of
     * QR on a device without a camera gives false.
     */
    private boolean hasQROption() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && (mCodeType.equalsIgnoreCase(QPLeadGenerationComponent.CODE_TYPE.both.toString()) || mCodeType.equalsIgnoreCase(QPLeadGenerationComponent.CODE_TYPE.qr.toString()));
    }
    
    /**
     * A code type of both or pin allows typed entry; no device feature is checked.
     */
    private boolean hasPINOption() {
        return mCodeType.equalsIgnoreCase(QPLeadGenerationComponent.CODE_TYPE.both.toString())
               || mCodeType.equalsIgnoreCase(QPLeadGenerationComponent.CODE_TYPE.pin.toString());
    }

    /**
     * True only for the both type, in any letter case.
     */
    private boolean hasBothInputOptions(){
    	return mCodeType.equalsIgnoreCase(QPLeadGenerationComponent.CODE_TYPE.both.toString());
    }

    /**
     * Runs after each local save and each successful fetch, so the next code starts from an empty
     * field.
     */
    protected void cleanUp(){
        mInputEditText.setText("");
        dismissKeyboard();
    }

    /**
     * Uses the edit text's window token, so it relies on setupFragment having found the edit text.
     */
    protected void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }
    
    /**
     * Besides returning the connection state, it shows the no-connection toast on every offline
     * call.
     */
    protected boolean isOnline(){
        if (!ActivityUtility.isOnline(mContext)) {
            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_NO_CONNECTION_MESSAGE, getString(R.string.ALERT_NO_CONNECTION_MESSAGE)));
            return false;
        } else return true;
    }

    /**
     * onCreateView's initializeDAOs replaces this value from qpComponent, so a component set here
     * before onCreateView does not persist.
     */
    protected void setComponent(QPLeadGenerationComponent component){
        mQPLeadGenerationComponent = component;
    }
    /**
     * Replaces the inherited localer used for every label and alert text.
     */
    protected void setLocaler(Localer localer){
        this.localer = localer;
    }
    /**
     * Replaces the context used for toasts, system services and the camera feature check.
     */
    protected void setContext(Context context){
        mContext = context;
    }

    /**
     * validateAndSendWS takes its fallback alert texts through this method, while the other
     * methods call getString directly.
     */
    String getResourceString(int resid){
        return getString(resid);
    }

}
