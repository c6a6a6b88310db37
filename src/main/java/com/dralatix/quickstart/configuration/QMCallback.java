package com.dralatix.quickstart.configuration;

/**
 * Called back once an asynchronous job is done, with its result or the exception that stopped it.
 */
public interface QMCallback<T> {

	void done(T result, Exception e);
}
