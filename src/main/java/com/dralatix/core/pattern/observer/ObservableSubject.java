package com.dralatix.core.pattern.observer;

import android.os.Handler;

/**
 * A subject (usually an activity) its observers (usually its fragments) register with: each
 * observer is a {@link Handler} that receives the subject's messages.
 */
public interface ObservableSubject {

	/** Message sent by {@link #notifyObservers()}: the observers should refresh. */
	int MESSAGE_REFRESH = 2;

	void registerObserver(Object key, Handler handler);

	void unRegisterObserver(Object key);

	/** Asks every observer to refresh ({@link #MESSAGE_REFRESH}). */
	void notifyObservers();

	void notifyObservers(int message, Object obj);
}
