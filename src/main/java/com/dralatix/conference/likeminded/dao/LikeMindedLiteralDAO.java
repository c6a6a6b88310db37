package com.dralatix.conference.likeminded.dao;


import com.dralatix.conference.likeminded.model.QPLikeMindedLiteral;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class LikeMindedLiteralDAO extends QPBaseDAO<QPLikeMindedLiteral> {

	public LikeMindedLiteralDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The literal under the key (an empty literal when there is none).
	 */
	public abstract QPLikeMindedLiteral getLiteralByKey(String key);

	/**
	 * The value under the key, "" when there is none.
	 */
	public abstract String getLiteralStringByKey(String key);
}
