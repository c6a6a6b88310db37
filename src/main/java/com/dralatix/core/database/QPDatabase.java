package com.dralatix.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;

import java.io.File;
import java.util.Hashtable;

import net.sqlcipher.AbstractCursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Wraps one SQLCipher database file. The handle stays null until initDb or setDb runs, so every
 * method that goes through getDb needs one of them first.
 */
public class QPDatabase {

	private static final String TAG = QPDatabase.class.getSimpleName();
	private Context mContext = null;
	private QPDBContext mDBContext;

	private String mDbName = "";
	private String mDbPath;
	private SQLiteDatabase mDb;

	/**
	 * This cache is static and shared by every instance, so table descriptions parsed for one
	 * database are visible to all. parseTables replaces the whole map.
	 */
	private static Hashtable<String, Hashtable<String, String>> TABLES = 
			new Hashtable<String, Hashtable<String, String>>();

	QPDatabase(Context ctx, QPDBContext dbContext, String dbName, String dbPath) throws SQLiteException {
		// Whether to encrypt comes from the enableEncryption boolean resource.
		this(ctx, dbContext, dbName, dbPath, ctx.getResources().getBoolean(R.bool.enableEncryption));
    }

    QPDatabase(Context ctx, QPDBContext dbContext, String dbName, String dbPath, boolean encryptDB) throws SQLiteException {

        this.mDbPath = dbPath;
        this.mDbName = dbName;
        this.mContext = ctx;
        this.mDBContext = dbContext;

        // Encryption runs here at construction, before initDb opens the file with the stored code.
        // If it fails, only an error is logged and the object is still built.
        if(encryptDB && !QPDatabaseEncryptionHelper.encryptDatabase(ctx, dbContext, new File(mDbPath), mDbName)) {
            QL.tag(TAG).e("Fatal error: Failed to encrypt database.");
        }
    }


	public String getDbPath() {
		return mDbPath;
	}
	public String getDbName() {
		return mDbName;
	}
    public QPDBContext getDBContext() { return mDBContext; }

	/**
	 * Opens the SQLiteDatabase at the stored path, using the stored encryption code as key.
	 */
 	protected void initDb() {
	    String encryptionCode = QPDatabaseEncryptionHelper.retrieveEncryptionCode(mContext, mDBContext);
 		// The key comes from retrieveEncryptionCode, the same source encryptDatabase uses, so the
 		// file opens with the code it was exported with.
 		setDb(SQLiteDatabase.openDatabase(this.mDbPath, encryptionCode, null, 16));		
	}


	/**
	 * Checks if the stored database is open.
	 * @return True if this.mDb is open, False if it is not
	 */
	public boolean isOpen(){
		return getDb().isOpen();
	}

	
	/**
	 * Saves the specified ContentValues into the specified table.
	 * @param table			Name of the table to save the values
	 * @param entity			The encompassing data object to save values for
	 * @param values			The ContentValues to save
	 * @return					The result of this.mDb.insert
	 * @throws Exception
	 */
	public long insert(String table, Object entity, ContentValues values) throws Exception{
		long result = getDb().insert(table, null, values);
		// Insert failure is signalled only by the -1 return and a debug log; nothing is thrown, so
		// callers must check the result.
		if(result == -1){
			QL.with(this).d("Failed to insert "+table+" "+values.toString());
		}
		return result;
	}
	
	/**
	 * Saves the specified ContentValues into the specified table. Will replace any existing data values for those IDs
	 * @param table			Name of the table to save the values
	 * @param entity			The encompassing data object to save values for
	 * @param values			The ContentValues to save
	 * @return					The result of this.mDb.replace
	 * @throws Exception		If the row could not be replaced
	 */
	public long replace(String table, Object entity, ContentValues values) throws Exception{
		long result = getDb().replace(table, null, values);
		// Unlike insert, a failed replace throws after logging.
		if(result == -1){
			QL.with(this).w("Failed to replace "+table+" "+values.toString());
			throw new Exception("Error trying to insert/replace row into "+table);
		}
		return result;
	}
	
