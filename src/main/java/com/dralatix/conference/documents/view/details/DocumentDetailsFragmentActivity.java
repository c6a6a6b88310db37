/*
 * Shows one document's details and lets the user add it to or remove it from the my-documents
 * briefcase through an action-bar item. onCreate resolves the documents and my-documents
 * components and their DAOs, loads the document from the "ID" extra, and hosts a
 * DocumentDetailsFragment built from the same extras. Each time the menu is invalidated,
 * onPrepareOptionsMenu queries the briefcase table to pick the add or remove icon and title.
 * Tapping the item passes a login check, then opens a confirm dialog whose OK handler saves or
 * inactivates the briefcase record and invalidates the menu so it shows the new state.
 */
package com.dralatix.conference.documents.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.mydocuments.QPMyDocumentsComponent;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAO;
import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

public class DocumentDetailsFragmentActivity extends QMDetailsActivity {
	
	private QPDocumentsComponent mQPDocumentsComponent;
	private DocumentDAO mDocumentDAO;

	private QPDocument mDetailObject;

	private QPMyDocumentsComponent mQPMyDocumentsComponent;
	private MyDocumentDAO mMyDocumentDAO;

	/**
	 * Dialog ids given to showDialog and handled in the switch in onCreateDialog.
	 */
	public static final int DIALOG_ADD_DOCUMENT = 1;
	public static final int DIALOG_REMOVE_DOCUMENT = 2;
	public static final int DIALOG_DELETE_DOCUMENT = 3;
    public static final int DIALOG_LOGIN_ALERT_MY_BRIEFCASE = 4;

	public static final int FINISH_DOWNLOAD = 10;
	public static final int START_DOWNLOAD = 11;
	public static final int CANCEL_DOWNLOAD = 12;
	
	private DocumentDetailsFragment documentDetailsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		
		// The documents DAO is set only when the component is present; the load below reads from
		// it.
		mQPDocumentsComponent = (QPDocumentsComponent) qpComponent;
		if(mQPDocumentsComponent != null) {
			mDocumentDAO = mQPDocumentsComponent.getDocumentDAO();
		}
        // The my-documents component is looked up by name and may be absent, so mMyDocumentDAO can
        // stay null; onPrepareOptionsMenu checks for that.
        mQPMyDocumentsComponent = (QPMyDocumentsComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyDocumentsComponent.getComponentName());
        if (mQPMyDocumentsComponent != null) {
        	mMyDocumentDAO = mQPMyDocumentsComponent.getMyDocumentDAO();
        }

		// getLong returns 0 when the "ID" extra is missing.
		final long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = mDocumentDAO.init(_id);

