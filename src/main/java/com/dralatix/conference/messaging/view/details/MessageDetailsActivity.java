/*
 * Shows one conference message. setupActivity loads the message named by the "ID" extra and looks
 * up its sender and recipient attendees. bindContents then fills the from and to rows, the
 * subject, the formatted sent time and the HTML body, and wires the attendee row to open that
 * attendee's details. ParentDetailsActivity supplies the folder, marks the message read and
 * handles reply and forward, and it asks getMenuItemIsVisible here which menu items to show.
 * failedReadingMessage and finishedReadingMessage close the progress dialog on the UI thread.
 */
package com.dralatix.conference.messaging.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;

import java.net.URL;

public class MessageDetailsActivity extends ParentDetailsActivity {

	/**
	 * Managed-dialog ids, handled in onCreateDialog and used by dismissDialog.
	 */
	private static final int DIALOG_PROGRESS = 1212;
	private static final int DIALOG_WEBSERVICE_ALERT = 1213;

	/**
	 * Own copy of the message, kept apart from the parent's private mDetailObject even though both
	 * load the same "ID" extra.
	 */
	private QPMessage mDetailObject;

	private WebView bodyWebView;
	private TextView fromTextView;
	private TextView toTextView;
	private TextView toLableTextView;
	private TextView subjectTextView;
	private View toLayout;

	private AttendeeDAO mAttendeeDAO;
	private QPAttendeesComponent mQPAttendeesComponent;

	private QPMessagingComponent mQPMessagingComponent;
	private MessageDAO mMessageDAO;

	private LinearLayout fromAttendeeView;
	private ImageView fromAttendeeImageView;
	private ImageView attendeeInfoIndicator;

