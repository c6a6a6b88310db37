/*
 * Shows the splash layout while a background task loads the SQLCipher libraries and opens the
 * UserInfoDB, ConferenceDB and SnapAppDB databases through the shared database manager. The app id
 * and selected locale come from the multi-event manager and form the database context. When the
 * task finishes, it posts a message to a Handler created in onCreate. That handler then closes the
 * activity with RESULT_OK, holding it open until at least five seconds have passed since the task
 * started.
 */
package com.dralatix.conference;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseEncryptionHelper;
import com.dralatix.core.database.QPDatabaseManager;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.utility.TextUtility;

public class EncryptDatabaseActivity
    extends ActionBarActivity {

    protected ProgressBar mSplashLoadingProgressBar;
    /**
     * Set in bindContents just before the task starts, and compared with endTime when the result
     * message arrives.
     */
    private long startTime;
    private long endTime;
    private QPStyleSheet styleSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        styleSheet = new QPStyleSheet();
		styleSheet.init();
        setupActivity();
        styleViews();
        bindContents();
    }

    protected void setupActivity() {
        mSplashLoadingProgressBar = (ProgressBar) findViewById(R.id.splashLoadingProgressBar);
    }

    protected void styleViews() {
    }

    protected void bindContents() {
        // Built on the thread that runs onCreate, so handleMessage runs there too, not on the
        // task's worker thread. It finishes on any message, whatever its what value.
        Handler resultHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                endTime = System.currentTimeMillis();
                // keep the splash screen up for at least 5 seconds
	           	long diff = 5 * 1000 - (endTime - startTime);
	           	if(diff > 0){
	           		postDelayed(new Runnable() {
	           			@Override
	           			public void run() {
	           				finish();
	           			}
	           		}, diff);
	           		return;
	           	}
                finish();
            }
        };
		// Taken before execute(), so the five-second minimum also counts library loading and
		// database opening.
		startTime = System.currentTimeMillis();
        EncryptDBAsyncTask encryptAsyncTasl =
            new EncryptDBAsyncTask(this, resultHandler);
        encryptAsyncTasl.execute();
    }

    private class EncryptDBAsyncTask
        extends AsyncTask<Void, Integer, Boolean> {

        public final static int RESULT_SUCCESS = 1;

        private Context ctx;
        private QPDatabaseManager qpDatabaseManager;
        private Handler resultHandler;

        public EncryptDBAsyncTask(Context ctx,
                                  Handler handler) {
            this.ctx = ctx;
            this.resultHandler = handler;
            qpDatabaseManager =
                QPDatabaseManagerImpl.getInstance(ctx);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs first, because the database opens below need these libraries loaded.
            QPDatabaseEncryptionHelper.loadSQLCipherLibs(ctx);

            QPMultiEventManager qpMultiEventManager =
                QPMultiEventManagerImpl.getInstance();
            String appId =
                qpMultiEventManager.getContainerAppId();
            String locale =
            		qpMultiEventManager.getQPEventLocaleManager(
            				appId
            			).getSelectedLocale();
            if (TextUtils.isEmpty(locale)) {
            }

            // The same app id and locale pair is used for all three databases opened below.
            QPDBContext context =
                new QPDBContext(appId,
                                locale);

            qpDatabaseManager.getQPDatabase(context,
                                            "UserInfoDB");
            qpDatabaseManager.getQPDatabase(context,
                                            "ConferenceDB");

            qpDatabaseManager.getQPDatabase(context,
                                            "SnapAppDB");

            // The message is sent from the worker thread before doInBackground returns. So the
            // activity may start finishing before onPostExecute hides the progress bar.
            Message msg = resultHandler.obtainMessage();
            msg.what = RESULT_SUCCESS;
            msg.sendToTarget();
            return true;
        }

        @Override
        protected void onPreExecute() {
        	TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.GONE);
        }
    }

    @Override
    public void finish() {
        // Asks for no transition animation, and returns the launching intent to the caller with
        // RESULT_OK on every exit through finish.
        overridePendingTransition(0, 0);
        setResult(ActionBarActivity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // Returning true marks the key as handled, and super.onKeyDown is never called.
        boolean doSuper = false;

        // The first Back press and Search return true, so they neither close the splash nor go
        // through default handling. Every other key, including repeated Back events, returns
        // false.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_SEARCH) {
            doSuper = true;
        }
        return doSuper;
    }
}