		setupActivity();
		styleViews();
		bindContents();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The fragment gets the same extras, so it reads the same document id.
		documentDetailsFragment = DocumentDetailsFragment.newInstance(getIntent().getExtras());
		fragmentTransaction.add(R.id.genericListFragment, documentDetailsFragment);
		fragmentTransaction.commit();
	}

	@Override
    public void onStart() {
		super.onStart();

		// Reloads the document only if it is not already held.
		if (mDetailObject == null) {
			final long _id = getIntent().getExtras().getLong("ID");
			mDetailObject = mDocumentDAO.init(_id);
		}

		// Forces onPrepareOptionsMenu to run again, so the add/remove state is checked each time
		// the activity starts, for example after returning from the log-on screen.
		supportInvalidateOptionsMenu();
	}

	@Override
	public String[] getAnalyticsParams() {
		// The document id is the single analytics parameter.
		String[] params = {mDetailObject.getDocumentId()};
		return params;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
	}
	
	@Override
	public void refresh() {
	}
	
	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_document_detail, menu);
		updateOptionsMenuTitle(menu);
		
		MenuItem addToFavoriteItem = menu.findItem(R.id.add_to_favourite);
		// The item shows only when the my-documents component exists, is not the default one and
		// is visible. This also keeps isLoginRequired and onCreateDialog from running while the
		// component is absent.
		QPComponent myDocumentsComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyDocumentsComponent.getComponentName());
		if (myDocumentsComponent != null && !myDocumentsComponent.isDefault() && myDocumentsComponent.isVisible()) {
			addToFavoriteItem.setVisible(true);
		} else {
			addToFavoriteItem.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); ++i) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.add_to_favourite) {
				QPComponent myDocumentsComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyDocumentsComponent.getComponentName());
				// Falls back to the component name as the label when the component is absent.
				String myDocumentsTitle =  QPMyDocumentsComponent.getComponentName();
				if (myDocumentsComponent != null) {
					myDocumentsTitle = myDocumentsComponent.getTitle();
				}

				// Membership is keyed by attendee id, DAO type name and object id. With no
				// my-documents DAO the item always shows as "add".
				if(mMyDocumentDAO != null && mMyDocumentDAO.isMyFavouriteInDB(qpQuickEvent.getQPUserManager().getUserAttendeeId(),  mDocumentDAO.getObjectTypeName(), mDetailObject.getObjectId())) {
					item.setIcon(R.drawable.button_remove);
					item.setTitle(getQPQuickEvent().getLocaler().getString(L.BUTTON_REMOVE_BRIEFCASE, getString(R.string.BUTTON_REMOVE_BRIEFCASE), myDocumentsTitle));
				} else {
					item.setIcon(R.drawable.button_add);
					item.setTitle(getQPQuickEvent().getLocaler().getString(L.BUTTON_ADD_TO_BRIEFCASE, getString(R.string.BUTTON_ADD_TO_BRIEFCASE), myDocumentsTitle));
				}
			}
		}
		return showActionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.add_to_favourite:
			addDocumentOnClickAction();
			handled = true;
			break;
		default:
			// Items other than the briefcase item go to the base activity.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}


	private void addDocumentOnClickAction() {
		// isLoginRequired shows the login dialog itself, so nothing more happens here when it
		// returns true.
		if(!isLoginRequired()){
			// The briefcase state is read again at tap time, so the dialog matches the stored
			// state even if the menu was drawn earlier.
			if (mMyDocumentDAO.isMyFavouriteInDB(qpQuickEvent.getQPUserManager().getUserAttendeeId(), mDocumentDAO.getObjectTypeName(), mDetailObject.getObjectId())) {
				showDialog(DocumentDetailsFragmentActivity.DIALOG_REMOVE_DOCUMENT);
			} else {
				showDialog(DocumentDetailsFragmentActivity.DIALOG_ADD_DOCUMENT);
			}
		}
	}
    //Shows the login alert and returns true when login is required and the user isn't logged in
    protected boolean isLoginRequired() {
        // Dereferences the component without a null check; it is reached only from the briefcase
        // item, which is hidden when the component is missing.
        if (mQPMyDocumentsComponent.isLoginRequired()){
            if(!qpQuickEvent.getQPUserManager().getUserLoggedIn()) {
                showDialog(DIALOG_LOGIN_ALERT_MY_BRIEFCASE);
                return true;
            }
        }
        return false;
    }
    @Override
    protected Dialog onCreateDialog(int id) {
		final QPComponent myDocumentsComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyDocumentsComponent.getComponentName());
		// Both briefcase messages use the component's title. For example, "%s" in the localized
		// text becomes that title.
		String myDocumentsTitle = myDocumentsComponent.getTitle();
		Dialog result = null;
		switch (id) {
		case DIALOG_ADD_DOCUMENT:
			String addAlert = getQPQuickEvent().getLocaler().getString(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), myDocumentsTitle);
			result = new AlertDialog.Builder(DocumentDetailsFragmentActivity.this).setTitle(L.getString(L.LABEL_MY_BRIEFCASE, getString(R.string.ALERT_MY_BRIEFCASE_TITLE))).setMessage(addAlert).setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Checks membership again before inserting, so a second confirm or a stale
					// dialog does not save a duplicate record.
					if(!mMyDocumentDAO.isMyFavouriteInDB(qpQuickEvent.getQPUserManager().getUserAttendeeId(), mDocumentDAO.getObjectTypeName(), mDetailObject.getObjectId())) {
						// The new record is built from the whole document plus the attendee id and
						// type name.
						QPMyFavourite myFavourite = mMyDocumentDAO.init(mDetailObject, qpQuickEvent.getQPUserManager().getUserAttendeeId(), mDocumentDAO.getObjectTypeName());
						try {
							myFavourite.save();
							// The gamification action is sent only when that component is
							// configured for the event.
							if (qpQuickEvent.getQPComponentsByName().containsKey(QPGamificationComponent.getComponentName())) {
								QPGamificationComponent comp = (QPGamificationComponent)qpQuickEvent.getQPComponentsByName().get(QPGamificationComponent.getComponentName());
								comp.submitGameActivity(null, GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.myBriefcase.name(), "");
							}
							// Analytics records the add under the my-documents component name with
							// the document's object id.
							DocumentDetailsFragmentActivity.this.reportAnalyticsWithName(QPMyDocumentsComponent.getComponentName(), "add:primary", mDetailObject.getObjectId());
							myFavourite.invalidate();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					// Refreshes the icon and title after either outcome.
					DocumentDetailsFragmentActivity.this.supportInvalidateOptionsMenu();
				}
			}).setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DocumentDetailsFragmentActivity.this.supportInvalidateOptionsMenu();
				}
			}).show();
		break;
		case DIALOG_REMOVE_DOCUMENT:
			String removeAlert = L.getString(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), myDocumentsTitle);
			result = new AlertDialog.Builder(DocumentDetailsFragmentActivity.this).setTitle(L.getString(L.LABEL_MY_BRIEFCASE, getString(R.string.ALERT_MY_BRIEFCASE_TITLE))).setMessage(removeAlert).setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Removing loads the existing record by object id rather than from the whole
					// document, then calls inActivate on it.
					QPMyFavourite myFavourite = mMyDocumentDAO.init(mDetailObject.getObjectId(), qpQuickEvent.getQPUserManager().getUserAttendeeId(), mDocumentDAO.getObjectTypeName());
					try {
						myFavourite.inActivate();
						DocumentDetailsFragmentActivity.this.reportAnalyticsWithName(QPMyDocumentsComponent.getComponentName(), "delete:primary", mDetailObject.getObjectId());
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Runs even if inActivate threw, so the menu shows the stored state.
					DocumentDetailsFragmentActivity.this.supportInvalidateOptionsMenu();
				}
			}).setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DocumentDetailsFragmentActivity.this.supportInvalidateOptionsMenu();
				}
			}).show();
		break;
        case DIALOG_LOGIN_ALERT_MY_BRIEFCASE: {
                // Built with create() rather than show(). setCancelable(false) means the user has
                // to choose yes or no.
                result = new AlertDialog.Builder(this)
                        .setMessage(L.format(L.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)),mQPMyDocumentsComponent.getTitle()))
                        .setCancelable(false)
                        .setTitle(L.getString(L.LABEL_LOGIN_REQUIRED, getString(R.string.LABEL_LOGIN_REQUIRED)))
                        .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface _dialog, int id) {
                                //launch Log On Activity
                                launchLogOn();
                            }

                        })
                        .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Choosing no closes the dialog and leaves the briefcase
                                // unchanged.
                                return;
                            }
                        }).create();
        }
        break;
		default:
			// Ids not handled here go to the base activity.
			result = super.onCreateDialog(id);
		break;
		}
		return result;
	}
	
	protected String getDocumentNotificationTag() {
		// The tag joins the DAO type name and the record id with no separator. For example, a type
		// name "doc" and id 7 give "doc7".
		return mDocumentDAO.getObjectTypeName() + mDetailObject.getId();
	}

	@Override
	public void onDestroy() {
		// Invalidates the held document before the base teardown. It is not null here once
		// onCreate has loaded it.
		mDetailObject.invalidate();
		super.onDestroy();
	}

    private void launchLogOn() {
        // flag the launch as a login request
        Bundle bundle = new Bundle();
        // Marks this launch as a login request for the log-on screen.
        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);

        // The log-on intent comes from the user manager.
        Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
        // Copies the intent's own "component_id" extra into the bundle, so putExtras below carries
        // that value along with the login flag.
        bundle.putString("component_id",logOnIntent.getStringExtra("component_id"));
        logOnIntent.putExtras(bundle);
        startActivity(logOnIntent);
    }
}
