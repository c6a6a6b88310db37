package com.dralatix.common;

/**
 * Implemented by the activity holding a game fragment: the fragment hands its button presses and the codes
 * the user submits (a PIN or a scanned QR code) to it.
 */
public interface QMButtonListener {

	/**
	 * The fragment's main button was pressed (scan a code, close the instructions).
	 */
	void onButtonPressed();

	/**
	 * The user submitted a code.
	 */
	void onSubmitted(String response);
}
