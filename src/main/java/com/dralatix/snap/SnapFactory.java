/*
 * Saves fetched snap events to the local database, passes the results to listener interfaces, and
 * shows the snap dialogs and the language list through the host activity's support
 * FragmentManager. The constructor stores the listeners and DAO, then gets the FragmentManager
 * once by casting the context. If that cast fails, the manager stays null and launchDialog logs
 * and drops every request. Each callback factory returns a QMCallback whose done method saves what
 * arrived and then reports success or failure to the matching listener. That listener may be null.
 */
package com.dralatix.snap;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.conference.languages.AvailableLanguagesListFragment;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.dialogfragment.SnapDeleteDialogFragment;
import com.dralatix.snap.dialogfragment.SnapEnterKeyDialogFragment;
import com.dralatix.snap.dialogfragment.SnapErrorDialogFragment;
import com.dralatix.snap.dialogfragment.SnapEventInfoDialogFragment;
import com.dralatix.snap.dialogfragment.SnapLockedDialogFragment;

import java.util.ArrayList;

public class SnapFactory {
	
	/**
	 * These tags name each dialog in the FragmentManager; launchDialog uses them to find and
	 * replace a dialog already shown under the same tag.
	 */
	public static final String PIN_TAG = "pindialog";
	public static final String DELETE_TAG = "deletedialog";
	public static final String INFO_TAG = "infodialog";
	public static final String LOCK_TAG = "lockdialog";
	public static final String CANCEL_DOWNLOAD_TAG = "canceldialog";
	
	private FragmentManager mFragManager;
	private Context mContext;
	
	private SnapFactoryGetSnapEventsCallback mGetSnapEventsCallback;
	private SnapFactoryGetSnapInfoCallback mGetSnapInfoCallback;
	private OnFragmentDialogClickListener mDialogClickCallback;
	
	private MySnapEventDAO mMySnapEventDAO;

    public SnapFactory(Context context, 
    					MySnapEventDAO mySnapEventDAO, 
    					SnapFactoryGetSnapEventsCallback snapEventsCb,
    					SnapFactoryGetSnapInfoCallback snapInfoCb,
    					OnFragmentDialogClickListener onClickCb) {
    	
    	this.mContext = context;
    	this.mGetSnapEventsCallback = snapEventsCb;
    	this.mGetSnapInfoCallback = snapInfoCb;
    	this.mDialogClickCallback = onClickCb;
    	this.mMySnapEventDAO = mySnapEventDAO;
    	
		try {
			// The cast succeeds only when the context is the activity itself; an application
			// context leaves the manager null.
			QMActionBarFragmentActivity act = (QMActionBarFragmentActivity) context;
	    	mFragManager = act.getSupportFragmentManager();

		} catch(ClassCastException e) {
			mFragManager = null;
			QL.with(this).d("Failed to get FragmentManager - Activity is not QMSherlockFragmentActivity.");
		}	
    }
    
