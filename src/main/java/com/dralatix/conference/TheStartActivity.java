/*
 * Shows a splash screen while a background task opens the app's three named databases for the
 * current container app and locale, records that initial database setup is done, and requests push
 * registration if that has not been recorded. Before the task runs, the progress bar is shown and
 * a globals XML parser is started on the UI thread. When the task ends, it hides the bar and
 * messages a Handler. The Handler waits until at least 5 seconds have passed since the task
 * started, then finishes this activity and opens ApplicationStart.
 */
package com.dralatix.conference;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseManager;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.push.MyGCM;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.utility.QPSharedPreferenceUtility;
import com.dralatix.utility.QPSharedPreferenceUtilityCore;
import com.dralatix.utility.TextUtility;

public class TheStartActivity extends ActionBarActivity {

    private long startTime;
    private long endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        setupActivity();
        bindContents();
    }

    protected ProgressBar mSplashLoadingProgressBar;

    /**
     * This must run after setContentView, because findViewById searches the inflated splash
     * layout.
     */
    protected void setupActivity(){
        mSplashLoadingProgressBar = (ProgressBar) findViewById(R.id.splashLoadingProgressBar);
    }

    protected void bindContents(){
        Handler resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                endTime = System.currentTimeMillis();
                // keep the splash screen up for at least 5 seconds
                long diff = (5000L - (endTime - startTime));
                // If the task took 1200ms, diff is 3800, so navigation is re-posted to run 3800ms
                // later. If it took 6000ms, diff is negative and navigation happens at once.
                if (diff > 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToApplicationStart();
                        }
                    }, diff);
                    return;
                }
                goToApplicationStart();
            }
        };
        // This is taken just before execute, so the measured time covers onPreExecute, which
        // execute runs synchronously, as well as the background work.
        startTime = System.currentTimeMillis();
        EncryptDBAsyncTask encryptAsyncTask = new EncryptDBAsyncTask(TheStartActivity.this, resultHandler);

        encryptAsyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event, so the first back press and the search key cannot
        // leave the splash. Repeated back events and other keys report not handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_SEARCH)
            return true;
        else
            return false;
    }

    private void goToApplicationStart() {

        // endTime was set in handleMessage, so this is the real initialization time without the
        // padding delay.
        long time = (endTime - startTime);

        QL.with(this).d(String.format("Initialize Time = %dms", time));

        overridePendingTransition(0, 0);

        Intent intent = new Intent(this, ApplicationStart.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Finishing first removes the splash from the back stack, so pressing back from
        // ApplicationStart does not return here.
        finish();

        startActivity(intent);

    }

    /**
     * The shown work only opens databases and sets preferences. The Boolean result is always true,
     * and onPostExecute ignores it and sends RESULT_SUCCESS.
     */
    private class EncryptDBAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        public static final int RESULT_SUCCESS = 1;
        private Context mContext;
        private QPDatabaseManager qpDatabaseManager;
        private Handler resultHandler;

        public EncryptDBAsyncTask(Context context, Handler handler) {
            mContext = context;
            resultHandler = handler;
            qpDatabaseManager = QPDatabaseManagerImpl.getInstance(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            QPSharedPreferenceUtility sharedPreferenceUtility = new QPSharedPreferenceUtilityCore(mContext);
            QPMultiEventManager qpMultiEventManager = QPMultiEventManagerImpl.getInstance();


            String appId = qpMultiEventManager.getContainerAppId();
            String locale = qpMultiEventManager.getQPEventLocaleManager(appId).getSelectedLocale();
            QPDBContext dbContext = new QPDBContext(appId, locale);

            // Each database is requested by name with the same app and locale context. The
            // returned handles are discarded, so these calls only serve to open them.
            qpDatabaseManager.getQPDatabase(dbContext, "UserInfoDB");
            qpDatabaseManager.getQPDatabase(dbContext, "ConferenceDB");
            qpDatabaseManager.getQPDatabase(dbContext, "SnapAppDB");

            //set after above opens
            sharedPreferenceUtility.putBooleanSharedPreferences(null, "applicationHasDoneInitialDBEncryption", true);

            // Registration is attempted on each launch until this flag reads true. Nothing here
            // sets the flag.
            boolean appRegisteredPush = sharedPreferenceUtility.getBooleanSharedPreferences(null, "applicationHasRegisteredPush", false);
            if(!appRegisteredPush) {
                MyGCM.register(mContext, null);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.VISIBLE);

            QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(TheStartActivity.this, new QPContext(null));
            globalsXMLParser.start(TheStartActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.GONE);
            // The message comes from resultHandler, which was created on the UI thread in
            // bindContents, so handleMessage runs there.
            Message message = resultHandler.obtainMessage();
            message.what = RESULT_SUCCESS;
            message.sendToTarget();
        }
    }

}
