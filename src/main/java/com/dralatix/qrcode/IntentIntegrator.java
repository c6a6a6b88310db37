package com.dralatix.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Scans a barcode through a scanner app (Barcode Scanner, "com.google.zxing.client.android.SCAN"):
 * {@link #initiateScan(Activity)} starts the scanner for result; the activity's
 * {@code onActivityResult} then hands its arguments to {@link #parseActivityResult(int, int, Intent)}.
 * When no scanner app is installed, a dialog offers to install one.
 */
public class IntentIntegrator {

	/** The request code the scanner is started with. */
	public static final int REQUEST_CODE = 0x0000c0de;

	static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
	static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
	static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

	private static final String DEFAULT_TITLE = "Install Barcode Scanner?";
	private static final String DEFAULT_MESSAGE = "This application requires Barcode Scanner. Would you like to install it?";
	private static final String DEFAULT_YES = "Yes";
	private static final String DEFAULT_NO = "No";

	protected IntentIntegrator() {
	}

	/**
	 * Starts the scanner app from the activity, for result.
	 *
	 * @return the dialog offering to install a scanner when none is installed, else null.
	 */
	public static AlertDialog initiateScan(Activity activity) {
		try {
			activity.startActivityForResult(createScanIntent(), REQUEST_CODE);
			return null;
		} catch (ActivityNotFoundException e) {
			return showDownloadDialog(activity);
		}
	}

	/**
	 * Reads the result of a scan started with {@link #REQUEST_CODE}.
	 *
	 * @return null when the result is not a scan's; a result without contents when the scan was
	 *         canceled; else the contents scanned.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra(EXTRA_SCAN_RESULT), intent.getStringExtra(EXTRA_SCAN_RESULT_FORMAT));
		}
		return new IntentResult();
	}

	static Intent createScanIntent() {
		Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		return intent;
	}

	static AlertDialog showDownloadDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(DEFAULT_TITLE);
		builder.setMessage(DEFAULT_MESSAGE);
		builder.setPositiveButton(DEFAULT_YES, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SCANNER_PACKAGE));
				try {
					context.startActivity(market);
				} catch (ActivityNotFoundException e) {
					// no market on the device: nothing more to offer
				}
			}
		});
		builder.setNegativeButton(DEFAULT_NO, null);
		return builder.show();
	}
}
