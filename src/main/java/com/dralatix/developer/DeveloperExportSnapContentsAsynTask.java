/*
 * Background task that copies the current event's content folder from the path the globals XML
 * parser gives to a folder on external storage, then reports the outcome to a listener. When the
 * encryption resource flag is on, decrypted copies of both databases are made before the copy and
 * deleted after it succeeds. The event comes from the multi-event manager's current id, and the
 * locale from the locale manager passed in. doInBackground returns false only when the copy
 * throws.
 */
package com.dralatix.developer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseEncryptionHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPLocaleManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.IOUtility;

import java.io.File;

public class DeveloperExportSnapContentsAsynTask extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = DeveloperExportSnapContentsAsynTask.class.getName();
    private Context mContext;
    private DevExportEventListener exportListener;
    private QPLocaleManager qpLocaleManager;

    /**
     * exportListener may be null, in which case the result is simply not reported.
     */
    public DeveloperExportSnapContentsAsynTask(Context context, QPLocaleManager localeManager, DevExportEventListener exportListener){
        mContext = context;
        this.exportListener = exportListener;
        this.qpLocaleManager = localeManager;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(exportListener != null){
            // Boolean.TRUE.equals treats a null result as failure as well as false.
            if(Boolean.TRUE.equals(result)){
                exportListener.onExportContentsSuccess();
            } else {
                exportListener.onExportContentsFail();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String currentEventId = QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId();
        QPQuickEvent qpQuickEvent = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(currentEventId);
        String currentLocale = qpLocaleManager.getSelectedLocale();
        // The same app-id-and-locale context is used both to decrypt and to delete the decrypted
        // copies, so both calls address the same database files.
        QPDBContext dbContext = new QPDBContext(qpQuickEvent.getAppId(), currentLocale);
        boolean encryptionEnabled = mContext.getResources().getBoolean(R.bool.enableEncryption);
        if(encryptionEnabled){
            QPDatabaseEncryptionHelper.decryptDatabase(mContext, dbContext, "ConferenceDB");
            QPDatabaseEncryptionHelper.decryptDatabase(mContext, dbContext, "UserInfoDB");
        }
        QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(mContext, qpQuickEvent.getQPContext());
        String eventLocation = globalsXMLParser.getSnapEventXMLPathOrDefault().getAbsolutePath();
        // The app id and short name are joined with no separator: app id "12" with short name
        // "Expo" gives "<external storage>/DralaTix/12Expo".
        String targetLocation = Environment.getExternalStorageDirectory().getPath()+"/DralaTix/" + qpQuickEvent.getAppId() + qpQuickEvent.getAppShortName();
        File eventLoationFile = new File(eventLocation);
        File targetLoationFile = new File(targetLocation);
        // Before copying, an existing target is deleted, and a missing one is created along with
        // its parent directories.
        if(targetLoationFile.exists()){
            targetLoationFile.delete();
        } else{
            targetLoationFile.mkdirs();
        }

        try {
            // Any exception from the copy is logged with both paths, and the task returns false
            // right away.
            IOUtility.copyFileOrDirectory(eventLoationFile, targetLoationFile);
        } catch (Exception e) {
            String devMessage = "Could not copy out contents at " + eventLocation + " to " + targetLocation;
            QL.with(this).e(devMessage, e);
            return false;
        }
        if(encryptionEnabled) {
            QPDatabaseEncryptionHelper.deleteDecryptedDatabase(mContext, dbContext, "ConferenceDB");
            QPDatabaseEncryptionHelper.deleteDecryptedDatabase(mContext, dbContext, "UserInfoDB");
        }
        return true;
    }

    /**
     * Called from onPostExecute, which AsyncTask runs on the main thread, exactly once per
     * execution.
     */
    public interface DevExportEventListener {

        void onExportContentsSuccess();
        void onExportContentsFail();

    }

}
