/*
 * Shows the exhibitor documents the current attendee has unlocked, with an optional header for
 * unlocking more by typing a PIN or scanning a QR code, as set by the collateral component's
 * unlock method. onCreateView reads the component, its two DAOs and the unlock method, then runs
 * setupFragment, styleViews and bindContents in that order, because each later step uses views
 * found by setupFragment. When online, it then asks the component to sync unlocked documents and
 * refreshes on success. A submitted PIN and a scanned QR code both go through unlockDocuments,
 * whose callback shows a toast and refreshes the list. getEmptyMessage uses the unlock method, as
 * finally settled by setupFragment, to pick the empty-list text.
 */
package com.dralatix.conference.exhibitorcollateral.view;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.exhibitorcollateral.QPExhibitorCollateralComponent;
import com.dralatix.conference.exhibitorcollateral.adapter.ExhibitorDocumentRowCursorAdapter;
import com.dralatix.conference.exhibitorcollateral.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.conference.exhibitorcollateral.dao.MyScannedExhibitorDocumentDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentIntegratorSupportV4;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * List fragment over a cursor of unlocked documents, filled by ExhibitorDocumentRowCursorAdapter.
 */
public class ExhibitorDocumentsListFragment extends QPListFragment<QMCursorAdapter, Cursor> {

    protected QPExhibitorCollateralComponent exhibitorCollateralComponent;

    protected MyScannedExhibitorDocumentDAO scannedDocumentsDAO;

    protected ExhibitorDocumentDAOImpl exhibitorDocumentDAO;

    private EditText pinTextView;

    private Button submitPinButton;

    private View pinUnlockingView;

    private View unlockingView;

    private Button scanButton;

    private View inputHeaderView;

    /**
     * Set to true and never changed in this class, so the sync in onCreateView runs whenever the
     * device is online.
     */
    private boolean twoWaySync = true;

    private TextView documentsHeaderTextView;
    
    private TextView inputMiddleTextView;

