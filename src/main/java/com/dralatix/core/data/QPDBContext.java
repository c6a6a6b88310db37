package com.dralatix.core.data;

import com.dralatix.core.QPContext;

/**
 * A {@link QPContext} bound to one locale: it names the database files of an event.
 */
public class QPDBContext extends QPContext {

    public QPDBContext(String appId, String locale) {
        super(appId);
        setLocale(locale);
    }
}
