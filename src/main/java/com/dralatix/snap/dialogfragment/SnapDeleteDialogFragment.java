/*
 * Shows a confirmation dialog for removing a stored snap event. newInstance puts the event id into
 * the arguments and keeps the listener in a field, and onCreate reads the id back. onCreateView
 * loads the event through the container component's DAO and shows its name in both the title and
 * the message. OK deletes the event's contents and marks it inactive. Both OK and Cancel then
 * invalidate the loaded event, notify the listener with this fragment's tag, and dismiss.
 */
package com.dralatix.snap.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.MySnapEventsRemovalUtil;
import com.dralatix.snap.SnapFactory;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.TextUtility;

public class SnapDeleteDialogFragment extends QMDialogFragment {
	
	private static final String TAG = SnapDeleteDialogFragment.class.getName();
	
	private Button mOkButton;
	private Button mCancelButton;
	private TextView mDescriptionView = null;
	/**
	 * Kept only in a field, not in the arguments, so it is null after the framework recreates the
	 * fragment; notifyDialogAboutToDimiss checks for that.
	 */
	private SnapFactory.OnFragmentDialogClickListener mListener = null;
	
	private String mAppId;
	private MySnapEventDAO mMySnapEventDAO;
	
	private QPContainerComponent mQPContainerComponent;
	
	/**
	 * The "activeRecordObjectID" key must match the one onCreate reads; creating the fragment any
	 * other way leaves getArguments() null and onCreate fails.
	 */
	public static SnapDeleteDialogFragment newInstance(String appId, SnapFactory.OnFragmentDialogClickListener listener){
    	SnapDeleteDialogFragment f = new SnapDeleteDialogFragment();
    	Bundle mBundle = new Bundle();
    	mBundle.putString("activeRecordObjectID", appId);
    	f.setArguments(mBundle);
    	f.setOnClickListener(listener);
        return f;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
       
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppId = getArguments().getString("activeRecordObjectID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.snap_invalide_event_dialog_fragment, container, false);
    	
    	setDefaultBackground(v);
        
        // qpComponent comes from the base class and must be a QPContainerComponent, or this cast
        // throws.
        mQPContainerComponent = (QPContainerComponent) qpComponent;
        mMySnapEventDAO = mQPContainerComponent.getMySnapEventDAO();
        
        // Loaded once per view and captured by both click handlers, which each invalidate it
        // before dismissing.
        final QPMySnapEvent myEvent = mMySnapEventDAO.init(mAppId);
        String name = myEvent.getName();
        
        setTitle(v, name);
        
        mOkButton = (Button) v.findViewById(R.id.okButton);
		mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        
		mOkButton.setText(L.getString(L.BUTTON_OK, mContext.getString(R.string.BUTTON_OK)));
		mCancelButton.setText(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)));
		
		mDescriptionView = (TextView) v.findViewById(R.id.descriptionTextView);
		
		// The event name is formatted into the localized delete message, so the user sees which
		// event will be removed.
		TextUtility.setText(
	            mDescriptionView,
	            L.format(
	            		L.getString(L.ALERT_SNAP_EVENT_DEL_MESSAGE, mContext.getString(R.string.ALERT_SNAP_EVENT_DEL_MESSAGE)),
	            		name));
		
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap before the dismissal cannot run the deletion
				// again.
				mOkButton.setEnabled(false);
				// If deleteContents throws, inActivate is skipped and the exception is only
				// printed; the dialog still closes and the listener is still notified.
				try {
					MySnapEventsRemovalUtil.getInstance().deleteContents(mContext, myEvent);
					myEvent.inActivate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				myEvent.invalidate();
				notifyDialogAboutToDimiss();
				NotificationUtility.dismissNotification(getActivity(), 5);
				dismiss();
			}
		});
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myEvent.invalidate();
				notifyDialogAboutToDimiss();
				dismiss();
			}
		});
		// Made visible explicitly, whatever the layout's default is for this button.
		mCancelButton.setVisibility(View.VISIBLE);
		
        return v;
    }

	private void setOnClickListener(SnapFactory.OnFragmentDialogClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * The fragment tag tells the receiver which dialog is closing.
	 */
	private void notifyDialogAboutToDimiss() {
		if(mListener!=null){
			mListener.onDialogDismiss(getTag());
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