    /**
     * Starts as the component's configured method. setupFragment may rewrite it to NONE or
     * PIN_OR_QR, and that rewritten value picks the empty-list message.
     */
    protected UnlockMethod unlockMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static ExhibitorDocumentsListFragment newInstance(Bundle contentExtras) {
        ExhibitorDocumentsListFragment fragment = new ExhibitorDocumentsListFragment();
        // With null extras, no arguments are set on the fragment.
        if (contentExtras != null) {
            fragment.setArguments(contentExtras);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // The component is looked up by its registered name and cast. The DAOs and unlock method
        // below all come from it, so it must be registered before this view is created.
        exhibitorCollateralComponent = (QPExhibitorCollateralComponent) getQPQuickEvent().getQPComponentsByName().get(QPExhibitorCollateralComponent.getComponentName());
        exhibitorDocumentDAO = exhibitorCollateralComponent.getExhibitorDocumentDAO();
        scannedDocumentsDAO = exhibitorCollateralComponent.getMyScannedDocumentsDAO();
        unlockMethod = exhibitorCollateralComponent.getUnlockMethod();

        // A component with no configured method is treated as offering both PIN and QR.
        if (unlockMethod == null) {
            unlockMethod = UnlockMethod.PIN_OR_QR;
        }

        setupFragment(mView);
        styleViews();
        bindContents();

        // Runs after bindContents, so rows already stored locally show at once and the sync
        // refreshes the list when it finishes.
        if (isOnline() && twoWaySync) {
            syncUnlockedDocuments();
        }
        return mView;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        inputHeaderView = view.findViewById(R.id.listViewInputHeader);
        // Header controls are bound only when unlocking is enabled and the layout really contains
        // the input header.
        if (unlockMethod != UnlockMethod.NONE && inputHeaderView != null) {
            pinTextView = (EditText) inputHeaderView.findViewById(R.id.inputHeaderEditText);
            pinTextView.setHint(localer.getString(L.LABEL_ENTER_PIN_CODE, getResourceString(R.string.LABEL_ENTER_PIN_CODE)));
            submitPinButton = (Button) inputHeaderView.findViewById(R.id.inputHeaderButton);
            scanButton = (Button) inputHeaderView.findViewById(R.id.inputHeaderButtonTop);
            documentsHeaderTextView = (TextView) inputHeaderView.findViewById(R.id.inputHeaderBottomCenterText);
            pinUnlockingView = inputHeaderView.findViewById(R.id.pinUnlocking);
            unlockingView = inputHeaderView.findViewById(R.id.unlocking);
            inputMiddleTextView = (TextView) inputHeaderView.findViewById(R.id.inputHeaderMiddleText);

            // Focus is requested on the contents view instead of the PIN field.
            View content = view.findViewById(R.id.contents);
            content.requestFocus();

            // Every unlock control starts hidden, and the branches below show only what the method
            // allows.
            documentsHeaderTextView.setVisibility(View.VISIBLE);
            documentsHeaderTextView.setText(localer.getString(L.LABEL_COLLATERAL_TITLE, getResourceString(R.string.LABEL_COLLATERAL_TITLE)));
            scanButton.setVisibility(View.GONE);
            inputMiddleTextView.setVisibility(View.GONE);
            pinUnlockingView.setVisibility(View.GONE);

            PackageManager pacMan = mContext.getPackageManager();
            if (unlockMethod.equals(UnlockMethod.PIN)) {
                pinUnlockingView.setVisibility(View.VISIBLE);
            } else if (unlockMethod.equals(UnlockMethod.QR) && pacMan != null && pacMan.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA)) {
                scanButton.setVisibility(View.VISIBLE);
            } else if (unlockMethod.equals(UnlockMethod.PIN_OR_QR)) {
                inputMiddleTextView.setVisibility(View.VISIBLE);
                pinUnlockingView.setVisibility(View.VISIBLE);
                if (pacMan != null && pacMan.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA)) {
                    scanButton.setVisibility(View.VISIBLE);
                }
            } else {
                unlockMethod = UnlockMethod.NONE;
                unlockingView.setVisibility(View.GONE);
            }
        } else {
            // When the method is NONE or the layout has no input header, it is set to PIN_OR_QR,
            // so the empty list shows the combined PIN-or-QR message.
            unlockMethod = UnlockMethod.PIN_OR_QR;
        }
    }

    @Override
    protected void styleViews() {
        // Both header texts are drawn two points larger than the style sheet's default size.
        TextUtility.setTextStyle(documentsHeaderTextView, getStyleSheet().getDefaultTextSize() + 2,
                getStyleSheet().getRowHeaderTextColor(), Typeface.NORMAL);
        TextUtility.setTextBackgroundColor(documentsHeaderTextView, getStyleSheet().getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(inputMiddleTextView, getStyleSheet().getDefaultTextSize() + 2,
                getStyleSheet().getSecondaryColor(), Typeface.ITALIC);
    }

    @Override
    protected void bindContents() {
        // Listeners are attached only when the input header exists, because the buttons and PIN
        // field are found only in that case.
        if (inputHeaderView != null) {
            submitPinButton.setText(localer.getString(L.BUTTON_SUBMIT, getResourceString(R.string.BUTTON_SUBMIT)));
            submitPinButton.setOnClickListener(submitPinButtonListener());

            scanButton.setText(localer.getString(L.BUTTON_SCAN_QR, getResourceString(R.string.BUTTON_SCAN_QR)));
            scanButton.setOnClickListener(scanQRCodeForUnlocking());

            // Any editor action, whatever its actionId or event, counts as pressing Submit, and
            // returning true consumes it.
            pinTextView.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    submitPinButton.performClick();
                    return true;
                }
            });
        }

        // Show unlocked documents
        String attendeeId = qpQuickEvent.getQPUserManager().getUserAttendeeId();
        boolean shouldUnlockAll = exhibitorCollateralComponent.shouldUnlockAll();
        // A cursor is built here only when at least one document is unlocked. With zero, no
        // adapter is set in this method and the list waits for a later load.
        int alreadyScannedCount = scannedDocumentsDAO.getUnlockedDocumentsCount(attendeeId, shouldUnlockAll);
        if (alreadyScannedCount > 0) {
            mCursor = scannedDocumentsDAO.getUnlockedDocuments(attendeeId, shouldUnlockAll);
            mLoaderHelper.setAdapter(createListAdapter(mCursor));
            // Called directly so the list is set up without waiting for the loader.
            onLoaderFinish(mCursor);
        }
    }

    @Override
    protected int getFragmentLayout() {
        // Reads the component and unlock method again instead of using the fields set in
        // onCreateView. A null method is not NONE, so it gets the input-header layout, matching
        // the PIN_OR_QR default.
        exhibitorCollateralComponent = (QPExhibitorCollateralComponent) getQPQuickEvent()
                .getQPComponentsByName().get(QPExhibitorCollateralComponent.getComponentName());
        unlockMethod = exhibitorCollateralComponent.getUnlockMethod();
        if (unlockMethod != UnlockMethod.NONE) {
            return R.layout.list_view_sticky_with_input_header;
        } else {
            return R.layout.list_view_sticky;
        }
    }

    protected OnClickListener submitPinButtonListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                String pinTxt = getPinText();
                // A null PIN, from a missing field, counts as empty here. The keyboard is hidden
                // only after a non-empty code is sent.
                if (!TextUtils.isEmpty(pinTxt)) {
                    unlockDocuments(pinTxt);
                    hideKeyboard();
                } else {
                    showToastMessage(localer.getString(L.ALERT_EMPTY_CODE_SUBMIT,
                            getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)));
                }
            }
        };
    }

    protected void syncUnlockedDocuments() {
        // Sync is skipped when no attendee id is known, because unlocked documents are tied to
        // that id.
        if (!TextUtility.isEmpty(getQPQuickEvent().getQPUserManager().getUserAttendeeId())) {
            exhibitorCollateralComponent.getUnlockedDocuments(mContext, syncDocumentsCallback());
        }
    }

    protected QMCallback<Boolean> syncDocumentsCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean result, Exception e) {
                // Only success and the "Unknown user" error are handled, and any other sync error
                // is ignored without a message.
                if (e == null) {
                    refresh();
                } else if ("Unknown user".equalsIgnoreCase(e.getMessage())) {
                    showToastMessage(localer.getString(L.LABEL_LOGIN_REQUIRED,
                            getResourceString(R.string.LABEL_LOGIN_REQUIRED)));
                }
            }
        };
    }

    protected void unlockDocuments(String code) {
        // Connectivity is checked first, so an empty code entered while offline gets the
        // no-connection toast, not the empty-code one.
        if (!isOnline()) {
            showToastMessage(localer.getString(L.ALERT_NO_CONNECTION_TITLE,
                    getResourceString(R.string.ALERT_NO_CONNECTION_MESSAGE)));
        } else if (TextUtility.isEmpty(code)) {
            showToastMessage(localer.getString(L.ALERT_EMPTY_CODE_SUBMIT,
                    getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)));
        } else {
            // The component does the unlock and reports back through the callback below.
            exhibitorCollateralComponent.unlockDocuments(mContext, code, getUnlockDocumentsCallback());
        }
    }

    protected QMCallback<Boolean> getUnlockDocumentsCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean documentIsExisting, Exception e) {
                if (e == null) {
                    // The flag is true when the code matched a document that was already unlocked,
                    // so the list is left as is. Only a newly unlocked document causes a refresh.
                    if (documentIsExisting) {
                        showToastMessage(localer
                                .getString(L.ALERT_DUPLICATE_COLLATERAL_MESSAGE,
                                        getResourceString(R.string.ALERT_DUPLICATE_COLLATERAL_MESSAGE)));
                    } else {
                        refresh();
                        showToastMessage(localer.getString(L.ALERT_COLLATERAL_UNLOCKED, getResourceString(R.string.ALERT_COLLATERAL_UNLOCKED)));
                    }
                } else if ("Document is unlocked before.".equalsIgnoreCase(e.getMessage())) {
                    showToastMessage(localer
                            .getString(L.ALERT_DUPLICATE_COLLATERAL_MESSAGE,
                                    getResourceString(R.string.ALERT_DUPLICATE_COLLATERAL_MESSAGE)));
                } else {
                    // Every other error, network faults included, is shown as an invalid code.
                    showToastMessage(localer.getString(L.ALERT_INVALID_CODE, getResourceString(R.string.ALERT_INVALID_CODE)));
                }
            }
        };
    }

    @Override
    public Cursor getLoaderContents() {
        // Gives the loader the same query as bindContents: documents unlocked by the current
        // attendee, using the component's unlock-all flag.
        return scannedDocumentsDAO.getUnlockedDocuments(getQPQuickEvent().getQPUserManager().getUserAttendeeId(),
                exhibitorCollateralComponent.shouldUnlockAll());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        QPQuickEvent quickEvent = getQPQuickEvent();
        // The adapter gets the attendee id and the document DAO so each row can look up its own
        // document for that attendee.
        return new ExhibitorDocumentRowCursorAdapter(mContext, exhibitorDocumentDAO, quickEvent.getStyleSheet(),
                data, getLayout(), true, quickEvent.getQPUserManager().getUserAttendeeId(),
                quickEvent.getLocaler());
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        // Setup the list
        final String noDataTitle = localer.getString(L.LABEL_EMPTY_EXHIBITOR_COLLATERAL_TITLE,
                getResourceString(R.string.LABEL_EMPTY_EXHIBITOR_COLLATERAL_TITLE));
        final String noDataMessage = getEmptyMessage(unlockMethod);

        // Uses the adapter held by the loader helper, not the cursor passed in, so the adapter
        // must be set before this runs, as bindContents does.
        setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_exhibitor_collateral, noDataTitle, noDataMessage);
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    protected int getLayout() {
        return getRowLayout();
    }

    /**
     * Maps each method to its own instruction text. An unknown value gets the same text as NONE.
     */
    protected String getEmptyMessage(UnlockMethod unlockMethod) {
        String noDataMessage;
        switch (unlockMethod) {
        case PIN:
            noDataMessage = localer.getString(L.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_PIN,
                    getResourceString(R.string.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_PIN));
            break;
        case QR:
            noDataMessage = localer.getString(L.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_QR,
                    getResourceString(R.string.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_QR));
            break;
        case PIN_OR_QR:
            noDataMessage = localer.getString(L.LABEL_EMPTY_EXHIBITOR_COLLATERAL_MESSAGE,
                    getResourceString(R.string.LABEL_EMPTY_EXHIBITOR_COLLATERAL_MESSAGE));
            break;
        case NONE:
            noDataMessage = localer.getString(L.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_UNLOCK,
                    getResourceString(R.string.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_UNLOCK));
            break;
        default:
            noDataMessage = localer.getString(L.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_UNLOCK,
                    getResourceString(R.string.LABEL_EMPTY_EXHIBITOR_COLLATERAL_INSTRUCTION_UNLOCK));
            break;
        }
        return noDataMessage;
    }

    protected String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    protected boolean isOnline() {
        return ActivityUtility.isOnline(mContext);
    }

    protected void showToastMessage(final String message) {
        // Posted to the UI thread so the unlock and sync callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The localized string goes through L.format before it is shown.
                ActivityUtility.showShortToastMessage(mContext, L.format(message));
            }
        });
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the PIN field's window token, so this works only when the input header was bound.
        imm.hideSoftInputFromWindow(pinTextView.getWindowToken(), 0);
    }

    public void setLocaler(Localer localer) {
        // Replaces the Localer behind every label and toast built after this call.
        this.localer = localer;
    }

    private OnClickListener scanQRCodeForUnlocking() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegratorSupportV4 integrator = new IntentIntegratorSupportV4(ExhibitorDocumentsListFragment.this);
                // Starts the external scan activity. Its result returns through onActivityResult
                // on this fragment.
                integrator.initiateScan();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A scanned value is handled exactly like a typed PIN. An empty or missing scan result is
        // ignored without a message.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (!TextUtility.isEmpty(scanResult.getContents())) {
            unlockDocuments(scanResult.getContents());
        }
    }

    protected String getPinText() {
        // Returns null, not an empty string, when the PIN field is missing or has no text.
        String pin = null;
        if (pinTextView != null && pinTextView.getText() != null) {
            pin = pinTextView.getText().toString();
        }
        return pin;
    }
}