	private ProgressDialog progressDialog = null;
	private CropCircleTransformation mCropCircleTransformation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_details);

		// Runs after super.onCreate, so the parent has already read the folder, and before
		// bindContents, which needs mDetailObject, sender and recipient.
		setupActivity();

		bodyWebView = (WebView) findViewById(R.id.messageDetailsBodyWebView);
		fromTextView = (TextView) findViewById(R.id.messageDetailsFrom);
		toTextView = (TextView) findViewById(R.id.messageDetailsTo);
		toLableTextView = (TextView) findViewById(R.id.messageDetailsToLabel);
		toLayout = findViewById(R.id.messageDetailsToLayout);
		subjectTextView = (TextView) findViewById(R.id.messageDetailsSubject);
		// dateTextView is declared in the parent, and its formatReplyBody copies this view's text
		// into the quoted header.
		dateTextView = (TextView) findViewById(R.id.messageDetailsDate);
		fromAttendeeView = (LinearLayout) findViewById(R.id.fromAttendeeView);
		fromAttendeeImageView = (ImageView) findViewById(R.id.fromAttendeeImageView);
		attendeeInfoIndicator = (ImageView) findViewById(R.id.attendeeInfoIndicator);

		bindContents();
	}

	@Override
	protected void setupActivity() {
		// The parent's setup fills the parent's own private attendee DAO, which reply and forward
		// formatting depends on.
		super.setupActivity();
		
		this.mQPAttendeesComponent = (QPAttendeesComponent)this.qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		this.mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();

		mQPMessagingComponent = (QPMessagingComponent) qpComponent;
		mMessageDAO = mQPMessagingComponent.getMessageDAO();
		mCropCircleTransformation = new CropCircleTransformation();

		Bundle bundle = getIntent().getExtras();
		long _id = bundle.getLong("ID");
		// A message held from an earlier call is invalidated before it is replaced.
		if (this.mDetailObject != null){
			this.mDetailObject.invalidate();
		}
		this.mDetailObject = mMessageDAO.init(_id);
		this.sender = mAttendeeDAO.init(this.mDetailObject.getSenderId());
		this.recipient = mAttendeeDAO.init(this.mDetailObject.getReceipientId());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean getMenuItemIsVisible(int id) {
		// Starts hidden, so a folder other than Sent or Inbox leaves the item hidden.
		boolean visible = false;

		switch (id) {
		case R.id.forward:
			// Forward is hidden when the sender id is "Admin". In Inbox both outcomes keep it
			// hidden, so forward shows only for non-admin messages in Sent.
			if (mDetailObject.getSenderId().equals("Admin")) {
				visible = false;
			}
			else if(folder.equals("Sent")) {
				visible = true;
			}
			else if (folder.equals("Inbox")) {
				if (sender.getAllowMessage())
					visible = false;
			}
			break;

		case R.id.reply:

			// Reply is never shown for admin messages or in Sent. In Inbox it shows only when the
			// sender's getAllowMessage is true.
			if (mDetailObject.getSenderId().equals("Admin")) {
				visible = false;
			}
			else if(folder.equals("Sent")) {
				visible = false;
			}
			else if (folder.equals("Inbox")) {
				if (sender.getAllowMessage())
					visible = true;
			}
			break;
		default:
			// Any other id uses the superclass rule.
			visible = super.getMenuItemIsVisible(id);
			break;
		}

		return visible;
	}

	/**
	 * True only when the thumbnail string parses as a URL and converts to a URI. Any exception, as
	 * for a null or malformed string, gives false.
	 */
	private boolean hasImage(QPAttendee sender){
		boolean result = false;
		String url = sender.getAttendeeThumbnailUrl();
		try{
			new URL(url).toURI();
			result = true;
		}catch(Exception ex){
			result = false;
		}
		return result;
	}

	@Override


	protected void bindContents() {
		// Sender and recipient are looked up again from the message ids, replacing the references
		// set in setupActivity.
		this.sender = mAttendeeDAO.init(this.mDetailObject.getSenderId());
		this.recipient = mAttendeeDAO.init(this.mDetailObject.getReceipientId());


		// A blank recipient name shows the admin label as sender, with the stored recipient name.
		// Sent swaps the rows: the from text holds the stored recipient name and the to row is
		// relabeled with the from label, showing the sender. Any other folder shows the stored
		// sender name and the recipient's full name under the to label.
		if (recipient.getFullName().trim().isEmpty())
		{
			TextUtility.setText(fromTextView, localer.getString(L.LABEL_ADMIN, getString(R.string.LABEL_ADMIN)));
			TextUtility.setText(toTextView, this.mDetailObject.getReceipientName());

		}else if (folder.equals("Sent")) {
			TextUtility.setText(toTextView, sender.getFullName());
			TextUtility.setText(fromTextView, this.mDetailObject.getReceipientName());
			TextUtility.setText(toLableTextView, localer.getString(L.LABEL_SEARCH_MESSAGE_FROM, getString(R.string.LABEL_SEARCH_MESSAGE_FROM)));

		} else {
			TextUtility.setText(toTextView, recipient.getFullName());
			TextUtility.setText(fromTextView, this.mDetailObject.getSenderName());
			TextUtility.setText(toLableTextView, localer.getString(L.LABEL_SEARCH_MESSAGE_TO, getString(R.string.LABEL_SEARCH_MESSAGE_TO)));
		}

		subjectTextView.setText(mDetailObject.getSubject());
		try {
			// The sent time is kept as a numeric string, parsed and formatted as weekday, month,
			// day, year and 12-hour time. A non-numeric value leaves the date view unchanged and
			// only shows a debug message.
			String receivedTime = DateTimeExtensions.formatTime(Long.parseLong(mDetailObject.getSentTime()), "EEE, MMM d, yyyy, h:mm a");
			dateTextView.setText(receivedTime);
		}
		catch (NumberFormatException nfe) {
			ActivityUtility.showDebugMessage(this, nfe.getMessage());
		}

		String body = mDetailObject.getBody();

		if (!TextUtils.isEmpty(body)) {
			// Line breaks become <br/> because the WebView renders HTML, where raw newlines
			// collapse. A null or empty body leaves the WebView unloaded.
			body = body.replaceAll("\n", "<br/>");
			bodyWebView.loadDataWithBaseURL("www.fake.com", body, "text/html", "utf-8", "www.fake.com");
		}

		// The row links to the other party: the sender in Inbox, the recipient in Sent, and only
		// if that attendee exists. Otherwise the indicator is hidden and the row is made
		// unclickable.
		if (sender.exists() && folder.equals("Inbox"))
		{
			attendeeInfoIndicator.setVisibility(View.VISIBLE);
			fromAttendeeView.setClickable(true);
			fromAttendeeView.setVisibility(View.VISIBLE);
			fromAttendeeView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// Opens the attendees component's detail screen, passing the id under the same
					// "ID" key this activity reads.
					QPComponent qpAttendeeComponent = (QPComponent) qpQuickEvent
							.getQPComponentsByName().get(
									QPAttendeesComponent.getComponentName());
					Intent intent = qpAttendeeComponent.getDetailIntent(MessageDetailsActivity.this, null);
					QL.with(this).i("Message sender is: " + sender.getId());
					Bundle bundle = new Bundle();
					bundle.putLong("ID", sender.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});

			// Without a parseable URL, the default picture is set directly. Otherwise QPic loads
			// the thumbnail with that picture as placeholder and crops it to a circle.
			if(!hasImage(sender)){
				fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);
			}else{
				QPic.with(this).
				load(sender.getAttendeeThumbnailUrl()).
				placeholder(R.drawable.image_attendee_default).
				transform(mCropCircleTransformation).
				into(fromAttendeeImageView);
			}
		} else if (recipient.exists() && folder.equals("Sent")) {
			attendeeInfoIndicator.setVisibility(View.VISIBLE);
			fromAttendeeView.setClickable(true);
			// Unlike the Inbox branch, this one leaves the row's visibility as it is.
			fromAttendeeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					QPComponent qpAttendeeComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
					Intent intent = qpAttendeeComponent.getDetailIntent(MessageDetailsActivity.this, null);
					QL.with(this).i("Message recipient is: " + recipient.getId());
					Bundle bundle = new Bundle();
					bundle.putLong("ID", recipient.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
			if(!hasImage(recipient)){
				fromAttendeeImageView.setImageResource(R.drawable.image_attendee_default);
			}else{
				QPic.with(this).
				load(recipient.getAttendeeThumbnailUrl()).
				placeholder(R.drawable.image_attendee_default).
				transform(mCropCircleTransformation).
				into(fromAttendeeImageView);
			}
		} else {
			attendeeInfoIndicator.setVisibility(View.GONE);
			fromAttendeeView.setClickable(false);
		}
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void failedReadingMessage() {
		// Posted to the UI thread, where dialogs and views must be changed.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// dismissDialog throws when DIALOG_PROGRESS was never shown as a managed
					// dialog, and that case is only logged.
					dismissDialog(DIALOG_PROGRESS);
				}
				catch(Exception ex) {
					QL.with(this).d(ex.getMessage() + " - Dialog_progress was never shown", ex);
				}
			}

		});
	}

	@Override
	public void finishedReadingMessage(final QPMessage newMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The new body is loaded as-is, without the newline-to-<br/> step that
				// bindContents applies.
				bodyWebView.loadDataWithBaseURL("app:html", newMessage.getBody(), "text/html", "utf-8", "www.fake.com");
				try {
					dismissDialog(DIALOG_PROGRESS);
				}
				catch(Exception ex) {
					QL.with(this).d(ex.getMessage() + " - Dialog_progress was never shown", ex);
				}
			}

		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			// ProgressDialog.show creates and shows the indeterminate dialog in one step. It is
			// stored and returned so the activity manages it.
			progressDialog = ProgressDialog.show(this, null, "Downloading message...", true);
			return progressDialog;
		case DIALOG_WEBSERVICE_ALERT:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			// Not cancelable, so OK, which relies on the button's default dismiss, is the only way
			// to close it.
			builder2.setMessage("Web Service failed  - ").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			dialog = builder2.create();
			return dialog;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onDestroy() {
		// The parent's onDestroy, reached first through super, already invalidates sender and
		// recipient, so each is invalidated twice.
		super.onDestroy();
		if(this.recipient != null) {
			this.recipient.invalidate();
		}
		if(this.sender != null) {
			this.sender.invalidate();
		}
	}

}
