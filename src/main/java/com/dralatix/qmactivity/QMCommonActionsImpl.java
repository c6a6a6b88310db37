package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;

public class QMCommonActionsImpl implements QMCommonActions {

	/**
	 * The event named by the extras ("snapEventAppId"), or the current event when they name none.
	 */
	@Override
	public QPQuickEvent initQPSnapEvent(QMActionBarFragmentActivity activity, Bundle extras) {
		QPQuickEvent qpQuickEvent = QMCommon.initQPSnapEvent(activity, extras);
		if (qpQuickEvent == null) {
			QPMultiEventManager eventManager = QPMultiEventManagerImpl.getInstance();
			qpQuickEvent = eventManager.getSnapEventByAppId(eventManager.getCurrentQuickEventId());
		}
		return qpQuickEvent;
	}

	/**
	 * The component named by the extras ("component_id", "list_item_index"), or null.
	 */
	@Override
	public QPComponent initQPComponent(Bundle extras) {
		return QMCommon.initQPComponent(extras);
	}
}
