/*
 * Opens a document given by URL from a local cache folder on external storage. onCreate binds the
 * intent extras, and bindContents passes the URL to launchDocument, which derives a cache file
 * name from the URL's hash and searches the folder for it. A match is handed to an external viewer
 * through openExistingDocument. Without a match the activity just finishes, showing a toast first
 * when offline.
 */
package com.dralatix.common;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Environment;

import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.SearchFile;

import java.io.File;
import java.io.FilenameFilter;

public class DocumentViewer extends QMActionBarFragmentActivity implements FilenameFilter {

	/**
	 * It is appended to the external storage path, so it needs both the leading and the trailing
	 * slash.
	 */
	private static final String FOLDER_NAME = "/DralaTix/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer);
		bindContents();
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL)) {
			String docUrl = bundle.getString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL);

			launchDocument(docUrl);
		}
	}

	private void openExistingDocument(String docPath) {
		try {
			// finish runs only when a viewer app was found. If none exists, the toast is shown and
			// this activity stays open.
			startActivity(ActivityUtility.getOpenDocumentIntent(docPath));
			finish();
		} catch (ActivityNotFoundException e) {
			ActivityUtility.showShortToastMessage(DocumentViewer.this, "No Application Available to View Document");
		}
	}

	private void launchDocument(final String docUrl) {
		String fullUrl = (docUrl.startsWith("http")) ? docUrl : "http://" + docUrl;

		File dir = Environment.getExternalStorageDirectory();
		// hashCode can be negative, so the name may contain a minus sign, e.g. AppName_-12345.
		String docHash = String.valueOf(fullUrl.hashCode());
		String docFileName = getString(R.string.AppName) + "_" + docHash;

		File myFile = null;

		File files = new File(dir.getPath() + FOLDER_NAME);
		if (!files.exists()) {
			files.mkdirs();
		}

		FilenameFilter filenameFilter = new SearchFile(docFileName);
		File[] fileList = files.listFiles(filenameFilter);

		if (fileList != null && fileList.length != 0) {
			myFile = fileList[0];
			if (fileList.length > 1){
				QL.with(this).e("There are more than one file named : " + docFileName + " in the folder " + dir.getPath() + FOLDER_NAME);
			}
		}

		// A directory carrying the cached name is removed. If the delete succeeds, exists() below
		// is false and no cached path is opened.
		if (myFile != null && myFile.isDirectory())
			myFile.delete();

		if (myFile != null && myFile.exists()) {
			openExistingDocument(myFile.getAbsolutePath());
		} else {
			if (!ActivityUtility.isOnline(this)) {
				ActivityUtility.showMissingInternetToast(this);
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean accept(File dir, String filename) {
		return false;
	}

}
