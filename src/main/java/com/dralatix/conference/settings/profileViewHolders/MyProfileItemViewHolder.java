/*
 * Base for one row of the profile editor. createView gets the row's view from the subclass, stores
 * it, binds contents and then attaches listeners, so later calls such as getView, getSeparator and
 * setEnabled depend on createView or setView having run. Subclasses supply getValue and the save
 * step that writes into the attendee and a shared map. Validation, privacy and generated-view
 * flags default to permissive answers that subclasses override.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.Map;

public abstract class MyProfileItemViewHolder {

	/**
	 * Set by createView or setView; null until then.
	 */
	private View mView;
	private String title;
	protected QPStyleSheet styleSheet;
	protected Fragment mFragment;
	protected QPAttendee mAttendee;
	protected String optionKey;
	protected View mSeparator;
	
	public MyProfileItemViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet) {
		this.mFragment = frag;
		this.title = title;
		this.optionKey = optionKey;
		this.mAttendee = attendee;
		this.styleSheet = styleSheet;
	}
	
	protected void setupViewClickListeners(){
		
	}
	
	public abstract String getValue();
	
	public abstract void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo);
	
	protected abstract View inflateView(View rootView, LayoutInflater inflator);
	
	public View createView(View rootView, LayoutInflater inflator){
		// The view must be stored before bindContents, because subclasses reach their widgets
		// through getView.
		mView = inflateView(rootView, inflator);
		bindContents();
		setupViewClickListeners();
		return mView;
	}
	
	/**
	 * Default true; edit-text subclasses answer from the attendee's stored value instead.
	 */
	public boolean containsData(){
		return true;
	}
	
	public void bindContents() {
		
	}
	
	public void setValue(String value){
		
	}
	
	public void setView(View mView) {
		this.mView = mView;
	}

	public View getView() {
		return mView;
	}

	public String getTitle() {
		return title;
	}
	
	public void refresh() {
		// In edit-text subclasses this reseeds the field from the attendee, discarding unsaved
		// typing.
		bindContents();
	}
	
	public boolean isGeneratedView(){
		return false;
	}
	
	public void setEnabled(boolean isEnabled){
		setViewGroupEnabled(getView(), isEnabled);
	}
	
	/**
	 * Walks the tree and enables or disables only leaf views; ViewGroups themselves keep their
	 * state. A null view reaches the else branch and throws NullPointerException.
	 */
	private void setViewGroupEnabled(View view, boolean isEnabled){
		if (view instanceof ViewGroup) {
			ViewGroup fieldViewGroup = (ViewGroup) view;
			for (int i = 0; i < fieldViewGroup.getChildCount(); i++) {
				setViewGroupEnabled(fieldViewGroup.getChildAt(i), isEnabled);
			}
		}else{
			view.setEnabled(isEnabled);
		}
	}
	
	/**
	 * Null means valid; any non-null string is the message to show.
	 */
	public String isValueValid(){
		return null;
	}
	
	public boolean isValueSelfManaged(){
		return false;
	}
	
	/**
	 * Lazily looked up and cached; may stay null if the layout has no separator, in which case it
	 * is looked up again on each call.
	 */
	protected View getSeparator() {
		if (mSeparator == null) {
			mSeparator = getView().findViewById(R.id.viewSeparator);
		}
		return mSeparator;
	}
	
	public static void hideSeparator(View view){
		// INVISIBLE hides the line but keeps its space in the layout.
		TextUtility.setViewVisibility(view.findViewById(R.id.viewSeparator), View.INVISIBLE);
	}

	public boolean isPrivacyView() {
		return false;
	}
	
	public QPStyleSheet getStyleSheet(){
		return styleSheet;
	}
}
