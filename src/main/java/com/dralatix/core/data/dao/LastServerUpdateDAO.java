package com.dralatix.core.data.dao;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.data.model.QPLastServerUpdate;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * Keeps, per attendee, type and locale, the server timestamp of the last update brought down.
 */
public abstract class LastServerUpdateDAO extends QPBaseDAO<QPLastServerUpdate> {

    public enum LASTSERVERUPDATE_TYPE {
        dbUpdate,
        project,
        quickMeeting
    }

    public LastServerUpdateDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    /**
     * @return the timestamp saved for these keys, 0 when there is none (null and "" keys are the same)
     */
    public abstract long getLastServerUpdate(String attendeeId, String type, String locale);

    public abstract void setLastServerUpdate(String attendeeId, String type, String locale, long timestamp);
}
