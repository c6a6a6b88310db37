package com.dralatix.application;

import android.app.Application;
import android.content.Context;

import com.dralatix.core.networking.NetworkModule;

import dagger.ObjectGraph;

/**
 * The application: keeps the application context the code reads as {@code QMApplication.context} and the
 * dagger object graph the components inject their network helpers from.
 */
public class QMApplication extends Application {

	public static Context context;

	private static ObjectGraph objectGraph;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		getObjectGraph();
	}

	public void setContext(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The app's object graph (made on first use), built from the network module. */
	public static synchronized ObjectGraph getObjectGraph() {
		if (objectGraph == null) {
			objectGraph = ObjectGraph.create(new NetworkModule());
		}
		return objectGraph;
	}

	/** Replaces the object graph (e.g. with one whose modules override the network manager). */
	public static synchronized void setObjectGraph(ObjectGraph graph) {
		objectGraph = graph;
	}
}
