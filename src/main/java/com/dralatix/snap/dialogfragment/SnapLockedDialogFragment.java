/*
 * Shows a password prompt for a locked snap event and, once the server accepts the password, hands
 * off to the hosting activity to download the event. The event id comes from the fragment
 * arguments, and onCreate loads the event through the container component's DAO. The unlock button
 * checks connectivity and a non-blank password, calls verifyEventPassword with the callback built
 * below, and shows a progress dialog that the callback closes. On success the callback dismisses
 * this fragment and calls downloadSnapEvent on the host, which must be a SnapMainFragmentActivity.
 */
package com.dralatix.snap.dialogfragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.application.QMApplication;
import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SnapLockedDialogFragment extends QMDialogFragment {

    private QPContainerComponent mQPContainerComponent;
    private SnapEventDAO mSnapEventDAO;
    private Button mCancelButton;
    private Button mUnlockButton;
    private EditText mPasswordEditText;
    private TextView mPasswordHintTextView;
    /**
     * Progress dialog for the password check; it is created anew on each accepted unlock tap and
     * dismissed by the verify callback in both outcomes.
     */
    private ProgressDialog dialog;
    /**
     * Event loaded in onCreate and invalidated in onDestroy; its app id is sent with the password
     * check and again with the download.
     */
    private QPSnapEvent mEvent;

    /**
     * Stores the id under the key that onCreate and getAnalyticsParams read back, so the fragment
     * should be built here rather than with the bare constructor.
     */
    public static SnapLockedDialogFragment newInstance(String appId){
        SnapLockedDialogFragment f = new SnapLockedDialogFragment();
        Bundle args = new Bundle();
        args.putString("activeRecordObjectID", appId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // qpComponent comes from the superclass; the cast requires it to be a container component.
        mQPContainerComponent = (QPContainerComponent) qpComponent;
        mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();

        String objId = getArguments().getString("activeRecordObjectID");
        // The unlock click and the callback read this event's app id, so init must return an event
        // for this id.
        mEvent = mSnapEventDAO.init(objId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.snap_lock_dialog_fragment, container, false);
        setDefaultBackground(v);

        // Each label passes an L key together with the app's own string resource for the same
        // text.
        setTitle(v, L.getString(L.SNAP_PWD_REQUIRED, getActivity().getString(R.string.SNAP_PWD_REQUIRED)));
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mUnlockButton = (Button) v.findViewById(R.id.unlockButton);
        mUnlockButton.setText(L.getString(L.BUTTON_ADD_EVENT, mContext.getString(R.string.BUTTON_ADD_EVENT)));
        mCancelButton.setText(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)));
        mPasswordEditText = (EditText) v.findViewById(R.id.passwordEditText);
        mPasswordEditText.setHint(L.getString(L.LABEL_PASSWORD, mContext.getString(R.string.LABEL_PASSWORD)));
        mPasswordHintTextView = (TextView) v.findViewById(R.id.descriptionTextView);
        mPasswordHintTextView.setText(L.getString(L.ALERT_PSW_MISSING_MESSAGE, mContext.getString(R.string.ALERT_PSW_MISSING_MESSAGE)));
        // Below Honeycomb the typed password is drawn in black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mPasswordEditText.setTextColor(Color.BLACK);
        }
        mPasswordHintTextView = (TextView) v.findViewById(R.id.descriptionTextView);

        mCancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mUnlockButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // When isOnlineForAction reports offline, this handler does nothing further.
               if (ActivityUtility.isOnlineForAction(mContext)) {
                   String pwd = mPasswordEditText.getText().toString();
                   // Blank or all-space input is rejected, but the untrimmed text is sent, so
                   // leading and trailing spaces reach the server.
                   if (null != pwd && !TextUtils.isEmpty(pwd.trim())) {
                       // The request starts before the dialog field is assigned, and the callback
                       // dismisses that field in both branches.
                       mQPContainerComponent.verifyEventPassword(getVerifyPasswordCallback(), mEvent.getAppId(), pwd);
                       dialog = new ProgressDialog(getActivity());
                       dialog.setMessage(L.getString(L.SNAP_UNLOCKING_EVENT_MSG, mContext.getString(R.string.SNAP_UNLOCKING_EVENT_MSG)));
                       dialog.setIndeterminate(true);
                       dialog.show();
                   } else {
                       TextUtility.showToast(getActivity(), "Enter password");
                   }
               }

            }
        });

        // display the keyboard
        TextUtility.showKeyboardFrom(getDialog().getWindow(), mPasswordEditText);

        return v;
    }

    /**
     * Any exception counts as a rejected password: the invalid-password title is shown as a short
     * toast through the application context, the progress dialog closes, and this fragment stays
     * open for another try. When there is no exception, the Boolean result is not inspected. The
     * fragment and progress dialog close, and the host downloads the event with the password read
     * again from the text field.
     */
    private QMCallback<Boolean> getVerifyPasswordCallback() {

        QMCallback<Boolean> verifyPasswordCallback = new QMCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, Exception e) {
                if (e != null) {
                    QL.with(this).d("WebServiceFailed " + e.getMessage());
                    String alert_message = L.getString(L.ALERT_PSW_INVALID_TITLE, SnapLockedDialogFragment.this.getString(R.string.ALERT_PSW_INVALID_TITLE));
                    ActivityUtility.showShortToastMessage(QMApplication.context, alert_message);
                    dialog.dismiss();
                } else {
                    SnapLockedDialogFragment.this.dismiss();
                    dialog.dismiss();
                    ((SnapMainFragmentActivity) getActivity()).downloadSnapEvent(mEvent.getAppId(), mPasswordEditText.getText().toString());
                }
            }
        };
        return verifyPasswordCallback;
    }

    @Override
    public void onDestroy() {
        // Null-checked because the event is only set once onCreate has run.
        if (null != mEvent) {
            mEvent.invalidate();
        }
        super.onDestroy();
    }

    @Override
    public String getComponentAnalyticsName() {
        return "Container";
    }

    @Override
    public String getAnalyticsViewKey() {
        return "details:quaternary";
    }

    /**
     * Calls init again for the argument id only to read its app id, then invalidates that
     * instance; the result is a one-element array that does not depend on mEvent.
     */
    @Override
    public String[] getAnalyticsParams() {
        String objId = getArguments().getString("activeRecordObjectID");
        QPSnapEvent qEvent = mSnapEventDAO.init(objId);

        String[] params = {qEvent.getAppId()};
        qEvent.invalidate();
        return params;
    }
}
