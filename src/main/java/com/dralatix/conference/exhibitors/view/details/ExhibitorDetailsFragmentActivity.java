/*
 * Shows one exhibitor's detail screen. It loads the exhibitor from the "ID" long extra and hosts
 * an info fragment, adding document and survey list fragments only when they have content. Its
 * options menu can map the exhibitor's landmark, add it to or remove it from the current
 * attendee's favourites, or start a note. onCreate resolves components and DAOs from the event's
 * component map, then runs setupActivity, styleViews and bindContents in that order. Menu icons,
 * titles and visibility are recomputed in onPrepareOptionsMenu, and a favourites toggle forces
 * that recomputation through supportInvalidateOptionsMenu.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.componentcategory.dao.ComponentCategoryLinkDAOImpl;
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPLandmarkDAO;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.conference.myexhibitors.QPMyExhibitorsComponent;
import com.dralatix.conference.myexhibitors.dao.MyExhibitorsDAO;
import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

/**
 * Implements the bitmap utility callback only so that a tapped image can be reported to analytics
 * as a website visit.
 */
public class ExhibitorDetailsFragmentActivity extends QMActionBarFragmentActivity implements BitmapDrawableUtility.BitmapDrawableUtilityCallback {

	/**
	 * Taken from the interactive maps component in setupActivity; used both to decide whether the
	 * map menu item shows and to find the landmark to open.
	 */
	private QPLandmarkDAO mLandmarkDAO;
	/**
	 * Set in onCreate from the my-exhibitors component; answers whether this exhibitor is in the
	 * current attendee's favourites, keyed by attendee id, object type name and object id.
	 */
	private MyExhibitorsDAO mMyExhibitorDAO;
	private QPExhibitorsComponent mQPExhibitorsComponent;
	private ExhibitorDAO mExhibitorDAO;

	/**
	 * Holds the landmark most recently looked up by mapExhibitorLandmark.
	 */
	protected QPLandmark mExhibitorLandmark;

	protected View mDocumentsSectionHeader;
	protected View mSurveysSectionheader;

	/**
	 * Exhibitor loaded from the "ID" extra; its object id keys the fragments, the landmark lookup
	 * and the favourite check, and it is invalidated in onDestroy.
	 */
	protected QPExhibitor mDetailObject;
    
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct from
	 * each other and from any id the superclass handles in the default branch.
	 */
	protected static final int DIALOG_MAP_IT_PROGRESS = 33453;
	protected static final int DIALOG_ADD_TO_MY_FAVOURITE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_FAVOURITE = 234;
	protected static final int DIALOG_LOGIN_ALERT = 235;

