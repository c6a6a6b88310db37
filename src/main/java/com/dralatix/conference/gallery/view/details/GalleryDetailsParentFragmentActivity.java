package com.dralatix.conference.gallery.view.details;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

/**
 * Base of the gallery's detail screens: holds the Gallery component and opens the photo upload screen.
 * When an upload succeeds the screen binds its contents again so the new photo shows.
 */
public abstract class GalleryDetailsParentFragmentActivity extends QMActionBarFragmentActivity {

	public static final int REQUEST_CODE_PHOTO_UPLOAD = 132;

	protected QPGalleryComponent qpGalleryComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGalleryComponent();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		initGalleryComponent();
	}

	private void initGalleryComponent() {
		if (qpGalleryComponent != null) {
			return;
		}
		if (qpComponent instanceof QPGalleryComponent) {
			qpGalleryComponent = (QPGalleryComponent) qpComponent;
		} else if (qpQuickEvent != null) {
			qpGalleryComponent = (QPGalleryComponent) qpQuickEvent.getQPComponentsByName().get(QPGalleryComponent.getComponentName());
		}
	}

	/**
	 * Opens the photo upload screen (take a photo or choose one, add a caption, send it).
	 */
	protected void showUploadOptions() {
		if (qpGalleryComponent == null) {
			return;
		}
		Intent intent = qpGalleryComponent.getPhotoUploadViewIntent(this);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_UPLOAD);
		reportAnalytics("PhotoUpload");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PHOTO_UPLOAD && resultCode == RESULT_OK) {
			bindContents();
			supportInvalidateOptionsMenu();
		}
	}
}
