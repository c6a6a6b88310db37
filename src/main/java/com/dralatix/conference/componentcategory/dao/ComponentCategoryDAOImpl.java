/*
 * Maps the user's category name to the category code that ComponentCategoryLinks rows are queried
 * by. The init and listing overrides all return null, so only the static mapping does work.
 */
package com.dralatix.conference.componentcategory.dao;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class ComponentCategoryDAOImpl extends ComponentCategoryLinkDAO {

    public ComponentCategoryDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    @Override
    public QPObject init() {
        return null;
    }

    @Override
    public QPObject init(Cursor cursor) {
        return null;
    }

    @Override
    public QPObject init(Cursor cursor, int extraOffset) {
        return null;
    }

    @Override
    public QPObject init(String remoteId) {
        return null;
    }

    @Override
    public QPObject init(long localId) {
        return null;
    }

    @Override
    public Cursor getListingData() {
        return null;
    }

    /**
     * The literal sits on the left of each equals call, so a null categoryId matches nothing. Like
     * any unlisted name, it falls through to "6", the same code as "Other". For example,
     * "Exhibitor" gives "3".
     */
    public static String categoryTypeForCategoryId(String categoryId) {
        if ("Store Owner".equals(categoryId)) {
            return "1";
        } else if ("Dealer Customer".equals(categoryId)) {
            return "2";
        } else if ("Exhibitor".equals(categoryId)) {
            return "3";
        } else if ("Headquarters".equals(categoryId)) {
            return "4";
        } else if ("International".equals(categoryId)) {
            return "5";
        } else if ("Other".equals(categoryId)) {
            return "6";
        }
        return "6";
    }

}
