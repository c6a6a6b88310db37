package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

/**
 * The events the user keeps on the device.
 */
public abstract class MySnapEventDAO extends QPBaseDAO<QPMySnapEvent> {

    public MySnapEventDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    /**
     * @return true when the event of this app id is one of the user's, and active
     */
    public abstract boolean isMySnapEvent(String appId);

    /**
     * The user's copy of the event: the row of its app id (a new one when the user has none) holding the
     * event's current details. Not saved.
     */
    public abstract QPMySnapEvent init(QPSnapEvent snapEvent);

    /**
     * Adds the event to the user's events (or brings the user's copy up to date and active again).
     *
     * @return true when it was saved
     */
    public abstract boolean saveToMySnapEvent(QPSnapEvent snapEvent);

    /**
     * The user's events of the cursor under section headers (current and upcoming first, then past): Header and
     * QPMySnapEvent items for a sectioned list.
     */
    public abstract ArrayList<Object> convertToMixedObjectList(Cursor cursor);
}
