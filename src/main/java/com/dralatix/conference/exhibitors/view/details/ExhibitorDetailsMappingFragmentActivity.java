/*
 * Adds session mapping to the exhibitor map action of the details screen. setupActivity looks the
 * mapping component up by name; menu visibility and item selection both use it only when it is
 * present and not the default one, and otherwise defer to the parent screen. When it is used, the
 * map item shows only if a landmark is linked to the exhibitor.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.content.Intent;
import android.view.MenuItem;

import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.ita.napaexpo2015.R;

/**
 * Exhibitor details whose map action goes through session mapping when the event uses it: it shows the
 * first landmark linked to the exhibitor on its map.
 */
public class ExhibitorDetailsMappingFragmentActivity extends ExhibitorDetailsFragmentActivity {

	private QPSessionMappingComponent mMappingComponent;

	@Override
	protected void setupActivity() {
		super.setupActivity();
		// Null when the event has no component under that name, which sends every map check to the
		// superclass.
		mMappingComponent = (QPSessionMappingComponent) getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName());
	}

	private boolean usesSessionMapping() {
		// A default mapping component is treated the same as having none.
		return mMappingComponent != null && !mMappingComponent.isDefault();
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId) {
		if (menuId == R.id.map && usesSessionMapping()) {
			// Checks landmarks linked to this exhibitor's object id under the exhibitors component
			// name, the same key used when the item is tapped.
			return mMappingComponent.isLandmarkAssociatedWithObjectId(QPExhibitorsComponent.getComponentName(), mDetailObject.getObjectId());
		}
		return super.getMenuItemIsVisible(menuId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.map && usesSessionMapping()) {
			QPLandmark landmark = mMappingComponent.getFirstLandmark(QPExhibitorsComponent.getComponentName(), mDetailObject.getObjectId());
			Intent intent = mMappingComponent.launchMapWithLandmark(this, landmark);
			// No activity starts when the component returns no intent, but the tap still counts as
			// handled, so the parent's map handling never runs in that case.
			if (intent != null) {
				startActivity(intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
