/*
 * Runs contact exchange: setup creates the DAO and the list adapter, onPostSetup reads the code
 * input mode, and the two RPC methods send the user's token through call and write the server's
 * reply into MyContactExchanges via saveExchange. refresh pulls the full list from the server,
 * while exchangeContact sends one scanned or typed code and reports the other attendee's name.
 * Opening a contact is handed to the Attendees component, which is also declared as a dependency.
 * Setup must run before any reply arrives, since saveExchange uses the DAO it creates.
 */
package com.dralatix.conference.contactexchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.contactexchange.model.QPMyContactExchange;
import com.dralatix.conference.contactexchange.view.ContactExchangeListFragment;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contact exchange between attendees: the user enters or scans another attendee's code; the exchanged
 * contacts are kept in MyContactExchanges. With the "sync" field on (the default) the exchange goes through the
 * conference server ("exchangeContact" [token, code], "getMyContactExchanges" [token]).
 */
public class QPContactExchangeComponent extends QPSingleViewComponent {

	public static final String RPC_EXCHANGE_CONTACT = "exchangeContact";
	public static final String RPC_GET_MY_CONTACT_EXCHANGES = "getMyContactExchanges";
	/**
	 * Component field holding the code input mode; its value must match a CODE_TYPE name exactly.
	 */
	private static final String QP_COMPONENT_INPUT_CODE_TYPE = "codeType";

	public static enum CODE_TYPE {
		qr,
		pin,
		both
	}

	/**
	 * Starts as both, and falls back to both whenever the configured code type is missing or
	 * unknown.
	 */
	private CODE_TYPE mComponentCodeInputType = CODE_TYPE.both;
	private MyContactExchangeDAO mMyContactExchangeDAO;
	private ContactExchangeListFragmentImpl mContactExchangeList;
	/**
	 * Set to the shared NetworkManager on first use, unless setNetworkManager supplied one
	 * earlier.
	 */
	private NetworkManagerInterface mNetworkManager;

