package com.dralatix.core.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.data.QPDBContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SELECT statement step by step and runs it on the named database of a context.
 */
public class QPDatabaseQuery {

    public enum JOIN_TYPE {
        INNER_JOIN("INNER JOIN"),
        LEFT_JOIN("LEFT JOIN"),
        CROSS_JOIN("CROSS JOIN");

        private final String mSql;

        JOIN_TYPE(String sql) {
            this.mSql = sql;
        }

        public String getSql() {
            return mSql;
        }
    }

    private final QPDBContext mDBContext;
    private final String mDbName;
    private String mSelect = "*";
    private boolean mDistinct;
    private String mFrom;
    private final List<String> mJoins = new ArrayList<>();
    private final List<String> mWheres = new ArrayList<>();
    private final List<String> mOrderBy = new ArrayList<>();
    private String mOrderByOverride;
    private String mGroupBy;
    private int mLimit = -1;

    public QPDatabaseQuery(QPDBContext dbContext, String dbName) {
        this.mDBContext = dbContext;
        this.mDbName = dbName;
    }

    public static String lowerFunction(String column) {
        return "lower(" + column + ")";
    }

    public static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public QPDatabaseQuery setSelect(String select) {
        this.mSelect = select;
        return this;
    }

    public QPDatabaseQuery addDistinct() {
        this.mDistinct = true;
        return this;
    }

    public QPDatabaseQuery setFrom(String from) {
        this.mFrom = from;
        return this;
    }

    /** Joins table on from.column = table.column. */
    public QPDatabaseQuery setJoinClause(JOIN_TYPE type, String table, String column) {
        return setJoinClause(type, table, column, mFrom, column);
    }

    /** Joins table on from.fromColumn = table.tableColumn. */
    public QPDatabaseQuery setJoinClause(JOIN_TYPE type, String table, String fromColumn, String tableColumn) {
        return setJoinClause(type, table, tableColumn, mFrom, fromColumn);
    }

    /** Joins table on table.tableColumn = otherTable.otherColumn. */
    public QPDatabaseQuery setJoinClause(JOIN_TYPE type, String table, String tableColumn, String otherTable, String otherColumn) {
        mJoins.add(String.format("%s %s ON %s.%s = %s.%s", type.getSql(), table, table, tableColumn, otherTable, otherColumn));
        return this;
    }

    /** Adds column = 'value' to the conditions (all are ANDed). */
    public QPDatabaseQuery setWhereClause(String column, String value) {
        if (value == null) {
            mWheres.add(column + " IS NULL");
        } else {
            mWheres.add(String.format("%s = '%s'", column, escape(value)));
        }
        return this;
    }

    /** Adds lower(column) = lower('value'): a match that ignores case. */
    public QPDatabaseQuery setWhereLowerClause(String column, String value) {
        mWheres.add(String.format("%s = %s", lowerFunction(column), lowerFunction("'" + escape(value) + "'")));
        return this;
    }

    /** Adds raw conditions (all are ANDed). */
    public QPDatabaseQuery setWhere(String... conditions) {
        for (String condition : conditions) {
            if (!TextUtils.isEmpty(condition)) {
                mWheres.add("(" + condition + ")");
            }
        }
        return this;
    }

    public QPDatabaseQuery setOrderBy(String... terms) {
        for (String term : terms) {
            if (!TextUtils.isEmpty(term)) {
                mOrderBy.add(term);
            }
        }
        return this;
    }

    /** Orders by the given text as it is, in place of the terms set with setOrderBy, followed by suffix. */
    public QPDatabaseQuery setOrderByWithOverride(String orderBy, String suffix) {
        this.mOrderByOverride = (orderBy + " " + (suffix == null ? "" : suffix)).trim();
        return this;
    }

    public QPDatabaseQuery setGroupBy(String groupBy) {
        this.mGroupBy = groupBy;
        return this;
    }

    public QPDatabaseQuery setLimit(int limit) {
        this.mLimit = limit;
        return this;
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (mDistinct) {
            sql.append("DISTINCT ");
        }
        // "*" stands for the columns of the table queried: joined tables only filter its rows
        sql.append("*".equals(mSelect) && !mJoins.isEmpty() ? mFrom + ".*" : mSelect).append(" FROM ").append(mFrom);
        for (String join : mJoins) {
            sql.append(' ').append(join);
        }
        if (!mWheres.isEmpty()) {
            sql.append(" WHERE ").append(TextUtils.join(" AND ", mWheres));
        }
        if (!TextUtils.isEmpty(mGroupBy)) {
            sql.append(" GROUP BY ").append(mGroupBy);
        }
        if (!TextUtils.isEmpty(mOrderByOverride)) {
            sql.append(" ORDER BY ").append(mOrderByOverride);
        } else if (!mOrderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(TextUtils.join(", ", mOrderBy));
        }
        if (mLimit >= 0) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return sql.toString();
    }

    /**
     * Runs the query; the cursor returned stands on its first row when it has one.
     */
    public Cursor execute() {
        return getDatabase(mDBContext, mDbName).runQuery(toSql());
    }

    /**
     * The named database of the context, with the other database of the pair (ConferenceDB, UserInfoDB)
     * attached so that a query may join tables of both.
     */
    static QPDatabase getDatabase(QPDBContext dbContext, String dbName) {
        QPDatabaseManagerImpl manager = QPDatabaseManagerImpl.getInstance(QMApplication.context);
        if ("ConferenceDB".equals(dbName) || "UserInfoDB".equals(dbName)) {
            manager.getQPDatabase(dbContext, "ConferenceDB".equals(dbName) ? "UserInfoDB" : "ConferenceDB");
            return manager.getQPDatabaseWithAttachedDB(dbContext, dbName);
        }
        return manager.getQPDatabase(dbContext, dbName);
    }
}
