package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Styles one text view of a row: built once with the style (colour, size, typeface, gravity),
 * then for each row given the row view and the text, it finds the text view and applies them.
 * <pre>
 * TextView title = mTitleViewUtility.setView(row).setText(name).getTextView(styleSheet);
 * </pre>
 */
public class ViewUtility {

	private static final int UNSET = Integer.MIN_VALUE;

	private final Context mContext;
	private final int mTextViewId;

	private View mView;
	private CharSequence mText;
	private int mTextColor = UNSET;
	private int mTextBackgroundColor = UNSET;
	private float mTextSize = -1;
	private int mTextStyle = UNSET;
	private int mTextGravity = UNSET;

	public ViewUtility(Context context, int textViewId) {
		mContext = context;
		mTextViewId = textViewId;
	}

	public static float convertDipToPx(Context context, float dip) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density * dip;
	}

	/** The view holding the text view (a row). */
	public ViewUtility setView(View view) {
		mView = view;
		return this;
	}

	public ViewUtility setText(String text) {
		mText = text;
		return this;
	}

	public ViewUtility setTextColor(int color) {
		mTextColor = color;
		return this;
	}

	public ViewUtility setTextBackgroundColor(int color) {
		mTextBackgroundColor = color;
		return this;
	}

	public ViewUtility setTextSize(float size) {
		mTextSize = size;
		return this;
	}

	/** @param style a {@link Typeface} style, e.g. {@link Typeface#BOLD}. */
	public ViewUtility setTextStyle(int style) {
		mTextStyle = style;
		return this;
	}

	/** @param gravity a {@link android.view.Gravity} value. */
	public ViewUtility setTextGravity(int gravity) {
		mTextGravity = gravity;
		return this;
	}

	/**
	 * Finds the text view in the view set, sets the text and the style on it; what was not set
	 * comes from the style sheet.
	 *
	 * @return the text view, or null when the view holds none with this id.
	 */
	public TextView getTextView(QPStyleSheet styleSheet) {
		if (mView == null) {
			return null;
		}
		View found = mView.getId() == mTextViewId ? mView : mView.findViewById(mTextViewId);
		if (!(found instanceof TextView)) {
			return null;
		}
		TextView textView = (TextView) found;
		textView.setText(mText == null ? "" : mText);
		if (mTextColor != UNSET) {
			textView.setTextColor(mTextColor);
		} else if (styleSheet != null) {
			textView.setTextColor(styleSheet.getPrimaryColor());
		}
		if (mTextBackgroundColor != UNSET) {
			textView.setBackgroundColor(mTextBackgroundColor);
		}
		if (mTextSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		} else if (styleSheet != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, styleSheet.getDefaultTextSize());
		}
		if (mTextStyle != UNSET) {
			textView.setTypeface(Typeface.defaultFromStyle(mTextStyle));
		}
		if (mTextGravity != UNSET) {
			textView.setGravity(mTextGravity);
		}
		return textView;
	}

	public Context getContext() {
		return mContext;
	}
}
