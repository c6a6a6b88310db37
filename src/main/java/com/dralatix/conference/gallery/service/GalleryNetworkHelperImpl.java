/*
 * Uploads a photo. The bitmap is compressed to JPEG and base64-encoded, then sent with the user's
 * token, caption and rotation as the "uploadPhoto" RPC through the network manager. Photo rows in
 * the answer are stored through the gallery component's photo DAO before the completion callback
 * gets the outcome. The network manager is injected or, if unset, taken lazily from the
 * NetworkManager singleton.
 */
package com.dralatix.conference.gallery.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryNetworkHelperImpl implements GalleryNetworkHelper {

	/**
	 * Used both as the RPC method name and to build the event's RPC URL for it.
	 */
	public static final String RPC_UPLOAD_PHOTO = "uploadPhoto";
	/**
	 * JPEG quality on the 0 to 100 scale of Bitmap.compress.
	 */
	private static final int JPEG_QUALITY = 85;

	private QPGalleryComponent mGalleryComponent;
	private QPQuickEvent mQPQuickEvent;

	@Inject
	NetworkManagerInterface networkManager;

	public GalleryNetworkHelperImpl(QPGalleryComponent galleryComponent) {
		mGalleryComponent = galleryComponent;
		mQPQuickEvent = galleryComponent.getQPQuickEvent();
	}

	/**
	 * Params: [token, caption, photoRotation, photo (JPEG, base64)]; answer {"Photos": [row]} (Photos columns), stored.
	 */
	@Override
	public void uploadPhoto(Context context, Bitmap bitmap, String caption, String photoRotation,
			final QMCallback<Boolean> completionCallback, QMCallback<Integer> progressCallback) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// A null caption or rotation is sent as "", so the four parameters keep their positions.
		params.add(caption == null ? "" : caption);
		params.add(photoRotation == null ? "" : photoRotation);
		// NO_WRAP gives a single line with no newlines inside the JSON body.
		params.add(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
		// Not cached and with an empty callback key; progress goes straight to the caller's
		// callback.
		call(RPC_UPLOAD_PHOTO, params, false, "", progressCallback, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// On a network error nothing is stored and the caller gets false with that error.
				if (e != null) {
					if (completionCallback != null) {
						completionCallback.done(false, e);
					}
					return;
				}
				Exception potentialException = null;
				try {
					// An answer not starting with "{" stores nothing and still reports success;
					// for example "true" gives rows null, the loop is skipped and the result is
					// done(true, null). A null result throws inside the try and is reported as
					// failure.
					JSONArray rows = result.trim().startsWith("{") ? new JSONObject(result).optJSONArray("Photos") : null;
					PhotoDAO dao = mGalleryComponent.getPhotoDAO();
					// The loop also stops when the component has no photo DAO.
					for (int i = 0; rows != null && dao != null && i < rows.length(); i++) {
						// Each returned row becomes a new photo on the DAO's database context
						// before it is saved.
						QPPhoto photo = dao.init();
						photo.setWithJSONObject(rows.getJSONObject(i));
						photo.save();
					}
				} catch (Exception e1) {
					// Any parse or save error becomes a failure; rows saved before it stay stored.
					potentialException = e1;
					QL.with(this).e("Could not store the uploaded photo", e1);
				}
				if (completionCallback != null) {
					// Success only when nothing failed after the network call.
					completionCallback.done(potentialException == null, potentialException);
				}
			}
		});
	}

	private void call(String method, ArrayList<Object> params, boolean cacheRequired, String callbackKey,
			QMCallback<Integer> progressCallback, NetworkCompletionCallback completionCallback) {
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(method), NetworkContext.forAttendee(mQPQuickEvent, callbackKey, cacheRequired),
				QPJsonRequestBody.forMethod(method, params), progressCallback, completionCallback);
	}

	private String getToken() {
		// The token of the user currently signed in, sent as the first parameter.
		return mQPQuickEvent.getQPUserManager().getUserAuthenticationToken();
	}

	protected NetworkManagerInterface getNetworkManager() {
		// Falls back to the singleton only once; later calls reuse the stored manager.
		if (networkManager == null) {
			networkManager = NetworkManager.getInstance();
		}
		return networkManager;
	}
}
