/*
 * Keeps a row's column values in a QPDatabaseDataMapper, filled from a cursor, by loading the row
 * whose id column matches, or through setters and setWithJSONObject. Whether the object stands for
 * a stored row depends only on a non-null _id in the mapper: save() updates when _id is there and
 * inserts otherwise, keeping the new id, and delete() removes it again. Table and database names
 * come from getTableName and getDbName. The loading constructors call these during construction,
 * so an override must not rely on subclass fields.
 */
package com.dralatix.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A row of one table of an event's database: read from a cursor or loaded by its ids, changed through
 * its data mapper, saved and deleted.
 */
public abstract class QPObject extends ActiveRecord {

    /**
     * Column of the row id that exists(), save() and delete() rely on.
     */
    public static final String ID = "_id";

    private QPDBContext mDbContext;
    private QPDatabaseDataMapper mDataMapper;
    private String mTableName;
    private String mDbName;
    /**
     * Cursor opened by load; invalidate closes it.
     */
    private Cursor mCursor;

    public QPObject(QPDBContext dbContext) {
        this.mDbContext = dbContext;
        this.mDataMapper = new QPDatabaseDataMapper();
    }

    public QPObject(QPDBContext dbContext, Cursor cursor) {
        this.mDbContext = dbContext;
        this.mDataMapper = new QPDatabaseDataMapper(cursor, 0);
    }

    /**
     * Reads the row at position of the cursor.
     */
    public QPObject(QPDBContext dbContext, Cursor cursor, int position) {
        this.mDbContext = dbContext;
        // The mapper then reads the row the cursor stands on; a position of -1 leaves it before
        // the first row, and the mapper moves it to the first row.
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        this.mDataMapper = new QPDatabaseDataMapper(cursor, 0);
    }

    public QPObject(QPDBContext dbContext, String objectId) {
        this.mDbContext = dbContext;
        // The column name comes from getTableName, e.g. "Sessions" gives "sessionId". mTableName
        // is not set yet here, so only an override of getTableName supplies the table.
        load(getObjectIdColumnName(), objectId);
    }

    public QPObject(QPDBContext dbContext, long id) {
        this.mDbContext = dbContext;
        // Loads the row whose _id equals the given number.
        load(ID, String.valueOf(id));
    }

    public QPObject(QPDBContext dbContext, QPDatabaseDataMapper dataMapper) {
        this.mDbContext = dbContext;
        // A null mapper is replaced by an empty one so the getters never meet null.
        this.mDataMapper = dataMapper == null ? new QPDatabaseDataMapper() : dataMapper;
    }

    public QPObject(QPDBContext dbContext, String tableName, String dbName) {
        this(dbContext);
        this.mTableName = tableName;
        this.mDbName = dbName;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getDbName() {
        return mDbName;
    }

    public abstract QPDatabaseQuery getAllQuery(String... parameters);

    public abstract void insertJSONObject(JSONObject jsonObject);

    public abstract void insertJSONArray(JSONArray jsonArray);

    /**
     * The column holding the object's own id: "Attendees" -> "attendeeId".
     */
    protected String getObjectIdColumnName() {
        String table = getTableName();
        if (TextUtils.isEmpty(table)) {
            return "objectId";
        }
        // Only one trailing "s" is dropped, and a name without one is kept whole: "Staff" gives
        // "staffId".
        String singular = table.endsWith("s") ? table.substring(0, table.length() - 1) : table;
        return Character.toLowerCase(singular.charAt(0)) + singular.substring(1) + "Id";
    }

    private void load(String column, String value) {
        // Without a context or a value, the object stays empty and exists() is false.
        if (mDbContext == null || value == null) {
            mDataMapper = new QPDatabaseDataMapper();
            return;
        }
        // Runs through QPDatabaseQuery, so ConferenceDB and UserInfoDB are opened with the other
        // one of the pair attached; the mapper copies the first matching row.
        mCursor = new QPDatabaseQuery(mDbContext, getDbName())
                .setSelect("*")
                .setFrom(getTableName())
                .setWhereClause(column, value)
                .execute();
        mDataMapper = new QPDatabaseDataMapper(mCursor, 0);
        // The values are already copied into the mapper, so the cursor is closed at once.
        invalidate();
    }

    public QPDatabaseDataMapper getDataMapper() {
        return mDataMapper;
    }

    public QPDBContext getDbContext() {
        return mDbContext;
    }

    public Context getContext() {
        return QMApplication.context;
    }

    public long getId() {
        return mDataMapper.getLong(ID);
    }

    public String getObjectId() {
        return mDataMapper.getString(getObjectIdColumnName());
    }

    public void setObjectId(String objectId) {
        mDataMapper.setValue(getObjectIdColumnName(), objectId);
    }

    /**
     * True when the object stands for a row of its table.
     */
    public boolean exists() {
        // A _id set to SQL NULL also counts as not stored, because has() treats a null value as
        // absent.
        return mDataMapper.has(ID);
    }

    /**
     * Sets each key of the JSON object as a column value (JSON null as SQL NULL).
     */
    public void setWithJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            // _id is never taken from JSON, so JSON input cannot change which row save() writes.
            if (ID.equals(key)) {
                continue;
            }
            if (value == null || value == JSONObject.NULL) {
                mDataMapper.setValue(key, null);
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                // Nested objects and arrays are stored as their JSON text.
                mDataMapper.setValue(key, value.toString());
            } else {
                mDataMapper.setValue(key, value);
            }
        }
    }

    protected QPDatabase getDatabase() {
        return QPDatabaseQuery.getDatabase(mDbContext, getDbName());
    }

    /**
     * Inserts the row, or updates it when it exists already.
     * @return true when the database took it
     */
    public boolean save() {
        // Works on a copy so that removing _id here leaves the id in the mapper, which exists()
        // and getId() still need; _id is never written as a column.
        ContentValues values = new ContentValues(mDataMapper.getValues());
        values.remove(ID);
        try {
            if (exists()) {
                // Any count of 0 or more is success, so an update that matched no row still
                // returns true.
                return getDatabase().update(getTableName(), values, ID + " = ?", new String[]{String.valueOf(getId())}) >= 0;
            }
            long id = getDatabase().insert(getTableName(), this, values);
            // The database's -1 means failure; otherwise the new id is kept, so the next save()
            // updates this row.
            if (id != -1) {
                mDataMapper.setValue(ID, id);
                return true;
            }
        } catch (Exception e) {
            QL.with(this).e("Unable to save " + getTableName() + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Deletes the row.
     */
    public boolean delete() {
        if (!exists()) {
            return false;
        }
        try {
            // After the delete, _id is removed from the shared map, making exists() false; a later
            // save() inserts the object as a new row.
            getDatabase().delete(getTableName(), ID, String.valueOf(getId()));
            mDataMapper.getValues().remove(ID);
            return true;
        } catch (Exception e) {
            QL.with(this).e("Unable to delete from " + getTableName() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Marks the row inactive (qmActive = 0) and saves it.
     */
    public boolean inActivate() {
        // Stored as the integer 0.
        mDataMapper.setValue("qmActive", 0);
        return save();
    }

    @Override
    public String getString(String column) {
        return mDataMapper.getString(column);
    }

    @Override
    public int getInt(String column) {
        return mDataMapper.getInt(column);
    }

    @Override
    public long getLong(String column) {
        return mDataMapper.getLong(column);
    }

    @Override
    public boolean getBoolean(String column) {
        return mDataMapper.getBoolean(column);
    }

    @Override
    public void invalidate() {
        // Releases the cursor opened by load, if it is still open.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
