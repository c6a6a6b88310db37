package com.dralatix.quickstart.configuration;

import android.os.Bundle;

/**
 * Called back once a gamification job is done, with its result, extra values and the exception that stopped it.
 */
public interface QMGamificationCallback<T> {

	void done(T result, Bundle bundle, Exception e);
}
