/*
 * Abstract DAO for QPArticle rows, adding nothing to QPBaseDAO beyond fixing its type and
 * forwarding the context and locale accessor.
 */
package com.dralatix.conference.articles.dao;

import com.dralatix.conference.articles.model.QPArticle;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class ArticleDAO extends QPBaseDAO<QPArticle> {

	public ArticleDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}
}