	/**
	 * Updates the rows of the specified table matching the where clause.
	 * @return The number of rows updated, or -1 if the update failed
	 */
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) throws Exception{
		// The result stays -1 when a SQLException is caught. Zero matching rows are logged but
		// returned as 0.
		long result = -1;
		try{
			result = getDb().update(table, values, whereClause, whereArgs);
			if(result < 1){
				QL.with(this).d("Failed to update "+table+" "+values.toString());
			}
		}catch(SQLException sqle){
			QL.with(this).d(sqle.getMessage());
		}
		
		return result;
	}

	public void delete(String table, String fieldName, String rowId)  throws Exception{
		try {
			// The table and fieldName are placed into the SQL text as given; only rowId is bound
			// as a parameter. A SQLException is logged and not rethrown.
			String sql = "DELETE FROM "+table+" WHERE "+fieldName+"= ?";

			getDb().execSQL(sql, new Object[]{rowId});			
		}catch(SQLException sqle){
			QL.with(this).d(sqle.getMessage());
		}
	}

    public void beginTransaction() {
        getDb().beginTransaction();
    }

	public boolean inTransaction(){
		// The open check comes first, so a closed database reports false.
		return getDb().isOpen() && getDb().inTransaction();
	}
	
	public void setTransactionSuccessful() {
		getDb().setTransactionSuccessful();
	}
	
	public void yieldIfContendedSafely() {
		getDb().yieldIfContendedSafely();
	}
	
	public void yieldIfContendedSafely(long sleepAfterYieldDelay) {
		getDb().yieldIfContendedSafely(sleepAfterYieldDelay);
	}

	public void endTransaction() {
		getDb().endTransaction();
	}

	/**
	 * Returned in place of a real cursor when the database is closed or a query fails. It has zero
	 * rows and a single "_id" column. Every getter returns 0 or "", and isNull is always true.
	 */
	private class EmptyCursor extends AbstractCursor {

		
		@Override
		public int getType(int column) {
			return 0;
		}

		@Override
		public String[] getColumnNames() {
			return new String[]{"_id"};
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public double getDouble(int column) {
			return 0;
		}

		@Override
		public float getFloat(int column) {
			return 0;
		}

		@Override
		public int getInt(int column) {
			return 0;
		}

		@Override
		public long getLong(int column) {
			return 0;
		}

		@Override
		public short getShort(int column) {
			return 0;
		}

		@Override
		public String getString(int column) {
			return "";
		}

		@Override
		public boolean isNull(int column) {
			return true;
		}
		
	}
	
	/**
	 * Method called when wishing to run a SELECT query and get values back from the DB
	 * @param query			The SQL query to run
	 * @return				The Cursor of values of the table holding the data returned by the query.
	 */
	public Cursor runQuery(String query){
		
		Cursor result;
		
		// A closed database yields an empty cursor rather than an exception.
		if(!getDb().isOpen()){
			result = new EmptyCursor();
		}else{
			
			try{
				result = getDb().rawQuery(query,null);
			    // The variable holds the row count, not the column count. The cursor is moved to
			    // the first row only when rows exist, so callers can read row one without moving.
			    // An empty result stays before the first row.
			    int cols = result.getCount();
			    if(cols > 0){
			    	result.moveToFirst();
			    }
			}catch(SQLiteException sqle){
				sqle.printStackTrace();
				QL.with(this).e(sqle.getMessage());
				result = new EmptyCursor();
			}
		}
		
		return result;
		
	}
	public Cursor runQuery(String query, String[] params){
		
		Cursor result;
		
		if(!getDb().isOpen()){
			result = new EmptyCursor();
		}else{
			
			try{
				result = getDb().rawQuery(query,params);
			    int cols = result.getCount();
			    if(cols > 0){
			    	result.moveToFirst();
			    }
			}catch(SQLiteException sqle){
				sqle.printStackTrace();
				QL.with(this).e(sqle.getMessage());
				result = new EmptyCursor();
			}
		}
		
		return result;
		
	}
	
	public void parseTables(){
		TABLES = DatabaseParser.parseTables(getDb());
	}
	
	public Hashtable<String, String> getTable(String tableName){
		Hashtable<String, String> table;
		// The first call for a name parses the table and caches it. Later calls return the cached
		// description without reading the schema again.
		if(TABLES.containsKey(tableName)){
			table = TABLES.get(tableName);
		}else{
			table = DatabaseParser.parseTable(getDb(), tableName);
			TABLES.put(tableName, table);
		}
		return table;
	}
	/**
	 * Closes the stored SQLiteDatabase
	 */
	public void close(){	
		getDb().close();
	}

	public SQLiteDatabase getDb() {
		return mDb;
	}

	public void setDb(SQLiteDatabase mDb) {
		this.mDb = mDb;
	}

    public void execSQL(String attachDBSQL) {
        // This uses mDb directly, not getDb.
        mDb.execSQL(attachDBSQL);
    }

}
