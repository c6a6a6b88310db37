package com.dralatix.core.data.dao;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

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
}
