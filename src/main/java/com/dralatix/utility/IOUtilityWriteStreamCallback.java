package com.dralatix.utility;

/**
 * Follows {@link IOUtility#writeStreamTo(java.io.InputStream, String, IOUtilityWriteStreamCallback)}.
 */
public interface IOUtilityWriteStreamCallback {

	/**
	 * @param bytesWritten the number of bytes written so far.
	 */
	void onFileWrite(int bytesWritten);

	/** Called once the whole stream has been written. */
	void onFileWriteCompleted();
}
