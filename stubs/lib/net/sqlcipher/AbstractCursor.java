// Stand-in for SQLCipher's net.sqlcipher.AbstractCursor: the framework's android.database.AbstractCursor under SQLCipher's name.
package net.sqlcipher;

/**
 * Base of cursors that are not backed by a database query. Subclasses give the
 * column names, the row count and the typed getters; the position is kept here.
 */
public abstract class AbstractCursor extends android.database.AbstractCursor {

    @Override
    public int getType(int column) {
        return isNull(column) ? FIELD_TYPE_NULL : FIELD_TYPE_STRING;
    }
}
