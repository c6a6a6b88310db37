/*
 * Presents a username and password form whose login button is enabled only while both fields hold
 * text, then hands the credentials to the event's logon component and waits for a callback. On
 * success the callback marks the user logged in, reports analytics and finishes with RESULT_OK and
 * the launching intent. On failure it swaps the progress dialog for an error dialog. Back, or home
 * when the container mode is on, marks the user logged out and finishes with RESULT_CANCELED.
 * Dialogs are built on demand through managed ids in onCreateDialog, and the progress dialog is
 * also kept in a field so the success callback can reach it.
 */
package com.dralatix.conference.logon.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.logon.QPLogonComponent;
import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

@SuppressWarnings("deprecation")
public class LoginActivity extends QMActionBarFragmentActivity {

	private TextView mCancelButton;
	private EditText mUserNameEditText;
	private EditText mPasswordEditText;
	private Button mLoginButton;
	private Button mForgetPasswordButton;
	private ImageView mLogoImageView;
	/**
	 * The launching intent, returned unchanged as the result data on both the success and the
	 * cancel path.
	 */
	private Intent originalIntent;

	/**
	 * Shared preferences key for the initial application launch indicator.
	 **/
	public static final String SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY = "initialAppStart";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before setupActivity looks up its views, and styleViews must
		// follow setupActivity because it colours the fields assigned there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		originalIntent = getIntent();
		setupActivity();
		styleViews();
		// The home and up affordances follow one optional boolean extra and take the same value;
		// with no extras the action bar keeps the state the base class gave it.
		if(originalIntent != null) {
			if(originalIntent.getExtras() != null) {
				if(originalIntent.getExtras().containsKey("setDisplayShowHomeEnabled")) {
					getSupportActionBar().setDisplayShowHomeEnabled(originalIntent.getExtras().getBoolean("setDisplayShowHomeEnabled"));
					getSupportActionBar().setDisplayHomeAsUpEnabled(originalIntent.getExtras().getBoolean("setDisplayShowHomeEnabled"));
				}
			}
		}
		getSupportActionBar().setTitle(L.getString(L.LABEL_LOGIN, qpComponent.getTitle()));
	}

	/**
	 * Ids for the managed dialogs built in onCreateDialog; showDialog and dismissDialog address
	 * the dialogs by these values.
	 */
	private static final int DIALOG_INVALID_LOGIN_FORM = 4;
	private static final int DIALOG_LOGIN_PROGRESS = 5;
	private static final int DIALOG_LOGIN_FAIL = 6;
	/**
	 * Assigned only when onCreateDialog builds the progress dialog; the success callback dismisses
	 * it through this reference.
	 */
	ProgressDialog dialog = null;

	/**
	 * Builds the callback handed to logOn. Only the success flag chooses the branch; the exception
	 * argument is not read. Dialog and finishing work is posted with runOnUiThread so it runs on
	 * the UI thread whichever thread delivers the result.
	 */
	private QMCallback<Boolean> updateUICallback() {
		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean success, Exception exception) {				
				if(success) {
					qpQuickEvent.getQPUserManager().setUserLoggedIn(true, "");
					stopAnalytics();
					reportAnalytics("success:primary", qpQuickEvent.getQPUserManager().getUserAttendeeId());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							// The result is set before finish so the caller receives RESULT_OK
							// together with the original intent.
							setResult(RESULT_OK, originalIntent);
							finish();
						}
					});					
				} else {
					reportAnalytics("failure:primary");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The spinner is hidden before the failure alert appears; the typed
							// credentials stay in the form for another attempt.
							dismissDialog(DIALOG_LOGIN_PROGRESS);
							showDialog(DIALOG_LOGIN_FAIL);
						}						
					});
				}
			}			
		};
	}

	/**
	 * Progress updates from logOn are accepted and ignored.
	 */
	private QMCallback<Integer> updateProgressCallback() {
		return new QMCallback<Integer>() {
			@Override
			public void done(Integer progress, Exception exception) {
			}
		};
	}

	/**
	 * Clears the logged-in flag and sets RESULT_CANCELED before finishing. Because finish only
	 * schedules the teardown, the reset that follows still runs in this call; in container mode an
	 * event with global login is also reset.
	 */
	private void cancelLogin(){
		qpQuickEvent.getQPUserManager().setUserLoggedIn(false, "");
		setResult(RESULT_CANCELED, originalIntent);
		this.finish();

		if(QPMultiEventManagerImpl.getInstance().isSnapAppContainerEnabled()){
			if(qpQuickEvent.isGlobalLogin()){
				qpQuickEvent.reset();
			}
		} else {
			if(qpQuickEvent.isGlobalLogin()){

			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back is handled entirely here and super is not called, so leaving by back always goes
		// through the cancel path.
		cancelLogin();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mLoginButton = (Button)findViewById(R.id.loginLoginButton);
		mLoginButton.setOnClickListener(new OnLoginListener());
		mLoginButton.setText(L.getString(L.BUTTON_LOGIN, "Login"));
		// Starts disabled; the text watcher enables it once both fields are non-empty.
		mLoginButton.setEnabled(false);

		mForgetPasswordButton = (Button)findViewById(R.id.loginForgetPasswordButton);
		mForgetPasswordButton.setOnClickListener(new OnForgetPasswordListener());

		mCancelButton = (TextView)findViewById(R.id.cancelLoginButton);
		mCancelButton.setText("Use the email address and password setup during SAMPLE EXPO registration");

		mUserNameEditText = (EditText)findViewById(R.id.loginUsername);
		mUserNameEditText.setHint(L.getString(L.LABEL_USERNAME, "Username"));
		// Both fields get a watcher, so editing either one re-checks the pair.
		mUserNameEditText.addTextChangedListener(getEditTextWatcher());

		mPasswordEditText = (EditText)findViewById(R.id.loginPassword);
		mPasswordEditText.setHint(L.getString(L.LABEL_PASSWORD, "Password"));
		mPasswordEditText.addTextChangedListener(getEditTextWatcher());

		mLogoImageView = (ImageView)findViewById(R.id.logoImage);

		Drawable mainLogo = DrawableUtility.getDrawable(
				this, "image_main_logo", getQPQuickEvent());
		// When no logo drawable is found, the image view keeps whatever the layout gave it.
		if (mainLogo != null) {
			mLogoImageView.setBackgroundColor(Color.TRANSPARENT);
			mLogoImageView.setImageDrawable(mainLogo);
		}
	}

	@Override
	protected void bindContents() {
		// NOOP
	}	

	private TextWatcher getEditTextWatcher() {
		return new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// NOOP
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both fields are checked, not just s, because a change in either can complete or
				// break the pair. Example: username "a" and password "" leave the button disabled;
				// typing "x" into the password enables it.
				if (!TextUtils.isEmpty(mUserNameEditText.getText().toString()) && !TextUtils.isEmpty(mPasswordEditText.getText().toString())) {
					mLoginButton.setEnabled(true);
				} else {
					mLoginButton.setEnabled(false);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				// NOOP
			}
		};
	}

	private class OnLoginListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// If a field is empty the validation dialog is shown; otherwise, when
			// isOnlineForAction allows it, the progress dialog is shown and the typed credentials
			// are sent to logOn with both callbacks.
			if (mPasswordEditText.length() == 0 || mUserNameEditText.length() == 0) {
				showDialog(DIALOG_INVALID_LOGIN_FORM);
			} else {
				// When this check returns false, this method shows no dialog and starts no logon.
				if (ActivityUtility.isOnlineForAction(LoginActivity.this)) {
					showDialog(DIALOG_LOGIN_PROGRESS);
					QPLogonComponent logONComp = qpQuickEvent.getQPUserManager().getLogOnComponent();
					logONComp.logOn(updateUICallback(),
							mUserNameEditText.getText().toString(),
							mPasswordEditText.getText().toString(),
							true, updateProgressCallback());
				}
			}
		}
	}

	private class OnForgetPasswordListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The forgot-password address comes from the event literals, with a built-in address
			// used when the literal is empty. The page opens in the app's web-view component with
			// zoom and JavaScript on, not in the default browser.
			String url = getQPQuickEvent().getLiteralDAO().getLiteralStringByKey("forgotPasswordUrl");
			if(TextUtility.isEmpty(url)) {
				url = "https://www.expo-portal.example/ForgotPassword.aspx";
			}
			Bundle bundle = new QPWebViewBundleBuilderImpl().
					launchInDefaultBrowser(false)
					.loadFromWeb(true)
					.enableZooming(true)
					.enableJavaScript(true)
					.url(url)
					.build();
			// Requires the event to register the web-view component under its component name.
			QPWebViewComponent qpWebComp = (QPWebViewComponent) qpQuickEvent.getQPComponentsByName().get(QPWebViewComponent.getComponentName());
			Intent webIntent = qpWebComp.getMainViewIntent(LoginActivity.this);
			webIntent.putExtras(bundle);
			startActivity(webIntent);
		}
	}

	private class OnCancelLoginListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			cancelLogin();
		}

	}

	/**
	 * The framework calls this once per managed id, and later showDialog calls reuse the instance
	 * it returned. The local variable shadows the field, so the field is written through
	 * this.dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		// The OK buttons do nothing beyond the default dismissal.
		case DIALOG_INVALID_LOGIN_FORM:
			dialog = new AlertDialog.Builder(this)
			.setMessage(L.getString(L.ALERT_LOGIN_MISSING_FIELDS_MESSAGE, getString(R.string.ALERT_LOGIN_MISSING_FIELDS_MESSAGE)))
			.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//nothing
				}					
			}).create();
			break;
		case DIALOG_LOGIN_PROGRESS:
			// kept in the field so the login callback can dismiss it
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(L.getString(L.ALERT_LOGGING_IN_MESSAGE, getString(R.string.LABEL_ACTIVITY_INDICATOR_AUTHORIZE)));
			// An indeterminate spinner, since no progress value is ever fed to it.
			this.dialog.setIndeterminate(true);
			dialog = this.dialog;
			break;
		case DIALOG_LOGIN_FAIL:
			dialog = new AlertDialog.Builder(this)
			.setTitle(L.getString(L.ALERT_LOGIN_FAILED_TITLE, getString(R.string.ALERT_LOGIN_FAILED_TITLE)))
			.setMessage(L.getString(L.ALERT_LOGIN_INCORRECT_MESSAGE, getString(R.string.ALERT_LOGIN_INCORRECT_MESSAGE)))
			.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//nothing
				}					
			}).create();
			break;
		default:
			// Ids not handled here are passed on to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	protected boolean getMenuItemIsVisible(int menuId) {
		switch (menuId) {
		case R.id.home:{
			// The home item is shown only in container mode, the same case in which
			// onOptionsItemSelected treats home as cancel.
			return QPMultiEventManagerImpl.getInstance().isSnapAppContainerEnabled();
		}
		default:
			return super.getMenuItemIsVisible(menuId);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// In container mode, home cancels the login just like back; otherwise the base class
			// handles it.
			if(QPMultiEventManagerImpl.getInstance().isSnapAppContainerEnabled()){
				cancelLogin();
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mUserNameEditText, styleSheet.getPrimaryColor());
		TextUtility.setTextColor(mPasswordEditText, styleSheet.getPrimaryColor());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The search key is consumed, so it has no effect on this screen.
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
