/*
 * Runs a QR code scan from the options menu and shows the scanned text as a short toast. Picking
 * the qr_scan item calls IntentIntegrator.initiateScan. The result comes back through
 * onActivityResult, where IntentIntegrator.parseActivityResult turns the request and result codes
 * plus the data intent into an IntentResult. onCreate sets the layout first, then calls
 * setupActivity, bindContents and styleViews in that order.
 */
package com.dralatix.conference.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.utility.ActivityUtility;

public class QRCodeActivity extends QMActionBarFragmentActivity {
	
	
	/**
	 * Request code that onActivityResult checks only when parseActivityResult returns null.
	 */
	private static final int ACTIVITY_CODE_QR_CODE_SCANNER = 22;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
	    setupActivity();
	    bindContents();
	    styleViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	}
    @Override
    protected void styleViews() {
    	
    }
	
	@Override
    protected void bindContents() {
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Any result other than RESULT_OK, such as a cancelled scan, is dropped without a toast.
	  if (resultCode == Activity.RESULT_OK) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// A non-null IntentResult means parseActivityResult recognised the request, and its
		// contents become the toast text.
		if (scanResult != null) {
			String result = scanResult.getContents();
			ActivityUtility.showShortToastMessage(this, result);
		} else if (requestCode == ACTIVITY_CODE_QR_CODE_SCANNER) {
		  data.getStringExtra("SCAN_RESULT");
		  ActivityUtility.showShortToastMessage(this, "not here");
		}
	  }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.qr_scan:
					IntentIntegrator.initiateScan(this);
				handled = true;
				break;
	
			default:
				// Menu items other than qr_scan go to the superclass, and its return value tells
				// the framework whether the item was handled.
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

}