	/**
	 * The returned callback saves the event only when an info listener is set. An exception
	 * reports its message, and a null event reports a null message. A failed save reports "Failed
	 * to get event" with a bundle whose "category" is the target name, e.g. "qrscan". A successful
	 * save hands the event to getInfoDidFinish. The bundle is built on every call but is passed
	 * only when the save fails.
	 */
	public QMCallback<QPSnapEvent> getSnapEventSynopsisCallback(final SNAP_GET_INFO_TARGET infoTarget) {
		return new QMCallback<QPSnapEvent>() {
			@Override
			public void done(QPSnapEvent qpSnapEvent, Exception ex) {
				
				Bundle bundle = new Bundle();
				bundle.putString("category", infoTarget.name());
				
				if(ex != null) {
					if(mGetSnapInfoCallback != null) {
						mGetSnapInfoCallback.getInfoDidFailWithMessage(ex.getMessage(),null);
					}
				} else if(qpSnapEvent == null) {
					if(mGetSnapInfoCallback != null) {
						mGetSnapInfoCallback.getInfoDidFailWithMessage(null, null);
					}
				} else {
					if(mGetSnapInfoCallback != null) {
						
						boolean isSuccess = false;
						
						try {
							qpSnapEvent.save();
							isSuccess = true;
						} catch (Exception e) {
							QL.with(this).e("Error while attempting to insert quick event into Snap DB.", e);
						}
						
						if(mGetSnapInfoCallback != null) {
							if(isSuccess) {
								mGetSnapInfoCallback.getInfoDidFinish(qpSnapEvent, null);
							}else{
								mGetSnapInfoCallback.getInfoDidFailWithMessage("Failed to get event", bundle);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * The returned callback saves every fetched event, even when no events listener is set. For
	 * each event it looks up the user's own record by app ID. When that record exists, it is
	 * rebuilt from the fetched event and saved, so it picks up the new data. No record is created
	 * for events that have none.
	 */
	public QMCallback<ArrayList<QPSnapEvent>> getGetSnapEventCallback() {

		return new QMCallback<ArrayList<QPSnapEvent>>() {
			@Override
			public void done(ArrayList<QPSnapEvent> qpSnapEvents, Exception ex) {
				if(ex != null) {
					if(mGetSnapEventsCallback != null) {
						mGetSnapEventsCallback.getEventsDidFailWithMessage(ex.getMessage(),null);
					}
				} else if(qpSnapEvents == null) {
					if(mGetSnapEventsCallback != null) {
						mGetSnapEventsCallback.getEventsDidFailWithMessage(null, null);
					}
				} else {
					boolean isSuccess = false;
					
					// A single try wraps the whole loop, so the first failure stops it. Events
					// saved before that stay saved, and the listener gets a failure with no
					// message instead of the list.
					try {
						
						for(QPSnapEvent qpSnapEvent : qpSnapEvents) {
							
							qpSnapEvent.save();
							
							QPMySnapEvent myEvent = (QPMySnapEvent) mMySnapEventDAO.init(qpSnapEvent.getAppId());
							
							if(myEvent.exists()) {
								QPMySnapEvent qpMySnapEvent = mMySnapEventDAO.init(qpSnapEvent);
								qpMySnapEvent.save();
							}
							
							// The lookup record is invalidated whether or not it existed.
							myEvent.invalidate();
						}
						isSuccess = true;
					} catch (Exception e) {
						QL.with(this).e("Error while attempting to insert quick events into Snap DB.", e);
					}
	
				
					if(mGetSnapEventsCallback != null) {
						if(isSuccess) {
							mGetSnapEventsCallback.getEventsDidFinishWithLists(qpSnapEvents, null);
						}else{
							mGetSnapEventsCallback.getEventsDidFailWithMessage(null,null);
						}
					}
				}
			}
		};
	}
	

	/**
	 * A constant's name becomes the "category" value in the failure bundle, so renaming it changes
	 * what listeners receive.
	 */
	public enum SNAP_GET_INFO_TARGET{
		qrscan,
		synopsis
	}
	
	public interface SnapFactoryGetSnapEventsCallback {
		void getEventsDidFinishWithLists(ArrayList<QPSnapEvent> quickEvents, Bundle b);
		void getEventsDidFailWithMessage(String string, Bundle b);
	}
	
	public interface SnapFactoryGetSnapInfoCallback {
		void getInfoDidFinish(QPSnapEvent qpSnapEvent, Bundle b);
		void getInfoDidFailWithMessage(String string, Bundle b);
	}
	
	public interface OnFragmentDialogClickListener {
		void onDialogDismiss(String tag);
	}
	
	public void showEventInfo(String appId) {
		DialogFragment newFragment =  SnapEventInfoDialogFragment.newInstance(appId);
		launchDialog(newFragment, INFO_TAG);
	}
	
	public void showEventLockDialog(String appID) {
		DialogFragment newFragment =  SnapLockedDialogFragment.newInstance(appID);
        launchDialog(newFragment, LOCK_TAG);
	}
	
	public void showEnterPinDialog() {
		DialogFragment newFragment = SnapEnterKeyDialogFragment.newInstance();
        launchDialog(newFragment, PIN_TAG);
	}
	
	public void showErrorDialog(String title, String message) {
		SnapErrorDialogFragment newFragment = SnapErrorDialogFragment.newInstance(title, message);
        launchDialog(newFragment, "snapErrorDialogFrag");
	}
	
	/**
	 * Adds the language list into R.id.content as an ordinary fragment, removing an earlier one
	 * tagged "language". Exceptions from the transaction are printed, and the new fragment is
	 * returned even if it was never added.
	 */
	public AvailableLanguagesListFragment showLanguageSelection() {
		AvailableLanguagesListFragment frag = new AvailableLanguagesListFragment();
		try {
			FragmentTransaction ft = mFragManager.beginTransaction();
			Fragment prev = mFragManager.findFragmentByTag("language");
			if (prev != null) {
				ft.remove(prev);
			}
			
			ft.add(R.id.content, frag, "language");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return frag;
	}
	
	public void showDeleteEventDialog(String appId) {
		SnapDeleteDialogFragment newFragment = SnapDeleteDialogFragment.newInstance(appId, mDialogClickCallback);
        launchDialog(newFragment, DELETE_TAG);
	}
	
	public void showCancelDownloadDialog(SnapErrorDialogFragment.OnButtonClickListener callback) {
		SnapErrorDialogFragment newFragment = SnapErrorDialogFragment.newInstance(
				L.getString(L.LABEL_PROGRESS, mContext.getString(R.string.LABEL_PROGRESS)),
				L.getString(L.LABEL_DOWNLOAD_IN_PROGRESS, mContext.getString(R.string.LABEL_DOWNLOAD_IN_PROGRESS)),
				callback,
				true);
        launchDialog(newFragment, CANCEL_DOWNLOAD_TAG);
	}
	
	/**
	 * Any fragment already under this tag is removed in the same transaction, so a repeat request
	 * replaces the earlier dialog instead of stacking a second one. DialogFragment.show adds and
	 * commits; the back-stack entry lets Back dismiss the dialog.
	 */
	private void launchDialog(DialogFragment dialogFrag, String tag) {
		
		if(mFragManager == null) {
			QL.with(this).d("FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
			return;
		}
		
		FragmentTransaction ft = mFragManager.beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        
		Fragment prev = mFragManager.findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		
		ft.addToBackStack(null);
		dialogFrag.show(ft, tag);
	}

}
