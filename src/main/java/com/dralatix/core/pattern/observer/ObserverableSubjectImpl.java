/*
 * Keeps observer Handlers keyed by any object and sends each notification to every one of them as
 * its own Message. Registration and removal lock on this object, and notification copies the
 * handlers under the same lock.
 */
package com.dralatix.core.pattern.observer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the observers of an {@link ObservableSubject} and sends them its messages.
 */
public class ObserverableSubjectImpl implements ObservableSubject {

	/**
	 * Insertion-ordered, so observers get messages in registration order. Registering a key again
	 * replaces its handler but keeps its place.
	 */
	private final Map<Object, Handler> mObservers = new LinkedHashMap<Object, Handler>();

	@Override
	public synchronized void registerObserver(Object key, Handler handler) {
		if (key != null && handler != null) {
			mObservers.put(key, handler);
		}
	}

	@Override
	public synchronized void unRegisterObserver(Object key) {
		mObservers.remove(key);
	}

	public synchronized void removeAllObservers() {
		mObservers.clear();
	}

	@Override
	public void notifyObservers() {
		notifyObservers(MESSAGE_REFRESH, null, null);
	}

	public void notifyObservers(int message) {
		notifyObservers(message, null, null);
	}

	@Override
	public void notifyObservers(int message, Object obj) {
		notifyObservers(message, obj, null);
	}

	public void notifyObservers(int message, Bundle data) {
		notifyObservers(message, null, data);
	}

	/**
	 * Sends each observer a message with this what, obj and data.
	 */
	public void notifyObservers(int message, Object obj, Bundle data) {
		List<Handler> handlers;
		synchronized (this) {
			// The copy lets observers unregister while messages go out, and no lock is held while
			// sending.
			handlers = new ArrayList<Handler>(mObservers.values());
		}
		for (Handler handler : handlers) {
			// One Message per handler, since a Message can be queued only once. The same Bundle is
			// attached to every message.
			Message msg = handler.obtainMessage(message, obj);
			if (data != null) {
				msg.setData(data);
			}
			handler.sendMessage(msg);
		}
	}
}
