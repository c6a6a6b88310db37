/*
 * Developer settings screen with two checkboxes that persist boolean preferences, one of which
 * also switches the localization key indicator right away. A button exports the current event's
 * content folder through DeveloperExportSnapContentsAsynTask. Two rows export either app logs for
 * a chosen range or system logs through QMDeveloperTools. onCreate looks up views, then binds
 * state and listeners, then styles them. The export shows a progress dialog under
 * QMProgressDialogFragment.TAG, and the task's listener removes the fragment by that same tag when
 * the task ends.
 */
package com.dralatix.developer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.List;

public class QMDeveloperSettingsFragmentActivity extends QMActionBarFragmentActivity  {

    private static String DATABASE_NAME = "SnapAppDB.db";
    private View mExportLogsLogbackView;
    private TextView mExportLogsLogbackTV;
    private View mExportLogsSystemView;
    private TextView mExportLogsSystemTV;
    private TextView mSaveDBText;
    private TextView mSaveDBSubtitleText;
    private TextView mShowDrawerLabelTextView;
    private TextView mShowLocaleLabelTextView;
    private CheckBox mShowDrawerCheckbox;
    private CheckBox mShowLocaleCheckbox;
    private Spinner mDatesSpinner;
    private Button saveDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_developer);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        saveDB = (Button) findViewById(R.id.save_db);
        mSaveDBText = (TextView) findViewById(R.id.save_db_txt);
        mSaveDBSubtitleText = (TextView) findViewById(R.id.save_db_txt_subtitle);
        mShowLocaleLabelTextView = (TextView) findViewById(R.id.settingsShowLocaleLabel);
        mShowLocaleCheckbox = (CheckBox) findViewById(R.id.settingsShowLocaleCheckbox);
        mShowDrawerLabelTextView = (TextView) findViewById(R.id.settingsShowDrawerLabel);
        mShowDrawerCheckbox = (CheckBox) findViewById(R.id.settingsShowDrawerCheckbox);
        mExportLogsLogbackView = findViewById(R.id.settingsExportLogsLogback);
        mExportLogsLogbackTV = (TextView) findViewById(R.id.settingsExportLogsLogbackTV);
        mExportLogsSystemView = findViewById(R.id.settingsExportLogsSystem);
        mExportLogsSystemTV = (TextView)findViewById(R.id.settingsExportLogsSystemTV);
        mDatesSpinner = (Spinner) findViewById(R.id.datesSpinner);
    }

    @Override
    protected void styleViews() {
    	TextUtility.setTextStylePrimary(mShowDrawerLabelTextView, styleSheet);
    	TextUtility.setTextStylePrimary(mShowLocaleLabelTextView, styleSheet);
    	TextUtility.setTextStylePrimary(mExportLogsLogbackTV, styleSheet);
    	TextUtility.setTextStylePrimary(mExportLogsSystemTV, styleSheet);
        TextUtility.setTextStylePrimary(mSaveDBText, styleSheet);
        TextUtility.setTextStyleSecondary(mSaveDBSubtitleText, styleSheet);
    }

    @Override
    protected void bindContents() {
    	// Read from the event's context with false as the default. setChecked runs before the
    	// listener is attached, so showing the stored value does not write it back.
    	boolean showLocaleKey = mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(), "settingDev_showLocaleKey", false);
		mShowLocaleCheckbox.setChecked(showLocaleKey);
		mShowLocaleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(), "settingDev_showLocaleKey", isChecked);
				// Besides being stored, the indicator is applied immediately, so localized text
				// reflects the choice without a restart.
				L.setLocaleKeyIndicator(isChecked);
	        }
		});
	
		// Only stored here. The main event drawer setting is read elsewhere.
		boolean showDrawer = mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(), "settingDev_showDrawerMainEvent", false);
		mShowDrawerCheckbox.setChecked(showDrawer);
		mShowDrawerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(), "settingDev_showDrawerMainEvent", isChecked);
	        }
		});
		String currentEventId = QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId();
		QPQuickEvent quickEvent = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(currentEventId);
		// The save button is enabled only when the current event id resolves to an event. The
		// subtitle then shows short name, a dash, and app id, e.g. "Expo-12".
		if(quickEvent!=null) {
		    saveDB.setEnabled(true);
		    TextUtility.setText(mSaveDBSubtitleText, quickEvent.getAppShortName() + "-" + quickEvent.getAppId());
	
		    saveDB.setOnClickListener(new View.OnClickListener() {
                @Override
    			public void onClick(View v) {
    			    copyEventDirectoryToExternalStorage();
    			}
    		});
		}else {
            saveDB.setEnabled(false);
        }
        
    	//Wire up the Export Log buttons
		mExportLogsLogbackView.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
				// The selected item is one of the label strings from getLogfileNames. The spinner
				// is filled at the end of bindContents, before any click can happen.
				String seletectedOption = (String) mDatesSpinner.getSelectedItem();
			    QMDeveloperTools.exportLogbackAppLogs(QMDeveloperSettingsFragmentActivity.this, seletectedOption);
        	}
    	});
		mExportLogsSystemView.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
			    QMDeveloperTools.exportSystemLogs(QMDeveloperSettingsFragmentActivity.this);
        	}
    	});
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getLogfileNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDatesSpinner.setAdapter(adapter);
    }

    /**
     * The task gets the locale manager of this activity's qpQuickEvent, while it looks up the
     * event itself by the current id. The progress dialog is shown before execute, so the listener
     * always has a fragment to look for.
     */
    public void copyEventDirectoryToExternalStorage() {
            
            DeveloperExportSnapContentsAsynTask exportTask = new DeveloperExportSnapContentsAsynTask(
                    this, qpQuickEvent.getQPEventLocaleManager(), getDevExportEventListener());
            QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance("Copying Project Contents...");
			progressDialog.setCancelable(true);
	        launchDialog(progressDialog, QMProgressDialogFragment.TAG);
            exportTask.execute();
            
       
    }
    
    /**
     * Both callbacks take the same path: remove the progress fragment by tag and show a toast.
     * runOnUiThread keeps the fragment transaction on the UI thread. commitAllowingStateLoss lets
     * the removal go through even after the activity's state has been saved.
     */
    private DeveloperExportSnapContentsAsynTask.DevExportEventListener getDevExportEventListener() {
        return new DeveloperExportSnapContentsAsynTask.DevExportEventListener() {
            
            @Override
            public void onExportContentsSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment progressFrag = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
                        if(progressFrag != null){
                            getSupportFragmentManager().beginTransaction().remove(progressFrag).commitAllowingStateLoss();
                        }
                        ActivityUtility.showShortToastMessage(QMDeveloperSettingsFragmentActivity.this, "Snap content export success!");
                    }
                });                
            }
            
            @Override
            public void onExportContentsFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment progressFrag = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
                        if(progressFrag != null){
                            getSupportFragmentManager().beginTransaction().remove(progressFrag).commitAllowingStateLoss();
                        }
                        ActivityUtility.showShortToastMessage(QMDeveloperSettingsFragmentActivity.this, "Snap content export Fail!");
                    }
                });                
            }
        };
       
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {            
            // The action bar's home button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Developer version (generic) logs list
     * Offering two options for logs the user can send to someone:
     * 1.  Logs for today
     * 2.  All logs
     * @return List<String>
     */
    private List<String> getLogfileNames() {
        List<String> result = new ArrayList<String>();
        // Today's logs come first, so they are the spinner's default selection.
        result.add(QMDeveloperTools.DEV_LOG_OPTIONS.Todays_Logs.getLabel());
        result.add(QMDeveloperTools.DEV_LOG_OPTIONS.All_Logs.getLabel());
        return result;
    }

}
