/*
 * Binds a mixed list of section Header objects, QPSnapEvent items and QPMySnapEvent items to list
 * rows. Each row switches between a header layout and an event body showing name, date, location,
 * thumbnail, download progress and an action button. A row's state comes from three places: the
 * SnapEventStatusListener's progress code, SnapFileManager's availability and failure checks, and
 * mSelectedSet, which records the positions whose HTML description is expanded. bindViews
 * reapplies that state each time a row is bound, so toggleDescription and setDescriptionVisible
 * only update the set and the visible web view. Tapping the action button reloads the event
 * through the DAO by the app id in the button's tag, and passes its id to SnapActionClickCallback
 * unless the snap is already present.
 */
package com.dralatix.snap;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapterNew;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;
import com.dralatix.utility.picasso.RoundedCornersTransformation;
import com.dralatix.wrapper.ViewWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Items are typed Object because the list mixes Header rows with both event classes, and each
 * branch below dispatches on instanceof.
 */
public class SnapEventHeaderAdapter extends QMHeaderRowArrayAdapterNew<Object> {
	
	/**
	 * When true, each bound row slides up from the bottom of the window; see the end of bindViews.
	 */
	private boolean mShouldAnimate = true;
	/**
	 * When false, the description web view and its toggle icon are hidden in event rows.
	 */
	private boolean mShowDetails = true;
	private boolean mShowArrow = false;
	/**
	 * Chooses between the two action-button rules in bindViews: enabled by event status, or shown
	 * only after a failed download.
	 */
	private boolean mShowDownloadibility = true;
	int position = 1;
	
	/**
	 * Adapter positions whose description is expanded. Positions rather than views are stored, so
	 * the state survives row recycling and is reapplied in bindViews.
	 */
	private HashSet<Integer> mSelectedSet;
	private SnapActionClickCallback mCallback;
	private SnapEventStatusListener mStatusListener;
	private Context mContext;
	private SnapEventDAO mSnapEventDAO;
	private MySnapEventDAO mMySnapEventDAO;
	/**
	 * These row view references are reassigned on every bindViews call, so each one points at the
	 * most recently bound row.
	 */
	protected TextView mNameTextView;
	protected TextView mHeaderView;
	protected TextView mDateTextView;
	protected TextView mLocationTextView;
	protected TextView mDetailTV;
	protected ProgressBar mProgressBar;
	protected TextView mProgressText;
	protected ImageView mSnapImageView;
	protected ImageView mShowDescriptionImageView;
	protected ImageView mActionImageView;
	protected View mLayoutHeader;
	protected RelativeLayout mLayoutBody;
	protected WebView mDescriptionWebView;
	protected Time mCurrentTime;
	private RoundedCornersTransformation mPicassoRoundedCornersTransformation;
	private SnapFileManager snapFileManager;

