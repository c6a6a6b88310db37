/*
 * Shows one document, loaded by the id in the fragment arguments, and lets the user download,
 * open, cancel or delete a local copy kept under external storage. setButtonNames rebuilds the
 * button labels and listeners from two checks: whether a file matching the URL-derived name
 * exists, and whether the shared file downloader reports progress for this document's tag.
 * Progress and completion events from the event bus are filtered by that same tag, and completion
 * re-binds the views on the UI thread. isDocumentExists also stores the matched file in
 * documentFile, which the open and delete paths read afterward.
 */
package com.dralatix.conference.documents.view.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.download.event.QPOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QPOnFileDownloadProgressUpdateEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.SearchFile;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FilenameFilter;

public class DocumentDetailsFragment extends QMFragment {

	/**
	 * Set in onCreate and used only to reach the document DAO.
	 */
	private  QPDocumentsComponent qpDocumentsComponent;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static DocumentDetailsFragment newInstance(Bundle args) {
		DocumentDetailsFragment fragment = new DocumentDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast requires the base class's qpComponent to be a QPDocumentsComponent, or a
		// ClassCastException is thrown.
		qpDocumentsComponent = (QPDocumentsComponent) qpComponent;
		
		Bundle args = getArguments();
		// Arguments must be set, as newInstance does; getLong yields 0 when "ID" is absent.
		long _id = args.getLong("ID");
		mDetailObject = qpDocumentsComponent.getDocumentDAO().init(_id);
	}

	/**
	 * Loaded in onCreate; binding, the notification tag and every button action read it.
	 */
	private QPDocument mDetailObject = null;

	private TextView mTitleTextView = null;
	private TextView mDescriptionTextView = null;

	private TextView mSizeLabelTextView;
	private TextView mSizeTextView;
	private TextView mModifiedLabelTextView;
	private TextView mModifiedTextView;

	private View mSizeLayout;
	private View mModifiedLayout;

	private WebView mSummaryBodyWebView = null;

	private Button mDownloadButton = null;
	private Button mCancelButton = null;

	private ProgressBar mDownloadProgress = null;

	@Override
	protected int getFragmentLayout() {
		return R.layout.document_summary_details;
	}

	/**
	 * A negative value means the downloader tracks no download for this tag, so the bar is hidden.
	 * A value of 42 shows the bar at 42.
	 */
	private void updateStatus() {
		int status = qpQuickEvent.getFileDownloader().getDownloadFileProgress(getDocumentNotificationTag());
		if(status >= 0){
			updateProgressBar(status);
		}else{
			TextUtility.setViewVisibility(mDownloadProgress, View.GONE);
		}
	}
	
	@Subscribe
	public void onDocumentProgressUpdate(QPOnFileDownloadProgressUpdateEvent qpQuickEvent){
		// The bus is shared, so events for other documents' downloads are ignored here.
		if (getDocumentNotificationTag().equals(qpQuickEvent.tag)) {
			final int progressPercentage = qpQuickEvent.percentage;
			updateProgressBar(progressPercentage);
		}
	}

