package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * Finds the event and the component a screen was opened for, from its intent extras.
 */
public interface QMCommonActions {

	public QPQuickEvent initQPSnapEvent(QMActionBarFragmentActivity activity, Bundle extras);

	public QPComponent initQPComponent(Bundle extras);
}
