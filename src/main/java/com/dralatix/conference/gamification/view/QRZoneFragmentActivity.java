/*
 * Hosts the QR-zone screen and sends every game code to the gamification component, whether it
 * comes from a scan or a typed PIN. Setup finds the component and creates the scan fragment, then
 * binding adds that fragment to the layout, so setupActivity must run before bindContents. The
 * fragment calls back through QMButtonListener. onButtonPressed starts a camera scan whose result
 * comes back in onActivityResult, and onSubmitted receives a typed PIN. Both paths call
 * submitGameActivity with the same callback, which shows a toast for the response or error and
 * then hides the progress bar.
 */
package com.dralatix.conference.gamification.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMButtonListener;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.QMGamificationCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class QRZoneFragmentActivity  extends QMActionBarFragmentActivity implements QMButtonListener {

	private QPGamificationComponent mGamificationComp;
	
	private Fragment mScanFragment;
	private FragmentManager fManager;
	private FragmentTransaction fTransaction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_details);
		
		setupActivity();
		
		bindContents();
		styleViews();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		// The component is looked up by its registered name in the event's component map, and this
		// one reference handles both scan and PIN submissions.
		mGamificationComp = (QPGamificationComponent)getQPQuickEvent().getQPComponentsByName().get(QPGamificationComponent.getComponentName());
		// The fragment is created here so that bindContents has an instance ready to add.
		mScanFragment = QRZoneScanFragment.newInstance();
	}
	
	@Override
	public void refresh() {
		
	}
	
	@Override
	protected void styleViews() {
		
	}
	
	@Override
	protected void bindContents() {
		
		fManager = getSupportFragmentManager();
		// When the activity is re-created, the fragment manager restores the fragment under this
		// tag, so adding only when the lookup finds nothing avoids a second copy in the container;
		// in that case the instance made in setupActivity is never added.
		if (fManager.findFragmentByTag(QRZoneScanFragment.TAG) == null) {
			fTransaction = fManager.beginTransaction();
			fTransaction.add(R.id.gameInfoFragment, mScanFragment, QRZoneScanFragment.TAG);
			fTransaction.commit();
		}
	}

	@Override
	public void onButtonPressed() {

		// Without a camera the scan is not started, and a toast points the user to PIN entry
		// instead.
		if (!getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

			ActivityUtility.showSmartToastMessage(this,
					"No camera detected. Please use the PIN code feature");

		} else {
			IntentIntegrator.initiateScan(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful scan is handled; a cancelled scan changes nothing on screen.
		if (resultCode == RESULT_OK) {

			setLoadingProgressBarVisible(true);

			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);

			// The invalid-QR message uses the localized text when there is one, and otherwise
			// falls back to the bundled string resource.
			if (TextUtils.isEmpty(scanResult.getContents())) {

				ActivityUtility.showSmartToastMessage(this,
						L.getString(L.LABEL_INVALID_QR_MSG,
								getString(R.string.LABEL_INVALID_QR_MSG)));
			} else {
				setLoadingProgressBarVisible(true);
				// The scanned contents go in the same argument position as a typed PIN in
				// onSubmitted, so both kinds of code reach the server the same way.
				mGamificationComp.submitGameActivity(getPinCodeSubmitResultListener(), "", scanResult.getContents());
			}
		}
	}
	
	@Override
	public void onSubmitted(String pin) {
		setLoadingProgressBarVisible(true);
		mGamificationComp.submitGameActivity(getPinCodeSubmitResultListener(), "", pin);
	}
	
	/**
	 * A new callback is built for each submission; done gets either a result bundle or an
	 * exception.
	 */
	private QMGamificationCallback<Boolean> getPinCodeSubmitResultListener() {

		return new QMGamificationCallback<Boolean>() {

			@Override
			public void done(Boolean aBoolean, Bundle bundle, Exception e) {

				if (e == null) {

					String response = bundle
							.getString("gameResponseText");

					String responseHeader = bundle
							.getString("gameResponseHeaderText");

					// A response that contains "max" in any case, such as "MAX points reached", or
					// an empty header or a blank response, shows the limit message instead of the
					// server text.
					if (response.toLowerCase().contains("max")
							|| TextUtils.isEmpty(responseHeader)
							|| TextUtils.isEmpty(response)
							|| TextUtils.isEmpty(response.trim())) {

						ActivityUtility
								.showSmartToastMessage(
										QMApplication.context,
										"Your Daily limit / Total limit reached");

					} else {

						ActivityUtility.showSmartToastMessage(
								QMApplication.context, response);
					}
				} else {

					String eMessage = e.getLocalizedMessage();

					// An exception whose message contains the name of the cached-message key is
					// treated as being offline; any other message is used as a localization key,
					// with the raw message as its fallback.
					if(eMessage.contains(L.ALERT_MESSAGE_CACHED.name())) {
						ActivityUtility.showSmartToastMessage(QMApplication.context, L.getString(L.ALERT_NO_CONNECTION_GAME_MESSAGE, QRZoneFragmentActivity.this.getString(R.string.ALERT_NO_CONNECTION_GAME_MESSAGE)));
					} else {
						ActivityUtility.showSmartToastMessage(QMApplication.context, L.getString(e.getLocalizedMessage(), e.getMessage()));
					}

					QL.with(this).e("Failed to submit game code.", e);
				}

				// This runs after the success and the error branches alike, so the progress bar is
				// hidden once a callback has arrived.
				setLoadingProgressBarVisible(false);
			}
		};
	}
}
