/*
 * Lets the user write a speak-out and submit it through the speak-outs component. onCreate runs
 * setupActivity, styleViews and bindContents in that order, because styling and binding use the
 * views that setupActivity finds. Choosing the send action calls submitPost, which rejects empty
 * text with a toast and otherwise starts the submission and shows a progress dialog. The callback
 * switches to the UI thread, shows a toast for success or failure, and closes the activity in both
 * cases.
 */
package com.dralatix.conference.speakouts.view.details;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.speakouts.QPSpeakoutsComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SpeakOutPostActivity extends QMActionBarFragmentActivity {

    private EditText mContentEditText;

    private TextView mSocialHeadingCharachtersLeftTextView;

    private TextView mSocialHeadingContentTopicTextView;

    private TextView mSocialHeadingPrefixLabel;

    private View socialHeadingLayout;

    /**
     * Id of the progress dialog managed through showDialog and onCreateDialog; the success path
     * dismisses it by the same id.
     */
    private static final int DIALOG_SUBMIT_POST_PROGRESS = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_status_post);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mContentEditText = (EditText) this.findViewById(R.id.content);

        socialHeadingLayout = (View) this.findViewById(R.id.socialStatusPostHeadingLayout);
        mSocialHeadingPrefixLabel = (TextView) this.findViewById(R.id.prefixLabel);
        mSocialHeadingCharachtersLeftTextView = (TextView) this.findViewById(R.id.charactersLeftTextView);
        mSocialHeadingContentTopicTextView = (TextView) this.findViewById(R.id.contentTopic);
        // This hint is replaced in bindContents, which uses the same localization key but a
        // literal fallback instead of the string resource.
        mContentEditText.setHint(L.getString(L.LABEL_SPEAKOUT_MESSAGE, getString(R.string.LABEL_SPEAKOUT_MESSAGE)));
    }


    @Override
    protected void styleViews() {
        //make text sizes consistent
        TextUtility.setTextStyle(mSocialHeadingPrefixLabel, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), 0);
        TextUtility.setTextStyle(mSocialHeadingCharachtersLeftTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), 0);
        TextUtility.setTextStyle(mSocialHeadingContentTopicTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), 0);
        TextUtility.setTextStyle(mContentEditText, styleSheet.getDefaultTextSize(), styleSheet.getPrimaryColor(), 0);
    }

    @Override
    protected void bindContents() {
        // The heading with the prefix, the characters-left count and the topic is hidden, so only
        // the content field is visible.
        socialHeadingLayout.setVisibility(View.GONE);
        this.setTitle(L.getString(L.LABEL_NEW_POST_TITLE, "New Post"));
        mContentEditText.setHint(L.getString(L.LABEL_SPEAKOUT_MESSAGE, "What's on your mind?"));
    }

    private void submitPost() {
        String content = mContentEditText.getText().toString();
        // TextUtils.isEmpty is true only for zero length, so text made only of spaces such as "  "
        // passes this check and is submitted.
        if (TextUtils.isEmpty(content)) {
            ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_EMPTY_POST, getString(R.string.SpeakOut_EmptyPost)));
        } else {
            ((QPSpeakoutsComponent) qpComponent).submitSpeakOut(updateUICallback(), content, null);
            // The dialog is shown right after the submission starts; the callback closes the
            // activity when the result arrives.
            showDialog(DIALOG_SUBMIT_POST_PROGRESS);
        }
    }

    private QMCallback<Boolean> updateUICallback(){
        return new QMCallback<Boolean>(){
            @Override
            public void done(Boolean success, Exception e) {
                if(success){
                    // The callback may run off the UI thread, so the dialog, toast and finish are
                    // posted through runOnUiThread.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            dismissDialog(DIALOG_SUBMIT_POST_PROGRESS);
                            ActivityUtility.showShortToastMessage(SpeakOutPostActivity.this, L.getString(L.ALERT_SPEAKOUT_POST_MESSAGE,getString(R.string.ALERT_SPEAKOUT_POST_MESSAGE)));
                            supportInvalidateOptionsMenu();
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // On failure the activity still finishes, so the typed text is
                            // discarded and the user has to open the screen again to retry.
                            ActivityUtility.showShortToastMessage(SpeakOutPostActivity.this, L.getString(L.ALERT_WIFI, getString(R.string.SpeakOut_UnableToPost)));
                            supportInvalidateOptionsMenu();
                            finish();
                        }
                    });
                }
            }
        };
    }
    

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_SUBMIT_POST_PROGRESS:
            dialog = new ProgressDialog(this);
            // The message uses the localized text when one exists, with the string resource as the
            // fallback.
            String dialogMessage = L.getString(L.LABEL_PROGRESS_SUBMITTING, getString(R.string.LABEL_PROGRESS_SUBMITTING));
            ((ProgressDialog) dialog).setMessage(dialogMessage);
            break;
        default:
            // Ids other than the submit dialog are left to the superclass.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_send, menu);
        MenuItem menuItem = menu.findItem(R.id.send);
        // The send item's visibility is decided by getMenuItemIsVisible each time the menu is
        // built, for example after supportInvalidateOptionsMenu in the callback.
        menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
        updateOptionsMenuTitle(menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.send:
            submitPost();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
}
