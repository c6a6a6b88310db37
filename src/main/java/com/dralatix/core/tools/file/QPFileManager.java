package com.dralatix.core.tools.file;

import com.dralatix.core.QPContext;

import java.io.File;
import java.io.InputStream;

/**
 * The app's files, kept per app id: each event (app id) has its own root folder, with sub folders
 * by {@link LOCAL_STORAGE_FOLDER_TYPE}.
 */
public interface QPFileManager {

    enum LOCAL_STORAGE_FOLDER_TYPE {
        /** The event's root folder (its application xml, ...). */
        AppRoot(""),
        /** Images and other artifacts of the event's layout. */
        Artifacts("artifacts");

        private final String mFolderName;

        LOCAL_STORAGE_FOLDER_TYPE(String folderName) {
            mFolderName = folderName;
        }

        public String getFolderName() {
            return mFolderName;
        }
    }

    /**
     * @return the path of the folder all of the app's files are kept under, ending with a separator.
     */
    String getBaseFilePath();

    /**
     * @return the folder of this type for the event, created if absent.
     */
    File getFolder(QPContext qpContext, LOCAL_STORAGE_FOLDER_TYPE folderType);

    /**
     * @return the file with this name in the event's folder of this type (it may not exist).
     */
    File getFile(QPContext qpContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName);

    /**
     * Writes the stream's content to the file with this name in the event's folder of this type.
     *
     * @return true if the file was written.
     */
    boolean createFileWithContent(QPContext qpContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName, InputStream content);
}
