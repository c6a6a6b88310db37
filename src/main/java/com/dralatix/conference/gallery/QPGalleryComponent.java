/*
 * Gallery feature component. setup creates the gallery and photo DAOs and a network helper whose
 * dependencies Dagger injects. It also acts as its own list-fragment interface, so the generic
 * QPListFragment returned by getMainFragment gets its cursor, adapter, row layout and click
 * intents from here. Other methods build the intents for detail, thumbnail, upload, gallery-picker
 * and camera screens, and uploadPhoto hands uploads to the network helper. Because the DAO and
 * helper fields are filled in setup, or by the setters, setup must run before getListData,
 * getListAdapter or uploadPhoto, or those calls hit null fields. Refresh and search only log a
 * warning.
 */
package com.dralatix.conference.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.gallery.adapter.GalleryRowCursorAdapter;
import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.dao.GalleryDAOImpl;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.dao.PhotoDAOImpl;
import com.dralatix.conference.gallery.service.GalleryNetworkHelper;
import com.dralatix.conference.gallery.service.GalleryNetworkHelperImpl;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.conference.gallery.view.details.ThumbnailsActivity;
import com.dralatix.conference.gallery.view.upload.PhotoUploadActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

public class QPGalleryComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

	/**
	 * Source of the list cursor and passed to each row adapter.
	 */
	private GalleryDAO mGalleryDAO;
	private PhotoDAO mPhotoDAO;
    /**
     * Protected so subclasses can reach the upload helper; replaced through
     * setGalleryNetworkHelper.
     */
    protected GalleryNetworkHelper mGalleryNetworkHelper;
	
	public QPGalleryComponent (Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Gallery";
	}

	@Override
	public void setup(Context applicationContext) {
		// Both DAOs are built from the event's context and locale manager, so they read data for
		// the current event.
		mGalleryDAO = new GalleryDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
		mPhotoDAO = new PhotoDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mGalleryNetworkHelper = new GalleryNetworkHelperImpl(this);
        // Injection must follow construction so the helper's injected members are set before any
        // upload.
        getAppObjectGraph().inject(mGalleryNetworkHelper);
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
		QL.with(this).w("refresh is currently unsupported for the Events Component");
	}

	@Override
	public void refresh(QMCallback callback) {
		QL.with(this).w("refresh is currently unsupported for the Events Component");
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		Intent intent = new Intent(context, GalleryDetailsFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
	    QL.with(this).w("Detail fragment for Event is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A caller-supplied bundle is modified in place, and any existing "component_id" or
        // "snapEventAppId" is overwritten.
        if(bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = new QPListFragment<>();
        frag.setArguments(bundle);
        return frag;
    }

	@Override
	public Intent getSearchIntent(Context context) {
		QL.with(this).w("Search intent for Gallery is currently unsupported.");
		return null;
	}
	
	public Intent getPhotoUploadViewIntent(Context context) {
		Intent intent = new Intent(context, PhotoUploadActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		intent.putExtra("activity_title", localer.getString(L.LABEL_PHOTO_UPLOAD, context.getString(R.string.LABEL_PHOTO_UPLOAD)));
		return intent;
	}

	public Intent getGalleryThumbnailIntent(Context context) {
		Intent intent = new Intent(context, ThumbnailsActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		intent.putExtra("activity_title", localer.getString(L.LABEL_ALL, context.getString(R.string.LABEL_ALL)));
		return intent;
	}
	
	public Intent getChoosePhotoFromDeviceIntent(Context context) {
	    Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
	    i.setType("image/*");
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
	    return i;
	}
	
	public Intent getChoosePhotoFromCamera(Context context, Uri imageUri) {
			// With EXTRA_OUTPUT the camera app writes the full image to imageUri instead of
			// returning a thumbnail; context is not used.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			return intent;
	}
	
	public void uploadPhoto(Context ctx,
			                Bitmap bitmap, String caption, String photoRotation,
			                QMCallback<Boolean> completionMethod, QMCallback<Integer> progressUpdater) {
		// Passes everything straight to the helper, which reports completion and progress through
		// the two callbacks.
		mGalleryNetworkHelper.uploadPhoto(ctx, bitmap,
										  caption, photoRotation,
										  completionMethod, progressUpdater);
	}

	public GalleryDAO getGalleryDAO() {
		return mGalleryDAO;
	}

	public void setGalleryDAO(GalleryDAO galleryDAO) {
		this.mGalleryDAO = galleryDAO;
	}

	public PhotoDAO getPhotoDAO() {
		return mPhotoDAO;
	}

	public void setPhotoDAO(PhotoDAO photoDAO) {
		this.mPhotoDAO = photoDAO;
	}

	/**
	 * A helper set here is not injected; only the one created in setup goes through the object
	 * graph.
	 */
	public void setGalleryNetworkHelper(GalleryNetworkHelper galleryNetworkHelper) {
	    this.mGalleryNetworkHelper = galleryNetworkHelper;
	}

    @Override
    public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper(){
        // A new helper instance is returned on every call.
        return new CursorLoaderHelperImpl();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Throws NullPointerException if called before setup or setGalleryDAO has set the DAO.
        return mGalleryDAO.getListingData();
    }

    @Override
    public QMCursorAdapter getListAdapter(Context ctx, Cursor listData) {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // The row layout comes from getListRowLayout, so overriding that method also changes the
        // adapter's rows.
        return new GalleryRowCursorAdapter(ctx, mGalleryDAO, styleSheet, listData, getListRowLayout(), true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context ctx, int position, long id, Cursor listData) {
        // Reuses the detail intent and adds the tapped row's id under "ID".
        Intent intent = getDetailIntent(ctx, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.gallery_row;
    }

    @Override
    public String getListTitle(Context ctx) {
        return null;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // The component title is passed as a formatting argument to the localized empty-gallery
        // text.
        return localer.getString(L.LABEL_EMPTY_GALLERY, ctx.getResources().getString(R.string.LABEL_EMPTY_GALLERY), getTitle());
    }

    @Override
    public int getListBackgroundResource() {
        return 0;
    }

    @Override
    public boolean providesOptionsMenu() {
        // getOnCreateOptionsMenu below still inflates the standard list menu when called.
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor listData) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor listData) {
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // Context menus are not registered, so the context-menu callbacks below do nothing.
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor listData) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor listData) {

    }

    @SuppressWarnings("rawtypes")
    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        // The component serves as its own list interface, returned as a raw type.
        return this;
    }

}
