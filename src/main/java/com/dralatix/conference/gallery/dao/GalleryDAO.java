/*
 * Base data access type for galleries, bound to QPGallery and built from a database context and
 * locale accessor.
 */
package com.dralatix.conference.gallery.dao;

import com.dralatix.conference.gallery.model.QPGallery;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class GalleryDAO extends QPBaseDAO<QPGallery> {

	public GalleryDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}
}
