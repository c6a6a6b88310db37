/*
 * Shows the event's venue maps in an interactive map view, lets the user switch maps with a
 * spinner, and opens details for whatever is tied to a tapped landmark. bindContents reads the
 * maps from the map DAO into a shared list, picks the starting map from the host activity's
 * intent, and loads its image, either from a local file or by starting a download. Download
 * progress and completion come back through the event bus and are matched on the current map's tag
 * id. Once an image is shown, landmark regions are placed on it and an optional preselected or
 * searched landmark is marked with a pin. mapIndex is the shared current map index that every
 * loading and download step reads.
 */
package com.dralatix.conference.interactivemaps.view.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPLandmarkDAO;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.conference.interactivemaps.model.QPMap;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.download.event.QPOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QPOnFileDownloadProgressUpdateEvent;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.map.Layer;
import com.dralatix.core.view.map.MapElement;
import com.dralatix.core.view.map.MapElementOptions;
import com.dralatix.core.view.map.QMapModel;
import com.dralatix.core.view.map.QMapView;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment for one interactive map screen that also listens to its own map spinner. Its state is
 * spread across the map list, the current index and the current marker selection, and each of
 * these is rebuilt whenever a map image finishes loading.
 */
@SuppressLint("NewApi")
public class InteractiveMapDetailsFragment extends QMFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Request code for the landmark search screen started from the search menu item.
     * onActivityResult acts only on results that carry this code.
     */
    public static final int REQUEST_LANDMARK_SEARCH = 0x42;
    /**
     * Resolved in initializeComponentsAndDAOs, either from the fragment's own component or from
     * the event's component registry. It supplies the map and landmark DAOs and the fallback
     * search intent.
     */
    protected QPInteractiveMapsComponent qpInteractiveMapsComponent;
    /**
     * Looked up by name in the event's component registry, so it is null when session mapping is
     * not configured. Code that uses it checks for null first.
     */
    protected QPSessionMappingComponent qpSessionMappingComponent;
    protected QMapView mMapView;
    protected Spinner mMapSpinner;
    /**
     * The map group and the loading layout are switched opposite to each other: the loading layout
     * shows while an image loads or downloads, and the map group shows once it is ready.
     */
    protected View mMapGroup, mLoadingProgressLayout;
    protected ProgressBar mLoadingProgressBarIndeterminate, mLoadingProgressBarDeterminate;
    /**
     * It is called "Status" but here it's acting as the
     * Empty field view.
     */
    protected TextView mStatusDescription;
    /**
     * Shown only when there are no maps. bindContents styles it and fills it with the component's
     * icon and title.
     */
    protected View mEmptyDetailsView;

    /**
     * Rebuilt from scratch on every getMaps call. mapIndex indexes into it, so both must describe
     * the same query result.
     */
    private List<QMapModel> mMapModels;

    /**
     * Created lazily and then reused, so repeated setup hands the map view the same listener
     * object.
     */
    private Layer.OnElementsSelectedListener mRegionsSelectedListener;
    private QPMapDAO mapDAO;
    private QPLandmarkDAO landmarkDAO;

    /**
     * Index of the map currently shown. It is written by handleArguments and onItemSelected and
     * read through getCurrentMap by image loading, region loading and the download handlers.
     */
    int mapIndex = 0;
    /**
     * Maps a landmark object id to the region created for it on the current map. It is cleared and
     * refilled on every loadRegions call.
     */
    private HashMap<String, MapElement> mMapOfLandmarkRegions;
    /**
     * The landmark named by the launching intent's "ID" extra, or null when no such landmark
     * exists. It is selected after each map image loads and invalidated in onDestroy.
     */
    private QPLandmark mPreSelectedLandmark;

    /**
     * Elements under the current marker. They are replaced on selection and cleared on a missed
     * tap or when a new image is shown.
     */
    private List<MapElement> mSelectedElements = new ArrayList<MapElement>();

    /**
     * Attaches the bundle as fragment arguments only when it is non-null. A null bundle leaves the
     * fragment without arguments.
     */
    public static InteractiveMapDetailsFragment newInstance(Bundle bundle) {
        InteractiveMapDetailsFragment frag = new InteractiveMapDetailsFragment();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs must exist before onCreateView, because bindContents queries maps right away.
        initializeComponentsAndDAOs();
    }

    private void initializeComponentsAndDAOs(){
        // Prefers the component the fragment was built with, and otherwise falls back to looking
        // the maps component up by its registered name.
        if(qpComponent instanceof QPInteractiveMapsComponent){
            qpInteractiveMapsComponent = (QPInteractiveMapsComponent) qpComponent;
        } else {
            qpInteractiveMapsComponent = (QPInteractiveMapsComponent) getQPQuickEvent().getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
        }
        mMapOfLandmarkRegions = new HashMap<String, MapElement>();
        mapDAO = qpInteractiveMapsComponent.getMapDAO();
        landmarkDAO = qpInteractiveMapsComponent.getLandmarkDAO();
        qpSessionMappingComponent = (QPSessionMappingComponent)getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in setupFragment before bindContents runs, because binding reads
        // those view fields.
        mView = inflater.inflate(mLayout, container, false);
        setupFragment(mView);
        bindContents();
        return mView;
    }

    @Override
    public void reportAnalytics() {
        super.reportAnalytics();
        QMAnalyticsHelper.reportAnalytics(mContext, QPInteractiveMapsComponent.getComponentName(), "InteractiveMapsDetailsView", "");
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected void styleViews() {
        // mStatusDescription takes the secondary text style from the style sheet.
        TextUtility.setTextStyleSecondary(mStatusDescription, styleSheet);
    }

    @Override
    protected void setupFragment(View view) {
        mMapView = (QMapView) view.findViewById(R.id.map);
        mMapSpinner = (Spinner) view.findViewById(R.id.map_seletionSpinner);
        mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);
        mMapGroup = view.findViewById(R.id.map_group);
        mLoadingProgressLayout = view.findViewById(R.id.progressBarLayout);
        mLoadingProgressBarIndeterminate = (ProgressBar) view.findViewById(R.id.progressBarIndeterminate);
        mLoadingProgressBarDeterminate = (ProgressBar) view.findViewById(R.id.progressBarDeterminate);
        mStatusDescription = (TextView) view.findViewById(R.id.empty);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.map_fragment;
    }

    @Override
    protected void bindContents() {
        // Calling getMaps here also fills mMapModels, which handleArguments then searches for the
        // requested map id.
        if (getMaps().isEmpty()) {
            mMapGroup.setVisibility(View.GONE);
            TextUtility.setViewVisibility(mLoadingProgressLayout, View.GONE);
            // The layout may lack the empty view, so the empty state is filled in only when the
            // view was found.
            if (mEmptyDetailsView != null) {
                mEmptyDetailsView.setBackgroundColor(qpQuickEvent
                        .getStyleSheet().getBackgroundColor());
                ImageView iconImageView = (ImageView) mEmptyDetailsView
                        .findViewById(R.id.background_icon_imageView);
                TextView titleTextView = (TextView) mEmptyDetailsView
                        .findViewById(R.id.title_textView);
                TextView subtitleTextView = (TextView) mEmptyDetailsView
                        .findViewById(R.id.subtitle_textView);

                Drawable componentIcon = qpComponent.getIcon(mContext);
                // When the component has no icon, the image is made INVISIBLE rather than GONE, so
                // it still takes up its space in the layout.
                if (componentIcon != null) {
                    iconImageView.setImageDrawable(componentIcon);
                    TextUtility.setViewVisibility(iconImageView, View.VISIBLE);
                } else {
                    TextUtility.setViewVisibility(iconImageView, View.INVISIBLE);
                }
                TextUtility.setTextStylePrimary(titleTextView, styleSheet);
                TextUtility.setTextStylePrimary(subtitleTextView, styleSheet);
                TextUtility.setText(titleTextView, qpComponent.getTitle());
                TextUtility.setText(
                        subtitleTextView,
                        qpComponent
                                .getQPQuickEvent()
                                .getLocaler()
                                .getString(L.LABEL_NO_DETAILS_AVAILABLE,
                                        getString(R.string.LABEL_NO_DETAILS_AVAILABLE)));
                TextUtility.setViewVisibility(mEmptyDetailsView, View.VISIBLE);
            }
        }
        else {
            // The order matters. Listeners are set before any regions exist, handleArguments picks
            // mapIndex and the preselected landmark, and the spinner is filled before the chosen
            // index is applied to it. The image is then loaded explicitly for that index.
            setupMapView();
            setupDetailSectionList();
            handleArguments();
            initSpinner();
            mMapSpinner.setSelection(getCurrentMap());
            loadMapImageAtIndex(getCurrentMap());
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////
    // UI Functions
    //////////////////////////////////////////////////////////////////////////////////////

    protected void setupMapView(){
        // A tap that hits no region clears the pin and the selection. A tap on a region goes to
        // the selection listener, which opens details.
        mMapView.setTapMissedListener(getOnTapMissedListener());
        mMapView.showRegionBound(true);
        mMapView.setOnRegionsSelectedListener(getOnRegionsSelectedListener());
    }

    protected void setupDetailSectionList(){

    }

    protected void initSpinner() {
        // The spinner shows each QMapModel through its own string form. Calling getMaps again
        // replaces mMapModels with a fresh list of the same query.
        ArrayAdapter<QMapModel> adapter = new ArrayAdapter<QMapModel>(mContext, android.R.layout.simple_spinner_item, getMaps());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMapSpinner.setAdapter(adapter);
        mMapSpinner.setOnItemSelectedListener(this);

        boolean sessionMappingIsInUse = getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName()) != null;

        // The spinner is hidden when there is nothing to switch between (zero or one map) or when
        // a session mapping component is registered. INVISIBLE keeps its layout space.
        if (adapter.getCount() <= 1 || sessionMappingIsInUse) {
            TextUtility.setViewVisibility(mMapSpinner, View.INVISIBLE);
        }
    }

    /**
     * Builds one QMapModel per map row. Each model's local path is the file manager's base path
     * plus a name derived from the map name.
     */
    protected List<QMapModel> getMaps() {
        mMapModels = new ArrayList<QMapModel>();
        QPFileManager fileManager = new QPFileManagerCore(getActivity().getApplicationContext());
        Cursor cursor = mapDAO.getAllMaps();
        QPMap map;
        QMapModel mapModel;
        // Rows are read by position through mapDAO.init(cursor, i), and the cursor is also
        // advanced after each row.
        for (int i = 0; i < cursor.getCount(); i++) {
            map = mapDAO.init(cursor, i);
            mapModel = new QMapModel(map.getMapId(), map.getName(), map.getImageURL(), fileManager.getBaseFilePath() + getFileName(map.getName()), map.getMimeType());
            mMapModels.add(mapModel);
            cursor.moveToNext();
        }
        return mMapModels;
    }


    //////////////////////////////////////////////////////////////////////////////////////
    // Handle Arguments
    //////////////////////////////////////////////////////////////////////////////////////
    protected void handleArguments(){
        // Reads the host activity's intent extras rather than the fragment arguments set in
        // newInstance.
        Bundle arguments = getActivity().getIntent().getExtras();
        String mapKey = null;
        // When there are no extras the id stays -1. When extras exist but lack "ID",
        // Bundle.getLong returns 0. Either way the lookup below decides whether a landmark is
        // found.
        long preSelectedElementId = -1;
        if (arguments != null) {
            mapKey = arguments.getString("mapId");
            preSelectedElementId = arguments.getLong("ID");
        }
        mPreSelectedLandmark = landmarkDAO.init(preSelectedElementId);
        // A landmark that does not exist is invalidated and dropped, so onMapImageLoaded selects
        // nothing.
        if(!mPreSelectedLandmark.exists()){
            mPreSelectedLandmark.invalidate();
            mPreSelectedLandmark = null;
        }
        if (mapKey!= null && !mapKey.isEmpty()) {
            QMapModel m;
            // The loop does not stop at the first match, so the last model whose id equals the key
            // wins. If no id matches, mapIndex keeps its previous value.
            for (int i=0; i < mMapModels.size();i++) {
                m = mMapModels.get(i);
                if(m.getId().equals(mapKey)) {
                    mapIndex = i;
                }
            }
        } else {
            mapIndex = 0;
        }
    }

    /**
     * The map is hidden behind the progress layout until an image is ready, so a stale image is
     * never shown while a new one loads.
     */
    protected void loadMapImage(QMapModel mapModel){
        //Reloads the Image
        TextUtility.setViewVisibility(mMapGroup, View.GONE);
        TextUtility.setViewVisibility(mLoadingProgressLayout, View.VISIBLE);
        // Existence is checked on the path combined with the model's mime type. This decides
        // between showing the stored file and starting a download.
        File mapFileWithMimeTypeExtension = IOUtility.getFileWithPathAndMimeType(mapModel.getFilePath(), mapModel.getMimeType());
        if (!mapFileWithMimeTypeExtension.exists()){
            //The image needs to be downloaded
            FileDownloader fileDownloader = qpQuickEvent.getFileDownloader();
            // The download is tagged with the model's tag id. onFileDownloadComplete compares that
            // tag with the current map, and when it matches it calls loadMapImage again, which
            // then finds the file.
            fileDownloader.downloadFile(mapModel.getUrl(), mapModel.getFilePath(), mapModel.getTagId());
            //We will be notified via a Subscribed Event
        } else {
            Uri uri = Uri.fromFile(mapFileWithMimeTypeExtension);
            onMapImageLoaded(uri);
        }
    }

    protected void onMapImageLoaded(Uri uri){
        // Guarded by isAdded because the call can arrive from a download callback after the
        // fragment has been detached.
        if(isAdded()){
            mMapView.setImageURI(uri);
            // Resetting the view and clearing the selection drops the markers and state of the
            // previously shown map before new regions are added.
            mMapView.reset();
            mSelectedElements.clear();
            mMapGroup.setVisibility(View.VISIBLE);
            TextUtility.setViewVisibility(mMapGroup, View.VISIBLE);
            TextUtility.setViewVisibility(mStatusDescription, View.GONE);
            TextUtility.setViewVisibility(mLoadingProgressLayout, View.GONE);
            // Regions are loaded for the map at mapIndex, not for the map that started the load,
            // so a spinner change during a download decides what is drawn.
            QMapModel selectedMapModel = mMapModels.get(getCurrentMap());
            loadRegions(selectedMapModel);
            // The preselected landmark is selected again on every image load, including after
            // switching maps. selectElement does nothing if its key is not on the new map.
            if(mPreSelectedLandmark!=null){
                selectElement(mPreSelectedLandmark.getObjectId());
            }
        }
    }


    /**
     * Load Map Regions
     * @param mapModel
     */
    protected void loadRegions(QMapModel mapModel) {
        //Key on the QPLandmark.getObjectId()
        Cursor cursor = landmarkDAO.getListingData(mapModel.getId());
        // Regions from the previous map are forgotten before the landmarks of this map are added.
        mMapOfLandmarkRegions.clear();
        for (int i = 0; i < cursor.getCount(); i++) {
            QPLandmark landmark = landmarkDAO.init(cursor, i);
            MapElementOptions option = new MapElementOptions();
            option.key(landmark.getObjectId());
            option.title(landmark.getName());
            option.description(landmark.getDescription());

            long x = landmark.getX();
            long y = landmark.getY();

            // Stored landmark coordinates are divided by the screen density and truncated. For
            // example, x = 301 at density 1.5 gives 200.67, which becomes 200.
            x = (int)(x / getResources().getDisplayMetrics().density);
            y = (int)(y / getResources().getDisplayMetrics().density);

            option.position(x, y);
            MapElement landmarkRegion = mMapView.loadRegion(option);
            // The region is keyed by the landmark object id, the same key given to option.key, so
            // mMapView.search finds it by that id.
            mMapOfLandmarkRegions.put(landmark.getObjectId(), landmarkRegion);
            cursor.moveToNext();
        }
    }

    private void selectElement(String key){
        //Select the Element on the Map
        if(!TextUtils.isEmpty(key)){
            MapElement e = mMapView.search(key);
            if(e!=null){
                selectElement(e);
            }
        }
    }

    /**
     * Wraps a single element as both the selected list and the nearest element, so it goes through
     * the same pin-dropping path as a tap.
     */
    protected void selectElement(MapElement selectedElement){
        List<MapElement> list = new ArrayList<MapElement>();
        list.add(selectedElement);
        selectElements(list, selectedElement);
    }

    /**
     * A Map Element is one Landmark.
     * @param clickedElements
     * @param nearestElement
     */
    protected void selectElements(List<MapElement> clickedElements, MapElement nearestElement) {
        // Only one pin is shown at a time: old markers are cleared before the new one is dropped.
        mMapView.clearMarkers();
        mSelectedElements.clear();
        mSelectedElements.addAll(clickedElements);

        MapElementOptions options = nearestElement.getOptions();
        // The pin is placed half the element's height above its position. For example, y = 200
        // with height 40 puts it at 180.
        mMapView.dropMarker(options.getX(), options.getY() - (options.getHeight() / 2), getResources().getDrawable(R.drawable.pin_red));
    }

    /**
     * Opens what is tied to a tapped landmark. With active session mapping this is a list when
     * there is more than one match, a details page when there is exactly one event or one
     * exhibitor, and nothing when there are no matches. Otherwise it opens the exhibitor whose id
     * is the landmark's table id.
     */
    protected void launchDetail(MapElement selectedElement){
        //The element key is the landmark's object id
        String landmarkId = selectedElement.getOptions().getKey();
        QPLandmark qLandmark = landmarkDAO.init(landmarkId);
        QPExhibitorsComponent qpExhibitorComponent = (QPExhibitorsComponent) qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
        ExhibitorDAO exhibitorDAO = qpExhibitorComponent.getExhibitorDAO();
        QPEventsComponent qpEventsComponent = (QPEventsComponent) qpQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        EventDAO eventDAO = qpEventsComponent.getEventDAO();

        QPSessionMappingComponent mappingComponent = (QPSessionMappingComponent)getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName());

        // A session mapping component marked as default is treated the same as having none, and
        // the code uses the exhibitor fallback.
        if(mappingComponent != null && !mappingComponent.isDefault()){
            //If we have a landmark mapping
            Cursor eventLandmarks = mappingComponent.getNearbyObjectsToLandmark(QPEventsComponent.getComponentName(), landmarkId);
            Cursor exhibitorLandmarks = mappingComponent.getNearbyObjectsToLandmark(QPExhibitorsComponent.getComponentName(), landmarkId);

            int numEvents = eventLandmarks.getCount();
            int numExhibitors = exhibitorLandmarks.getCount();

            QPEvent qpEvent;
            QPExhibitor qpExhibitor;
            // This is the combined count. For example, one event and one exhibitor give 2, which
            // opens the landing page instead of either details page.
            if(numEvents + numExhibitors > 1){
                //If there are multiple results launch SessionMapping landing page
                Intent list = mappingComponent.getMainViewIntent(mContext);
                // The landing page receives the landmark object id so it can list the objects near
                // that landmark.
                list.putExtra("activeRecordObjectID", landmarkId);
                startActivity(list);
            } else if(numEvents==1) {
                //If there is only one result launch its details page
                qpEvent = eventDAO.init(eventLandmarks);
                launchDetailView(qpEventsComponent, qpEvent);
            } else if(numExhibitors==1) {
                //If there is only one result launch its details page
                qpExhibitor = exhibitorDAO.init(exhibitorLandmarks);
                launchDetailView(qpExhibitorComponent, qpExhibitor);
            }

        } else {
            //There is not a landmark mapping
            if(exhibitorDAO.getListingData().getCount()>0){
                QPExhibitor qpExhibitor = exhibitorDAO.init(qLandmark.getTableId());
                launchDetailView(qpExhibitorComponent, qpExhibitor);
            }
        }
    }

    private void launchDetailView(QPComponent component, QPObject object){
        // A missing component or object is skipped without opening anything.
        if(component == null || object == null){
            return;
        }
        Bundle bundle = new Bundle();
        long id = object.getId();
        // The details screen gets the object's row id under "ID", which is the same key
        // handleArguments reads.
        bundle.putLong("ID", id);
        attachAppIdToBundle(bundle);
        // Any exception while building or starting the details intent is logged, and the tap does
        // nothing.
        try {
            Intent intent = component.getDetailIntent(mContext, object);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            QL.with(this).e("Error going to " + component.getTitle() + " details from interactive map.", e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Listeners
    //////////////////////////////////////////////////////////////////////////////////////
    private QMapView.onTapMissedListener getOnTapMissedListener() {
        return new QMapView.onTapMissedListener() {
            @Override
            public void onMissed() {
                // A tap outside every region removes the pin and forgets the selection.
                mMapView.clearMarkers();
                mSelectedElements.clear();
            }
        };
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View convertView, int pos, long id) {
        // The index is stored before loading, because the download handlers and onMapImageLoaded
        // read the current map through mapIndex.
        mapIndex = pos;
        loadMapImageAtIndex(pos);
    }

    private void loadMapImageAtIndex(int index){

        // Throws if index is outside mMapModels, so the index must come from the same list the
        // spinner adapter shows.
        QMapModel mapModel = mMapModels.get(index);
        loadMapImage(mapModel);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private Layer.OnElementsSelectedListener getOnRegionsSelectedListener() {
        // Builds the listener once and returns the cached one on later calls.
        if (mRegionsSelectedListener != null) {
            return mRegionsSelectedListener;
        } else {
            mRegionsSelectedListener = new Layer.OnElementsSelectedListener() {

                @Override
                public void onElementsSelected(List<MapElement> clickedElements, MapElement nearestElement) {
                    //When a clickable element is tapped
                    launchDetail(nearestElement);
                }
            };
            return mRegionsSelectedListener;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Query
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. A cancelled search leaves the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LANDMARK_SEARCH:
                    Bundle bundle = data.getExtras();
                        if(bundle != null){

                            long landmarkRecordId = bundle.getLong("ID");
                            // The search returns a landmark row id. It is turned into the
                            // landmark's object id, which is the key that regions were loaded
                            // under.
                            QPLandmark qLandmark = landmarkDAO.init(landmarkRecordId);
                            String landmarkId = qLandmark.getObjectId();
                            qLandmark.invalidate();

                            selectElement(landmarkId);
                        }
                    break;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Menu
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item's visibility is asked for one at a time, so this class controls the search
        // item and the base class controls the rest.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();
            boolean menuItemIsVisible = getMenuItemIsVisible(itemId);
            item.setVisible(menuItemIsVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case R.id.search:
                returnValue = true;
                Intent intent;
                // The session mapping search is used when that component is present and not marked
                // default, and the maps component's own search is used otherwise. The same rule
                // appears in launchDetail.
                if(qpSessionMappingComponent!=null && !qpSessionMappingComponent.isDefault()){
                    intent = qpSessionMappingComponent.getSearchIntent(mContext);
                } else {
                    intent = qpInteractiveMapsComponent.getSearchIntent(mContext);
                }
                Bundle bundle = new Bundle();
                // This flag asks the search screen to return a result, and onActivityResult uses
                // that result to select the landmark.
                bundle.putBoolean("activityIsCalledForReturn", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_LANDMARK_SEARCH);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId) {
        boolean returnVal;
        // Menu callbacks can run when mapDAO is not yet set, so the components and DAOs are
        // resolved here on demand.
        if (mapDAO == null){
            initializeComponentsAndDAOs();
        }
        switch (itemId) {
            case R.id.search:
                // Search is shown only when at least one map exists. getMaps queries the maps
                // again and replaces mMapModels.
                returnVal = (mapDAO != null && !getMaps().isEmpty());
                break;
            default:
                returnVal = super.getMenuItemIsVisible(itemId);
                break;

        }
        return returnVal;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Handling file downloads
    //////////////////////////////////////////////////////////////////////////////////////
    public int getCurrentMap() {
        return mapIndex;
    }

    @Subscribe
    public void onFileDownloadProgressUpdate(QPOnFileDownloadProgressUpdateEvent event){
        // Events come from a shared bus, so they are ignored when the fragment is detached or when
        // the tag belongs to a download for a different map.
        if(isAdded()){
            QMapModel mapModel = mMapModels.get(getCurrentMap());
            if(mapModel.getTagId().equals(event.tag)) {
                updateFileDownloadStatusView();
            }
        }
    }

    @Subscribe
    public void onFileDownloadComplete(QPOnFileDownloadCompleteEvent event){
        if(isAdded()){
            final QMapModel mapModel = mMapModels.get(getCurrentMap());
            if(mapModel.getTagId().equals(event.tag)) {
                // A download counts as failed if it either threw an exception or reported no
                // success. The exception is logged only when one exists.
                if (event.exception != null || !event.isSuccess) {
                    if(event.exception!=null){
                        QL.with(this).key("InteractiveMap").e("Could not download file at " + mapModel.getUrl(), event.exception);
                    }
                    // The failure toast and the status refresh are run through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                            updateFileDownloadStatusView();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFileDownloadStatusView();
                            // After a successful download, loadMapImage is called again, and this
                            // time it finds the file and shows it.
                            loadMapImage(mapModel);
                        }
                    });
                }
            }
        }
    }

    protected void updateFileDownloadStatusView(){
        FileDownloader fileDownloader = qpQuickEvent.getFileDownloader();
        QMapModel mapModel = mMapModels.get(getCurrentMap());
        // A negative progress value hides the progress layout. A value of zero or more shows the
        // layout and sets the determinate bar to that value.
        final int progressOfDownload = fileDownloader.getDownloadFileProgress(mapModel.getTagId());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (progressOfDownload >= 0) {
                        TextUtility.setViewVisibility(mLoadingProgressLayout, View.VISIBLE);
                        mLoadingProgressBarDeterminate.setProgress(progressOfDownload);
                    } else {
                        TextUtility.setViewVisibility(mLoadingProgressLayout, View.GONE);
                    }
            }
        });
    }


    //////////////////////////////////////////////////////////////////////////////////////
    // Event Bus Stuff For File Downloads
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void registerBusStops() {
        super.registerBusStops();
        // Registering with the bus is what lets the @Subscribe methods receive download events.
        // unregisterBusStops removes that registration.
        QPEventBus.getInstance().register(this);
    }

    @Override
    protected void unregisterBusStops() {
        super.unregisterBusStops();
        QPEventBus.getInstance().unregister(this);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // END Event Bus Stuff
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preselected landmark is the only landmark this fragment keeps past a single call, so
        // it is the one invalidated here.
        if(mPreSelectedLandmark!=null){
            mPreSelectedLandmark.invalidate();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Additional Helper
    //////////////////////////////////////////////////////////////////////////////////////
    protected String getFileName(String mapName) {
        // The returned name is the app name, an underscore, and the decimal hashCode of the map
        // name. A negative hash keeps its minus sign, for example "<app name>_-12345". Maps with
        // different names can still share a hash.
        String docFileName = getString(R.string.AppName);
        String docHash = String.valueOf(mapName.hashCode());
        docFileName.replace(" ", "_").replace(".", "_");
        return getString(R.string.AppName) + "_" + docHash;

    }
}
