/*
 * Holds the column values of one row in a ContentValues map and reads them back through typed
 * getters that convert loosely. The map is filled in one of two ways: column by column from a
 * cursor's current row, or through setValue. getValues hands out the same map, so saving it writes
 * exactly what was read or set. A missing or unparsable value never throws; the getters fall back
 * to null, 0 or false.
 */
package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The column values of one row, read from a cursor or set by the code, ready to be saved.
 */
public class QPDatabaseDataMapper {

    /**
     * Shared by reference through getValues, so a caller that edits the returned map edits this
     * row; QPObject.delete removes _id from it this way.
     */
    private ContentValues mValues = new ContentValues();

    public QPDatabaseDataMapper() {
    }

    /**
     * Reads the cursor's current row, from the column at offset on; the first column of a name wins.
     */
    public QPDatabaseDataMapper(Cursor cursor, int offset) {
        // A null, closed or empty cursor leaves the map empty, so has() is false for every column.
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            return;
        }
        // Only a cursor that has not moved yet is put on its first row; a cursor at any other row
        // is read where it stands.
        if (cursor.isBeforeFirst()) {
            cursor.moveToFirst();
        }
        if (cursor.isAfterLast()) {
            return;
        }
        // Columns before offset are skipped. When a join repeats a name, such as _id in two
        // tables, the value of the earlier column is kept.
        for (int i = offset; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            if (mValues.containsKey(name)) {
                continue;
            }
            // Integer columns are stored as Long and float columns as Double; any other type is
            // read as a string.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    mValues.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    mValues.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    mValues.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    mValues.put(name, cursor.getBlob(i));
                    break;
                default:
                    mValues.put(name, cursor.getString(i));
            }
        }
    }

    public ContentValues getValues() {
        return mValues;
    }

    public boolean has(String column) {
        // A column set to SQL NULL with putNull counts as absent here.
        return mValues.containsKey(column) && mValues.get(column) != null;
    }

    public String getString(String column) {
        Object value = mValues.get(column);
        return value == null ? null : value.toString();
    }

    public long getLong(String column) {
        Object value = mValues.get(column);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            // A Boolean reads as 1 or 0, matching how setValue stores it.
            return (Boolean) value ? 1 : 0;
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            try {
                // Text such as "3.7" fails the integer parse, is parsed as a double and truncated
                // to 3; any other text gives 0.
                return (long) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public int getInt(String column) {
        // The cast keeps the low 32 bits, so a value outside the int range wraps.
        return (int) getLong(column);
    }

    public double getDouble(String column) {
        Object value = mValues.get(column);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String column) {
        Object value = mValues.get(column);
        if (value == null) {
            return false;
        }
        String text = value.toString().trim();
        // Only "1", "true" and "yes" are true. A stored Long 1 reads as "1" and is true, but a
        // Double 1.0 reads as "1.0" and is false.
        return "1".equals(text) || "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
    }

    public void setValue(String column, Object value) {
        if (value == null) {
            mValues.putNull(column);
        } else if (value instanceof String) {
            mValues.put(column, (String) value);
        } else if (value instanceof Integer) {
            mValues.put(column, (Integer) value);
        } else if (value instanceof Long) {
            mValues.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            // Booleans are stored as the integers 1 and 0, which getBoolean reads back through
            // "1".
            mValues.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            mValues.put(column, (Double) value);
        } else if (value instanceof Float) {
            mValues.put(column, (Float) value);
        } else if (value instanceof byte[]) {
            mValues.put(column, (byte[]) value);
        } else {
            // Types without a ContentValues overload are stored as their toString text.
            mValues.put(column, value.toString());
        }
    }
}
