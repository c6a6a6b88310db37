/*
 * Base for message detail screens. onCreate loads the message named by the "ID" extra, reads the
 * "folder" extra and marks the message read, and setupActivity looks up the attendee DAO. Each
 * inflated menu item's visibility comes from getMenuItemIsVisible, which subclasses override.
 * Reply and forward start a compose intent whose extras come from formatReplyBody. formatReplyBody
 * reads dateTextView, which the subclass fills, so it relies on the subclass having bound its
 * contents.
 */
package com.dralatix.conference.messaging.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.event.QPMessagingDidReadMessagesEvent;
import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.localization.L;

public abstract class ParentDetailsActivity extends QMDetailsActivity {

    /**
     * Folder name from the intent, compared against "Inbox" and "Sent".
     */
    protected String folder;
    protected TextView dateTextView;

    /**
     * Set only when a subclass's setupActivity calls super, and formatReplyBody needs it.
     */
    private AttendeeDAO mAttendeeDAO;
    private QPAttendeesComponent mQPAttendeesComponent;

    private QPMessagingComponent mQPMessagingComponent;
    private MessageDAO mMessageDAO;
    protected QPAttendee recipient;
    protected QPAttendee sender;

    private QPMessage mDetailObject;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        mQPMessagingComponent = (QPMessagingComponent) qpComponent;
        mMessageDAO = mQPMessagingComponent.getMessageDAO();

        Bundle bundle = getIntent().getExtras();
        long _id = bundle.getLong("ID");
        // Loaded here, before any subclass setup, so markMessageAsRead can run straight away.
        mDetailObject = mMessageDAO.init(_id);
        folder = bundle.getString("folder");

        markMessageAsRead();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        this.mQPAttendeesComponent = (QPAttendeesComponent)this.qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        this.mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();

    }

    @Override
    protected void bindContents() {
    }

    @Override
    protected void styleViews() {
    }

    /**
     * Builds compose extras for a reply (forward false) or a forward. The counterpart is the
     * sender in Inbox and the recipient otherwise, and that id goes under "toAttendeeId". Example:
     * replying in Inbox to subject "Hi" from attendee S to attendee R gives subject "Re: Hi" and a
     * body of "---", From S, Date, To R, Subject Hi, a blank line, then the original body. Forward
     * gives "Fwd: Hi", drops the To line and leaves "to" empty.
     */
    private Bundle formatReplyBody(boolean forward) {
        Bundle bundle = new Bundle();
        String messageBody = mDetailObject.getBody();
        String messageSubject = (forward ? "Fwd: " : "Re: ") + mDetailObject.getSubject();

        QPAttendee attendeeTo;
        QPAttendee attendeeFrom;
        if (folder.equals("Inbox")) {
            attendeeTo = mAttendeeDAO.init(mDetailObject.getSenderId());
            attendeeFrom = mAttendeeDAO.init(mDetailObject.getReceipientId());
            bundle.putString("toAttendeeId", mDetailObject.getSenderId());
        }
        else {
            attendeeTo = mAttendeeDAO.init(mDetailObject.getReceipientId());
            attendeeFrom = mAttendeeDAO.init(mDetailObject.getSenderId());
            bundle.putString("toAttendeeId", mDetailObject.getReceipientId());
        }
        String messageTo = attendeeTo.getFullName();
        String messageFrom = attendeeFrom.getFullName();

        StringBuilder buf = new StringBuilder("---\n");
        buf.append(L.getString(L.LABEL_SEARCH_MESSAGE_FROM, getString(R.string.messageFromLabel))).append(" ").append(messageTo).append("\n");
        // The date is the text already shown in dateTextView, not a value read from the message.
        buf.append(L.getString(L.LABEL_DATE, getString(R.string.messageDateLabel))).append(" ").append(dateTextView.getText()).append("\n");

        if (!forward) {
            bundle.putString("activity_title", L.getString(L.LABEL_REPLY, "Reply"));
            buf.append(L.getString(L.LABEL_SEARCH_MESSAGE_TO, getString(R.string.messageToLabel))).append(" ").append(messageFrom).append("\n");
        }
        else {
            bundle.putString("activity_title", L.getString(L.LABEL_FORWARD, "Forward"));
        }

        buf.append(L.getString(L.LABEL_SEARCH_MESSAGE_SUBJECT, getString(R.string.messageSubjectLabel))).append(" ").append(mDetailObject.getSubject()).append("\n\n");
        buf.append(messageBody);

        bundle.putString("body", buf.toString());
        bundle.putString("subject", messageSubject);
        bundle.putString("to", forward ? "" : messageTo);
        bundle.putBoolean("reply", true);

        bundle.putString("body", buf.toString());
        bundle.putString("subject", messageSubject);
        bundle.putString("to", forward ? "" : messageTo);
        bundle.putBoolean("reply", true);
        return bundle;
    }

    @Override
    public String[] getAnalyticsParams() {
        // The single analytics parameter is the message's getMessageId value.
        String[] params = {mDetailObject.getMessageId()};
        return params;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messaging_details, menu);
        // Visibility of each inflated item is decided by getMenuItemIsVisible, so the subclass
        // override controls which actions appear.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(getMenuItemIsVisible(item.getItemId()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        Bundle bundle;

        // Built before the switch for every selection, though only reply and forward use it.
        Intent composeIntent = ((QPMessagingComponent) qpComponent).getMessageComposeIntentForRecipient(this, null);
        switch (item.getItemId()) {
            case R.id.forward:
                bundle = formatReplyBody(true);
                bundle.putString("component_id", qpComponent.getComponentId());
                composeIntent.putExtras(bundle);
                startActivity(composeIntent);
                consumed = true;
                break;
            case R.id.reply:
                bundle = formatReplyBody(false);
                bundle.putString("component_id", qpComponent.getComponentId());
                composeIntent.putExtras(bundle);
                startActivity(composeIntent);
                consumed = true;
                break;

            // Delete is reported as handled without any further action.
            case R.id.delete:
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);

        }
        return consumed;
    }

    @Override
    public void onDestroy() {
        // Attendee objects are invalidated before the superclass teardown.
        if(sender != null) {
            sender.invalidate();
        }
        if(recipient != null) {
            recipient.invalidate();
        }
        super.onDestroy();
    }

    public abstract void finishedReadingMessage(final QPMessage newMessage);

    public abstract void failedReadingMessage();

    /**
     * Only messages with a positive id are marked. A failing save is printed, and the read event
     * is still posted on QPEventBus.
     */
    private void markMessageAsRead() {
        if(mDetailObject.getId() > 0) {
            mDetailObject.setIsRead(true);
            try {
                mDetailObject.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
            QPEventBus.getInstance().post(new QPMessagingDidReadMessagesEvent());
        }
    }
}
