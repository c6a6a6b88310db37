/*
 * Maps an app id and a folder type onto paths under the app's private files directory, creating
 * folders on lookup, and writes streams into files there through IOUtility. getFile and
 * createFileWithContent both go through getFolder, so any file lookup also creates its folder.
 */
package com.dralatix.core.tools.file;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QPContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.utility.IOUtility;

import java.io.File;
import java.io.InputStream;

/**
 * {@link QPFileManager} keeping the files under the application's private files folder:
 * {@code <files>/<appId>/<folder>/<fileName>}.
 */
public class QPFileManagerCore implements QPFileManager {

    private final Context mContext;

    public QPFileManagerCore(Context context) {
        // Keeping the application context means no activity is held. The given context is used if
        // that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public String getBaseFilePath() {
        String path = mContext.getFilesDir().getAbsolutePath();
        // The path always ends with a separator, so a name can be appended to it directly.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    @Override
    public File getFolder(QPContext qpContext, LOCAL_STORAGE_FOLDER_TYPE folderType) {
        File folder = new File(getBaseFilePath());
        // A null context or an empty app id puts files straight under the base. AppRoot has an
        // empty folder name, so app id 42 gives <files>/42 for AppRoot and <files>/42/artifacts
        // for Artifacts.
        if (qpContext != null && !TextUtils.isEmpty(qpContext.getAppId())) {
            folder = new File(folder, qpContext.getAppId());
        }
        if (folderType != null && !TextUtils.isEmpty(folderType.getFolderName())) {
            folder = new File(folder, folderType.getFolderName());
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    @Override
    public File getFile(QPContext qpContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName) {
        return new File(getFolder(qpContext, folderType), fileName == null ? "" : fileName);
    }

    @Override
    public boolean createFileWithContent(QPContext qpContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName, InputStream content) {
        // A missing stream or name returns false before any folder is created.
        if (content == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = getFile(qpContext, folderType, fileName);
        try {
            return IOUtility.writeStreamTo(content, file.getAbsolutePath(), null);
        } catch (Exception e) {
            QL.with(this).e("Could not write file " + file.getAbsolutePath(), e);
            return false;
        }
    }
}
