package com.dralatix.core.tools.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's single event bus (otto). Events may be posted from any thread: they are delivered to
 * the subscribers on the main thread.
 */
public class QPEventBus extends Bus {

    private static QPEventBus sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Object> mRegistered = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    private QPEventBus() {
        super(ThreadEnforcer.ANY, "QPEventBus");
    }

    public static synchronized QPEventBus getInstance() {
        if (sInstance == null) {
            sInstance = new QPEventBus();
        }
        return sInstance;
    }

    /**
     * Registers the object's subscribers; registering it again changes nothing (as with the otto the app was
     * written for: the banner ads register each time they start rotating).
     */
    @Override
    public synchronized void register(Object object) {
        if (!mRegistered.contains(object)) {
            super.register(object);
            mRegistered.add(object);
        }
    }

    @Override
    public synchronized void unregister(Object object) {
        mRegistered.remove(object);
        super.unregister(object);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    QPEventBus.super.post(event);
                }
            });
        }
    }
}