	/**
	 * The callback and status listener may be null; the click listener and bindViews both check
	 * for null before using them.
	 */
	public SnapEventHeaderAdapter(Context context, QPQuickEvent qpQuickEvent, SnapEventDAO snapEventDAO,
			MySnapEventDAO mySnapEventDAO, int rowResourceId, ArrayList<Object> qList, boolean addHeaderResource,
			SnapActionClickCallback callback, Handler dataSetChangedHandler, boolean shouldAnimate, SnapEventStatusListener statusListener) {
		super(context, qpQuickEvent, rowResourceId, qList, addHeaderResource, dataSetChangedHandler);
		mCallback = callback;
		mSelectedSet = new HashSet<Integer>();
		mContext = context;
		mShouldAnimate = shouldAnimate;
		mStatusListener = statusListener;
		mSnapEventDAO = snapEventDAO;
		mMySnapEventDAO = mySnapEventDAO;
		Calendar currentDate = Calendar.getInstance();
		mCurrentTime = new Time();
		// Time.set takes second, minute, hour, monthDay, month and year. With zeros for the time
		// parts this is midnight at the start of today, and Calendar.MONTH is zero-based, as Time
		// expects.
		mCurrentTime.set(0, 0, 0, currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.YEAR));
		mPicassoRoundedCornersTransformation = new RoundedCornersTransformation(50, 2);
		snapFileManager = SnapFileManager.getInstance(context);
	}
	
	/**
	 * Every visibility is set explicitly in each branch because a recycled view may still carry
	 * the state of the row it showed before.
	 */
	@Override
	protected void bindViews(View v, int position) {
		mLayoutHeader = v.findViewById(R.id.header);
		mLayoutBody = (RelativeLayout) v.findViewById(R.id.snap_event_desc);
		mDescriptionWebView = (WebView) v.findViewById(R.id.snap_event_description);
		
		// An item of any other type leaves the row's views as they were, but the slide animation
		// still runs.
		Object object = qList.get(position);
		if (object instanceof Header) {
			Header header = (Header) qList.get(position);
			mLayoutHeader.setVisibility(View.VISIBLE);
			mLayoutBody.setVisibility(View.GONE);
			mDescriptionWebView.setVisibility(View.GONE);
			mHeaderView = (TextView) v.findViewById(R.id.headerTextView);
			mHeaderView.setText(header.getTitle());
			mHeaderView.setTextColor(defaultStyleSheet.getRowHeaderTextColor());
			TextUtility.setTextBackgroundColor(mHeaderView, defaultStyleSheet.getBarTintColor());
		} else if (object instanceof QPSnapEvent) {
			QPSnapEvent sEvent = (QPSnapEvent) object;
			// The QPContext built from the event's app id is the key passed to SnapFileManager for
			// its availability and failure lookups.
			QPContext snapContext = new QPContext(sEvent.getAppId());
			mLayoutHeader.setVisibility(View.GONE);
			mLayoutBody.setVisibility(View.VISIBLE);
			mNameTextView = (TextView) v.findViewById(R.id.snap_event_name);
			mShowDescriptionImageView = (ImageView) v.findViewById(R.id.snap_event_show_description);
			mDetailTV = (TextView) v.findViewById(R.id.snap_event_detail_btn);
			mDetailTV.setText(L.getString(L.LABEL_DETAILS, mContext.getString(R.string.LABEL_DETAILS)));
			mDateTextView = (TextView) v.findViewById(R.id.snap_event_date);
			mLocationTextView = (TextView) v.findViewById(R.id.snap_event_location);
			mSnapImageView = (ImageView) v.findViewById(R.id.snap_event_image);
			mActionImageView = (ImageView) v.findViewById(R.id.snap_event_action);
			mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
			mProgressText = (TextView) v.findViewById(R.id.snap_event_progress);
			// The text is made visible first because a recycled row may have had it hidden by an
			// earlier bind; the branches below hide it again where needed.
			mProgressText.setVisibility(View.VISIBLE);
			
			TextUtility.setTextColor(mNameTextView, defaultStyleSheet.getPrimaryColor());
			
			TextUtility.setTextColor(mDateTextView, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setTextColor(mLocationTextView, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setTextColor(mDetailTV, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setTextColor(mProgressText, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setText(mNameTextView, sEvent.getName());
			
			TextUtility.setText(mDateTextView, sEvent.getMergedDate());
			
			TextUtility.setText(mLocationTextView, sEvent.getLocation());
			
			// The thumbnail loads asynchronously with rounded corners, and the default event image
			// shows until it arrives.
			QPic.with(getContext()).load(sEvent.getThumbnailUrl()).transform(mPicassoRoundedCornersTransformation).placeholder(R.drawable.image_default_event).into(mSnapImageView);
			
			// For example, a code of 40 shows the bar at 40 with the downloading text, while 101
			// or -5 falls to the last branch and hides both the bar and the text. With no
			// listener, the progress views are always hidden.
			if (mStatusListener != null) {
				int prg = mStatusListener.onCheckProgressStatus(sEvent.getAppId());
				if (prg == -1) {
					mProgressBar.setVisibility(View.GONE);
					TextUtility.setText(mProgressText, L.getString(L.LABEL_PENDING, mContext.getString(R.string.LABEL_PENDING)));
				} else if (prg == 0) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_CONNECTING, mContext.getString(R.string.LABEL_CONNECTING)));
				} else if (prg > -1 && prg < 101){
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_DOWNLOADING, mContext.getString(R.string.LABEL_DOWNLOADING)));
				} else {
					mProgressBar.setVisibility(View.GONE);
					mProgressText.setVisibility(View.GONE);
				}
			} else {
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			// File state overrides the listener: once the snap is present or its download has
			// failed, progress is hidden whatever code was returned.
			if(snapFileManager.isAvailable(snapContext) || snapFileManager.hasFailedToDownload(snapContext)) {
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			
			// The icon reflects only whether the file is present; the click listener makes the
			// same check.
			if (snapFileManager.isAvailable(snapContext)) {
				mActionImageView.setImageResource(R.drawable.button_added_snap_event);
			} else {
				mActionImageView.setImageResource(R.drawable.button_add_snap_event_selector);
			}
			
			// The app id travels in the tag so the shared click listener can reload this event.
			mActionImageView.setTag(sEvent.getAppId());
			mActionImageView.setOnClickListener(onActionClickListener);
			
			if (mShowDetails) {
				// Reapplies the expanded state for this position; setDescriptionVisible also swaps
				// the toggle icon.
				setDescriptionVisible(mSelectedSet.contains(position), position, mDescriptionWebView);
			} else {
				mDescriptionWebView.setVisibility(View.GONE);
				mShowDescriptionImageView.setVisibility(View.GONE);
			}
			
			if (mShowDownloadibility) {
				
				// With downloadability on, the button is always visible but can be clicked only
				// for events that SnapEventStatusUtil reports as active.
				if (SnapEventStatusUtil.getInstance().isActive(sEvent.getStatus())) {
					mActionImageView.setEnabled(true);
				} else {
					mActionImageView.setEnabled(false);
				}
				
				TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
			} else {
				// With downloadability off, the button appears only when the snap is absent and
				// its download has failed. A present snap hides it, and so does an absent snap
				// with no recorded failure.
				if (snapFileManager.isAvailable(snapContext) || !snapFileManager.hasFailedToDownload(snapContext)) {
					TextUtility.setViewVisibility(mActionImageView, View.GONE);
				} else {
					TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
				}
			}
			
		} else if (object instanceof QPMySnapEvent) {
			// This branch mirrors the QPSnapEvent branch step for step; only the item class
			// differs.
			QPMySnapEvent sEvent = (QPMySnapEvent) object;
			QPContext snapContext = new QPContext(sEvent.getAppId());
			mLayoutHeader.setVisibility(View.GONE);
			mLayoutBody.setVisibility(View.VISIBLE);
			mNameTextView = (TextView) v.findViewById(R.id.snap_event_name);
			mShowDescriptionImageView = (ImageView) v.findViewById(R.id.snap_event_show_description);
			mDetailTV = (TextView) v.findViewById(R.id.snap_event_detail_btn);
			mDetailTV.setText(L.getString(L.LABEL_DETAILS, mContext.getString(R.string.LABEL_DETAILS)));
			mDateTextView = (TextView) v.findViewById(R.id.snap_event_date);
			mLocationTextView = (TextView) v.findViewById(R.id.snap_event_location);
			mSnapImageView = (ImageView) v.findViewById(R.id.snap_event_image);
			mActionImageView = (ImageView) v.findViewById(R.id.snap_event_action);
			mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
			mProgressText = (TextView) v.findViewById(R.id.snap_event_progress);
			mProgressText.setVisibility(View.VISIBLE);
			
			TextUtility.setTextColor(mNameTextView, defaultStyleSheet.getPrimaryColor());
			
			TextUtility.setTextColor(mDateTextView, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setTextColor(mLocationTextView, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setTextColor(mDetailTV, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setTextColor(mProgressText, defaultStyleSheet.getSecondaryColor());
			
			TextUtility.setText(mNameTextView, sEvent.getName());
			
			TextUtility.setText(mDateTextView, sEvent.getMergedDate());
			
			TextUtility.setText(mLocationTextView, sEvent.getLocation());
			
			QPic.with(getContext()).load(sEvent.getThumbnailUrl()).transform(mPicassoRoundedCornersTransformation).placeholder(R.drawable.image_default_event).into(mSnapImageView);
			
			if (mStatusListener != null) {
				int prg = mStatusListener.onCheckProgressStatus(sEvent.getAppId());
				if (prg == -1) {
					mProgressBar.setVisibility(View.GONE);
					TextUtility.setText(mProgressText, L.getString(L.LABEL_PENDING, mContext.getString(R.string.LABEL_PENDING)));
				} else if (prg == 0) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_CONNECTING, mContext.getString(R.string.LABEL_CONNECTING)));
				} else if (prg > -1 && prg < 101){
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(prg);
					TextUtility.setText(mProgressText, L.getString(L.ALERT_DOWNLOADING, mContext.getString(R.string.LABEL_DOWNLOADING)));
				} else {
					mProgressBar.setVisibility(View.GONE);
					mProgressText.setVisibility(View.GONE);
				}
			} else {
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			if(snapFileManager.isAvailable(snapContext) || snapFileManager.hasFailedToDownload(snapContext)) {
				mProgressBar.setVisibility(View.GONE);
				mProgressText.setVisibility(View.GONE);
			}
			
			if (snapFileManager.isAvailable(snapContext)) {
				mActionImageView.setImageResource(R.drawable.button_added_snap_event);
			} else {
				mActionImageView.setImageResource(R.drawable.button_add_snap_event_selector);
			}
			
			mActionImageView.setTag(sEvent.getAppId());
			mActionImageView.setOnClickListener(onActionClickListener);
			
			if (mShowDetails) {
				setDescriptionVisible(mSelectedSet.contains(position), position, mDescriptionWebView);
			} else {
				mDescriptionWebView.setVisibility(View.GONE);
				mShowDescriptionImageView.setVisibility(View.GONE);
			}
			
			if (mShowDownloadibility) {
				
				if (SnapEventStatusUtil.getInstance().isActive(sEvent.getStatus())) {
					mActionImageView.setEnabled(true);
				} else {
					mActionImageView.setEnabled(false);
				}
				
				TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
			} else {
				if (snapFileManager.isAvailable(snapContext) || !snapFileManager.hasFailedToDownload(snapContext)) {
					TextUtility.setViewVisibility(mActionImageView, View.GONE);
				} else {
					TextUtility.setViewVisibility(mActionImageView, View.VISIBLE);
				}
			}
			
		}
		
		// The duration is position times 75 ms, so row 4 slides for 300 ms and row 0 jumps at
		// once. The start offset is the window height, and the cast requires mContext to be a
		// FragmentActivity or it throws ClassCastException.
		if (mShouldAnimate) {
			Animation animation = new TranslateAnimation(0, 0, ActivityUtility.getWindowHeight((FragmentActivity) mContext), 0);
        	animation.setDuration(position * 750 / 10);
        	v.startAnimation(animation);
		}
		
	}
	
	/**
	 * Looks up the description web view inside view, so view should be the row currently bound to
	 * position.
	 */
	public void toggleDescription(int position, ViewGroup view) {
		WebView wv = (WebView) view.findViewById(R.id.snap_event_description);
		if (mSelectedSet.contains(position)) {
			setDescriptionVisible(false, position, wv);
		} else {
			setDescriptionVisible(true, position, wv);
		}
	}
	
	/**
	 * Showing acts only on event items, so a Header position leaves the view and the set
	 * unchanged; hiding works for any position.
	 */
	private void setDescriptionVisible(boolean show, int position, WebView webview) {
		if (show) {
			Object object = qList.get(position);
			
			if (object instanceof QPSnapEvent) {
				QPSnapEvent snapEvent = (QPSnapEvent) object;
				// setLayerType exists only from API 11, hence the version guard.
				if (Build.VERSION.SDK_INT >= 11) { 
					mDescriptionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
				}
				// An empty description is replaced by the no-details label, so the expanded area
				// is never blank.
				String description = (snapEvent.getDescription().equals("")) ? L.getString(L.LABEL_NO_DETAILS_AVAILABLE, mContext.getString(R.string.NoDetailsAvailable)) : snapEvent.getDescription();
				
				// Colour 0 is fully transparent, which lets the row background show behind the
				// HTML.
				webview.setBackgroundColor(0);
				webview.loadDataWithBaseURL("www.fake.com", description, "text/html", "utf-8", "www.fake.com");
				webview.setVisibility(View.VISIBLE);
				ViewWrapper.setBackground(mShowDescriptionImageView, DrawableUtility.getDrawable(getContext(), "", R.drawable.button_event_detail_hide, qpQuickEvent));
				// Adding a position that is already present has no effect because this is a
				// HashSet.
				mSelectedSet.add(Integer.valueOf(position));
			} else if (object instanceof QPMySnapEvent) {
				
				QPMySnapEvent snapEvent = (QPMySnapEvent) object;
				if (Build.VERSION.SDK_INT >= 11) { 
					mDescriptionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
				}
				String description = (snapEvent.getDescription().equals("")) ? L.getString(L.LABEL_NO_DETAILS_AVAILABLE, mContext.getString(R.string.NoDetailsAvailable)) : snapEvent.getDescription();
				// Descriptions here are wrapped in a font tag using the style sheet's tertiary
				// colour, so text becomes <font color="hex">text</font>.
				String openTag = "<font color=\"" + defaultStyleSheet.toHexString(defaultStyleSheet.getTertiaryColor()) + "\">";
				String closeTag = "</font>";
				description = openTag + description + closeTag;
				
				webview.setBackgroundColor(0);
				webview.loadDataWithBaseURL("www.fake.com", description, "text/html", "utf-8", "www.fake.com");
				webview.setVisibility(View.VISIBLE);
				ViewWrapper.setBackground(mShowDescriptionImageView, DrawableUtility.getDrawable(getContext(), "", R.drawable.button_event_detail_hide, qpQuickEvent));
				mSelectedSet.add(Integer.valueOf(position));
			}
			
		} else {
			// Hiding restores the show-details icon and removes the position from the set.
			webview.setVisibility(View.GONE);
			ViewWrapper.setBackground(mShowDescriptionImageView, DrawableUtility.getDrawable(getContext(), "", R.drawable.button_event_detail, qpQuickEvent));
			mSelectedSet.remove(Integer.valueOf(position));
		}
		
		// This runs on every call, so the description view never takes focus away from the list.
		mDescriptionWebView.setFocusable(false);
		mDescriptionWebView.setFocusableInTouchMode(false);
	}
	
	/**
	 * Affects only rows bound after the call; rows already on screen keep their state until they
	 * are rebound.
	 */
	public void setShowDetails(boolean showDetails) {
		mShowDetails = showDetails;
	}
	
	public void setShowArrow(boolean showArrow) {
		mShowArrow = showArrow;
	}
	
	public void setShouldAnimate(boolean shouldAnimate) {
		mShouldAnimate = shouldAnimate;
	}
	
	public void setShowDownloadibility(boolean showDownloadibility) {
		mShowDownloadibility = showDownloadibility;
	}
	
	/**
	 * Receives the QPObject id of an event whose action button was tapped while its snap is not
	 * yet present.
	 */
	public interface SnapActionClickCallback {
		public void onActionButtonClick(long snapId);
	}
	
	/**
	 * Returns a progress code for an app id, read by bindViews as -1 pending, 0 connecting, 1 to
	 * 100 downloading, and any other value hidden.
	 */
	public interface SnapEventStatusListener {
		public int onCheckProgressStatus(String eventAppId);
	}
	
	@SuppressWarnings("unused")
	@Override
	public long getHeaderId(int position) {
		return super.getHeaderId(position);
	}
	
	@SuppressWarnings("unused")
	@Override
	protected String getHeaderViewText(int position) {
		return super.getHeaderViewText(position);
	}
	
	/*
	 * Returns the id of the QPObject at the given position instead of the position itself.
	 * Header rows return 0.
	 */
    @Override
	public long getItemId(int position) {
		// Any failure, such as an item that is not a QPObject, is logged and answered with 0, the
		// same id that headers get.
		try {
			if (isHeader(position)) {
				QL.with(this).d("Header should not be clickable");
				return 0;
			}
			
			QPObject object = (QPObject) super.getItem(position);
			return object.getId();

		} catch (Exception e) {
			QL.with(this).d(e.getMessage(), e);
		}

		return 0;
	}
	
	/**
	 * Shared by every event row; it reads the app id from the tapped button's tag.
	 */
	View.OnClickListener onActionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// With no callback the tap is ignored entirely, including the DAO load.
			if(mCallback != null) {
				// The DAO result is cast to QPSnapEvent, even for rows bound from QPMySnapEvent,
				// so the tag must name an event that SnapEventDAO loads as that class.
				QPSnapEvent sEvent = (QPSnapEvent) mSnapEventDAO.init(view.getTag().toString());
				QPContext snapContext = new QPContext(sEvent.getAppId());
				// For a snap that is already present, the tap only calls invalidate. Otherwise the
				// callback receives the id first, and invalidate runs afterwards.
				if (snapFileManager.isAvailable(snapContext)) {
					sEvent.invalidate();
				} else {
					mCallback.onActionButtonClick(sEvent.getId());
					sEvent.invalidate();
				}
				
			}
		}
		
	};

}