	public QPContactExchangeComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Contact Exchange";
	}

	@Override
	public void setup(Context context) {
		mMyContactExchangeDAO = new MyContactExchangeDAO(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
		mContactExchangeList = new ContactExchangeListFragmentImpl(this, localer);
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
		try {
			// Enum.valueOf is case-sensitive and throws on a null or unknown name, so "QR", "" or
			// no field at all end in the catch below and leave both.
			mComponentCodeInputType = CODE_TYPE.valueOf(getFieldWithKey(QP_COMPONENT_INPUT_CODE_TYPE));
		} catch (Exception e) {
			mComponentCodeInputType = CODE_TYPE.both;
		}
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// Declares Attendees as required, since detail intents are delegated to it.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPAttendeesComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void refresh(QMCallback callback) {
		// A refresh is a full download of the user's exchanges from the server.
		getMyContactExchanges(callback);
	}

	public CODE_TYPE getComponentCodeInputType() {
		return mComponentCodeInputType;
	}

	/** Whether exchanges go through the server (the "sync" field, on unless set to false). */
	public boolean isSync() {
		// Empty or missing means true; otherwise parseBoolean accepts only "true" in any letter
		// case, so "TRUE" gives true while "yes" or "1" give false.
		String sync = getFieldWithKey("sync");
		return TextUtils.isEmpty(sync) || Boolean.parseBoolean(sync);
	}

	public MyContactExchangeDAO getMyContactExchangeDAO() {
		return mMyContactExchangeDAO;
	}

	public void setMyContactExchangeDAO(MyContactExchangeDAO dao) {
		mMyContactExchangeDAO = dao;
	}

	public void setNetworkManager(NetworkManagerInterface networkManager) {
		mNetworkManager = networkManager;
	}

	protected NetworkManagerInterface getNetworkManager() {
		if (mNetworkManager == null) {
			mNetworkManager = NetworkManager.getInstance();
		}
		return mNetworkManager;
	}

	/** Brings the user's exchanged contacts from the server into MyContactExchanges. */
	public void getMyContactExchanges(final QMCallback<Boolean> callback) {
		// This RPC takes the user's authentication token as its only parameter.
		List<Object> params = new ArrayList<Object>();
		params.add(getQPQuickEvent().getQPUserManager().getUserAuthenticationToken());
		call(RPC_GET_MY_CONTACT_EXCHANGES, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					if (callback != null) {
						callback.done(false, e);
					}
					return;
				}
				try {
					// The reply must be a JSON array, and elements that are not objects are
					// skipped. Rows saved before a failure stay saved, even though the callback
					// then reports false.
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						if (obj != null) {
							saveExchange(obj);
						}
					}
					if (callback != null) {
						callback.done(true, null);
					}
				} catch (Exception parseError) {
					if (callback != null) {
						callback.done(false, parseError);
					}
				}
			}
		});
	}

	/** Exchanges contacts with the attendee of the code; the callback gets the attendee's name. */
	public void exchangeContact(final QMCallback<String> callback, String code) {
		// Parameters go in the order the server expects: token first, then the code.
		List<Object> params = new ArrayList<Object>();
		params.add(getQPQuickEvent().getQPUserManager().getUserAuthenticationToken());
		params.add(code);
		call(RPC_EXCHANGE_CONTACT, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					callback.done(null, e);
					return;
				}
				try {
					// The reply may carry the exchange under an "exchange" key or be the exchange
					// itself. The name is read from the outer object: "name" first, then
					// "fullName", then an empty string when both are absent.
					JSONObject obj = new JSONObject(result);
					JSONObject exchange = obj.optJSONObject("exchange");
					saveExchange(exchange != null ? exchange : obj);
					callback.done(obj.optString("name", obj.optString("fullName", "")), null);
				} catch (Exception parseError) {
					callback.done(null, parseError);
				}
			}
		});
	}

	/**
	 * Turns one server object into a row: a missing id becomes an empty string, a missing
	 * attendeeId becomes the user's own attendee id, and a missing qmActive becomes 1, so by
	 * default the row is active and owned by the user.
	 */
	private void saveExchange(JSONObject obj) {
		QPMyContactExchange exchange = mMyContactExchangeDAO.init();
		JSONObject row = new JSONObject();
		try {
			row.put(QPMyContactExchange.MyContactExchangeId, obj.optString(QPMyContactExchange.MyContactExchangeId));
			row.put(QPMyContactExchange.AttendeeObjectId, obj.optString(QPMyContactExchange.AttendeeObjectId));
			row.put(QPMyContactExchange.AttendeeId, obj.optString(QPMyContactExchange.AttendeeId,
					getQPQuickEvent().getQPUserManager().getUserAttendeeId()));
			row.put(QPMyContactExchange.QmActive, obj.optInt(QPMyContactExchange.QmActive, 1));
		} catch (Exception e) {
			return;
		}
		// Looks up a stored record by the exchange id, so a repeated exchange updates that record;
		// when none exists, the fresh model from init() is used instead.
		QPMyContactExchange existing = mMyContactExchangeDAO.init(row.optString(QPMyContactExchange.MyContactExchangeId));
		if (existing != null && existing.exists()) {
			exchange = existing;
		}
		// insertJSONObject both sets the fields and saves, so the row is persisted here.
		exchange.insertJSONObject(row);
	}

	private void call(String method, List<Object> params, NetworkCompletionCallback callback) {
		// Every RPC goes to the event's URL for that method name, with an attendee network context
		// and a JSON body made of the method name and parameter list.
		getNetworkManager().callRPCMethodName(getQPQuickEvent().getRPCUrl(method), NetworkContext.forAttendee(getQPQuickEvent(), "", false),
				QPJsonRequestBody.forMethod(method, params), null, callback);
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		// Opening an exchanged contact shows that attendee's details; the result is null when the
		// event has no Attendees component.
		QPComponent attendees = getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		return attendees == null ? null : attendees.getDetailIntent(context, qpObject);
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return QPFragmentActivity.class;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// putAll overwrites clashing keys, so the base extras win over a caller's extra of the
		// same name while other caller extras survive.
		bundle.putAll(createBaseIntentBundle());
		return ContactExchangeListFragment.newInstance(bundle);
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return mContactExchangeList;
	}
}
