package com.dralatix.qmactivity.details;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPComponent;

/**
 * A section of a detail screen listing the rows linked to the detail object (e.g. the speakers of
 * an event) as plain views; a click on a row opens that row's detail screen.
 */
public abstract class QMDetailsListPartialFragment extends QMDetailsFragment {

	/** The row the detail screen shows. */
	protected QPObject mDetailObject;

	/** The linked rows listed. */
	protected Cursor mCursor;

	/**
	 * Opens the detail screen of qpObject in the component named qpComponentName.
	 */
	protected View.OnClickListener getItemClickListener(final QPObject qpObject, final String qpComponentName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QPComponent component = getQPComponentByName(qpComponentName);
				if (component == null) {
					return;
				}
				Intent intent = component.getDetailIntent(mContext, qpObject);
				if (intent != null) {
					Bundle bundle = new Bundle();
					bundle.putLong("ID", qpObject.getId());
					attachAppIdToBundle(bundle);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
	}

	@Override
	public void refresh() {
		closeCursor();
		super.refresh();
	}

	protected void closeCursor() {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}

	@Override
	public void onDestroy() {
		closeCursor();
		super.onDestroy();
	}
}
