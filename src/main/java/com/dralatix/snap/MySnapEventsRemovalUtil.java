/*
 * Deletes everything stored for one event's app id: for each of its locales, every database named
 * in DATABASES; then its whole app root folder tree; then its loaded configuration in the
 * multi-event manager. A null app id or the container's own app id leaves everything untouched.
 */
package com.dralatix.snap;

import android.content.Context;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.database.QPDatabaseFileManager;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;

import java.io.File;

/**
 * Removes an event the user deleted from the container: its databases, its downloaded files and its loaded
 * configuration.
 */
public class MySnapEventsRemovalUtil {

	private static final String[] DATABASES = { "ConferenceDB", "UserInfoDB" };

	private static MySnapEventsRemovalUtil sInstance;

	public static synchronized MySnapEventsRemovalUtil getInstance() {
		if (sInstance == null) {
			sInstance = new MySnapEventsRemovalUtil();
		}
		return sInstance;
	}

	protected MySnapEventsRemovalUtil() {
	}

	public void deleteContents(Context context, QPMySnapEvent mySnapEvent) {
		String appId = mySnapEvent.getAppId();
		if (appId == null || appId.equals(QPMultiEventManagerImpl.getInstance().getContainerAppId())) {
			return;
		}
		QPDatabaseFileManager databaseFileManager = new QPDatabaseFileManager(context);
		// Locales are comma separated and trimmed, so "en, fr" deletes four database files (two
		// names for each locale); with no locales no database is deleted, but the folder and
		// configuration are still removed.
		String[] locales = mySnapEvent.getLocales() == null ? new String[0] : mySnapEvent.getLocales().split(",");
		for (String locale : locales) {
			for (String dbName : DATABASES) {
				File file = databaseFileManager.getDBFile(new QPDBContext(appId, locale.trim()), dbName);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
		File folder = new QPFileManagerCore(context).getFolder(new QPContext(appId), QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot);
		deleteRecursively(folder);
		QPMultiEventManagerImpl.getInstance().removeQuickEvent(appId);
	}

	/**
	 * Children are deleted before their parent because File.delete fails on a directory that is
	 * not empty.
	 */
	private static void deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles gives null for a plain file, which ends the recursion there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
