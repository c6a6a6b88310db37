/*
 * Runs the attendees' messaging: it syncs the logged in attendee's mailbox from the conference
 * server into the local message store, sends new messages through the server, and builds the
 * intents and fragment for its screens. setup creates the message DAO that refresh, storeMessages
 * and getNumberOfUnreadMessages need, so setup or setMessageDAO must run before them. Both server
 * calls send the user's authentication token first and report to an optional callback. A
 * successful refresh posts an unread-count change on the event bus.
 */
package com.dralatix.conference.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.dao.MessageDAOImpl;
import com.dralatix.conference.messaging.event.QPMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.conference.messaging.view.MessageBoxActivity;
import com.dralatix.conference.messaging.view.MessageComposeFragmentActivity;
import com.dralatix.conference.messaging.view.MessageMainFragment;
import com.dralatix.conference.messaging.view.details.MessageDetailsActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import dagger.ObjectGraph;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The attendees' messages: the message center (in-app messages) or the e-mail composer, as the component's
 * "messagingType" field says ("in_app", the default, or "email").
 */
public class QPMessagingComponent extends QPSingleViewComponent {

	/**
	 * The names match the messagingType field values compared in getMessagingType.
	 */
	public enum MESSAGING_TYPE {
		in_app, email
	}

	public static final String RPC_SEND_MESSAGE = "sendMessage";
	public static final String RPC_GET_MY_MESSAGES = "getMyMessages";

	/**
	 * Null until setup or setMessageDAO runs.
	 */
	private MessageDAO mMessageDAO;
	private NetworkManagerInterface mNetworkManager;

	public QPMessagingComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Messaging";
	}

	@Override
	public void setup(Context context) {
		mMessageDAO = new MessageDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void refresh() {
		refresh(null);
	}

	/**
	 * Brings down the logged in attendee's mailbox ("getMyMessages" [token] -> {"Messages": [row...]}) and keeps the
	 * messages not here yet; the ones here keep their read state.
	 */
	@Override
	public void refresh(final QMCallback callback) {
		QPQuickEvent event = getQPQuickEvent();
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(event.getQPUserManager().getUserAuthenticationToken());
		getNetworkManager().callRPCMethodName(event.getRPCUrl(RPC_GET_MY_MESSAGES), NetworkContext.forAttendee(event, "", false),
				QPJsonRequestBody.forMethod(RPC_GET_MY_MESSAGES, params), null,
				new NetworkCompletionCallback() {
					@Override
					public void done(String result, NetworkManagerException e) {
						Exception failure = e;
						// Storing runs only when the call itself succeeded. A storage failure
						// takes the place of the missing error, so the callback gets false with
						// it.
						if (failure == null) {
							try {
								// getJSONArray throws when the answer has no Messages array, so an
								// answer without it counts as a failure.
								storeMessages(new JSONObject(result).getJSONArray("Messages"));
								// Posted only after the messages are stored, so listeners counting
								// unread messages see the new rows.
								QPEventBus.getInstance().post(new QPMessagingNumberUnreadMessagesDidChangeEvent());
							} catch (Exception storeFailure) {
								QL.with(this).e("Could not store the messages", storeFailure);
								failure = storeFailure;
							}
						}
						if (callback != null) {
							callback.done(failure == null, failure);
						}
					}
				});
	}

	private void storeMessages(JSONArray messages) throws JSONException {
		for (int i = 0; i < messages.length(); i++) {
			JSONObject row = messages.getJSONObject(i);
			// Each row must hold a message id, or getString throws and the remaining rows are left
			// unstored. A message already here is not rewritten, which keeps its read state; only
			// new ones are inserted.
			QPMessage message = mMessageDAO.init(row.getString(QPMessage.MessageId));
			if (!message.exists()) {
				message.insertJSONObject(row);
			}
			// Each message object is invalidated once handled, whether it was inserted or not.
			message.invalidate();
		}
	}

	public MessageDAO getMessageDAO() {
		return mMessageDAO;
	}

	public void setMessageDAO(MessageDAO messageDAO) {
		mMessageDAO = messageDAO;
	}

	public MESSAGING_TYPE getMessagingType() {
		String type = getFieldWithKey("messagingType");
		// The comparison ignores case, so "EMAIL" gives email; any other value, including none,
		// gives in_app.
		if (MESSAGING_TYPE.email.name().equalsIgnoreCase(type)) {
			return MESSAGING_TYPE.email;
		}
		return MESSAGING_TYPE.in_app;
	}

	/** The number of unread messages of the logged in attendee. */
	public int getNumberOfUnreadMessages() {
		// Counts for whichever attendee is logged in at call time.
		String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
		return mMessageDAO.getNumberOfUnreadMessages(attendeeId);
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

	/**
	 * Sends a message to the attendees through the conference server ("sendMessage" [token, [attendeeIds],
	 * subject, body]); the request is one the network manager keeps and sends again when it cannot go through.
	 */
	public void sendMessageWithIds(final QMCallback<Boolean> callback, ArrayList<String> attendeeIds, String subject, String body) {
		QPQuickEvent event = getQPQuickEvent();
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(event.getQPUserManager().getUserAuthenticationToken());
		// The ids are copied into a new list for the request parameters; a null subject or body is
		// sent as an empty string.
		params.add(new ArrayList<String>(attendeeIds));
		params.add(subject == null ? "" : subject);
		params.add(body == null ? "" : body);
		// This context passes true for cacheRequired, unlike refresh, and no progress callback is
		// used.
		getNetworkManager().callRPCMethodName(event.getRPCUrl(RPC_SEND_MESSAGE), NetworkContext.forAttendee(event, "", true),
				QPJsonRequestBody.forMethod(RPC_SEND_MESSAGE, params), null,
				new NetworkCompletionCallback() {
					@Override
					public void done(String result, NetworkManagerException e) {
						// Without a callback the answer is dropped. Otherwise only the network
						// error decides the outcome, and the answer body is not read.
						if (callback == null) {
							return;
						}
						if (e != null) {
							callback.done(false, e);
						} else {
							callback.done(true, null);
						}
					}
				});
	}

	/** The composer of a new message, to the attendee when one is given. */
	public Intent getMessageComposeIntentForRecipient(Context context, QPAttendee recipient) {
		Intent intent = new Intent(context, MessageComposeFragmentActivity.class);
		Bundle bundle = createBaseIntentBundle();
		if (recipient != null) {
			// The compose screen gets the recipient under toAttendeeId; without a recipient the
			// extra is left out.
			bundle.putString("toAttendeeId", recipient.getAttendeeId());
		}
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		Intent intent = new Intent(context, MessageDetailsActivity.class);
		Bundle bundle = createBaseIntentBundle();
		if (qpObject != null) {
			// The detail screen gets the object's long id under ID, not its server message id.
			bundle.putLong("ID", qpObject.getId());
		}
		intent.putExtras(bundle);
		return intent;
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
		// The base entries are added over the caller's, so a key present in both takes the base
		// value.
		bundle.putAll(createBaseIntentBundle());
		return MessageMainFragment.newInstance(bundle);
	}

	@Override
	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, MessageBoxActivity.class);
		// The message box opens for search with the same base bundle as the other screens.
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}
}
