/*
 * Encrypts and decrypts strings with AES in ECB mode under a key derived once from a fixed seed,
 * giving Base64 text without line breaks. With ECB and one fixed key, equal inputs give equal
 * outputs. Both directions return null for null and, on any exception, log it and return their
 * input unchanged, so a caller cannot tell a failed decryption from text that was never encrypted.
 */
package com.dralatix.utility;

import android.util.Base64;

import com.dralatix.core.tools.log.QL;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the texts kept in the shared preferences (when R.bool.enableEncryption is on).
 * The same text always encrypts to the same value, so encrypted keys can be looked up.
 */
public class TextEncryptionUtility {

	private static final String TAG = TextEncryptionUtility.class.getSimpleName();
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String KEY_SEED = "com.dralatix.utility.TextEncryptionUtility";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static SecretKeySpec sKey;

	public static String encryptText(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			QL.tag(TAG).e("Could not encrypt text", e);
			return text;
		}
	}

	public static String decryptText(String encryptedText) {
		if (encryptedText == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			return new String(cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)), UTF_8);
		} catch (Exception e) {
			QL.tag(TAG).e("Could not decrypt text", e);
			return encryptedText;
		}
	}

	/**
	 * Builds the key on first use: SHA-256 of the seed's UTF-8 bytes gives 32 bytes, of which the
	 * first 16 form a 128-bit AES key. Being synchronized, it builds the key only once even when
	 * threads call it together.
	 */
	private static synchronized SecretKeySpec getKey() throws Exception {
		if (sKey == null) {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF_8));
			byte[] key = new byte[16];
			System.arraycopy(digest, 0, key, 0, key.length);
			sKey = new SecretKeySpec(key, "AES");
		}
		return sKey;
	}
}
