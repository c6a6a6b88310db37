/*
 * Abstract base for a category DAO over QPObject; it adds nothing to QPBaseDAO beyond passing the
 * context and locale accessor to its constructor.
 */
package com.dralatix.conference.componentcategory.dao;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * DAO for Grouping categories for Components
 */

public abstract class ComponentCategoryDAO extends QPBaseDAO<QPObject> {

	public ComponentCategoryDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

}
