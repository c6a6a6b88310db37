/*
 * Decides which components the logged-in user's category may see by reading ComponentCategoryLinks
 * in ConferenceDB. Both queries turn the user's category name into a code with
 * ComponentCategoryDAOImpl.categoryTypeForCategoryId, then read the matching rows as
 * QPComponentCategoryLink objects. getComponentVisible answers for one component, while
 * getVisibleComponentsByCategory returns a map covering all of them. The QPObject init overloads
 * and getListingData return null.
 */
package com.dralatix.conference.componentcategory.dao;

import android.database.Cursor;

import com.dralatix.conference.componentcategory.model.QPComponentCategoryLink;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.HashMap;

public class ComponentCategoryLinkDAOImpl extends ComponentCategoryLinkDAO {

    private static ComponentCategoryLinkDAOImpl dao = null;

    public ComponentCategoryLinkDAOImpl(QPContext context,
            QPLocaleAccessor localeAccessor) {
        super(context, localeAccessor);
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

    public boolean getComponentVisible(QPQuickEvent qpQuickEvent,
            QPComponent component) {
        // Defaults to false, so a component with no link row for the user's category is treated as
        // hidden.
        boolean visible = false;
        String categoryId = qpQuickEvent.getQPUserManager().getUserCategory();
        String categoryType = ComponentCategoryDAOImpl
                .categoryTypeForCategoryId(categoryId);
        QPDatabaseQuery query = new QPDatabaseQuery(getDbContext(),
                "ConferenceDB");

        // Values are formatted into the where clause as quoted strings. For example, component 42
        // and category "Exhibitor" give componentId='42' AND categoryId = '3'.
        Cursor cursorVisible = query
                .setFrom("ComponentCategoryLinks")
                .setSelect("*")
                .setWhere(
                        String.format("%s='%s' AND %s = '%s'",
                                "componentId",
                                component.getComponentId(),
                                "categoryId",
                                categoryType)).execute();
        int countVisible = cursorVisible.getCount();
        if (countVisible > 0) {
            // When several rows match, only the first decides. The cursor must be positioned
            // before QPComponentCategoryLink reads its current row.
            cursorVisible.moveToFirst();
            QPComponentCategoryLink cat = new QPComponentCategoryLink(
                    getDbContext(),cursorVisible);
            visible = cat.getVisible();
        }
        // The cursor is closed on both paths before returning, since only the boolean leaves this
        // method.
        cursorVisible.close();
        return visible;
    }

    public HashMap<String, Boolean> getVisibleComponentsByCategory(
            QPQuickEvent qpQuickEvent) {

        String categoryId = qpQuickEvent.getQPUserManager().getUserCategory();
        String categoryType = ComponentCategoryDAOImpl
                .categoryTypeForCategoryId(categoryId);
		QPDatabaseQuery query = new QPDatabaseQuery(getDbContext(),
				"ConferenceDB");

        // Calls setWhere once for the category code and again for flag equal to 1.
        Cursor cursorVisible = query
                .setFrom("ComponentCategoryLinks")
                .setSelect("*")
                .setWhere(
                        String.format(" %s = '%s'",
                                "categoryId",
                                categoryType))
                .setWhere(
                        String.format(" %s = '%s'", "flag", 1))
                .execute();
        int countVisible = cursorVisible.getCount();
        if (countVisible > 0) {
            HashMap<String, Boolean> componentHash = new HashMap<String, Boolean>();
            cursorVisible.moveToFirst();
            // Each pass builds a link from the cursor's current row, then advances. A componentId
            // seen twice keeps the value from its later row.
            for (int i = 0; i < cursorVisible.getCount(); i++) {
                QPComponentCategoryLink comp = new QPComponentCategoryLink(
                        getDbContext(), cursorVisible);
                componentHash.put(comp.getComponentId(), comp.getVisible());
                cursorVisible.moveToNext();
            }
            cursorVisible.close();

            return componentHash;
        } else {
            if (cursorVisible != null) {
                cursorVisible.close();
            }
            // No matching rows yields null rather than an empty map, so callers must check for
            // null before looking anything up.
            return null;
        }

    }

}