    /**
     * Created in setupActivity; its getComponentVisible result is one of the conditions for
     * showing the favourites menu item.
     */
    private ComponentCategoryLinkDAOImpl componentCategoryLinkDAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_details);
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong returns 0 when the key is absent, so a missing extra becomes row id 0.
		long _id = extras.getLong("ID");

		// qpComponent comes from the superclass and is cast here, so this activity expects to be
		// started on behalf of the exhibitors component.
		mQPExhibitorsComponent = (QPExhibitorsComponent) qpComponent;
		mExhibitorDAO = mQPExhibitorsComponent.getExhibitorDAO();
		mDetailObject = mQPExhibitorsComponent.getExhibitorDAO().init(_id);

		// The looked-up component is used directly, so the my-exhibitors component must be
		// registered for onCreate to finish.
		QPMyExhibitorsComponent mQPMyExhibitorsComp = (QPMyExhibitorsComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyExhibitorsComponent.getComponentName());
		mMyExhibitorDAO = mQPMyExhibitorsComp.getMyExhibitorsDAO();

		// Order matters: bindContents hides the section headers that setupActivity looks up.
		setupActivity();
		styleViews();
		bindContents();
				
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the exhibitor from the same "ID" extra if the field is null when the activity
		// starts.
		if (mDetailObject == null) {
			Bundle extras = getIntent().getExtras();
			long _id = extras.getLong("ID");
			mDetailObject = mQPExhibitorsComponent.getExhibitorDAO().init(_id);
		}
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();

		// Documents Section Header
		mDocumentsSectionHeader = findViewById(R.id.exhibitorDocumentsHeading);

		// Surveys Section Header
		mSurveysSectionheader = findViewById(R.id.exhibitorSurveysHeading);

		// The maps component is dereferenced straight away, so it must be configured for this
		// screen to set up.
		QPInteractiveMapsComponent mapComp = (QPInteractiveMapsComponent) getQPQuickEvent()
				.getQPComponentsByName().get(
						QPInteractiveMapsComponent.getComponentName());
		mLandmarkDAO = mapComp.getLandmarkDAO();

        componentCategoryLinkDAO = new ComponentCategoryLinkDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void refresh() {
			
	}

	@Override
	protected void styleViews() {
	
	}

	@Override
	protected void bindContents() {

		// Both headers are set gone up front; the branches below only decide whether each list
		// fragment is attached.
		TextUtility.setViewVisibility(mDocumentsSectionHeader, View.GONE);
		TextUtility.setViewVisibility(mSurveysSectionheader, View.GONE);

		 // This bundle is used only for the survey fragment's hasContentToShow check, not as
		 // fragment arguments.
		 Bundle bundle = new Bundle();
		 bundle.putString("activeRecordObjectID",
		 mDetailObject.getObjectId());

		 FragmentManager fManager = getSupportFragmentManager();
		 FragmentTransaction fTransaction = fManager.beginTransaction();

		 // Setup the Exhibitor Details Fragment
		 ExhibitorDetailsInfoFragment infoFrag = ExhibitorDetailsInfoFragment
		 .newInstance(mDetailObject.getObjectId());
		 // replace swaps out any fragment already in the info container, so rebinding does not
		 // stack info fragments.
		 fTransaction.replace(R.id.exhibitorInfoFragment, infoFrag);

		 // Setup the documents list Fragment
		 // If this Exhibitor has no Document List, set the Document Section
		 // Header Gone
		 ExhibitorDetailsDocumentListFragment docFrag =
		 ExhibitorDetailsDocumentListFragment
		 .newInstance(mDetailObject.getObjectId());

		QPDocumentsComponent qpDocumentsComponent =
			(QPDocumentsComponent) getQPQuickEvent().getQPComponentsByName().get(
					QPDocumentsComponent.getComponentName());
		// The cursor stays null when the documents component is absent, and the null check below
		// treats that the same as an empty result.
		Cursor cursor = null;
		if (qpDocumentsComponent != null) {
			// Documents are queried by the attendee id and the exhibitor id, not the object id
			// used by the fragments.
			cursor = qpDocumentsComponent.getDocumentDAO().getDocumentsByExhibitorId(getQPQuickEvent().getQPUserManager().getUserAttendeeId(), mDetailObject.getExhibitorId());
		}
		 if ((cursor == null) || (cursor.getCount() == 0)) {
		 TextUtility.setViewVisibility(mDocumentsSectionHeader, View.GONE);
		 } else {
		 // The document fragment is attached only when at least one row came back, e.g. a count of
		 // 3 adds it and a count of 0 hides the header.
		 fTransaction.add(R.id.exhibitorDocumentsFragment, docFrag);
		 }
		// Only the row count is needed, so the cursor is closed as soon as that decision is made.
		if (cursor != null) {
			cursor.close();
		}

		 // Setup the surveys list Fragment
		 // If this Exhibitor has no surveys, set the Survey Section Header
		 // Gone
		 ExhibitorDetailsSurveyListFragment surveyFrag =
		 ExhibitorDetailsSurveyListFragment
		 .newInstance(mDetailObject.getObjectId());
		 // The survey fragment is asked whether it has content before it is attached, so an empty
		 // survey list never reaches the layout.
		 Boolean hasSurvey = surveyFrag.hasContentToShow(bundle);
		 if (hasSurvey) {
		 fTransaction.replace(R.id.exhibitorSurveysFragment, surveyFrag);
		 } else {
		 TextUtility.setViewVisibility(mSurveysSectionheader, View.GONE);
		 }
		 // All replacements and additions are applied in this single commit.
		 fTransaction.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_exhibitor_details, menu);
	updateOptionsMenuTitle(menu);
	
	// The favourites item is hidden when the my-exhibitors component is missing or marked default.
	MenuItem addToFavoriteItem = menu.findItem(R.id.add_to_favourite);
	QPComponent myExhibitorsComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyExhibitorsComponent.getComponentName());
	
	if (myExhibitorsComponent == null || myExhibitorsComponent.isDefault() ) {
		addToFavoriteItem.setVisible(false);            
	} else {
		addToFavoriteItem.setVisible(true);
	}
		return true;
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int menuId) {
		boolean isVisible;
		switch (menuId) {
		case R.id.map:
			// The third lookup argument is passed as null; the landmark is fetched only to test
			// whether it exists.
			QPLandmark qLandmark = mLandmarkDAO.getLandmarkByObjectTypeAndId(mExhibitorDAO.getObjectTypeName(), mDetailObject.getObjectId(), null);

			isVisible = qLandmark != null && qLandmark.exists();
			if (isVisible) {
				// The landmark is invalidated right after the existence check because nothing else
				// here keeps it.
				qLandmark.invalidate();
			}
			break;
		case R.id.add_to_favourite:
			QPComponent myExhibitorsComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyExhibitorsComponent.getComponentName());
			// Visible only when the component exists, is not default, and the category link DAO
			// reports it visible, e.g. a present non-default component hidden by its category
			// still yields false.
			isVisible = !(myExhibitorsComponent == null || myExhibitorsComponent.isDefault()) && componentCategoryLinkDAO.getComponentVisible(getQPQuickEvent(), myExhibitorsComponent);
			break;
		default:
			isVisible = super.getMenuItemIsVisible(menuId);
			break;
		}
		return isVisible;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean val = super.onPrepareOptionsMenu(menu);
		
		// Stays null when the component is missing and is then passed as the name argument of the
		// localized title.
		String myExhibitorsComponentName = null;
		QPComponent myExhibitorsComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyExhibitorsComponent.getComponentName());

		if (myExhibitorsComponent != null) {
			myExhibitorsComponentName = myExhibitorsComponent.getName();
		}
		
		for(int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Each item's visibility goes through getMenuItemIsVisible, so the landmark lookup and
			// the favourites checks run on every menu prepare.
			item.setVisible(getMenuItemIsVisible(item.getItemId()));
			switch(item.getItemId()) {
			case R.id.add_to_favourite:
				// Icon and title switch between the remove and add forms according to the current
				// database state for this attendee.
				if(mMyExhibitorDAO.isMyFavouriteInDB(this.qpQuickEvent.getQPUserManager().getUserAttendeeId(), mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName(), mDetailObject.getObjectId())) {
					item.setIcon(R.drawable.button_remove);
					item.setTitle(getQPQuickEvent().getLocaler().getString(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), myExhibitorsComponentName));
				} else {
					item.setIcon(R.drawable.button_add);
					item.setTitle(getQPQuickEvent().getLocaler().getString(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), myExhibitorsComponentName));
				}
				break;
			default:
				break;
			}
		}
		return val;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.map:
				mapExhibitorLandmark();
				break;
			case R.id.add_to_favourite:
				// The dialog chosen reflects the current favourite state; both dialogs lead to
				// addRemoveToMyFavourites, which checks the state again.
				if(mMyExhibitorDAO.isMyFavouriteInDB(this.qpQuickEvent.getQPUserManager().getUserAttendeeId(), mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName(), mDetailObject.getObjectId())) {
					showDialog(DIALOG_REMOVE_FROM_MY_FAVOURITE);
				} else {
					showDialog(DIALOG_ADD_TO_MY_FAVOURITE);
				}
				break;
			case R.id.new_note:
				// The note screen receives the exhibitor row id, its company as the title and the
				// exhibitor type tag.
				QPComponent qpMyNotesComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyNotesComponent.getComponentName());
				Bundle bundle = new Bundle();
				bundle.putLong("ID", mDetailObject.getId());
				bundle.putString("activity_title", mDetailObject.getCompany());
				bundle.putString("myNotesObjectType", QPMyNotesComponent.FROM_TYPE.EXHIBITOR_TYPE.name());
				Intent intent = qpMyNotesComponent.getMainViewIntent(this);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// Analytics receives a single parameter, the exhibitor id.
		String[] params = {mDetailObject.getExhibitorId()};
		return params;
	}

	private void mapExhibitorLandmark() {
		// The landmark is looked up again at tap time instead of reusing the one from the
		// visibility check.
		mExhibitorLandmark = mLandmarkDAO.getLandmarkByObjectTypeAndId(mExhibitorDAO.getObjectTypeName(), mDetailObject.getObjectId(), null);
		// The progress dialog shown here is dismissed in onStop through dismissMapDialog once the
		// map activity takes over.
		showDialog(DIALOG_MAP_IT_PROGRESS);
		Bundle bundle = new Bundle();
		bundle.putLong("ID",
				mExhibitorLandmark.getId());
		
		QPComponent interactiveMapComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
		
		QMAnalyticsHelper.reportAnalytics(this, qpComponent, "InteractiveMapsDetailsView");
		// The detail intent is built with a null argument; the landmark row id reaches the map
		// screen through the bundle put on it next.
		Intent intent = interactiveMapComponent.getDetailIntent(this, null);
		
		intent.putExtras(bundle);
		startActivity(intent);

		// The landmark is invalidated once its id has been copied into the intent.
		mExhibitorLandmark.invalidate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog title falls back to the string resource when the my-exhibitors component is
		// not registered.
		QPComponent comp  = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyExhibitorsComponent.getComponentName());
		String compTitleMyExhibitors = getResources().getString(R.string.LABEL_MY_EXHIBITORS_TITLE);
		if(comp != null) {
			compTitleMyExhibitors = comp.getTitle();
		}
		Dialog dialog;
		switch (id) {
			case DIALOG_ADD_TO_MY_FAVOURITE:
				dialog = new AlertDialog.Builder(this)
						.setMessage(L.getString(L.ALERT_MY_EXHIBITORS_ADD_MESSAGE,getString(R.string.ALERT_MY_EXHIBITORS_ADD_MESSAGE)))
						.setCancelable(false)
						.setTitle(compTitleMyExhibitors)
					       .setPositiveButton(L.getString(L.ALERT_YES,getString(R.string.Yes)), new DialogInterface.OnClickListener() {
					           // Confirming runs the shared toggle, which adds or removes based on
					           // the database rather than on which dialog was shown.
					           public void onClick(DialogInterface _dialog, int id) {
								addRemoveToMyFavourites();
					           }
					       })
					       .setNegativeButton(L.getString(L.ALERT_NO,getString(R.string.No)), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
					           }
					       })
					  .create();

				break;
			case DIALOG_REMOVE_FROM_MY_FAVOURITE:
				dialog = new AlertDialog.Builder(this)
						.setMessage(
								L.getString(L.ALERT_MY_EXHIBITORS_REMOVE_MESSAGE,getString(R.string.ALERT_MY_EXHIBITORS_REMOVE_MESSAGE)))
						.setCancelable(false)
						.setTitle(compTitleMyExhibitors)
					       .setPositiveButton(L.getString(L.ALERT_YES,getString(R.string.Yes)), new DialogInterface.OnClickListener() {
					           // Same handler as the add dialog; the toggle itself decides the
					           // direction.
					           public void onClick(DialogInterface _dialog, int id) {
							addRemoveToMyFavourites();
					           }
					       })
					       .setNegativeButton(L.getString(L.ALERT_NO,getString(R.string.No)), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
					           }
					       })
					  .create();
				break;
			case DIALOG_LOGIN_ALERT:
				dialog = new AlertDialog.Builder(this)
						.setMessage(L.getString(L.ALERT_MY_EXHIBITORS_LOGIN_REQUIRED_MESSAGE,getString(R.string.Exhibitor_loginRequired)))
						.setCancelable(false)
						.setTitle(" ")
							    .setPositiveButton(L.getString(L.ALERT_YES,getString(R.string.Yes)), new DialogInterface.OnClickListener() {
							    	public void onClick(DialogInterface _dialog, int id) {
							    		Bundle bundle = new Bundle();
							    		// The log-on intent is flagged as a login request, and the
							    		// component_id it already carries is copied back in
							    		// together with that flag.
							    		bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							    		
							    		Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
							    		bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
							    		logOnIntent.putExtras(bundle);
										startActivity(logOnIntent);
							    	}
							    })
							       .setNegativeButton(L.getString(L.ALERT_NO,getString(R.string.No)), new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							           }
							       })
							  .create();
				break;
			case DIALOG_MAP_IT_PROGRESS:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setTitle("");
				// The English text is the fallback when no localized label is found.
				progressDialog.setMessage(L.getString(L.LABEL_ACTIVITY_INDICATOR_LOAD_MAP, "Loading Map. Please wait..."));
				progressDialog.setIndeterminate(true);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	protected void dismissMapDialog() {
		try {
			// dismissDialog throws IllegalArgumentException for an id that was never shown, so
			// that case is swallowed.
			dismissDialog(DIALOG_MAP_IT_PROGRESS);
		} catch (IllegalArgumentException ex) {
			// the progress dialog was never shown
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing on stop keeps the map progress dialog from still being up when the user
		// returns.
		dismissMapDialog();
	}

	@Override
	protected void onDestroy() {
		// The exhibitor is invalidated before the superclass tears down the activity.
		mDetailObject.invalidate();
		super.onDestroy();
	}

	@Override
	public void imageViewClicked(String url) {
		// Reports a website event with the exhibitor id as its parameter.
		reportAnalytics("ExhibitorWebSite", mDetailObject.getExhibitorId());
	}
    

	protected boolean exhibitorIsInMyFavourites() {
		// Looks up the favourite by attendee id, exhibitor object type name and object id.
		return (mMyExhibitorDAO
				.isMyFavouriteInDB(
						this.qpQuickEvent.getQPUserManager()
								.getUserAttendeeId(),
								mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName(),
						mDetailObject.getObjectId()));
	}
	
	private void addRemoveToMyFavourites() {
		QPMyExhibitorsComponent myExhibitorsComponent = (QPMyExhibitorsComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyExhibitorsComponent.getComponentName());
		// When the component requires login, the log-on screen is opened and no favourite is
		// toggled.
		if(myExhibitorsComponent != null && myExhibitorsComponent.isLoginRequired()) {
			Bundle bundle = new Bundle();
			bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);

			Intent logOnIntent = getQPQuickEvent().getQPUserManager().getLogOnView();
			bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
			logOnIntent.putExtras(bundle);
			startActivity(logOnIntent);
		} else {
			if (exhibitorIsInMyFavourites()) {
				removeFromMyFavourites();
			} else {
				addToMyFavourites();
			}
		}
		// Runs on both paths so onPrepareOptionsMenu refreshes the favourite icon and title.
		supportInvalidateOptionsMenu();
	}
	
	protected void removeFromMyFavourites() {
		try {
			// The record is found by exhibitor id, attendee id and type name and then inactivated;
			// failures are shown as a debug message and logged.
			QPMyFavourite mf = mMyExhibitorDAO
					.init(mDetailObject.getExhibitorId(),
					this.qpQuickEvent.getQPUserManager()
								.getUserAttendeeId(),
							mQPExhibitorsComponent.getExhibitorDAO()
									.getObjectTypeName());
			mf.inActivate();
			reportAnalyticsWithName(
					QPMyExhibitorsComponent.getComponentName(), "delete:primary",
					mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this,
					e.getMessage(), Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}
	}

	protected void addToMyFavourites() {
		try {
			// A favourite is built from the whole exhibitor and saved; failures show a debug
			// message and print the stack trace.
			QPMyFavourite mf = mMyExhibitorDAO
					.init(mDetailObject, this.qpQuickEvent.getQPUserManager()
									.getUserAttendeeId(), mQPExhibitorsComponent
									.getExhibitorDAO().getObjectTypeName());
			mf.save();
			// The gamification activity is submitted only when that component is registered in the
			// event.
			if(qpQuickEvent.getQPComponentsByName().containsKey(QPGamificationComponent.getComponentName())){
				QPGamificationComponent comp = (QPGamificationComponent) qpQuickEvent.getQPComponentsByName().get(QPGamificationComponent.getComponentName());
				comp.submitGameActivity(null, GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.myExhibitor.name(), "");
			}
			reportAnalyticsWithName(
					QPMyExhibitorsComponent.getComponentName(), "add:primary",
					mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this,
					e.getLocalizedMessage(), Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	/**
	 * Returns true and shows the login alert when the component requires login; the component is
	 * dereferenced, so it must be registered.
	 */
	protected boolean isLoginRequired() {
		boolean loginReq = false;
		QPComponent myExhibitors = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyExhibitorsComponent.getComponentName());
		if(myExhibitors.isLoginRequired()) {
			loginReq = true;
			showDialog(DIALOG_LOGIN_ALERT);
		}
		return loginReq;
	}
}
