package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

/**
 * The events the container app offers (table SnapEvents of the container's SnapAppDB).
 */
public abstract class SnapEventDAO extends QPBaseDAO<QPSnapEvent> {

    public SnapEventDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    /**
     * The active events whose name contains the text (any case).
     */
    public abstract Cursor getSnapEventsFilterByName(String name);

    /**
     * The events of the cursor under section headers (current and upcoming first, then past): Header and
     * QPSnapEvent items for a sectioned list.
     */
    public abstract ArrayList<Object> convertToMixedObjectList(Cursor cursor);
}
