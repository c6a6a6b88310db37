/*
 * Lets a user type a question about one event and send it through the session Q&A component, with
 * the event loaded from the "ID" intent extra. onCreate fetches the event DAO, loads the event,
 * then finds and styles the edit text. Tapping the send menu item runs sendQuestion. sendQuestion
 * checks the text, locks and greys the field, shows progress and hands a callback to
 * sendSessionQA. The callback restores the field on the UI thread; on success it also clears the
 * text and closes the screen, and on failure it keeps the text. Blank input instead shows a modal
 * warning dialog.
 */
package com.dralatix.conference.sessionqa.view.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.sessionqa.QPSessionQAComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SessionQADetailsActivity extends QMActionBarFragmentActivity {

    /**
     * Dialog id that sendQuestion passes to showDialog for blank input; onCreateDialog matches it
     * to build the warning.
     */
    private static final int DIALOG_INVALID_COMMENT = 23;
    /**
     * Event the question is about; stays null when the intent has no "ID" extra.
     */
    private QPEvent mEvent;
    private EventDAO mEventDAO;
    private EditText questionAndAnswerEditText;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_and_answer_details);

        // The DAO must exist before the event lookup below; initializeDAOs only fetches it while
        // the field is still null.
        initializeDAOs();

        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("ID")) {
            long _id = bundle.getLong("ID");
            mEvent = mEventDAO.init(_id);
        }

        // Order matters: setupActivity finds the edit text that styleViews then colours and hints.
        setupActivity();
        styleViews();
        bindContents();

    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs the lazy lookup again, which does nothing once onCreate has set the DAO.
        initializeDAOs();
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
        questionAndAnswerEditText = (EditText) findViewById(R.id.questionAndAnswerEditText);
    }


    @Override
    protected void styleViews() {
        // Opaque black text, written as ARGB.
        TextUtility.setTextColor(questionAndAnswerEditText, 0xFF000000);
        questionAndAnswerEditText.setHint(L.getString(L.LABEL_SESSION_QA_QUESTION, "Please submit a question."));
    }

    @Override
    protected void bindContents() {
    }

    /**
     * Bails out while the field is disabled, which marks a send in flight, so repeated taps send
     * one request until the callback enables the field again.
     */
    private void sendQuestion(){
        String comment = questionAndAnswerEditText.getText().toString();

        Activity mActivity = (Activity)mContext;
        if (!questionAndAnswerEditText.isEnabled()) {
            return;
        }
        // Rejects empty and whitespace-only text: "   " trims to empty and shows the dialog
        // instead of sending.
        if (!TextUtils.isEmpty(comment) && !TextUtils.isEmpty(comment.trim())) {
            questionAndAnswerEditText.setEnabled(false);
            // Saves the current background so the callback can restore it after the grey
            // in-progress look.
            backgroundColor = questionAndAnswerEditText.getBackground();
            questionAndAnswerEditText.setBackgroundColor(Color.GRAY);
            setProgressBarIndeterminateVisibility(true);
            // An empty object id is sent when no event was loaded.
            String objectId = "";
            if(mEvent != null){
                objectId = mEvent.getObjectId();
            }
            ((QPSessionQAComponent)qpComponent).sendSessionQA(updateUICallback(), objectId, comment, null);
        }
        else{
            mActivity.showDialog(DIALOG_INVALID_COMMENT);
        }
    }

    /**
     * Background captured by sendQuestion before greying the field and restored by the callback in
     * both outcomes.
     */
    private Drawable backgroundColor;
    /**
     * Both branches move to the UI thread with runOnUiThread because views may only be touched
     * there, whatever thread calls done.
     */
    private QMCallback<Boolean> updateUICallback(){
        return new QMCallback<Boolean>(){

            @Override
            public void done(Boolean success, Exception e) {
            if(success){
              runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    questionAndAnswerEditText.setEnabled(true);
                    // setBackground exists from Jelly Bean on; older versions need
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        questionAndAnswerEditText.setBackground(backgroundColor);
                    }else{
                        questionAndAnswerEditText.setBackgroundDrawable(backgroundColor);
                    }
                    setProgressBarIndeterminateVisibility(false);
                    // On success the text is cleared, a toast confirms the send and the screen
                    // closes.
                    questionAndAnswerEditText.setText("");
                    ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_SESSION_QA_SUBMITTED_MESSAGE, "Question sent"));
                    supportInvalidateOptionsMenu();
                    finish();

                }

              });
            }else{
                // On failure the field is unlocked but the typed text stays, so the user can send
                // again.
                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        questionAndAnswerEditText.setEnabled(true);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            questionAndAnswerEditText.setBackground(backgroundColor);
                        }else{
                            questionAndAnswerEditText.setBackgroundDrawable(backgroundColor);
                        }
                        setProgressBarIndeterminateVisibility(false);
                        ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_SESSION_QA_SUBMIT_FAILED, "Question could not be sent at this time. Please try again."));
                        supportInvalidateOptionsMenu();

                    }

                  });
            }
            }

        };
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        // Only DIALOG_INVALID_COMMENT builds a dialog; any other id returns null.
        switch (id) {
            case DIALOG_INVALID_COMMENT:
                builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so the OK button, which just dismisses it, is the
                // only way to close it.
                dialog = builder.setMessage(L.getString(L.ALERT_QA_EMPTY_MESSAGE, getString(R.string.ALERT_QA_EMPTY_MESSAGE)))
                .setCancelable(false)
                .setTitle(L.getString(L.ALERT_QA_EMPTY_TITLE, getString(R.string.QAInvalidMsgTitle)))
                .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface _dialog, int id) {
                   }
                })
                .create();
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_send, menu);
        updateOptionsMenuTitle(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        // The send item runs sendQuestion and is consumed; other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.send:
                sendQuestion();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Looks up the events component by name and caches its DAO; later calls return at once.
     */
    private void initializeDAOs() {
        if (mEventDAO == null) {
            QPEventsComponent eventsComponent = (QPEventsComponent) getQPComponentByName(QPEventsComponent.getComponentName());
            mEventDAO = eventsComponent.getEventDAO();
        }
    }

}
