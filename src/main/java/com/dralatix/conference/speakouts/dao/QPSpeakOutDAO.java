package com.dralatix.conference.speakouts.dao;

import android.database.Cursor;

import com.dralatix.conference.speakouts.model.QPSpeakOut;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class QPSpeakOutDAO extends QPBaseDAO<QPSpeakOut> {

	public QPSpeakOutDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * Whether any active speakout is stored (the list can show them before the server answers).
	 */
	public abstract boolean hasSpeakOuts();

	/**
	 * The newest active speakouts not attached to a session or exhibitor, at most limit of them.
	 */
	public abstract Cursor getAllGeneralSpeakOutsWithLimit(int limit);
}
