package com.dralatix.core.data;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the DAOs: makes model objects of one table and runs the queries that list them.
 */
public abstract class QPBaseDAO<T extends QPObject> {

    private QPContext mQPContext;
    private QPLocaleAccessor mLocaleAccessor;

    public QPBaseDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        this.mQPContext = qpContext;
        this.mLocaleAccessor = localeAccessor;
    }

    public QPContext getQPContext() {
        return mQPContext;
    }

    public QPLocaleAccessor getLocaleAccessor() {
        return mLocaleAccessor;
    }

    /**
     * The database context: the app id of the QPContext with the locale selected now.
     */
    public QPDBContext getDbContext() {
        if (mQPContext == null) {
            return null;
        }
        if (mQPContext instanceof QPDBContext) {
            return (QPDBContext) mQPContext;
        }
        String locale = mLocaleAccessor != null ? mLocaleAccessor.getSelectedLocale() : mQPContext.getLocale();
        return new QPDBContext(mQPContext.getAppId(), locale);
    }

    public abstract T init();

    public abstract T init(Cursor cursor);

    public abstract T init(Cursor cursor, int offset);

    public abstract T init(String objectId);

    public abstract T init(long id);

    public abstract Cursor getListingData();

    public T init(JSONObject jsonObject) {
        T object = init();
        object.setWithJSONObject(jsonObject);
        return object;
    }

    /**
     * Makes an object of each row of the cursor.
     */
    public ArrayList<T> convertToList(Cursor cursor) {
        ArrayList<T> list = new ArrayList<T>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                list.add(init(cursor, i));
            }
        }
        return list;
    }

    public String[] getColumnNames() {
        return null;
    }

    /**
     * The type name other tables use to point at these objects (the table name).
     */
    public String getObjectTypeName() {
        return init().getTableName();
    }
}
