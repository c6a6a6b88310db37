/*
 * Base dialog fragment with a fixed lifecycle order. onAttach stores the host activity and casts
 * it to QMFragmentInterface and ObservableSubject, leaving either null if the host lacks it.
 * onCreate then copies the component and event from the interface and registers one lazily built
 * Handler under the fragment's tag, and onDestroy removes it. onStart reports analytics only when
 * a subclass returns a value from at least one of the three analytics getters.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Base dialog fragment that picks up the component and event from its host activity,
 * registers for observer messages and reports analytics when started.
 */
public class QMDialogFragment extends DialogFragment implements QMDialogFragmentInterface  {
	
	protected Context mContext;
	protected QPComponent qpComponent;
	/**
	 * Stays null when the host isn't a QMFragmentInterface, and getStyleSheet dereferences it.
	 */
	protected QPQuickEvent qpQuickEventEvent; 
	protected QPStyleSheet styleSheet;
	
	protected ObservableSubject mObserverable;
	protected QMFragmentInterface mQMFragmentInterface;
	
	protected Handler mHandlerRefresh;
	
	private TextView mTitle = null;
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		mContext = activity;
		
		try {
			mQMFragmentInterface = (QMFragmentInterface) activity;
		} catch (Exception e) {
			QL.with(this).e("Couldn't attach " + QMFragmentInterface.class.getSimpleName(), e);
		}
		
		try {
			mObserverable = (ObservableSubject) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	protected void setupFragment(View v){  }
	protected void bindContents(){  }

	/**
	 * Without a host interface, the runnable is dropped without running.
	 */
	public void runOnUiThread(Runnable r) 
	{
		if(mQMFragmentInterface != null)
			mQMFragmentInterface.runOnActivityUiThread(r);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		reportAnalytics();
	}
	
	public void setTitle(View v, String title){
		mTitle = (TextView) v.findViewById(R.id.titleTextView);
		if (null != mTitle){
			TextUtility.setText(mTitle, title);
			mTitle.setTextColor(Color.BLACK);
		}
	}
	
	public void setBackground(View v, int bgColor){
		v.setBackgroundColor(bgColor);
	}
	
	/**
	 * On ICS and later, nothing is set here; the Holo Light dialog theme chosen in onCreate
	 * supplies the background.
	 */
	public void setDefaultBackground(View v){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setBackground(v,Color.WHITE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
				// mContext is the host activity from onAttach, so this changes the activity's own
				// theme.
				mContext.setTheme(android.R.style.Theme_Holo_Light_Dialog);
		} else {
			setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		}
		
		if(mQMFragmentInterface != null){
			qpComponent = mQMFragmentInterface.getQPComponent();
			qpQuickEventEvent = mQMFragmentInterface.getQPQuickEvent();
		}
		
		if(mObserverable != null)
			mObserverable.registerObserver(ActivityUtility.getObjectTag(this),
				 getFragmentObserverHandler());
	}
	
	/**
	 * Built once and reused, so registration and unregistration refer to the same handler. The
	 * no-argument Handler binds to the Looper of the thread that calls onCreate.
	 */
	private Handler getFragmentObserverHandler(){
		if( mHandlerRefresh == null ) {
 	    	mHandlerRefresh = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			    	boolean wasHandled = handleObserverMessage( msg );
					if ( !wasHandled ) {
						super.handleMessage(msg);
					}
			    }
			};
 	    }
 	    return mHandlerRefresh;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mObserverable != null)
			mObserverable.unRegisterObserver(ActivityUtility.getObjectTag(this));
	}
	
	/**
	 * The base handles no message and returns false, so every message falls through to Handler's
	 * default handling. Subclasses override this and return true for messages they consume.
	 */
	protected boolean handleObserverMessage(Message msg) {
		boolean returnValue = false;

		int whatEnum = msg.what;
		switch (whatEnum) {
		
		default:
			returnValue = false;
			break;
		}

		return returnValue;
	}
	
	@Override
	public String getComponentAnalyticsName() {
		return null;
	}

	@Override
	public String getAnalyticsViewKey() {
		return null;
	}

	@Override
	public String[] getAnalyticsParams() {
		return null;
	}

	/**
	 * True when any of the three getters returns non-null; the base versions all return null, so
	 * the base reports nothing.
	 */
	@Override
	public boolean shouldReportAnalytics() {
		return (getComponentAnalyticsName() != null) ||
				(getAnalyticsViewKey() != null) ||
				(getAnalyticsParams() != null);
	}
	
	private void reportAnalytics() {
		if (shouldReportAnalytics()) {
			QMAnalyticsHelper.reportAnalytics(mContext, getComponentAnalyticsName(), getAnalyticsViewKey(),
					getAnalyticsParams());
		} else {
			QL.with(this).d("This dialog Fragment does not report analytics");
		}
	}
	
	protected QPStyleSheet getStyleSheet() {
		QPStyleSheet styleSheet = qpQuickEventEvent.getStyleSheet();
		return styleSheet;
	}
}
