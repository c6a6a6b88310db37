/*
 * Runs each download on its own daemon thread, tracked by tag so a tag has at most one download at
 * a time. A Download follows up to five redirects, picks the target file, streams into a hidden
 * temporary file beside it and renames that into place. Its write callbacks report progress and
 * check for cancellation. finish then drops the entry, posts the completion event unless the
 * download was cancelled, and calls the optional callback.
 */
package com.dralatix.core.tools.download;

import android.text.TextUtils;

import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.download.event.QPOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QPOnFileDownloadProgressUpdateEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.IOUtilityWriteStreamCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files off the main thread, one download per tag at a time. Progress and the end of
 * each download are posted on the {@link QPEventBus} as {@link QPOnFileDownloadProgressUpdateEvent}
 * and {@link QPOnFileDownloadCompleteEvent}.
 * <p>
 * The file is written to the given path; when the path has no extension, the one of the response's
 * content type is added (see {@link IOUtility#getContentType(String)}).
 */
public class FileDownloader {

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 30000;
    private static final int MAX_REDIRECTS = 5;

    /**
     * Holds the running downloads by tag. An entry lives from downloadFile until finish or
     * cancelDownloadFile removes it.
     */
    private final Map<String, Download> mDownloads = new ConcurrentHashMap<String, Download>();

    public FileDownloader() {
    }

    /**
     * Starts downloading a file, unless a download with the same tag is running.
     *
     * @param url  where to download from.
     * @param path where to write the file.
     * @param tag  names the download in the events posted and in {@link #getDownloadFileProgress(String)}.
     */
    public void downloadFile(String url, String path, String tag) {
        downloadFile(null, url, path, tag);
    }

    /**
     * Same as {@link #downloadFile(String, String, String)}, also calling back with the file written
     * (or the exception) once the download has ended. The callback runs on the download thread.
     */
    public void downloadFile(QMCallback<File> callback, String url, String path, String tag) {
        // An empty tag falls back to the URL, so two untagged downloads of one URL count as
        // duplicates. A null URL gives the tag "" and then fails in run.
        if (TextUtils.isEmpty(tag)) {
            tag = url == null ? "" : url;
        }
        Download download = new Download(tag, url, path, callback);
        // The containsKey and put must be one step, or two concurrent calls with the same tag
        // could both start.
        synchronized (mDownloads) {
            if (mDownloads.containsKey(tag)) {
                QL.with(this).d("Download already running for " + tag);
                return;
            }
            mDownloads.put(tag, download);
        }
        Thread thread = new Thread(download, "FileDownloader-" + tag);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @return the percentage downloaded (0 to 100) of the download with this tag, or -1 when none is running.
     */
    public int getDownloadFileProgress(String tag) {
        // Entries are removed when a download ends, so a finished download reads -1 here, not 100.
        Download download = tag == null ? null : mDownloads.get(tag);
        return download == null ? -1 : download.mProgress;
    }

    /**
     * Stops the download with this tag, if one is running; the partly written file is removed.
     */
    public void cancelDownloadFile(String tag) {
        // Removing the entry first lets a new download with the same tag start at once. The old
        // thread only sees the flag at its next write callback.
        Download download = tag == null ? null : mDownloads.remove(tag);
        if (download != null) {
            download.mCancelled = true;
        }
    }

    private void finish(Download download, File file, Exception exception) {
        // The two-argument remove drops the entry only if it is still this download. So it cannot
        // remove a newer download that reused the tag after a cancel.
        mDownloads.remove(download.mTag, download);
        if (download.mCancelled) {
            // A cancelled download posts no completion event. Only the callback learns of it, with
            // a CancellationException and no file, even if the transfer had already finished.
            exception = new CancellationException("Download of " + download.mUrl + " was canceled");
        } else {
            QPEventBus.getInstance().post(new QPOnFileDownloadCompleteEvent(download.mTag, exception == null && file != null, file, exception));
        }
        if (download.mCallback != null) {
            download.mCallback.done(exception == null ? file : null, exception);
        }
    }

    private class Download implements Runnable, IOUtilityWriteStreamCallback {

        final String mTag;
        final String mUrl;
        final String mPath;
        final QMCallback<File> mCallback;
        /**
         * These are volatile because the download thread writes them while other threads read
         * progress or set the cancel flag.
         */
        volatile int mProgress = 0;
        volatile boolean mCancelled = false;
        /**
         * Only the download thread uses this. -1 means the server sent no length, and then no
         * percentage updates are posted before completion.
         */
        long mContentLength = -1;

        Download(String tag, String url, String path, QMCallback<File> callback) {
            mTag = tag;
            mUrl = url;
            mPath = path;
            mCallback = callback;
        }

        @Override
        public void run() {
            File target = null;
            Exception failure = null;
            HttpURLConnection connection = null;
            InputStream input = null;
            File tempFile = null;
            try {
                if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mPath)) {
                    throw new IllegalArgumentException("No url or path to download [url=" + mUrl + ", path=" + mPath + "]");
                }
                connection = open(mUrl);
                mContentLength = connection.getContentLength();
                target = getTargetFile(mPath, connection.getContentType());
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                // Writing to a hidden .name.download file in the same folder means the target
                // never holds half a file, and the final rename stays within one folder.
                tempFile = new File(dir, "." + target.getName() + ".download");
                input = connection.getInputStream();
                IOUtility.writeStreamTo(input, tempFile.getAbsolutePath(), this);
                // The old target is deleted first so the rename can replace it. A rename that
                // still fails is reported as an IOException.
                if (target.exists()) {
                    target.delete();
                }
                if (!tempFile.renameTo(target)) {
                    throw new IOException("Could not move the download to " + target.getAbsolutePath());
                }
            } catch (Exception e) {
                failure = e;
                if (tempFile != null) {
                    tempFile.delete();
                }
                if (!mCancelled) {
                    QL.with(FileDownloader.this).w("Could not download " + mUrl, e);
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // This runs after the finally block, so the connection is closed before the event and
            // callback fire. A null failure implies target was set.
            finish(this, failure == null ? target : null, failure);
        }

        private HttpURLConnection open(String address) throws IOException {
            if (!address.contains("://")) {
                address = "http://" + address;
            }
            URL url = new URL(address);
            for (int redirects = 0; ; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                connection.setReadTimeout(READ_TIMEOUT_MILLIS);
                // Redirects are followed by hand so their number is capped, and a relative
                // Location resolves against the current URL.
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                // After five redirects, or for a 3xx with no Location, the code falls through to
                // the status check below and fails with an IOException.
                if (code >= 300 && code < 400 && redirects < MAX_REDIRECTS && connection.getHeaderField("Location") != null) {
                    url = new URL(url, connection.getHeaderField("Location"));
                    connection.disconnect();
                    continue;
                }
                if (code < 200 || code >= 300) {
                    connection.disconnect();
                    throw new IOException("Server answered " + code + " for " + address);
                }
                return connection;
            }
        }

        private File getTargetFile(String path, String contentType) {
            File file = new File(path);
            // Only a name without a short extension (a dot, then 1 to 5 letters or digits, as in
            // report.pdf) gets one from the content type. Parameters are cut, so "text/plain;
            // charset=UTF-8" becomes "text/plain".
            if (!TextUtils.isEmpty(contentType) && !file.getName().matches(".*\\.[A-Za-z0-9]{1,5}")) {
                int parameters = contentType.indexOf(';');
                String mimeType = (parameters >= 0 ? contentType.substring(0, parameters) : contentType).trim();
                // A generic octet-stream type says nothing about the file, so the path is kept as
                // given.
                if (!mimeType.endsWith("octet-stream")) {
                    file = IOUtility.getFileWithPathAndMimeType(path, mimeType);
                }
            }
            return file;
        }

        @Override
        public void onFileWrite(int bytesWritten) {
            // Throwing from the write callback is how a cancel interrupts a transfer already under
            // way, rather than only at its end.
            if (mCancelled) {
                throw new CancellationException("Download of " + mUrl + " was canceled");
            }
            // The percentage is bytesWritten*100/length, capped at 99: 512 of 2048 bytes gives 25.
            // The 100 is left to onFileWriteCompleted, and an event is posted only when the whole
            // percentage changes.
            if (mContentLength > 0) {
                int progress = (int) Math.min(99, bytesWritten * 100L / mContentLength);
                if (progress != mProgress) {
                    mProgress = progress;
                    QPEventBus.getInstance().post(new QPOnFileDownloadProgressUpdateEvent(mTag, progress));
                }
            }
        }

        @Override
        public void onFileWriteCompleted() {
            mProgress = 100;
            QPEventBus.getInstance().post(new QPOnFileDownloadProgressUpdateEvent(mTag, 100));
        }
    }
}
