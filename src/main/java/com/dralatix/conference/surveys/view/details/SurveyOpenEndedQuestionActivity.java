/*
 * Shows a title-less screen where the user edits a free-text answer to one survey question and
 * returns it to the activity that launched it. The question position and any existing comment come
 * in through the intent and prefill the screen. Pressing OK sends both back with RESULT_OK and
 * closes the screen.
 */
package com.dralatix.conference.surveys.view.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.ita.napaexpo2015.R;

public class SurveyOpenEndedQuestionActivity extends Activity {
    protected EditText commentEditText;
    protected int questionPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.survey_open_ended_question);
        // Defaults to 0 when the extra is absent, so a missing position ties the answer to the
        // first question.
        questionPosition = getIntent().getIntExtra(
                QMBundleKeys.SURVEY_QUESTION_POSITION, 0);
        commentEditText = (EditText) findViewById(R.id.commentEditText1);
        // If no comment extra was sent, getStringExtra yields null and the field starts empty.
        commentEditText.setText(getIntent().getStringExtra(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT));
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads the answer back under these literal keys. The position is
                // returned unchanged so the caller can tell which question the text belongs to.
                Bundle bundel = new Bundle();
                bundel.putString(
                        "com.dralatix.conference.surveyopenendedquestionview.surveyComment",
                        commentEditText.getText().toString());
                bundel.putInt("com.dralatix.surveydetailsview.questionPosition",
                        questionPosition);

                Intent in = new Intent();
                in.putExtras(bundel);
                setResult(Activity.RESULT_OK, in);
                SurveyOpenEndedQuestionActivity.this.finish();
            }
        });
        // Keeps the soft keyboard open on this window so the user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
    }    
}
