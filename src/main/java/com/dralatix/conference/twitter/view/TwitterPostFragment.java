/*
 * Composes a tweet in an alert dialog: the prepared text from the arguments fills an edit box, a
 * text watcher keeps the count of characters left and the Send button's state current, and Send
 * passes the trimmed text to the listener without closing the dialog. The listener is resolved in
 * onAttach and onCreate, so it exists before onCreateDialog or send run.
 */
package com.dralatix.conference.twitter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * The tweet composer: the text (at most 140 characters) goes to the listener (the target fragment or the activity),
 * which posts it and pops the back stack to close the composer once the tweet is out.
 */
public class TwitterPostFragment extends QMDialogFragment {

	public static final String TAG = TwitterPostFragment.class.getName();

	/**
	 * Gets the tweet the user wants to post.
	 */
	public interface TwitterPostListener {
		void postTweet(String tweet);
	}

	/**
	 * Set from onAttach (activity) and then onCreate (target fragment), so a listening target
	 * fragment replaces a listening activity.
	 */
	private TwitterPostListener mListener;
	private EditText mEditText;
	private TextView mCharactersLeftTV;
	private String mInitialText;

	public static TwitterPostFragment newInstance(Bundle bundle) {
		TwitterPostFragment frag = new TwitterPostFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TwitterPostListener) {
			mListener = (TwitterPostListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getTargetFragment() instanceof TwitterPostListener) {
			mListener = (TwitterPostListener) getTargetFragment();
		}
		if (mListener == null) {
			// With neither the activity nor the target fragment listening, the composer refuses to
			// be created.
			throw new IllegalArgumentException("An activity or fragment must implement " + TwitterPostListener.class.getSimpleName());
		}
		// Null when no text was prepared; the box then starts empty.
		mInitialText = getArguments() != null ? getArguments().getString(QPTwitterComponent.TWITTER_POST_TEXT) : null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(L.getString(L.LABEL_TWEET_TITLE, "Tweet"));

		View customView = getActivity().getLayoutInflater().inflate(R.layout.standard_edit_text_with_limit_for_dialog, null);
		mEditText = (EditText) customView.findViewById(R.id.editText);
		mCharactersLeftTV = (TextView) customView.findViewById(R.id.charactersLeftTextView);
		mEditText.setText(mInitialText == null ? "" : mInitialText);
		// Places the cursor after the prepared text so typing continues it.
		mEditText.setSelection(mEditText.getText().length());
		mEditText.setMinLines(3);
		builder.setView(customView);

		// the send button is wired in onShow so that the composer stays open until the tweet is out
		builder.setPositiveButton(L.getString(L.BUTTON_SEND, "Send"), null);
		// Cancel hides the keyboard before dismissing; the listener is not told.
		builder.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TextUtility.hideKeyboardFromTextView(mEditText);
				dismiss();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The positive button exists only once the dialog is shown, so its click handler
				// and the first count are set here.
				Button sendButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send();
					}
				});
				// The initial text was set before the watcher was added, so this is where its
				// count and the button state first appear.
				updateCharactersLeft(dialog);
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateCharactersLeft(dialog);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return dialog;
	}

	private void send() {
		String tweet = mEditText.getText().toString().trim();
		// Empty or over-long text is ignored, matching the disabled button; the dialog stays open
		// either way.
		if (TextUtils.isEmpty(tweet) || getCharactersLeft() < 0) {
			return;
		}
		TextUtility.hideKeyboardFromTextView(mEditText);
		mListener.postTweet(tweet);
	}

	private int getCharactersLeft() {
		// Counts the untrimmed text, so spaces count against the limit even though send trims
		// them; with a limit of 140, 150 characters give -10.
		return QPTwitterComponent.MAX_TWEET_LENGTH - mEditText.length();
	}

	private void updateCharactersLeft(AlertDialog dialog) {
		int charactersLeft = getCharactersLeft();
		// Below zero the count turns red and Send is disabled; Send is also disabled for text that
		// is only spaces.
		TextUtility.setTextColor(mCharactersLeftTV, charactersLeft < 0 ? Color.RED : Color.LTGRAY);
		TextUtility.setText(mCharactersLeftTV, String.valueOf(charactersLeft));
		Button sendButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
		// The button is null while the dialog is not yet shown.
		if (sendButton != null) {
			sendButton.setEnabled(charactersLeft >= 0 && mEditText.getText().toString().trim().length() > 0);
		}
	}

	/** The text being composed. */
	public String getTweetText() {
		// Before the dialog is built this is the prepared text; afterwards the current, untrimmed
		// box content.
		return mEditText == null ? mInitialText : mEditText.getText().toString();
	}
}
