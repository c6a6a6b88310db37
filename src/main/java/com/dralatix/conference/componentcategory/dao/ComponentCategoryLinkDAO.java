/*
 * Abstract base for the component-category link DAOs. It passes the context and locale accessor up
 * to QPBaseDAO; ComponentCategoryLinkDAOImpl and ComponentCategoryDAOImpl both extend it.
 */
package com.dralatix.conference.componentcategory.dao;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * DAO for Generic Component Link
 */

public abstract class ComponentCategoryLinkDAO extends QPBaseDAO<QPObject> {

	public ComponentCategoryLinkDAO(QPContext context,
			QPLocaleAccessor localeAccessor) {
		super(context, localeAccessor);
	}

}