	@Subscribe
	public void onDocumentDownloadComplete(QPOnFileDownloadCompleteEvent qpQuickEvent){
		if (getDocumentNotificationTag().equals(qpQuickEvent.tag)) {
			// A failure is either an exception or isSuccess being false. Both show a toast, but
			// only an exception is logged.
			if (qpQuickEvent.exception != null || !qpQuickEvent.isSuccess) {
				if(qpQuickEvent.exception != null){
					QL.with(this).key("Document Download").e("Could not download document with id " + mDetailObject.getObjectId(), qpQuickEvent.exception);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
					}
				});

			}
			// Runs after success and failure alike, so the buttons reflect whether a local file
			// now exists.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					bindContents();
					setButtonNames();
				}
			});

		}
	}

	/**
	 * The bar is made visible even at 0 percent.
	 */
	private void updateProgressBar(int progressPercentage) {
		mDownloadProgress.setVisibility(View.VISIBLE);
		mDownloadProgress.setProgress(progressPercentage);

	}
	
	
		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// setupFragment and the return both read mView, which must already hold the view inflated
		// by the super call.
		setupFragment(mView);
		styleViews();
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-binding on each start picks up a download that finished, or a file deleted, while the
		// fragment was not visible.
		bindContents();
		setButtonNames();
	}
	

	/****************************************************************\
	 * SETUP
	\****************************************************************/
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);

		// Get views
		mTitleTextView = (TextView) mView.findViewById(R.id.summaryTitle);
		mDescriptionTextView = (TextView) mView.findViewById(R.id.summaryBody);

		mSizeLabelTextView = (TextView) mView.findViewById(R.id.summarySizeLabel);
		mSizeTextView = (TextView) mView.findViewById(R.id.summarySize);
		mModifiedLabelTextView = (TextView) mView.findViewById(R.id.summaryLastModifiedLabel);
		mModifiedTextView = (TextView) mView.findViewById(R.id.summaryLastModified);

		mSizeLayout = mView.findViewById(R.id.summarySizeLayout);
		mModifiedLayout = mView.findViewById(R.id.summaryLastModfiedLayout);

		mSummaryBodyWebView = (WebView) mView.findViewById(R.id.summaryWebView);

		mDownloadButton = (Button) mView.findViewById(R.id.summaryDetailsButton);
		mCancelButton = (Button) mView.findViewById(R.id.summaryCancelButton);

		mDownloadProgress = (ProgressBar) mView.findViewById(R.id.downloadProgressBar);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mTitleTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mSizeTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mSizeLabelTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mModifiedTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mModifiedLabelTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mDownloadButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCancelButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
	}

	@Override
	protected void bindContents() {
		TextUtility.setTextVisibility(mDescriptionTextView, View.GONE);
		TextUtility.setText(mTitleTextView, mDetailObject.getTitle());

		String description = mDetailObject.getDescription();
		// Replaces the Unicode replacement character with the HTML apostrophe entity before the
		// text is rendered as HTML.
		description = description.replace("\uFFFD", "&#39;");

		TextUtility.setTextInWebView(mSummaryBodyWebView, description, styleSheet.toHexString(styleSheet.getSecondaryColor()), true, mSummaryBodyWebView);

		String size = "";
		if (!TextUtils.isEmpty(size)) {
			mSizeLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mSizeTextView, size);
		}

		String modified = "";
		if (!TextUtils.isEmpty(modified)) {
			mModifiedLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mModifiedTextView, modified);
		}

		// Runs last so the progress bar matches the downloader's state after every bind.
		updateStatus();
	}

	private void downloadDocument() {
		// An empty URL shows a toast. An existing file is opened, and otherwise the download
		// starts only when the device is online. Analytics are reported before the online check.
		String url = mDetailObject.getDocumentUrl();
		if (!TextUtils.isEmpty(url)) {
			reportAnalytics("DocumentDownload", mDetailObject.getObjectId());
			// This call sets documentFile, which the next line reads.
			if (isDocumentExists(url)) {
				String filePath = documentFile.getAbsolutePath();
				openExistingDocument(filePath);
			} else {
				if (ActivityUtility.isOnlineForAction(mContext)) {
					qpQuickEvent.getFileDownloader().downloadFile(url, getFilePath(url.startsWith("http") ? url : "http://" + url), getDocumentNotificationTag());

				}

			}
		} else {
			ActivityUtility.showShortToastMessage(mContext, "No document url found");
		}
	}

	private void setButtonNames() {
		boolean actionPerforming = false;

		int status = qpQuickEvent.getFileDownloader().getDownloadFileProgress(getDocumentNotificationTag());
		if (status >= 0) {
			actionPerforming = true;
		}

		String url = mDetailObject.getDocumentUrl();

		// There are three states. An existing file shows View and Delete, a running download shows
		// a blank main button and Cancel, and otherwise Download shows with Cancel hidden. An
		// existing file takes priority over a running download.
		if (isDocumentExists(url)) {
			TextUtility.setText(mDownloadButton, L.getString(L.BUTTON_VIEW_DOCUMENT, getString(R.string.BUTTON_VIEW_DOCUMENT)));
			TextUtility.setText(mCancelButton, L.getString(L.BUTTON_DELETE, getString(R.string.BUTTON_DELETE)));
			mCancelButton.setVisibility(View.VISIBLE);

			mDownloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					downloadDocument();
					setButtonNames();
				}
			});

			mCancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String msg = L.getString(L.ALERT_DELETE_CONFIRM_MESSAGE, getString(R.string.ALERT_DELETE_CONFIRM_MESSAGE));
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
							.setTitle(L.getString(L.BUTTON_DELETE, getString(R.string.BUTTON_DELETE)))
							.setMessage(msg)
							.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Any download running under this tag is cancelled before the
									// file is deleted.
									qpQuickEvent.getFileDownloader().cancelDownloadFile(getDocumentNotificationTag());
									deleteDocument();
									setButtonNames();
								}
							}).setNegativeButton(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					dialog.show();
				}
			});
		} else {
			if (actionPerforming) {
				TextUtility.setText(mDownloadButton, "");
				TextUtility.setText(mCancelButton, L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
				mCancelButton.setVisibility(View.VISIBLE);

				mCancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						qpQuickEvent.getFileDownloader().cancelDownloadFile(getDocumentNotificationTag());
						// Re-binding re-reads the progress, which hides the bar once the download
						// is no longer tracked.
						bindContents();
						setButtonNames();

					}
				});

			} else {
				TextUtility.setText(mDownloadButton, L.getString(L.LABEL_DOWNLOAD, getString(R.string.BUTTON_DOWNLOAD)));

				mDownloadButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						downloadDocument();
						setButtonNames();
					}
				});

				mCancelButton.setVisibility(View.GONE);

			}
		}
	}

	private void deleteDocument() {
		// documentFile holds whatever the last isDocumentExists call found, or null if nothing has
		// been found yet.
		if (documentFile != null && documentFile.exists()) {
			documentFile.delete();
		}
	}

	private final static String FOLDER_NAME = "/DralaTix/";

	private String getFileName(String docUrl) {
		// The name is the app name, an underscore, and the decimal String.hashCode of the URL,
		// such as "<AppName>_-12345". Two URLs with the same hash map to one file.
		String docFileName = getString(R.string.AppName);
		String hashed = String.valueOf(docUrl.hashCode());
		docFileName.replace(" ", "_").replace(".", "_");
		return docFileName + "_" + hashed;
	}

	private String getFilePath(String docUrl) {
		// The full path is the external storage root, then FOLDER_NAME, then the hashed file name.
		File filePath = Environment.getExternalStorageDirectory();
		String docFileName = getFileName(docUrl);
		String completePath = filePath.getPath() + FOLDER_NAME + docFileName;
		return completePath;
	}

	private File documentFile = null;

	private boolean isDocumentExists(String docUrl) {
		boolean success = true;
		// Uses the same scheme normalization as downloadDocument, so lookups and downloads agree
		// on the name.
		if (!docUrl.startsWith("http")) {
			docUrl = "http://" + docUrl;
		}
		File filePath = Environment.getExternalStorageDirectory();
		String docFileName = getFileName(docUrl);
		File files = new File(filePath.getPath() + FOLDER_NAME);
		// Creates the folder on first use so listing it does not fail.
		if (!files.exists()) {
			files.mkdirs();
		}
		FilenameFilter fileNameFilter = new SearchFile(docFileName);
		File[] fileList = files.listFiles(fileNameFilter);
		if (fileList != null && fileList.length != 0) {
			// Only the first match is used, and extra matches are just logged. documentFile is not
			// cleared when nothing matches, so a file found earlier still counts while it exists.
			documentFile = fileList[0];
			if (fileList.length > 1) {
				QL.with(this).e("There are more than one file named : " + docFileName + " in the folder " + filePath.getPath() + FOLDER_NAME);
			}
		}
		if (documentFile != null) {
			if (documentFile.isDirectory()) {
				// A matching directory is deleted, so the exists check below treats it as no
				// document.
				documentFile.delete();
			}
		}
		if (documentFile == null || !documentFile.exists()) {
			success = false;
		}
		return success;
	}

	private void openExistingDocument(String filePath) {
		try {
			// A device with no app able to handle the intent throws ActivityNotFoundException,
			// which becomes a toast.
			Intent intent = ActivityUtility.getOpenDocumentIntent(filePath);
			startActivity(intent);
		} catch (ActivityNotFoundException activityNotFoundException) {
			ActivityUtility.showShortToastMessage(mContext, "No Application Available to View Document");
		}
	}

	protected String getDocumentNotificationTag() {
		// The tag joins the component name and the document id. It keys the downloader's progress,
		// cancel calls and bus events.
		return QPDocumentsComponent.getComponentName() + mDetailObject.getId();
	}
	
	@Override
	protected void registerBusStops() {
		super.registerBusStops();
		// Registration lets the @Subscribe methods receive download events, and unregisterBusStops
		// removes it again.
		QPEventBus.getInstance().register(this);
	}
	
	@Override
	protected void unregisterBusStops() {
		super.unregisterBusStops();
		QPEventBus.getInstance().unregister(this);
	}

}
