/*
 * Profile row that shows the attendee's photo as a circle next to an edit label, with the photo
 * URL as the row's value. inflateView builds the row in code, and bindContents styles it and loads
 * the photo. setValue swaps in a new URL and reloads the photo. A tap on the row is passed on only
 * when the fragment implements MyProfilePhotoActionListener.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.attendees.AttendeeViewHelper;
import com.dralatix.conference.attendees.AttendeeViewHelperImpl;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;

import java.util.Map;

/**
 * The My Profile row showing the user's photo; a tap asks the screen ({@link MyProfilePhotoActionListener})
 * for a new one. Its value is the photo's address. The photo is uploaded by the screen, not saved with the
 * other fields.
 */
public class MyProfilePhotoViewHolder extends MyProfileItemViewHolder {

	private ImageView mPhotoImageView;
	private TextView mEditTextView;
	/**
	 * Starts from the attendee and is replaced through setValue; it is null or empty when there is
	 * no photo.
	 */
	private String mPhotoUrl;
	/**
	 * Created here rather than passed in; it is used only for the placeholder image.
	 */
	private AttendeeViewHelper mAttendeeViewHelper = new AttendeeViewHelperImpl();

	public MyProfilePhotoViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
		// A null attendee leaves the URL null, meaning no photo.
		mPhotoUrl = attendee == null ? null : attendee.getAttendeePhotoUrl();
	}

	@Override
	protected View inflateView(View rootView, LayoutInflater inflator) {
		LinearLayout layout = new LinearLayout(inflator.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// Sizes are given in dp and turned into pixels: at density 2.0 the padding is 16 px and
		// the photo is 144 px square.
		int padding = (int) (8 * inflator.getContext().getResources().getDisplayMetrics().density);
		int photoSize = (int) (72 * inflator.getContext().getResources().getDisplayMetrics().density);

		LinearLayout row = new LinearLayout(inflator.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		mPhotoImageView = new ImageView(inflator.getContext());
		mPhotoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mPhotoImageView.setContentDescription(getTitle());
		row.addView(mPhotoImageView, new LinearLayout.LayoutParams(photoSize, photoSize));

		mEditTextView = new TextView(inflator.getContext());
		mEditTextView.setPadding(padding, 0, padding, 0);
		// Width 0 with weight 1 lets the label take all the width the photo leaves.
		row.addView(mEditTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View separator = new View(inflator.getContext());
		separator.setId(R.id.viewSeparator);
		// A height of 1 makes a one-pixel line under the row.
		layout.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return layout;
	}

	@Override
	public void bindContents() {
		super.bindContents();
		// The localized label is used, with the app's string resource passed as its default.
		TextUtility.setText(mEditTextView, L.getString(L.LABEL_EDIT_PHOTO, mEditTextView.getContext().getString(R.string.LABEL_EDIT_PHOTO)));
		if (styleSheet != null) {
			TextUtility.setTextColor(mEditTextView, styleSheet.getSecondaryColor());
			View separator = getSeparator();
			if (separator != null) {
				TextUtility.setTextBackgroundColor(separator, styleSheet.getSeparatorColor(separator.getContext()));
			}
		}
		showPhoto();
	}

	private void showPhoto() {
		// Without the image view there is nothing to load into, so the method returns.
		if (mPhotoImageView == null) {
			return;
		}
		BitmapDrawable placeholder = mAttendeeViewHelper.getAttendeePlaceholderImage(mPhotoImageView.getContext(), "image_attendee_default.png");
		// An empty URL is passed as null, and the placeholder is set on the request in both cases.
		String url = TextUtils.isEmpty(mPhotoUrl) ? null : mPhotoUrl;
		QPic.with(mPhotoImageView.getContext())
				.loadWithoutMemCache(url)
				.placeholder(placeholder)
				.transform(new CropCircleTransformation())
				.into(mPhotoImageView);
	}

	@Override
	protected void setupViewClickListeners() {
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing in other fragments.
				if (mFragment instanceof MyProfilePhotoActionListener) {
					((MyProfilePhotoActionListener) mFragment).requestUpdatePhoto();
				}
			}
		});
	}

	@Override
	public String getValue() {
		// Never null: a missing URL reads as an empty string.
		return mPhotoUrl == null ? "" : mPhotoUrl;
	}

	@Override
	public void setValue(String value) {
		// The new URL is shown at once.
		mPhotoUrl = value;
		showPhoto();
	}

	@Override
	public boolean containsData() {
		return !TextUtils.isEmpty(mPhotoUrl);
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}

	@Override
	public boolean isValueSelfManaged() {
		// Paired with the empty saveValueToAttendeeAndMyProfileDataMap below, which adds nothing
		// to myProfileInfo and leaves the attendee unchanged.
		return true;
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
	}
}
