/*
 * Converts a plaintext SQLCipher database file into an encrypted one in place, and can export an
 * encrypted database to a plaintext copy beside it. Every operation uses one per-package code held
 * in the event's shared preferences, which retrieveEncryptionCode generates on first use. Whether
 * a database has been encrypted is tracked by a boolean preference flag, not by inspecting the
 * file. encryptDatabase reads and sets that flag, and markDatabaseEncryptDeletedForEvent clears it
 * so the next call encrypts again.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.QPSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * The database encryption helper class. 
 *
 */
public class QPDatabaseEncryptionHelper {


    private static final String TAG =  QPDatabaseEncryptionHelper.class.getSimpleName();

    /**
     * To help prevent us trying to load library multiple times
     */
    private static boolean SQL_CIPHER_LIBS_LOADED = false;

    /**
     * To encrypt unencrypted database
     * 
     * @param ctx
     * @param qpContext
     * @param unencryptedDB
     */
    public static boolean encryptDatabase(Context ctx, QPDBContext qpContext, File unencryptedDB, String dbFileName){
        // Delegates with the override off, so a database whose flag is already set is left
        // untouched and reported as success.
        return encryptDatabase(ctx, qpContext, unencryptedDB, dbFileName, false);
    }
    /**
     * To encrypt unencrypted database
     * 
     * @param ctx
     * @param qpContext
     * @param unencryptedDB
     */
    public static boolean encryptDatabase(Context ctx, QPDBContext qpContext, File unencryptedDB, String dbFileName, boolean encryptionOverrideEnabled){
        boolean result = false;
        try{
            QL.tag(TAG).i("Test if DB is available to encrypt...");
            // Work only proceeds for an existing regular file; a missing path or a directory skips
            // everything and the method returns false.
            if(unencryptedDB == null || unencryptedDB.exists() && !unencryptedDB.isDirectory()){
                boolean isAlreadyEncrypted = isDatabaseEncrypted(ctx, qpContext, dbFileName);
                // The preference flag decides, not the file contents; the override forces a fresh
                // export even when the flag says the file is already encrypted.
                if(!isAlreadyEncrypted || encryptionOverrideEnabled){

                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        @Override
                        public void preKey(SQLiteDatabase database) {
                        }

                        @Override
                        public void postKey(SQLiteDatabase database) {
                            database.rawExecSQL("PRAGMA cipher_migrate;");
                        }
                    };

                    // Get the encryptionCode
                    String sqlcipherPsw = retrieveEncryptionCode(ctx, qpContext);

                    QL.tag(TAG).i("Start encryption process....");
                    // The encrypted copy is built beside the original, e.g. a file named
                    // ConferenceDB yields encrypted_ConferenceDB in the same folder.
                    File encryptedDB = new File(unencryptedDB.getParent() + "/encrypted_"+dbFileName);
                    // The empty key opens the source as a plaintext database.
                    SQLiteDatabase db_plaintext = SQLiteDatabase.openOrCreateDatabase(unencryptedDB, "", null);
                    String AttachDBSQL = String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", new Object[]{ encryptedDB.getAbsolutePath(), sqlcipherPsw });
                    db_plaintext.rawExecSQL(AttachDBSQL);
                    // sqlcipher_export copies the schema and data of the main plaintext database
                    // into the attached, keyed database.
                    db_plaintext.rawExecSQL("select sqlcipher_export('encrypted')");
                    db_plaintext.rawExecSQL("DETACH DATABASE encrypted");
                    // Closing before the delete below releases the plaintext file.
                    db_plaintext.close();
                    
                    // The encrypted copy is renamed onto the original path only after the
                    // plaintext file is deleted, so later opens of that path reach the encrypted
                    // data.
                    if(unencryptedDB.delete()) {
                        encryptedDB.renameTo(unencryptedDB);
                    }
                    // Setting the flag makes later calls without the override skip encryption for
                    // this name, app id and locale.
                    markDatabaseEncrypted(ctx, qpContext, dbFileName, true);
                    QL.tag(TAG).i("Encryption completed");
                    result = true;
                }else{
                	// An already-marked database counts as success with no file work.
                	result = true;
                }
            } 
        }catch(Exception ex){
            // Any failure during export or file swap is logged and swallowed, leaving the result
            // false.
            QL.tag(TAG).e("!!!! Failed to encrypt database !!!!! - " + ex.getMessage(), ex);;
        }
        return result;
    }
    
    /**
     * Exports the encrypted database, opened with the stored code, into a new plaintext file
     * decrypted_<name> in the same folder; the original file is left unchanged.
     */
    public static boolean decryptDatabase(Context ctx, QPDBContext qpContext, String dbFileName){
        
        boolean result = false;
        QPDatabaseFileManager fileManager = new QPDatabaseFileManager(ctx);
        File unencryptedDB = fileManager.getDBFile(qpContext, dbFileName);
        QL.tag(TAG).i("Test if DB is available to decrypt...");
        if(unencryptedDB == null || unencryptedDB.exists() && !unencryptedDB.isDirectory()){
            File decryptedDB = new File(unencryptedDB.getParent() + "/decrypted_"+dbFileName);
            String sqlcipherPsw = retrieveEncryptionCode(ctx, qpContext);

            try {
                SQLiteDatabase db_enc = SQLiteDatabase.openOrCreateDatabase(unencryptedDB, sqlcipherPsw,null);
                db_enc.rawExecSQL(String.format("PRAGMA KEY = '%s'",sqlcipherPsw));
                // The empty key makes the attached export target a plaintext database.
                db_enc.rawExecSQL(String.format("ATTACH DATABASE '%s' AS plaintext KEY ''", decryptedDB.getAbsolutePath()));
                db_enc.rawExecSQL("select sqlcipher_export('plaintext')");
                db_enc.rawExecSQL("DETACH DATABASE plaintext;");
                db_enc.close();
                QL.tag(TAG).d("DB decrypt Complete...");
                result = true;
                
            } catch (Exception e) {
                QL.tag(TAG).d("Failed to open database either due to incorrect key or unencrypted database", e);
            }
        }
        return result;
    }
    /**
     * Removes only the decrypted_<name> copy made by decryptDatabase and returns the File.delete
     * result, which is false when that copy does not exist.
     */
    public static boolean deleteDecryptedDatabase(Context ctx, QPDBContext qpContext, String dbFileName) {
        QPDatabaseFileManager fileManager = new QPDatabaseFileManager(ctx);
        File unencryptedDB = fileManager.getDBFile(qpContext, dbFileName);
        File decryptedDB = new File(unencryptedDB.getParent() + "/decrypted_"+dbFileName);
        return decryptedDB.delete();
    }

    /**
     * The flag is scoped per database, app id and locale, e.g.
     * "dbEncrypted_ConferenceDB_<appId>_<locale>", so each event or locale tracks its own state.
     */
    private static String getDatabaseEncryptedMarkingKey(QPDBContext qpContext, String dbName){
        StringBuilder key = new StringBuilder();
        key.append("dbEncrypted_");
        key.append(dbName); 
        key.append("_");
        key.append(qpContext.getAppId());
        key.append("_");
        key.append(qpContext.getLocale());
        return key.toString();
    }
    private static void markDatabaseEncrypted(Context ctx, QPDBContext qpContext, String dbFileName, boolean isEncrypted){
        QMSharedPreferenceUtility.putBooleanSharedPreferences(ctx, getDatabaseEncryptedMarkingKey(qpContext, dbFileName), isEncrypted);
    }
    
    private static boolean isDatabaseEncrypted(Context ctx, QPDBContext qpContext, String dbFileName){
        boolean result = QMSharedPreferenceUtility.getBooleanSharedPreferences(ctx, getDatabaseEncryptedMarkingKey(qpContext, dbFileName), false);
        return result;
    }

    /**
     * Clearing both flags means the next encryptDatabase call for these names runs a full export
     * again.
     */
    public static void markDatabaseEncryptDeletedForEvent(Context ctx, QPDBContext qpContext) {
        markDatabaseEncrypted(ctx, qpContext, "ConferenceDB", false);
        markDatabaseEncrypted(ctx, qpContext, "UserInfoDB", false);
    }

    /**
     * The static flag keeps SQLiteDatabase.loadLibs to one call per process, however many
     * databases are opened.
     */
    public static void loadSQLCipherLibs(Context ctx) {
        if(!SQL_CIPHER_LIBS_LOADED) {
            SQLiteDatabase.loadLibs(ctx);
        }
        SQL_CIPHER_LIBS_LOADED = true;
    }
    /**
     * Stores a new random code under the package-scoped key in the given context's preferences and
     * returns it, so it becomes the key for every later open.
     */
    private static String generateEncryptionCode(Context ctx, QPContext qpContext) {
        String encryptionCode = TextUtility.generateRandomString();
        QPSharedPreferenceUtility qpSharedPreferenceUtility = QPMultiEventManagerImpl.getInstance().getQPSharedPreferenceUtility();
        qpSharedPreferenceUtility.putStringSharedPreferences(qpContext, postProcessKey(ctx), encryptionCode);
        return encryptionCode;
    }
    /**
     * The key depends only on the package name, e.g. "encryptKey_" followed by the package name,
     * so all databases under one context share a single code.
     */
    private static String postProcessKey(Context ctx) {
        return "encryptKey_"+ctx.getPackageName();
    }
    /**
     * Retrieves the encryption code for this event.
     * <br/>Returns an empty code when encryption is disabled; otherwise the stored code,
     * generating and storing a new one if none exists yet.
     * 
     * @param ctx
     * @param qpDBContext
     * @return
     */
    public static String retrieveEncryptionCode(Context ctx, QPDBContext qpDBContext) {
        String result = "";
        // With the enableEncryption resource off, the empty result is returned and no code is read
        // or generated.
        if(ctx.getResources().getBoolean(R.bool.enableEncryption)){
            QPSharedPreferenceUtility qpSharedPreferenceUtility = QPMultiEventManagerImpl.getInstance().getQPSharedPreferenceUtility();
            result = qpSharedPreferenceUtility.getStringSharedPreferences(qpDBContext, postProcessKey(ctx), null);
            // A null or empty stored value triggers generation, so the first call persists a code
            // and later calls return that same code.
            if(TextUtils.isEmpty(result)) {
                result = generateEncryptionCode(ctx, qpDBContext);
            }
        }
        return result;
    }
}
