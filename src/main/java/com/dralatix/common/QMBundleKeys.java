/*
 * Holds the string keys under which extras are put into and read from Bundles and Intents, so that
 * a sender and its receiver name each value the same way. Each value is the constant's own name
 * after the prefix com.dralatix.bundle., which keeps these keys apart from other extras in the
 * same Bundle. Only the string value counts at run time. Changing a value therefore breaks the
 * reading of any Bundle written under the old one, such as saved instance state, while renaming
 * only the constant does not.
 */
package com.dralatix.common;

/**
 * Keys of the values the activities and fragments pass to each other in bundles and intents.
 */
public final class QMBundleKeys {

	/**
	 * Senders and receivers should both refer to these constants rather than typed literals,
	 * because a single differing character makes the reader find nothing under its key.
	 */
	public static final String APPLICATION_START_EVENT_CHOSEN = "com.dralatix.bundle.APPLICATION_START_EVENT_CHOSEN";
	public static final String APPLICATION_START_REQUEST_FOR_LOGIN = "com.dralatix.bundle.APPLICATION_START_REQUEST_FOR_LOGIN";
	public static final String ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED = "com.dralatix.bundle.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED";
	public static final String ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH = "com.dralatix.bundle.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH";
	/**
	 * The value repeats the constant's name letter for letter, as every key here does, so the
	 * constant and its string can be compared directly when searching the code.
	 */
	public static final String DB_UPDATE_COMPLETE_MESSSGE = "com.dralatix.bundle.DB_UPDATE_COMPLETE_MESSSGE";
	public static final String DB_UPDATE_COMPLETE_TITLE = "com.dralatix.bundle.DB_UPDATE_COMPLETE_TITLE";
	public static final String DB_UPDATE_DB_DOWNLOAD_APP_ID = "com.dralatix.bundle.DB_UPDATE_DB_DOWNLOAD_APP_ID";
	public static final String DB_UPDATE_DB_DOWNLOAD_PATH = "com.dralatix.bundle.DB_UPDATE_DB_DOWNLOAD_PATH";
	public static final String DB_UPDATE_REQUEST_CANCEL = "com.dralatix.bundle.DB_UPDATE_REQUEST_CANCEL";
	/**
	 * This class fixes only the names of these DIALOG_EDIT_CONTENT keys, not the types of their
	 * values. The type a sender puts under a key must match the typed getter the reader calls,
	 * since Bundle's typed getters return their default on a mismatch.
	 */
	public static final String DIALOG_EDIT_CONTENT_CHARACTER_LIMIT = "com.dralatix.bundle.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT";
	public static final String DIALOG_EDIT_CONTENT_FIELD_ID = "com.dralatix.bundle.DIALOG_EDIT_CONTENT_FIELD_ID";
	public static final String DIALOG_EDIT_CONTENT_HINT = "com.dralatix.bundle.DIALOG_EDIT_CONTENT_HINT";
	public static final String DIALOG_EDIT_CONTENT_MAX_LINE_LIMIT = "com.dralatix.bundle.DIALOG_EDIT_CONTENT_MAX_LINE_LIMIT";
	public static final String DIALOG_EDIT_CONTENT_TEXT = "com.dralatix.bundle.DIALOG_EDIT_CONTENT_TEXT";
	public static final String DIALOG_TITLE = "com.dralatix.bundle.DIALOG_TITLE";
	public static final String DOCUMENT_VIEWER_DOC_URL = "com.dralatix.bundle.DOCUMENT_VIEWER_DOC_URL";
	public static final String EVENT_ID = "com.dralatix.bundle.EVENT_ID";
	public static final String EVENT_TAB_INDEX = "com.dralatix.bundle.EVENT_TAB_INDEX";
	public static final String EVENT_TAB_TITLE = "com.dralatix.bundle.EVENT_TAB_TITLE";
	public static final String EVENT_TRACKS_TRACK_ID = "com.dralatix.bundle.EVENT_TRACKS_TRACK_ID";
	public static final String FRAGMENT_LIST_ROW_LIMIT_COUNT = "com.dralatix.bundle.FRAGMENT_LIST_ROW_LIMIT_COUNT";
	public static final String FRAGMENT_NAME_TAG = "com.dralatix.bundle.FRAGMENT_NAME_TAG";
	public static final String FRAGMENT_SHOW_SECTION_HEADER = "com.dralatix.bundle.FRAGMENT_SHOW_SECTION_HEADER";
	public static final String LIKE_MINDED = "com.dralatix.bundle.LIKE_MINDED";
	public static final String MAIN_SCREEN_DRAWER_POSITION_TYPE = "com.dralatix.bundle.MAIN_SCREEN_DRAWER_POSITION_TYPE";
	public static final String MAIN_SCREEN_PAGE_POSITION = "com.dralatix.bundle.MAIN_SCREEN_PAGE_POSITION";
	public static final String PHOTO_CAMERA = "com.dralatix.bundle.PHOTO_CAMERA";
	public static final String PHOTO_IMAGE_PATH = "com.dralatix.bundle.PHOTO_IMAGE_PATH";
	public static final String PHOTO_RECORD_ID = "com.dralatix.bundle.PHOTO_RECORD_ID";
	public static final String PHOTO_ROTATION = "com.dralatix.bundle.PHOTO_ROTATION";
	/**
	 * The QM_WEBVIEW keys form a set, but a sender need not put all of them. A missing key reads
	 * as false, null or 0 from Bundle's typed getters, so the reader's defaults apply to whatever
	 * is left out.
	 */
	public static final String QM_WEBVIEW_CONTENT = "com.dralatix.bundle.QM_WEBVIEW_CONTENT";
	public static final String QM_WEBVIEW_ENABLE_JAVASCRIPT = "com.dralatix.bundle.QM_WEBVIEW_ENABLE_JAVASCRIPT";
	public static final String QM_WEBVIEW_ENABLE_ZOOMING = "com.dralatix.bundle.QM_WEBVIEW_ENABLE_ZOOMING";
	public static final String QM_WEBVIEW_FILE_DOWNLOAD_MIME_TYPE = "com.dralatix.bundle.QM_WEBVIEW_FILE_DOWNLOAD_MIME_TYPE";
	public static final String QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER = "com.dralatix.bundle.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER";
	public static final String QM_WEBVIEW_LOAD_FROM_WEB = "com.dralatix.bundle.QM_WEBVIEW_LOAD_FROM_WEB";
	public static final String QM_WEBVIEW_REPORT_ANALYTICS = "com.dralatix.bundle.QM_WEBVIEW_REPORT_ANALYTICS";
	public static final String QM_WEBVIEW_SHOW_NAVIGATION = "com.dralatix.bundle.QM_WEBVIEW_SHOW_NAVIGATION";
	public static final String QM_WEBVIEW_URL = "com.dralatix.bundle.QM_WEBVIEW_URL";
	public static final String SEARCH_INDEX = "com.dralatix.bundle.SEARCH_INDEX";
	public static final String SEARCH_MESSAGE_FOLDER = "com.dralatix.bundle.SEARCH_MESSAGE_FOLDER";
	public static final String SURVEY_ALLOW_MULTIPLE = "com.dralatix.bundle.SURVEY_ALLOW_MULTIPLE";
	public static final String SURVEY_ANSWER_CHOICES = "com.dralatix.bundle.SURVEY_ANSWER_CHOICES";
	public static final String SURVEY_OPEN_QUESTION_COMMENT = "com.dralatix.bundle.SURVEY_OPEN_QUESTION_COMMENT";
	public static final String SURVEY_QUESTION_ID = "com.dralatix.bundle.SURVEY_QUESTION_ID";
	public static final String SURVEY_QUESTION_IS_OPEN_ENDED = "com.dralatix.bundle.SURVEY_QUESTION_IS_OPEN_ENDED";
	public static final String SURVEY_QUESTION_POSITION = "com.dralatix.bundle.SURVEY_QUESTION_POSITION";
	public static final String TABLE_ID = "com.dralatix.bundle.TABLE_ID";
	public static final String TWITTER_REQUEST_RETURN_TO_PREVIOUS = "com.dralatix.bundle.TWITTER_REQUEST_RETURN_TO_PREVIOUS";
	public static final String TWITTER_SCREEN_NAME = "com.dralatix.bundle.TWITTER_SCREEN_NAME";
	public static final String VIDEOS_SHOW_CONTROLS = "com.dralatix.bundle.VIDEOS_SHOW_CONTROLS";
	public static final String VIDEOS_URI = "com.dralatix.bundle.VIDEOS_URI";
	public static final String WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS = "com.dralatix.bundle.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS";

	/**
	 * Private so the class, which only holds constants, cannot be instantiated from outside.
	 */
	private QMBundleKeys() {
	}
}
