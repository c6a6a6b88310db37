/*
 * Stores the user's own events in the MySnapEvents table, keyed by app id. init(QPSnapEvent)
 * merges a listed event into the matching row or a new one, saveToMySnapEvent marks it active and
 * saves it, and the listing and isMySnapEvent count only active rows. Each object is built on
 * getDbContext(), so it uses the locale selected at call time.
 */
package com.dralatix.core.data.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Header;

import java.util.ArrayList;
import java.util.Calendar;

public class MySnapEventDAOImpl extends MySnapEventDAO {

    /** Timestamps below this are in seconds, above it in milliseconds. */
    private static final long MILLISECONDS_THRESHOLD = 100000000000L;

    public MySnapEventDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    @Override
    public QPMySnapEvent init() {
        return new QPMySnapEvent(getDbContext());
    }

    @Override
    public QPMySnapEvent init(Cursor cursor) {
        return new QPMySnapEvent(getDbContext(), cursor);
    }

    @Override
    public QPMySnapEvent init(Cursor cursor, int offset) {
        return new QPMySnapEvent(getDbContext(), cursor, offset);
    }

    /** The user's event of this app id; a deleted (inactive) one loads as none. */
    @Override
    public QPMySnapEvent init(String appId) {
        QPMySnapEvent event = new QPMySnapEvent(getDbContext(), appId);
        return event.isActive() ? event : init();
    }

    @Override
    public QPMySnapEvent init(long id) {
        return new QPMySnapEvent(getDbContext(), id);
    }

    @Override
    public Cursor getListingData() {
        // getAllQuery already keeps only rows with qmActive 1; ordering by the lower-cased name
        // makes the sort ignore case, so "alpha" comes before "Beta".
        return init().getAllQuery().setOrderBy(QPDatabaseQuery.lowerFunction("name")).execute();
    }

    @Override
    public boolean isMySnapEvent(String appId) {
        // Both exists() and a QmActive of exactly 1 are required, and the answer is taken before
        // invalidate() is called on the object.
        QPMySnapEvent event = init(appId);
        boolean mine = event.exists() && event.getDataMapper().getInt(QPMySnapEvent.QmActive) == 1;
        event.invalidate();
        return mine;
    }

    @Override
    public QPMySnapEvent init(QPSnapEvent snapEvent) {
        if (snapEvent == null) {
            return init();
        }
        // The row is loaded through the constructor rather than init(String), so an inactive row
        // of this app id is reused instead of being swapped for an empty object.
        QPMySnapEvent myEvent = new QPMySnapEvent(getDbContext(), snapEvent.getAppId());
        myEvent.invalidate();
        // Only a brand-new row is marked active here; an existing row keeps its flag, because
        // setWithSnapEvent leaves qmActive alone.
        if (!myEvent.exists()) {
            myEvent = init();
            myEvent.getDataMapper().setValue(QPMySnapEvent.QmActive, 1);
        }
        myEvent.setWithSnapEvent(snapEvent);
        return myEvent;
    }

    @Override
    public boolean saveToMySnapEvent(QPSnapEvent snapEvent) {
        if (snapEvent == null || TextUtils.isEmpty(snapEvent.getAppId())) {
            return false;
        }
        QPMySnapEvent myEvent = init(snapEvent);
        // Forced to 1 because the row from init(snapEvent) may be a deleted one still holding 0;
        // this is what makes adding an event again restore it.
        myEvent.getDataMapper().setValue(QPMySnapEvent.QmActive, 1);
        boolean saved = myEvent.save();
        if (!saved) {
            QL.with(this).e("Could not add the event " + snapEvent.getAppId() + " to my events");
        }
        myEvent.invalidate();
        return saved;
    }

    @Override
    public ArrayList<Object> convertToMixedObjectList(Cursor cursor) {
        ArrayList<Object> current = new ArrayList<Object>();
        ArrayList<Object> past = new ArrayList<Object>();
        if (cursor != null && !cursor.isClosed()) {
            long today = getStartOfToday();
            // The loop stops at the first position the cursor cannot move to; rows keep the
            // cursor's order within each section.
            for (int i = 0; i < cursor.getCount(); i++) {
                if (!cursor.moveToPosition(i)) {
                    break;
                }
                QPMySnapEvent myEvent = init(cursor);
                long endMillis = toMillis(myEvent.getEndDate());
                // An end date of 0 (missing or not a number) counts as current, as does one at
                // today's midnight: an end of 1431561600 seconds becomes 1431561600000 ms, and the
                // event is past only if that is before the start of today.
                if (endMillis > 0 && endMillis < today) {
                    past.add(myEvent);
                } else {
                    current.add(myEvent);
                }
            }
        }
        ArrayList<Object> list = new ArrayList<Object>();
        // A header is added only for a non-empty section, so an empty or closed cursor gives an
        // empty list and an all-past list starts with the Past header.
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
        // Local midnight in the default time zone, so the split follows that zone.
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
            // Values whose magnitude reaches 1e11 are taken as milliseconds: 1431561600 becomes
            // 1431561600000, while 1431561600000 is returned unchanged.
            return Math.abs(value) >= MILLISECONDS_THRESHOLD ? value : value * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
