package com.dralatix.conference.literals.dao;

import com.dralatix.conference.literals.model.QPLiteral;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * Reads the event's literals (table Literals).
 */
public abstract class LiteralDAO extends QPBaseDAO<QPLiteral> {

	public LiteralDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/** The literal with this key, or null. */
	public abstract QPLiteral getLiteralByKey(String key);

	/** The (Android) value of the literal with this key, or "" when there is none. */
	public abstract String getLiteralStringByKey(String key);
}
