package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MySnapEventDAOImpl extends MySnapEventDAO {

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

    @Override
    public QPMySnapEvent init(String appId) {
        return new QPMySnapEvent(getDbContext(), appId);
    }

    @Override
    public QPMySnapEvent init(long id) {
        return new QPMySnapEvent(getDbContext(), id);
    }

    @Override
    public Cursor getListingData() {
        return init().getAllQuery().setOrderBy(QPDatabaseQuery.lowerFunction("name")).execute();
    }

    @Override
    public boolean isMySnapEvent(String appId) {
        QPMySnapEvent event = init(appId);
        boolean mine = event.exists() && event.getDataMapper().getInt(QPMySnapEvent.QmActive) == 1;
        event.invalidate();
        return mine;
    }
}
