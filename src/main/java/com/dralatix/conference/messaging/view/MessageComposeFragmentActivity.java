/*
 * Hosts MessageComposeFragment, passing the intent extras on as its arguments. The Back key and
 * the Up button both go through handleBackAction: it finishes directly when the body is empty, and
 * otherwise asks the fragment to show its discard warning. The fragment has no target, so it casts
 * this activity to its listener, and a successful send finishes the activity.
 */
package com.dralatix.conference.messaging.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;

public class MessageComposeFragmentActivity extends QMActionBarFragmentActivity implements MessageComposeListener {

    
    private MessageComposeFragment mFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_basic);
		setupActivity();
		styleViews();
		bindContents();
	}
	

	@Override
	protected void styleViews() {
		View bgView = findViewById(R.id.layout);
		bgView.setBackgroundColor(styleSheet.getBackgroundColor());
		
	}

	@Override
	protected void bindContents() {
		Bundle bundle = getIntent().getExtras();
		// No target fragment is set, so the fragment picks this activity as its listener in
		// onAttach.
		mFragment = MessageComposeFragment.newInstance(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	    // Only the first Back press event is handled, so holding Back does not repeat. Every other
	    // key returns false without calling super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        handleBackAction();
	        handled = true;
	    }
	    return handled;
	}
	
	@Override
	public void onMessageSentSuccess() {
		finish();
	}
	


	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			handleBackAction();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	private void handleBackAction() {
		// mFragment is created in bindContents during onCreate, so it exists before any Back or Up
		// event.
		if(mFragment.shouldShowWarning()) {
        	mFragment.showWarning(L.getString(L.ALERT_LOST_CHANGE_MESSAGE,getString(R.string.ALERT_LOST_CHANGE_MESSAGE)), false);
        } else {
            finish();
        }
	}

}
