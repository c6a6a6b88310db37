/*
 * Stores and reads typed values in one private preferences file. Every public method gets the file
 * through getSharedPreferences. Before any lookup or write, each key goes through
 * encryptSharedPreferenceText, which hands the text to TextEncryptionUtility only when the
 * enableEncryption boolean resource is true. String values are transformed the same way on write
 * and reversed by decryptSharedPreferenceText on read, while int, long, boolean and float values
 * are stored as given. Writes call commit, so they are written synchronously before the method
 * returns.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.application.QMApplication;
import com.dralatix.ita.napaexpo2015.R;

public class QMSharedPreferenceUtility {

    /**
     * When non-null, this instance is used for every call whatever context is passed; nothing in
     * this class assigns it, so otherwise each call opens the file from the context.
     */
    public static SharedPreferences settings;
    public final static String PREFS_NAME = "MyPrefsFile";

    public static void putStringSharedPreferences(Context mContext, String key, String value) {
        SharedPreferences settings = getSharedPreferences(mContext);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            // Both key and value are transformed here, and getStringSharedPreferences reverses
            // only the value, so strings must be read back through this class.
            editor.putString(encryptSharedPreferenceText(key), encryptSharedPreferenceText(value));
            editor.commit();
        }
    }

    public static void putIntSharedPreferences(Context mContext, String key, int value) {
        SharedPreferences settings = getSharedPreferences(mContext);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(encryptSharedPreferenceText(key), value);
            editor.commit();
        }
    }

    public static void putLongSharedPreferences(Context mContext, String key, long value) {
        SharedPreferences settings = getSharedPreferences(mContext);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(encryptSharedPreferenceText(key), value);
            editor.commit();
        }
    }

    public static void putBooleanSharedPreferences(Context mContext, String key, boolean value) {
        SharedPreferences settings = getSharedPreferences(mContext);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(encryptSharedPreferenceText(key), value);
            editor.commit();
        }
    }

    public static void putFloatSharedPreferences(Context mContext, String key, float value) {
        SharedPreferences settings = getSharedPreferences(mContext);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(encryptSharedPreferenceText(key), value);
            editor.commit();
        }
    }

    /**
     * Returns "" when no preferences can be opened, defaultValue when the key is absent, and the
     * decrypted stored text otherwise.
     */
    public static String getStringSharedPreferences(Context mContext, String key, String defaultValue) {
        SharedPreferences settings = getSharedPreferences(mContext);
        if(settings == null) {
            defaultValue = "";
        } else {
            // Reading with a null default lets a missing key be told apart from a stored value, so
            // decryption runs only on text that was actually stored.
            String encryptedText = settings.getString(encryptSharedPreferenceText(key), null);
            if(encryptedText == null) {
                //do nothing
            } else {
                defaultValue = decryptSharedPreferenceText(encryptedText);
            }
        }
        return defaultValue;
    }

    public static int getIntSharedPreferences(Context mContext, String key, int defaultValue) {
        SharedPreferences settings = getSharedPreferences(mContext);
        // With no preferences (null context and no static instance) this returns -1, not
        // defaultValue; defaultValue applies only when the file opens but lacks the key.
        int retVal = -1;
        if(settings != null) {
            retVal = settings.getInt(encryptSharedPreferenceText(key), defaultValue);
        }
        return retVal;
    }

    public static long getLongSharedPreferences(Context mContext, String key, long defaultValue) {
        SharedPreferences settings = getSharedPreferences(mContext);
        // Same rule as the int getter: -1 when no preferences exist, defaultValue only for a
        // missing key.
        long retVal = -1;
        if(settings!= null) {
            retVal = settings.getLong(encryptSharedPreferenceText(key), defaultValue);
        }
        return retVal;
    }

    public static boolean getBooleanSharedPreferences(Context mContext, String key, boolean defaultValue) {
        SharedPreferences settings = getSharedPreferences(mContext);
        // Without preferences this yields false even if defaultValue is true.
        boolean retVal = false;
        if(settings!= null) {
            retVal = settings.getBoolean(encryptSharedPreferenceText(key), defaultValue);
        }
        return retVal;
    }

    public static float getFloatSharedPreferences(Context mContext, String key, float defaultValue) {
        SharedPreferences settings = getSharedPreferences(mContext);
        // Without preferences this yields -1f rather than defaultValue.
        float retVal = -1;
        if(settings!= null) {
            retVal = settings.getFloat(encryptSharedPreferenceText(key), defaultValue);
        }
        return retVal;
    }

    public static boolean hasKey(Context context, String key) {
        boolean retVal = false;
        SharedPreferences settings = getSharedPreferences(context);
        if(settings!= null) {
            // The key is transformed first, so this checks for the stored form written by the put
            // methods.
            retVal = settings.contains(encryptSharedPreferenceText(key));
        }
        return retVal;
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        if(settings!= null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(encryptSharedPreferenceText(key));
            editor.commit();
        }
    }

    /**
     * Resolution order: the static instance, then the context's file named PREFS_NAME in private
     * mode, then null, which every caller treats as "do nothing" or "return its fallback".
     */
    private static SharedPreferences getSharedPreferences(Context mContext) {
        return (settings != null ? settings :
                mContext != null ? mContext.getSharedPreferences(QMSharedPreferenceUtility.PREFS_NAME,Context.MODE_PRIVATE) :
                null);
    }

    private static String encryptSharedPreferenceText(String textToEncrypt) {
        // The flag is read from QMApplication.context on each call. If it changed between a write
        // and a read, the key looked up could differ from the key stored.
        return QMApplication.context.getResources().getBoolean(R.bool.enableEncryption) ? TextEncryptionUtility.encryptText(textToEncrypt) : textToEncrypt;
    }

    private static String decryptSharedPreferenceText(String encryptedText) {
        // Uses the same flag as the write path, so a value stored with the transform on is
        // decrypted only while the flag is still on.
        return QMApplication.context.getResources().getBoolean(R.bool.enableEncryption) ? TextEncryptionUtility.decryptText(encryptedText) : encryptedText;
    }
}
