/*
 * Lets fragments reach their host activity's application, event and component, and drive its
 * dialogs, back stack, action bar title, subtitle and custom view, options menu and UI thread, all
 * without depending on the activity class.
 */
package com.dralatix.qmactivity;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dralatix.application.QMApplication;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * What the host activity offers to the fragments it holds.
 */
public interface QMFragmentInterface {

	public QMApplication getQMApplication();

	public QPComponent getQPComponent();

	public QPQuickEvent getQPQuickEvent();

	public void launchDialog(DialogFragment dialogFrag, String tag);

	public void popBackStack(String tag, int flags);

	public void setActivityTitle(String title);

	public void setActivitySubTitle(String subtitle);

	public void setActivityCustomView(View customView);

	public void resetActivityActionBarTitle();

	public void invalidateActivityOptionsMenu();

	public void runOnActivityUiThread(Runnable runnable);

	public void requestReturnToPreviousState();
}
