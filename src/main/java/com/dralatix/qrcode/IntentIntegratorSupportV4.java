package com.dralatix.qrcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.support.v4.app.Fragment;

/**
 * {@link IntentIntegrator} for a support-library {@link Fragment}: the scan result comes back
 * in the fragment's {@code onActivityResult}, to be read with
 * {@link IntentIntegrator#parseActivityResult(int, int, android.content.Intent)}.
 */
public class IntentIntegratorSupportV4 extends IntentIntegrator {

	private final Fragment mFragment;

	public IntentIntegratorSupportV4(Fragment fragment) {
		mFragment = fragment;
	}

	/**
	 * Starts the scanner app from this integrator's fragment, for result.
	 */
	public AlertDialog initiateScan() {
		return initiateScan(mFragment);
	}

	/**
	 * Starts the scanner app from the fragment, for result.
	 *
	 * @return the dialog offering to install a scanner when none is installed, else null.
	 */
	public static AlertDialog initiateScan(Fragment fragment) {
		try {
			fragment.startActivityForResult(createScanIntent(), REQUEST_CODE);
			return null;
		} catch (ActivityNotFoundException e) {
			return showDownloadDialog(fragment.getActivity());
		}
	}
}
