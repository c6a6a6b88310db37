/*
 * Extends the documents component so that its document DAO is an exhibitor document DAO and
 * unlocks come from the conference server. setup creates the exhibitor DAO and the
 * scanned-document DAO and installs the exhibitor DAO as the document DAO. onPostSetup then passes
 * the unlockAll setting to that DAO, so setup must run first. Both server calls send the
 * attendee's authentication token through call, and their answers go to saveUnlockedDocuments,
 * which inserts each unseen document id for the current attendee into the
 * MyScannedExhibitorDocuments table of UserInfoDB. Detail screens are handed to the documents
 * component.
 */
package com.dralatix.conference.exhibitorcollateral;


import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.exhibitorcollateral.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.conference.exhibitorcollateral.dao.MyScannedExhibitorDocumentDAO;
import com.dralatix.conference.exhibitorcollateral.view.ExhibitorDocumentsListFragment;
import com.dralatix.conference.exhibitorcollateral.view.UnlockMethod;
import com.dralatix.conference.exhibitorcollateral.view.search.ExhibitorDocumentsSearchActivity;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabase;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Exhibitor collateral: exhibitors' documents an attendee unlocks at the booth (with a PIN or a QR code, as
 * the "unlockMethod" field says), kept in MyScannedExhibitorDocuments. With "unlockAll" on, unlocking one of
 * an exhibitor's documents unlocks all of them. While the component is there, the documents component reads
 * through its exhibitor document DAO.
 * Unlocks go through the conference server: "unlockExhibitorDocuments" [token, code] answers the unlocked
 * document ids ({"documentIds": [..], "existing": bool}); "getUnlockedExhibitorDocuments" [token] answers the
 * ids the attendee has unlocked so far.
 */
public class QPExhibitorCollateralComponent extends QPDocumentsComponent {

	/**
	 * Created in setup, so this field and its getter are null before setup runs.
	 */
	private ExhibitorDocumentDAOImpl mExhibitorDocumentDAO;
	private MyScannedExhibitorDocumentDAO mMyScannedDocumentsDAO;
	/**
	 * Injected through setNetworkManager; if nothing is injected, getNetworkManager fills it
	 * lazily.
	 */
	private NetworkManagerInterface mNetworkManager;

	public static final String RPC_UNLOCK_DOCUMENTS = "unlockExhibitorDocuments";
	public static final String RPC_GET_UNLOCKED_DOCUMENTS = "getUnlockedExhibitorDocuments";

