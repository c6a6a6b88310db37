/*
 * Reads the container's list of events. Objects are built on getDbContext(), for the app id and
 * the locale selected at call time. getSnapEventsFilterByName narrows the list by a name fragment,
 * and convertToMixedObjectList splits a cursor into current and past sections with headers.
 */
package com.dralatix.core.data.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Header;

import java.util.ArrayList;
import java.util.Calendar;

public class SnapEventDAOImpl extends SnapEventDAO {

    /** Timestamps below this are in seconds, above it in milliseconds. */
    private static final long MILLISECONDS_THRESHOLD = 100000000000L;

    public SnapEventDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    @Override
    public QPSnapEvent init() {
        return new QPSnapEvent(getDbContext());
    }

    @Override
    public QPSnapEvent init(Cursor cursor) {
        return new QPSnapEvent(getDbContext(), cursor);
    }

    @Override
    public QPSnapEvent init(Cursor cursor, int offset) {
        return new QPSnapEvent(getDbContext(), cursor, offset);
    }

    @Override
    public QPSnapEvent init(String appId) {
        return new QPSnapEvent(getDbContext(), appId);
    }

    @Override
    public QPSnapEvent init(long id) {
        return new QPSnapEvent(getDbContext(), id);
    }

    @Override
    public Cursor getListingData() {
        // This adds no ordering of its own, unlike the user's-events listing, which sorts by name.
        return init().getAllQuery().execute();
    }

    @Override
    public Cursor getSnapEventsFilterByName(String name) {
        // Trimmed and lower-cased to match the lower-cased name column: " Summit " becomes
        // "summit" and the clause is LIKE '%summit%', while null or blank gives '%%', which
        // matches every row whose name is not null.
        String filter = name == null ? "" : name.trim().toLowerCase();
        return init().getAllQuery()
                .setWhere(QPDatabaseQuery.lowerFunction(QPSnapEvent.Name) + " LIKE '%" + QPDatabaseQuery.escape(filter) + "%'")
                .execute();
    }

    @Override
    public ArrayList<Object> convertToMixedObjectList(Cursor cursor) {
        ArrayList<Object> current = new ArrayList<Object>();
        ArrayList<Object> past = new ArrayList<Object>();
        if (cursor != null && !cursor.isClosed()) {
            long today = getStartOfToday();
            // Stops at the first position the cursor cannot reach; each section keeps the cursor's
            // order.
            for (int i = 0; i < cursor.getCount(); i++) {
                if (!cursor.moveToPosition(i)) {
                    break;
                }
                QPSnapEvent snapEvent = init(cursor);
                long endMillis = toMillis(snapEvent.getEndDate());
                // Missing or unparseable end dates give 0 and stay current; an event ending
                // exactly at today's local midnight is not before it, so it also stays current.
                if (endMillis > 0 && endMillis < today) {
                    past.add(snapEvent);
                } else {
                    current.add(snapEvent);
                }
            }
        }
        ArrayList<Object> list = new ArrayList<Object>();
        // Empty sections get no header, so a closed or empty cursor gives an empty list.
        if (!current.isEmpty()) {
            list.add(new Header(L.getString(L.LABEL_CURRENT, "Current")));
            list.addAll(current);
        }
        if (!past.isEmpty()) {
            list.add(new Header(L.getString(L.LABEL_PAST, "Past")));
            list.addAll(past);
        }
        return list;
    }

    private static long getStartOfToday() {
        // Local midnight in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The unix timestamp (seconds or milliseconds) as milliseconds, 0 when there is none.
     */
    private static long toMillis(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return 0;
        }
        try {
            long value = Long.parseLong(timestamp.trim());
            // Seconds are scaled up: 1700000000 becomes 1700000000000 ms; a value already at or
            // above 1e11 is returned as is.
            return Math.abs(value) >= MILLISECONDS_THRESHOLD ? value : value * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
