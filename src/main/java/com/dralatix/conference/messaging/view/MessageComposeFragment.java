/*
 * Lets the user write a message to attendees and sends it through the messaging component,
 * reporting the outcome with toasts and alert dialogs. Arguments can preload a recipient, the To
 * text, the subject and the body. Picks from the auto-complete adapter are recorded in a
 * name-to-id map, and at send time only names still found in the To text become recipient ids.
 * After a successful send the form either clears itself or calls the listener, chosen in onAttach
 * as the target fragment, else the activity, else this fragment. Alert dialogs target this
 * fragment, so their button clicks come back to onPositiveButtonClicked.
 */
package com.dralatix.conference.messaging.view;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageComposeSendeeAutoCompleterAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageComposeFragment extends QMFragment implements QMAlertDialogFragment.AlertDialogFragmentListener, MessageComposeListener {

	/**
	 * Read from the "messageComposeResetAfterSend" argument; when true, a successful send clears
	 * the form here and the listener is not called.
	 */
	private boolean isComposeResetAfterSend = false;
		
	private AutoCompleteTextView toAutoCompleteEditText = null;
	private TextView mSubjectTextView;
	private TextView mBodyTextView = null;

	private QMProgressDialogFragment qmProgressDialogFragment;
	/**
	 * Recipient ids for the current send, rebuilt by prepareAttendeeIdsForSend on each send and
	 * each analytics read; the success callback reads it for analytics.
	 */
	private ArrayList<String> JSONRPC_attendeeIds;
	/**
	 * Full display name to attendee object id, filled from the "toAttendeeId" argument and from
	 * auto-complete picks. Keys are matched as substrings of the To text, and picking the same
	 * name again overwrites its id.
	 */
	private Map<String,String> namesToAttendeeIdsMap = new HashMap<String,String>();
	private MessageComposeListener mListener;
	
	private QPAttendeesComponent mAttendeeComponent;
	private AttendeeDAO mAttendeeDAO;

	/**
	 * Events that require a dialog to be shown
	 */
	
	private static final int DIALOG_ALERT_ERROR_SENDING = 23;
	/**
	 * These ids are passed to QMAlertDialogFragment and come back in onPositiveButtonClicked to
	 * choose the action.
	 */
	private static final int DIALOG_ALERT_WARNING_DISCARD = 24;
	private static final int DIALOG_ALERT_CACHING = 26;
	
	/**
	 * Arguments are attached only when a bundle is given; with none, bindContents skips all
	 * prefilling.
	 */
	public static MessageComposeFragment newInstance(Bundle bundle) {
		MessageComposeFragment frag = new MessageComposeFragment();
		if(bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A target fragment takes priority. When there is none and the activity is not a
		// MessageComposeListener, the fragment listens to itself, so a successful send just clears
		// its own fields.
		if(getTargetFragment() != null) {
			try {
				mListener = (MessageComposeListener) getTargetFragment();
			}catch(Exception e) {
				
			}
		}else {
			try {
				mListener = (MessageComposeListener) getActivity();
			}catch(Exception e) {
				mListener = this;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created here so the clear calls in the reset paths have a list to work on before any
		// send.
		JSONRPC_attendeeIds = new ArrayList<String>();
		
		if(getArguments() != null) {
			this.isComposeResetAfterSend = getArguments().getBoolean("messageComposeResetAfterSend",false);
		}
		
		// bindContents and the auto-complete adapter both need the attendee DAO, so it is looked
		// up here, before onCreateView runs.
		mAttendeeComponent = (QPAttendeesComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		mAttendeeDAO = mAttendeeComponent.getQPAttendeeDAO();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: setupFragment finds the views that bindContents fills and styleViews
		// colors.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}

	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mView.setBackgroundColor(styleSheet.getBackgroundColor());
		
		mSubjectTextView = (TextView) view.findViewById(R.id.messageComposeSubject);
		mBodyTextView = (TextView) view.findViewById(R.id.messageComposeBody);

		toAutoCompleteEditText = (AutoCompleteTextView) view.findViewById(R.id.messageComposeToAutoComplete);
		
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.message_composer;
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(toAutoCompleteEditText, styleSheet.getSecondaryColor());
		TextUtility.setTextColor(mSubjectTextView, styleSheet.getSecondaryColor());
		TextUtility.setTextColor(mBodyTextView, styleSheet.getSecondaryColor());
		// Below API level 11 the To field's text is forced to black, overriding the stylesheet
		// color set just above.
		if(Build.VERSION.SDK_INT < 11)
			toAutoCompleteEditText.setTextColor(Color.BLACK);
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		
		Bundle bundle = getArguments();

        if(bundle != null) {
            String messageToAttendeeId = bundle.getString("toAttendeeId");
            if(!TextUtils.isEmpty(messageToAttendeeId)){
                // A preselected recipient is loaded by id and registered under its full name, so
                // it is sent only if the To text also contains that name.
                QPAttendee attendee = mAttendeeDAO.init(messageToAttendeeId);
                namesToAttendeeIdsMap.put(attendee.getFullName(), attendee.getObjectId());
            }

            if(bundle.containsKey("to")) {
                String to = bundle.getString("to");

                if(!TextUtils.isEmpty(to)) {
                    // Adds a separator and moves the caret to the end, e.g. "abc" becomes "abc, "
                    // with the caret at index 5, ready for the next name.
                    toAutoCompleteEditText.setText(to + ", ");
                    toAutoCompleteEditText.setSelection(toAutoCompleteEditText.getText().toString().length());
                }

            }
            // The supplied body is kept only for replies, with two blank lines above it, e.g. "Hi"
            // becomes "\n\nHi". Otherwise the body is cleared even though it was supplied.
            boolean reply = bundle.getBoolean("reply",false);

            if(bundle.containsKey("body")) {
                String messageBody = bundle.getString("body");
                if(reply) {
                    messageBody = "\n\n" + messageBody;
                }else {
                    messageBody = "";
                }
                mBodyTextView.setText(messageBody);
            }
            if(bundle.containsKey("subject")) {
                String subject = bundle.getString("subject");
                // A null subject is shown as an empty field.
                if(subject == null) subject = "";
                mSubjectTextView.setText(subject);
            }

        }

		String enterNameHint = L.getString(L.LABEL_TO,getString(R.string.LABEL_TO));
		
		toAutoCompleteEditText.setHint(enterNameHint);
		
		String subjectHint = L.getString(L.LABEL_SUBJECT, getString(R.string.LABEL_SUBJECT));
		mSubjectTextView.setHint(subjectHint);
		
		// The adapter starts with a null cursor and reports each pick through
		// getAutoCompleterListener, which fills namesToAttendeeIdsMap.
		Cursor cursor = null;
		QPStyleSheet styleSheet = this.getQPComponent().getQPQuickEvent().getStyleSheet();
		MessageComposeSendeeAutoCompleterAdapter adapter = new MessageComposeSendeeAutoCompleterAdapter(mContext,mAttendeeDAO,styleSheet,cursor,R.layout.auto_complete_text, true,getAutoCompleterListener());
		toAutoCompleteEditText.setAdapter(adapter);
		
	}
	
	
	private MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener getAutoCompleterListener() {

		return new MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener() {

			@Override
			public void onAttendeeSelected(String attendeeName,
					String attendeeId) {
				namesToAttendeeIdsMap.put(attendeeName, attendeeId);
				
			}
		};
	}
	
	/**
	 * Checks run in order: recipients first, then the subject, where whitespace-only counts as
	 * empty. The body may be empty. The progress dialog and the network send start only after both
	 * checks pass.
	 */
	private void sendMessage() {
		String subject = mSubjectTextView.getText().toString();
		String body = mBodyTextView.getText().toString();
		
		JSONRPC_attendeeIds = prepareAttendeeIdsForSend();

		if(JSONRPC_attendeeIds.isEmpty()) {
			ActivityUtility.showShortToastMessage(mContext,L.getString(L.ALERT_EMPTY_MESSAGE,getString(R.string.recipientEmptyError)));
		}else if(TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim())) {
			ActivityUtility.showShortToastMessage(mContext,L.getString(L.ALERT_EMPTY_MESSAGE,getString(R.string.subjectEmptyError)));
		}else {
			showProgressDialog(true, L.getString(L.ALERT_SENDING,getString(R.string.ALERT_SENDING)) );
			// Both outcomes post their work with runOnUiThread before touching dialogs, toasts or
			// fields.
			QMCallback<Boolean> callback = new QMCallback<Boolean>() {
	
				@Override
				public void done(Boolean result, final Exception e) {
					
					//No exception means the message was sent
					if(e == null) {
						runOnUiThread(new Runnable(){
							public void run() {
								showProgressDialog(false, null);
								reportAnalyticsWithName(QPMessagingComponent.getComponentName(), "sent:primary", JSONRPC_attendeeIds.toString());
								ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_MESSAGE_SENT, getString(R.string.messageSent)));

								// Game activity is reported only when a gamification component is
								// registered under its name.
								if(getQPQuickEvent().getQPComponentsByName().containsKey(QPGamificationComponent.getComponentName()))
								{
									//GAMIFICATION
									QPGamificationComponent comp = (QPGamificationComponent) getQPQuickEvent().getQPComponentsByName().get(QPGamificationComponent.getComponentName());
									comp.submitGameActivity(null, GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.message.name(),"");
								}
								
								// With the reset flag the form clears itself for another message.
								// Otherwise the listener decides, e.g. the hosting activity
								// finishes.
								if(isComposeResetAfterSend) {
									resetAllFields();
								}else {
									mListener.onMessageSentSuccess();
								}
							}							
						});
					}
					else {
						// The exception message is used as a key. It is tried as an L enum name
						// and as a string resource name, and each falls back to the generic error
						// when unknown.
						final String message = e.getMessage();

						//Check if the message is one of our localized strings
						runOnUiThread(new Runnable(){
							public void run() {
								showProgressDialog(false, null);
								L messageLocalized = null;
								try {
									// L.valueOf throws IllegalArgumentException for a name that is
									// not a constant, and that leaves messageLocalized null.
									messageLocalized = L.valueOf(message);
								}catch(IllegalArgumentException iae) {
									//ignore
								}
								
								Resources res = getResources();
								// getIdentifier returns 0 when no string resource has that name.
								int messageResId = res.getIdentifier(message, "string", mContext.getPackageName());
								
								if(messageLocalized == null) {
									messageLocalized = L.ALERT_ERROR_MESSAGE;
								}
								if(messageResId == 0) {
									messageResId = R.string.ALERT_ERROR_MESSAGE; 
								}
								
								int dialogId = DIALOG_ALERT_ERROR_SENDING;
								// A message of ALERT_MESSAGE_CACHED uses the caching dialog, whose
								// OK returns to the previous screen; any other error uses the
								// plain error dialog, whose OK does nothing more.
								if(messageLocalized.equals(L.ALERT_MESSAGE_CACHED)) {
									dialogId = DIALOG_ALERT_CACHING;
								}										
								String defaultString = getString(messageResId);
								informUserOfSendStatus(L.getString(messageLocalized,defaultString), null, dialogId);
							}
						});
						
					}
				}
			};
	
			((QPMessagingComponent)qpComponent).sendMessageWithIds(callback, JSONRPC_attendeeIds, subject, body);
		}
	}
	
	/**
	 * Unlike clearAllFields, this also refocuses the To field and hides the keyboard, ready for
	 * another message.
	 */
	private void resetAllFields() {
		namesToAttendeeIdsMap.clear();
		JSONRPC_attendeeIds.clear();
		mBodyTextView.setText("");
		mSubjectTextView.setText("");
		toAutoCompleteEditText.setText("");
		toAutoCompleteEditText.requestFocus();
		TextUtility.hideKeyboardFromTextView(toAutoCompleteEditText);
	}
	
	/**
	 * Iterates the name map, not the text, so free text that was never picked yields no id, and a
	 * picked name deleted from the field is dropped. E.g. map {"abc"→"1","xyz"→"2"} with text
	 * "abc, " gives ["1"]. The order follows the HashMap, not the typing order.
	 */
	private ArrayList<String> prepareAttendeeIdsForSend() {
		ArrayList<String> attendeeIdsForSend;
		String listOfNamesInTextView = toAutoCompleteEditText.getText().toString();
		attendeeIdsForSend = new ArrayList<String>();
		Iterator<String> iter = namesToAttendeeIdsMap.keySet().iterator();
		while(iter.hasNext()) {
			String fullName = iter.next();
			if(listOfNamesInTextView.contains(fullName)) { 
				attendeeIdsForSend.add(namesToAttendeeIdsMap.get(fullName));
			}
		}
		return attendeeIdsForSend;
	}

	/**
	 * Showing always creates a new dialog and keeps only the latest reference. Hiding removes that
	 * one only while attached, and any exception is printed and swallowed.
	 */
	private void showProgressDialog(boolean show, String message) {
		try {
			if(show){
				qmProgressDialogFragment = QMProgressDialogFragment.newInstance(message, true);
				qmProgressDialogFragment.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
			}else{
				if(qmProgressDialogFragment != null && !isDetached()) {
					getChildFragmentManager().beginTransaction().remove(qmProgressDialogFragment).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides any progress dialog when the fragment pauses.
		showProgressDialog(false, null);
	}
	 
	
	
	private void informUserOfSendStatus(String message, Bundle bundle, int dialogId) {
		QMAlertDialogFragment statusAlertDialog;
		String button1Text = L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK));
		statusAlertDialog = QMAlertDialogFragment.newInstance(dialogId, bundle, null ,message, button1Text, null);
		// Targeting this fragment routes the OK click back to onPositiveButtonClicked with this
		// dialog's id.
		statusAlertDialog.setTargetFragment(this, 99);
		statusAlertDialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
	}
	
	/**
	 * Only the body decides; a filled-in subject or recipient list alone does not trigger the
	 * discard warning.
	 */
	public boolean shouldShowWarning() {
		boolean shouldShow = false;
		if(mBodyTextView != null) {
			String body = mBodyTextView.getText().toString();
			if(!TextUtils.isEmpty(body)) {
				shouldShow = true;
			}
		}
		return shouldShow;
	}
	
	
	public void showWarning(String message, boolean goHome) {
        QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstance(DIALOG_ALERT_WARNING_DISCARD, null, null, 
        		message, L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        // OK on this dialog returns to the previous state through onPositiveButtonClicked; Cancel
        // only closes it.
        dialog.setTargetFragment(this, DIALOG_ALERT_WARNING_DISCARD);
        dialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
	}
	
	
	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "compose:primary";
	}
	@Override
	public String[] getAnalyticsParams() {
		// Reading the analytics params recomputes the ids from the current To text and overwrites
		// the stored list.
		JSONRPC_attendeeIds = this.prepareAttendeeIdsForSend();
		String[] attendeeIds = JSONRPC_attendeeIds.toArray(new String[JSONRPC_attendeeIds.size()]);
		return attendeeIds;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_send, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The send item from menu_send starts validation and sending; other items go to the
		// superclass.
		case R.id.send:
			this.sendMessage();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle bundle) {
		// Both the caching dialog and the discard warning leave the screen on OK; the error dialog
		// id has no case here.
		switch (dialogId) {
		case DIALOG_ALERT_CACHING:
			mQMFragmentInterface.requestReturnToPreviousState();
			break;
		case DIALOG_ALERT_WARNING_DISCARD:
			mQMFragmentInterface.requestReturnToPreviousState();
			break;
		}
	}
	
	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle bundle) {
		switch (dialogId) {
		
		}
		
	}

	@Override
	public void onMessageSentSuccess() {
		clearAllFields();
	}
	
	/**
	 * Clears the text and recipient state but leaves focus and keyboard as they are.
	 */
	private void clearAllFields() {
		toAutoCompleteEditText.setText("");
		mSubjectTextView.setText("");
		mBodyTextView.setText("");
		toAutoCompleteEditText.setText("");
		JSONRPC_attendeeIds.clear();
		namesToAttendeeIdsMap.clear();
	}
}
