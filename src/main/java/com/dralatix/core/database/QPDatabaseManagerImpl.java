/*
 * Keeps one process-wide manager that opens, caches, pairs and closes QPDatabase instances, keyed
 * by the string QPDatabaseUtility.getDatabaseKey builds from a context and a database name.
 * getQPDatabase reopens or creates entries in mDatabases, and getQPDatabaseWithAttachedDB then
 * runs an ATTACH of the partner database (ConferenceDB with UserInfoDB) once per key, recording it
 * in mAttachedDatabases. swapDatabase has the file manager replace a database file when the swap
 * indicator reports one pending, then closes the context's databases, reopens, stores the new
 * vintage timestamp and posts start and complete events on QPEventBus. closeDBsForContext detaches
 * before closing, because detaching runs on the still-cached connections.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.os.AsyncTask;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.data.dao.LastServerUpdateDAOImpl;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.database.events.OnDatabaseSwapStartEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Hands out QPDatabase instances by {@link QPDBContext} and database name,
 * caching them so that a single database is not opened by several instances.
 */
public class QPDatabaseManagerImpl implements QPDatabaseManager {

    private static final String TAG = "QPDatabaseManager";

    private Context mContext;
    private QPDatabaseFileManager mDatabaseFileManager;
    /**
     * Maps a database key to its instance; a closed instance is replaced when reopened, and
     * closeDBsForContext removes entries.
     */
    private Hashtable<String, QPDatabase> mDatabases = new Hashtable<>();
    /**
     * A true value for a key stops getQPDatabaseWithAttachedDB from attaching again; the entry is
     * cleared when the database is reopened or detached.
     */
    private Hashtable<String, Boolean> mAttachedDatabases = new Hashtable<>();
    /**
     * Reports whether a swap database is pending for a context and supplies its vintage timestamp.
     */
    private QPSwapDatabaseIndicator qpSwapDatabaseIndicator;

    /**
     * These aliases match the ones getAttachDBSQL assigns, so each detaches what that method
     * attached.
     */
    public static final String SQL_DETACH_CONFERENCEDB = "detach database ConferenceDB";
    public static final String SQL_DETACH_USERINFODB = "detach database UserInfoDB";

    private static QPDatabaseManagerImpl sInstance;

