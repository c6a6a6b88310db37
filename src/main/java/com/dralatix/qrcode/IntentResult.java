package com.dralatix.qrcode;

/**
 * The result of a barcode scan made by a scanner app (see {@link IntentIntegrator}).
 */
public final class IntentResult {

	private final String mContents;
	private final String mFormatName;

	IntentResult() {
		this(null, null);
	}

	IntentResult(String contents, String formatName) {
		mContents = contents;
		mFormatName = formatName;
	}

	/**
	 * @return the contents of the barcode scanned, or null when nothing was scanned.
	 */
	public String getContents() {
		return mContents;
	}

	/**
	 * @return the name of the barcode's format (e.g. "QR_CODE"), or null.
	 */
	public String getFormatName() {
		return mFormatName;
	}

	@Override
	public String toString() {
		return "Format: " + mFormatName + "\nContents: " + mContents + '\n';
	}
}
