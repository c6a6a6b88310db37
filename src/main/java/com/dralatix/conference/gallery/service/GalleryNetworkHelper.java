/*
 * Declares the photo upload call: a bitmap, caption and rotation go out, and progress and a
 * success flag come back through the two callbacks.
 */
package com.dralatix.conference.gallery.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls of the Gallery: uploading a photo.
 */
public interface GalleryNetworkHelper {

	void uploadPhoto(Context context, Bitmap bitmap, String caption, String photoRotation,
			QMCallback<Boolean> completionCallback, QMCallback<Integer> progressCallback);
}
