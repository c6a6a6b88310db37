/*
 * Shows one folder's messages for the current user in a loader-backed list, and lets the user
 * open, delete, search, compose and refresh messages. newInstance stores the folder and component
 * id as arguments, and onCreate reads the folder back and casts the base component to the
 * messaging component. On start the list is registered for a context menu, a server refresh begins
 * if the device is online, and analytics are reported for the folder. The loader queries the DAO
 * by folder and the user's attendee id, createListAdapter wraps the cursor in a
 * MessageRowCursorAdapter, and onLoaderFinish installs it with a localized empty text and the
 * click listener.
 */
package com.dralatix.conference.messaging.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageRowCursorAdapter;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.conference.search.QPSearchComponent;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

@SuppressLint("ValidFragment")
public class MessageBoxFragment extends QMListLoaderFragment <QMCursorAdapter, Cursor>{

	protected String folder;
	protected QPMessagingComponent mQPMessagingComponent;

	/**
	 * A null bundle is rejected so the fragment always carries arguments, which Android restores
	 * when it recreates the fragment.
	 */
	public static MessageBoxFragment newInstance(Bundle bundle){
		if(bundle == null){
			throw new IllegalArgumentException("Bundle must not be null");
		}
		MessageBoxFragment frag = new MessageBoxFragment();
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * The "folder" key written here is the one onCreate reads back.
	 */
	public static MessageBoxFragment newInstance(String componentId, String folder){
		Bundle bundle = new Bundle();
		bundle.putString("component_id", componentId);
		bundle.putString("folder", folder);
		return newInstance(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// This cast requires the component supplied by the base class to be a messaging component;
		// any other type throws ClassCastException.
		mQPMessagingComponent = (QPMessagingComponent)qpComponent;
		if(getArguments() != null){
			folder = getArguments().getString("folder");
		}
	}

	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public void onStart(){
		super.onStart();
		registerForContextMenu(mListView);
		getNewMessages();
		// The screen name is "Message" followed by the folder, so the inbox reports as
		// "MessageInbox".
		reportAnalytics("Message" + folder, "");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built only for the list view and has a single Delete entry, so
		// onContextItemSelected treats any chosen item as a delete.
		if (v.getId() == mListView.getId()) {
			menu.setHeaderTitle(localer.getString(L.LABEL_EDIT, getString(R.string.Edit)));
			String[] menuItems = {
					localer.getString(L.BUTTON_DELETE, getString(R.string.Delete))
			};
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		try {
			// info.id is the row id of the long-pressed item; the message is deactivated rather
			// than removed, and refresh reloads the list. Any failure is logged, and the item is
			// still reported as handled.
			QPMessage message = mQPMessagingComponent.getMessageDAO().init(info.id);
			message.inActivate();
			refresh();
		} catch (Exception e) {
			QL.with(this).e("Could not delete message", e);
		}
		return true;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor data){
		String emptyString = localer.getString(L.LABEL_EMPTY_MESSAGE_BOX, getString(R.string.LABEL_EMPTY_MESSAGE_BOX),
				localer.getString(L.LABEL_MESSAGES, getString(R.string.LABEL_MESSAGES)));
		setListAdapter(mLoaderHelper.getAdapter(), emptyString);
		// The click listener is set again on every load, after the adapter is in place.
		mListView.setOnItemClickListener(getOnItemClickListener());
	}


	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		QPStyleSheet styleSheet = getQPComponent().getQPQuickEvent().getStyleSheet();
		MessageDAO mMsgDAO = mQPMessagingComponent.getMessageDAO();
		return new MessageRowCursorAdapter(mContext, mMsgDAO, styleSheet, data, getRowLayout(), folder);
	}

	@Override
	public Cursor getLoaderContents() {
		return mQPMessagingComponent.getMessageDAO().getMessagesFrom(folder, QPUserManagerCore.sharedUserManager().getUserAttendeeId());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				// The detail screen receives the row id under "ID", along with the folder and the
				// component id.
				bundle.putLong("ID", id);
				bundle.putString("folder", folder);
				bundle.putString("component_id", qpComponent.getComponentId());
				Intent intent = qpComponent.getDetailIntent(mContext, null);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}

	@Override
	protected void styleViews() {		
	}	

	protected void getNewMessages() {
		// When offline, nothing happens: the progress bar is not shown and the list is not
		// reloaded.
		if (ActivityUtility.isOnlineForAction(mContext)) {	
			checkingForNewMessages();
			qpComponent.refresh(getRefreshMessageCallback());
		}
	}

	protected QMCallback<Boolean> getRefreshMessageCallback(){
		return new QMCallback<Boolean>(){
			@Override
			public void done(Boolean result, Exception exception) {
				// An error only shows a toast; the check is still finished afterward, so the
				// progress bar is always hidden.
				if(exception != null){
					String errorMessage = localer.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE));
					ActivityUtility.showShortToastMessage(mContext, errorMessage);
				}
				finishedCheckingForNewMessages();
			}
		};
	}

	protected void checkingForNewMessages(){
		setLoadingProgressBarVisible(true);
	}

	protected void finishedCheckingForNewMessages() {
		// The UI changes are posted to the UI thread so the refresh callback can finish from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setLoadingProgressBarVisible(false);
				// Rebuilding the menu brings the refresh item back, since getMenuItemIsVisible
				// hides it while the progress bar shows.
				invalidateOptionsMenu();
				refresh();
			}
		});
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.message_row;
	}

	protected void launchSearchView() {
		Bundle intentBundle = new Bundle();
		if (!TextUtils.isEmpty(folder)) {
			intentBundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, folder);
		}
		intentBundle.putString("component_name_analytics_override", QPSearchComponent.getComponentName());
		Intent intent = qpComponent.getSearchIntent(mContext);
		intent.putExtras(intentBundle);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_messaging, menu);
		MenuItem refreshItem = menu.findItem(R.id.refresh);
		// Refresh is shown only when no refresh is running, which prevents overlapping refreshes.
		refreshItem.setVisible(getMenuItemIsVisible(refreshItem.getItemId()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search:
			launchSearchView();
			// After search is launched, the item is still passed to the superclass handler.
			return super.onOptionsItemSelected(item);
		case R.id.new_message:
			QPMessagingComponent qpMessaging = (QPMessagingComponent) qpComponent;
			if (qpMessaging != null) {
				Intent intent = qpMessaging.getMessageComposeIntentForRecipient(mContext, null);
				startActivity(intent);
			}
			// The compose screen opens with a null recipient, so no one is chosen in advance.
			return true;
		case R.id.refresh:
			getNewMessages();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		switch (itemId) {
		case R.id.refresh:
			return !isLoadingProgressBarVisible();
		default:
			return super.getMenuItemIsVisible(itemId);
		}
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}

	@Override
	protected String getAnalyticsViewKey() {
		// The inbox listing is reported as "listing:secondary", and every other folder, including
		// a null one, as "listing:tertiary".
		return "Inbox".equals(folder) ? "listing:secondary"
				: "listing:tertiary";
	}
}