    /**
     * The context passed on the first call is kept for the life of the instance; later arguments
     * are ignored until clearInstance resets it.
     */
    public static QPDatabaseManagerImpl getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new QPDatabaseManagerImpl(context);
        }
        return sInstance;
    }

    /**
     * The next getInstance builds a fresh manager with empty caches and a new file manager.
     */
    public static void clearInstance() {
        sInstance = null;
    }

    /**
     * Returns the live table, so changes made by callers act directly on the cache.
     */
    public Hashtable<String, QPDatabase> getDatabases(){
        return mDatabases;
    }

    private QPDatabaseManagerImpl(Context context) {
        mDatabaseFileManager = new QPDatabaseFileManager(context);
        qpSwapDatabaseIndicator = new QPSwapDatabaseIndicatorCore(context);
        mContext = context;
    }

    /**
     * Replaces the file manager for all later path lookups, creation and swaps; the swap indicator
     * is unaffected.
     */
    public void setDatabaseFileManager(QPDatabaseFileManager databaseFileManager) {
        this.mDatabaseFileManager = databaseFileManager;
    }

    @Override
    public QPDatabase getQPDatabase(QPDBContext dbContext, String dbName) {
        String dbKey = QPDatabaseUtility.getDatabaseKey(dbContext, dbName);
        QPDatabase database = mDatabases.get(dbKey);
        // A cached but closed instance is rebuilt instead of reused; its attachment flag is
        // dropped because an SQLite ATTACH belongs to one connection and does not carry over to
        // the new one.
        if(database != null){
            if(!database.isOpen()){
                try{
                    boolean isEncryptionEnabled = isEncryptionEnabled();
                    QPDatabaseEncryptionHelper.loadSQLCipherLibs(mContext);
                    database = new QPDatabase(mContext, dbContext, dbName, mDatabaseFileManager.getDBPath(dbContext, dbName), isEncryptionEnabled );
                    initializeDb(database);
                    mDatabases.put(dbKey, database);
                    mAttachedDatabases.remove(dbKey);
                } catch(Exception e){
                    QL.tag(TAG).d("---Unable to open database: " + dbName);
                    e.printStackTrace();
                }
            }
        } else {
            // No cached entry, so createQPDatabase makes sure the file exists, opens it and caches
            // it.
            database = createQPDatabase(dbContext, dbName, dbKey);
        }
        return database;
    }

    @Override
    public String getQPDatabaseFileName(QPDBContext dbContext, String dbName) {
        // Only the last path element is returned, e.g. a path a/b/c.db gives c.db.
        String filePath = mDatabaseFileManager.getDBPath(dbContext, dbName);
        File dbFile = new File(filePath);
        return dbFile.getName();
    }

    /**
     * Returns the QPDatabase instance for the {@link QPDBContext} and database name supplied.
     *
     * If not attached yet, the other database of the pair (UserInfoDB for ConferenceDB,
     * ConferenceDB otherwise) is attached to it.
     *
     * @param dbContext - {@link QPDBContext}
     * @param dbName - a valid SQLite Database name e.g. "ConferenceDB"
     * @return a QPDatabase instance
     */
    @Override
    public QPDatabase getQPDatabaseWithAttachedDB(QPDBContext dbContext, String dbName) {
        // Called for its effect of opening or creating and caching the database; the instance is
        // read back from the cache below.
        getQPDatabase(dbContext, dbName);
        String dbKey = QPDatabaseUtility.getDatabaseKey(dbContext, dbName);
        QPDatabase defaultDB = getDatabases().get(dbKey);
        // The containsKey test comes first so unboxing the Boolean never meets a missing entry;
        // attaching happens when the flag is absent or false.
        if(!mAttachedDatabases.containsKey(dbKey) || !mAttachedDatabases.get(dbKey)) {
            // For ConferenceDB this attaches the UserInfoDB file under the alias UserInfoDB; any
            // other name attaches the ConferenceDB file under alias ConferenceDB.
            defaultDB.execSQL(getAttachDBSQL(mContext, dbContext, dbName));
            mDatabases.put(dbKey, defaultDB);
            mAttachedDatabases.put(dbKey, true);
        }
        return defaultDB;
    }

    protected QPDatabase createQPDatabase(QPDBContext dbContext, String dbName, String dbKey) {
        // The file must be in place before its path is handed to QPDatabase.
        mDatabaseFileManager.ensureDatabaseAvailability(dbContext, dbName);
        String dbPath = mDatabaseFileManager.getDBPath(dbContext, dbName);
        boolean isEncryptionEnabled = isEncryptionEnabled();
        // SQLCipher native libraries are loaded before any QPDatabase is built, both here and on
        // the reopen path.
        QPDatabaseEncryptionHelper.loadSQLCipherLibs(mContext);
        QPDatabase database = new QPDatabase(mContext, dbContext, dbName, dbPath, isEncryptionEnabled );
        initializeDb(database);
        mDatabases.put(dbKey, database);
        return database;
    }

    /**
     * Encryption is chosen by a boolean resource, so it follows the app's resource configuration.
     */
    boolean isEncryptionEnabled() {
        return mContext.getResources().getBoolean(R.bool.enableEncryption);
    }

    void initializeDb(QPDatabase database) {
        database.initDb();
    }

    @Override
    public void swapDatabase(QPDBContext dbContext) {
        // The one-argument form always swaps ConferenceDB.
        swapDatabase(dbContext, "ConferenceDB");
    }

    @Override
    public boolean isSwapDatabaseAvailable(QPDBContext dbContext){
        return qpSwapDatabaseIndicator.isSwapDBAvailable(dbContext);
    }

    /**
     * Swaps the database of the supplied name for the supplied context with the incoming database.
     *
     * Checks the QPSwapDatabaseIndicator instance to determine if it should be performed and
     * to return the new vintage timestamp.
     * If a new timestamp is provided it is saved as the LastServerUpdate for the "dbUpdate" type.
     * Publishes events from the EventBus when the process starts and finishes to any subscribers.
     * After a successful swap, calls closeDBsForContext and reopens the database.
     *
     * @param dbContext
     * @param dbName
     */
    public void swapDatabase(QPDBContext dbContext, String dbName) {
        // With no pending swap nothing happens and no events are posted.
        if(qpSwapDatabaseIndicator.isSwapDBAvailable(dbContext)) {
            postSwapStartEvent(dbContext, dbName);

            // If the file swap fails, the start event has already gone out, no complete event
            // follows and the pending timestamp stays marked.
            boolean swapSuccess = mDatabaseFileManager.swapDatabase(dbContext, dbName);
            if(swapSuccess) {
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("DB Swap success, closing all DBs for appId and reconnecting to the new DB.");
                // Closing drops cache entries that point at the replaced file, so getQPDatabase
                // then creates a new instance on the new file.
                closeDBsForContext(dbContext);
                getQPDatabase(dbContext, dbName);

                long newVintageTimestamp = qpSwapDatabaseIndicator.getSwapDBNewVintageTimestamp(dbContext);
                QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(QL.LOG_KEY.DatabaseSwap)
                        .i(String.format("New DB vintage timestamp found [appId=%s, vintageTimestamp=%s]",
                                dbContext.getAppId(), newVintageTimestamp));
                // A timestamp of zero or less is not saved; only the unmarking and the complete
                // event follow.
                if(newVintageTimestamp > 0){
                    // Save the new vintage timestamp as the last server update of type dbUpdate.
                    QPLocaleAccessor localeAccessor = QPMultiEventManagerImpl.getInstance().getQPEventLocaleManager(dbContext.getAppId());
                    LastServerUpdateDAO lastServerUpdateDAO = new  LastServerUpdateDAOImpl(dbContext, localeAccessor);
                    // Stored under the type name "dbUpdate" for the context's locale.
                    lastServerUpdateDAO.setLastServerUpdate(null,
                            LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(),
                            dbContext.getLocale(),
                            newVintageTimestamp);
                    QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(QL.LOG_KEY.DatabaseSwap)
                            .i(String.format("New DB vintage timestamp saved [appId=%s, vintageTimestamp=%s]",
                            dbContext.getAppId(), newVintageTimestamp));
                }
                // Unmarking happens whether or not a timestamp was saved.
                qpSwapDatabaseIndicator.unmarkSwapDBNewVintageTimestamp(dbContext);

                postSwapCompleteEvent(dbContext, dbName);
                QL.tag(TAG).key(QL.LOG_KEY.DatabaseUpdate).key(QL.LOG_KEY.DatabaseSwap)
                        .w("Swap DB process complete. DB File and Timestamp have been updated.");
            }
        }
    }

    @Override
    public void closeDBsForContextInBackground(final QPDBContext dbContext){
        // execute returns at once, so the databases may still be open when this method returns.
        getCloseDBsForAppIdAsyncTask(dbContext).execute();
    }

    private AsyncTask<Void, Void, Void> getCloseDBsForAppIdAsyncTask(
            final QPDBContext dbContext){
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                closeDBsForContext(dbContext);
                return null;
            }
        };
    }

    /**
     * Closes db instances for a particular context.
     * Detaches attached databases, then closes and removes ConferenceDB and UserInfoDB
     * from the getDatabases Hashtable.
     *
     * @param dbContext, which limits the db closes to the matching context
     */
    @Override
    public void closeDBsForContext(QPDBContext dbContext) {
        // Only these two names are closed; other cached databases for the context stay open.
        String[] snapAppDBArray = {"ConferenceDB", "UserInfoDB"};
        ArrayList<String> snapAppDBs = new ArrayList<>(Arrays.asList(snapAppDBArray));

        // Detaching needs the open connections, so it must come before the closes below.
        detachDatabases(dbContext);
        for(String dbName : snapAppDBs) {
            String key = QPDatabaseUtility.getDatabaseKey(dbContext, dbName);
            // Keys containing "SnapAppDB" are skipped and left in the cache.
            if(!key.contains("SnapAppDB")){
                QPDatabase currentDB = getDatabases().get(key);
                if (currentDB != null) {
                    currentDB.close();
                    getDatabases().remove(key);
                }
            }
        }

    }

    /**
     * Detach the given databases that match that dbContext passed in.
     */
    protected void detachDatabases(QPDBContext dbContext){
        // Encryption code used to reopen a closed connection before detaching.
        String code = QPDatabaseEncryptionHelper.retrieveEncryptionCode(mContext, dbContext);

        String conferenceDBKey = QPDatabaseUtility.getDatabaseKey(dbContext, "ConferenceDB");
        String userInfoDBKey = QPDatabaseUtility.getDatabaseKey(dbContext, "UserInfoDB");

        // Keys are removed after the loop, because removing from a Hashtable while iterating its
        // keySet makes the iterator throw ConcurrentModificationException.
        ArrayList<String> listOfDBKeysDetachedAndToBeRemoved = new ArrayList<>();
        // Iterates every attached key, from any context, but only this context's two keys match
        // below.
        for(String dbName : mAttachedDatabases.keySet()) {
            try{
                // An attached key with no cached instance throws here; the catch below prints it
                // and that key stays flagged.
                SQLiteDatabase db = getDatabases().get(dbName).getDb();
                if(db != null) {
                    // ConferenceDB carries UserInfoDB as its attachment, so it detaches that
                    // alias, and UserInfoDB detaches ConferenceDB.
                    if(dbName.equals(conferenceDBKey)) {
                        if(!db.isOpen()){
                            SQLiteDatabase.openDatabase(mDatabaseFileManager.getDBPath(dbContext,
                                    "ConferenceDB"), code, null, SQLiteDatabase.OPEN_READWRITE);
                        }
                        db.execSQL(SQL_DETACH_USERINFODB);
                        listOfDBKeysDetachedAndToBeRemoved.add(conferenceDBKey);
                    } else if (dbName.equals(userInfoDBKey)) {
                        if(!db.isOpen()){
                            SQLiteDatabase.openDatabase(mDatabaseFileManager.getDBPath(dbContext,
                                    "UserInfoDB"), code, null, SQLiteDatabase.OPEN_READWRITE);
                        }
                        db.execSQL(SQL_DETACH_CONFERENCEDB);
                        listOfDBKeysDetachedAndToBeRemoved.add(userInfoDBKey);
                    }

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        for(String dbKeys : listOfDBKeysDetachedAndToBeRemoved) {
            mAttachedDatabases.remove(dbKeys);
        }
    }

    /**
     * Returns the SQL query for attaching the other database of the pair for the dbContext passed in.
     */
    protected String getAttachDBSQL(Context context, QPDBContext dbContext, String dbName) {
        // The same encryption code serves as the KEY of the attached file, so both files of a
        // context must share it.
        String key = QPDatabaseEncryptionHelper.retrieveEncryptionCode(context, dbContext);
        return dbName.equals("ConferenceDB") ?
                "attach database '" + mDatabaseFileManager.getDBPath(dbContext, "UserInfoDB") + "' as " + "UserInfoDB" + " KEY '" + key + "';"
                : "attach database '" + mDatabaseFileManager.getDBPath(dbContext, "ConferenceDB") + "' as " + "ConferenceDB" + " KEY '" + key + "';";
    }

    @Override
    public File getTemporaryDatabaseFile(QPDBContext dbContext, String dbName) {
        return mDatabaseFileManager.getTemporaryDBFile(dbContext, dbName);
    }

    @Override
    public void encryptDatabase(QPDBContext dbContext, String name){
        mDatabaseFileManager.getDBFile(dbContext, "ConferenceDB");
    }

    @Override
    public boolean doesDatabaseExist(QPDBContext dbContext, String dbName){
        // Checks only that the file exists; nothing is opened or created.
        File dbFile = mDatabaseFileManager.getDBFile(dbContext, dbName);
        return dbFile.exists();
    }

    protected void postSwapCompleteEvent(QPDBContext dbContext, String dbName){
        // Subscribers receive the context and name of the database that was swapped.
        OnDatabaseSwapCompleteEvent event = new OnDatabaseSwapCompleteEvent(dbContext,dbName);
        QPEventBus.getInstance().post(event);
    }

    protected void postSwapStartEvent(QPDBContext dbContext, String dbName){
        // Posted before the file swap begins, so subscribers can stop using the database first.
        OnDatabaseSwapStartEvent event = new OnDatabaseSwapStartEvent(dbContext, dbName);
        QPEventBus.getInstance().post(event);
    }
}