	public QPExhibitorCollateralComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Exhibitor Collateral";
	}

	@Override
	public void setup(Context context) {
		mExhibitorDocumentDAO = new ExhibitorDocumentDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
		setDocumentDAO(mExhibitorDocumentDAO);
		mMyScannedDocumentsDAO = new MyScannedExhibitorDocumentDAO(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
		// Runs after the parent's post-setup and needs the DAO created in setup; if called before
		// setup, this line throws a NullPointerException.
		mExhibitorDocumentDAO.setUnlockAll(shouldUnlockAll());
	}


	@Override
	protected Set<String> getDependentComponentNames() {
		// Only the documents component is listed, and getDetailIntent below reuses that component.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPDocumentsComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		// Nothing is refreshed. A non-null callback is told of success at once, and a null
		// callback is skipped.
		if (callback != null) {
			callback.done(true, null);
		}
	}

	public ExhibitorDocumentDAOImpl getExhibitorDocumentDAO() {
		return mExhibitorDocumentDAO;
	}

	public MyScannedExhibitorDocumentDAO getMyScannedDocumentsDAO() {
		return mMyScannedDocumentsDAO;
	}

	/** How documents are unlocked (the "unlockMethod" field: NONE, PIN, QR or PIN_OR_QR; PIN_OR_QR by default). */
	public UnlockMethod getUnlockMethod() {
		String method = getFieldWithKey("unlockMethod");
		if (!TextUtils.isEmpty(method)) {
			try {
				// The value is trimmed and upper-cased before valueOf, so " qr " maps to QR. A
				// value that names no constant throws IllegalArgumentException and falls through
				// to PIN_OR_QR.
				return UnlockMethod.valueOf(method.trim().toUpperCase());
			} catch (IllegalArgumentException e) {
				// unknown value: the default below
			}
		}
		return UnlockMethod.PIN_OR_QR;
	}

	/** Whether unlocking one of an exhibitor's documents unlocks them all (the "unlockAll" field). */
	public boolean shouldUnlockAll() {
		// parseBoolean gives true only for "true" in any letter case; a missing (null) field or
		// any other text gives false.
		return Boolean.parseBoolean(getFieldWithKey("unlockAll"));
	}

	public void setNetworkManager(NetworkManagerInterface networkManager) {
		mNetworkManager = networkManager;
	}

	protected NetworkManagerInterface getNetworkManager() {
		// Resolved once and kept, so later calls reuse the same manager.
		if (mNetworkManager == null) {
			mNetworkManager = NetworkManager.getInstance();
		}
		return mNetworkManager;
	}

	/** Brings the documents the attendee unlocked from the server into MyScannedExhibitorDocuments. */
	public void getUnlockedDocuments(final Context context, final QMCallback<Boolean> callback) {
		List<Object> params = new ArrayList<Object>();
		params.add(getQPQuickEvent().getQPUserManager().getUserAuthenticationToken());
		call(RPC_GET_UNLOCKED_DOCUMENTS, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// A network error is passed on with false, and nothing is saved.
				if (e != null) {
					callback.done(false, e);
					return;
				}
				try {
					// The result must parse as a JSON array. Parsing or saving errors are caught
					// and reported as false along with the error.
					saveUnlockedDocuments(context, new JSONArray(result));
					callback.done(true, null);
				} catch (Exception error) {
					callback.done(false, error);
				}
			}
		});
	}

	/**
	 * Unlocks the documents of the code (a PIN or a scanned QR code); the callback gets whether they were
	 * unlocked already.
	 */
	public void unlockDocuments(final Context context, String code, final QMCallback<Boolean> callback) {
		List<Object> params = new ArrayList<Object>();
		params.add(getQPQuickEvent().getQPUserManager().getUserAuthenticationToken());
		params.add(code);
		call(RPC_UNLOCK_DOCUMENTS, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					callback.done(false, e);
					return;
				}
				try {
					JSONObject answer = new JSONObject(result);
					JSONArray ids = answer.optJSONArray("documentIds");
					boolean existing = answer.optBoolean("existing", false);
					// With no documentIds array, only the server's existing flag is reported, and
					// that flag is false when it is absent.
					if (ids != null) {
						// existing ends up true when none of the returned ids was new, or when the
						// server said so. Example: for ids [5, 7] with 5 already saved, one row is
						// added, so existing stays as the server sent it.
						existing = saveUnlockedDocuments(context, ids) == 0 || existing;
					}
					// A failure and a fresh unlock both pass false, so callers tell them apart by
					// the error argument.
					callback.done(existing, null);
				} catch (Exception error) {
					callback.done(false, error);
				}
			}
		});
	}

	/** Keeps the unlocked documents (ids, or objects with a "documentId"); returns how many were new. */
	private int saveUnlockedDocuments(Context context, JSONArray documents) throws Exception {
		String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
		// A new database context for the app and its selected locale opens UserInfoDB, which is
		// separate from the ConferenceDB tables.
		QPDBContext dbContext = new QPDBContext(getQPQuickEvent().getAppId(), getQPQuickEvent().getQPEventLocaleManager().getSelectedLocale());
		QPDatabase database = QPDatabaseManagerImpl.getInstance(context).getQPDatabase(dbContext, "UserInfoDB");
		int added = 0;
		for (int i = 0; i < documents.length(); i++) {
			Object item = documents.get(i);
			// An object item yields its documentId, or an empty string when the key is missing.
			// Any other item is turned into its string form, so the number 42 becomes "42".
			String documentId = item instanceof JSONObject ? ((JSONObject) item).optString("documentId") : String.valueOf(item);
			// Empty ids are skipped and not counted.
			if (TextUtils.isEmpty(documentId)) {
				continue;
			}
			// The check is made per attendee, so the same document can be stored once for each
			// attendee who unlocks it.
			Cursor existing = database.runQuery("SELECT _id FROM " + MyScannedExhibitorDocumentDAO.TABLE_NAME
					+ " WHERE documentId = ? AND attendeeId = ?", new String[] { documentId, attendeeId });
			boolean known = existing != null && existing.getCount() > 0;
			if (existing != null) {
				existing.close();
			}
			if (!known) {
				ContentValues values = new ContentValues();
				values.put("documentId", documentId);
				values.put("attendeeId", attendeeId);
				values.put("qmActive", 1);
				database.insert(MyScannedExhibitorDocumentDAO.TABLE_NAME, null, values);
				// added counts only the rows actually inserted, and unlockDocuments compares this
				// count with 0.
				added++;
			}
		}
		return added;
	}

	private void call(String method, List<Object> params, NetworkCompletionCallback callback) {
		// Each RPC goes to the URL built for its method name, with an attendee network context and
		// a JSON body made of the method and its parameters.
		getNetworkManager().callRPCMethodName(getQPQuickEvent().getRPCUrl(method), NetworkContext.forAttendee(getQPQuickEvent(), "", false),
				QPJsonRequestBody.forMethod(method, params), null, callback);
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		// Detail screens come from the documents component. When that component is not registered,
		// there is no detail intent and the method returns null.
		QPComponent documents = getQPQuickEvent().getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
		return documents == null ? null : documents.getDetailIntent(context, qpObject);
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		// No detail fragment is offered; the detail intent above is the only way into a detail
		// view.
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced with an empty one. The base bundle's values are then added to
		// the caller's, overwriting any entries that have the same keys.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return ExhibitorDocumentsListFragment.newInstance(bundle);
	}

	@Override
	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, ExhibitorDocumentsSearchActivity.class);
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}
}
