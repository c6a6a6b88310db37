/*
 * Provides the interactive maps feature as a component that depends on the exhibitors and
 * session-mapping components. setup creates the landmark and map DAOs, and every method that
 * queries maps needs it to have run. getMainFragment counts the stored maps and chooses between a
 * map list and a single-map detail fragment. Detail and search intents carry the component id and
 * app id so the target screens can find this component again.
 */
package com.dralatix.conference.interactivemaps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.interactivemaps.dao.LandmarkDAOImpl;
import com.dralatix.conference.interactivemaps.dao.MapDAOImpl;
import com.dralatix.conference.interactivemaps.dao.QPLandmarkDAO;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.interactivemaps.view.MapsFragmentActivity;
import com.dralatix.conference.interactivemaps.view.MapsListFragment;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsFragmentActivity;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsSingleFragment;
import com.dralatix.conference.interactivemaps.view.search.ExhibitorLandmarkSearchActivity;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPInteractiveMapsComponent extends QPComponent {

	/**
	 * Both DAOs are null until setup runs, and setup replaces any set through the setters.
	 */
	protected QPLandmarkDAO landmarkDAO;
	protected QPMapDAO mapDAO;

    public QPInteractiveMapsComponent(Context applicationContext, QPQuickEvent qpSnapEvent, ObjectGraph mObjectGraph) {
        super(applicationContext, qpSnapEvent,mObjectGraph);
    }

    public static String getComponentName() {
        return "Interactive Maps";
    }

	@Override
	public void setup(Context ctx) {
		landmarkDAO = new LandmarkDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
		mapDAO = new MapDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void onPostSetup(Context ctx) {
		super.onPostSetup(ctx);
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPExhibitorsComponent.getComponentName());
		dependentComponents.add(QPSessionMappingComponent.getComponentName());
		return dependentComponents;
	}


	@Override
	public void tearDown() {
		
	}

        @Override
	public void refresh() {}

    @Override
    public void refresh(QMCallback callback) {

    }

    @Override
	public Intent getDetailIntent(Context context, QPObject object) {
        // The object argument is unused; the detail activity is identified only by component and
        // app id.
        Intent intent = new Intent(context, InteractiveMapDetailsFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId",getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
	public QMFragment getDetailFragment(Context context, QPObject object) {

        // The detail fragment gets only the component and app ids, with no map id.
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = InteractiveMapDetailsSingleFragment.newInstance(bundle);
        return frag;

	}
	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context,MapsFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId",getQPQuickEvent().getAppId());
		return intent;
	}
    @Override
    public QMFragment getMainFragment(Bundle bundle){
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());

        // The maps are queried on every call, so setup must have run or mapDAO is null.
        Cursor mapCursor = mapDAO.getAllMaps();
        int numMaps = mapCursor.getCount();
        QMFragment frag = null;
        // Zero maps still shows the list, presumably as an empty list, and several maps also show
        // the list. For example, 0 or 3 maps lead to MapsListFragment, while exactly 1 leads
        // straight to the single-map detail.
        if(numMaps > 1 || numMaps == 0){
            frag = MapsListFragment.newInstance(bundle);
        } else if (numMaps == 1){
            frag = InteractiveMapDetailsSingleFragment.newInstance(bundle);
        }
        return frag;
    }


    @Override
	public Intent getSearchIntent(Context context) {

        Intent intent = new Intent(context, ExhibitorLandmarkSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        intent.putExtras(bundle);
        // setFlags replaces all flags rather than adding one, so only NO_ANIMATION is set and the
        // search screen opens without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
	}

	public QPMapDAO getMapDAO(){
		return mapDAO;
	}
	
	public QPLandmarkDAO getLandmarkDAO(){
		return landmarkDAO;
	}

	/**
	 * Setting a DAO before setup has no lasting effect, because setup creates new instances.
	 */
	public void setMapDAO(QPMapDAO dao){
		mapDAO = dao;
	}
	
	public void setLandmarkDAO(QPLandmarkDAO dao){
		landmarkDAO = dao;
	}

}
