/*
 * Shows and edits the signed-in user's profile as rows built from the attendee component's general
 * list items, together with privacy, language, login/logout and hidden developer-console controls.
 * onCreateView restores any pending photo upload, then runs setupFragment, styleViews and
 * bindContents in that order; bindContents runs again on every onStart and after a successful
 * INTENT_LOGIN result. A new photo comes from a gallery pick or a camera capture, goes through
 * MyProfileEditPhotoActivity for cropping, and the cropped path is kept in mPathToPhotoToUpload so
 * that onStart uploads it; the upload callback stores the new URL on the attendee and marks the
 * upload done. The Save menu item validates each shown row, collects the values into a map and
 * sends it through the settings component, whose callback saves the attendee and refreshes the
 * screen. mProfileEditViewMap, keyed by list item name, is the shared state that binding, saving,
 * photo updates and the bio dialog all read.
 */
package com.dralatix.conference.settings.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.core.user.QPUserManagerInterface;
import com.dralatix.conference.languages.AvailableLanguagesFragmentActivity;
import com.dralatix.conference.logon.QPLogonComponent;
import com.dralatix.conference.settings.QPSettingsComponent;
import com.dralatix.conference.settings.profileViewHolders.MyProfileItemViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhotoActionListener;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.core.tools.log.QL;
import com.dralatix.developer.QMDeveloperTools;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmactivity.QMEditTextDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.event.QPListItem;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyProfileFragment extends QMFragment implements
	QMEditTextDialogFragment.EditTextDialogFragmentListener, QMAlertDialogFragment.AlertDialogFragmentListener, MyProfilePhotoActionListener, PhotoChooseSourceDialogFragment.PhotoChooseListener {

	/**
	 * Tag passed to QL for every log line written by this fragment.
	 */
	private static final String TAG = MyProfileFragment.class.getName();
	
	/**
	 * Field id that onEditTextDialogComplete matches in order to send edited text to the bio row.
	 */
	public static final int DIALOG_FIELD_BIO = 66;
	/**
	 * Dialog id and target request code for the retry/cancel alert that updateUICallback shows
	 * when saving fails.
	 */
	public static final int DIALOG_ALERT_SAVE_ERROR = 67;

	/**
	 * onActivityResult tells results apart only by these request codes, so every value must stay
	 * distinct.
	 */
	private static final int INTENT_PHOTO_CROP							= 57;
	private static final int INTENT_LOGIN								= 56;
	private static final int INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE 	= 122;
	private static final int INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE	= 222;
	
	private ImageView mProfileBackgroundView;
	private ScrollView mProfileContentView;	
	private View mProfileInfoView;
	private View mProfilePrivacyView;
	private View mProfileLanguageView;
	private View mProfileLoginView;
	private ViewGroup mProfileDetailsInfoView;
	
	private View mProfilePrivacySettingsSectionHeader;
	private View mProfileLanguageSectionHeader;
	
	private View mProfilePhotoView;	
	
	private TextView mProfileFullNameTV;

	private View mChangeLanguageView;
	private TextView mChangeLanguageLabelTV;
	private TextView mChangeLanguageTV;
	private Button mButtonLogout;
	
	private QPSettingsComponent mSettingsComponent;
	private QPAttendeesComponent mAttendeeComponent;
	private QPAttendee mAttendee;
	private AttendeeDAO mAttendeeDAO;

	private Button mButtonDevConsoleLeft;
	private Button mButtonDevConsoleRight;
	
	/**
	 * Path or URI string of the cropped photo still to be handled; set from the crop result, saved
	 * in onSaveInstanceState and acted on in onStart.
	 */
	private String mPathToPhotoToUpload;
	/**
	 * While false, onStart uploads mPathToPhotoToUpload; once true, onStart only shows it in the
	 * photo row. setPathToPhotoToUpload resets it and a successful upload callback sets it.
	 */
	private boolean mPhotoToUploadHasBeenUploadedSuccessfully = false; 
	
	/**
	 * Sequence of left/right developer button taps, scanned after each tap and cleared on launch
	 * or once it grows past 50 entries.
	 */
	private ArrayList<QMDeveloperTools.DEV_CONSOLE_KEYS> mDevConsoleKeyLog = new ArrayList<QMDeveloperTools.DEV_CONSOLE_KEYS>();

	/**
	 * Holders of the rows actually shown, keyed by list item name; rebuilt on every logged-in
	 * bindContents and looked up by save, photo and bio handling.
	 */
	private Map<String, MyProfileItemViewHolder> mProfileEditViewMap = new HashMap<String, MyProfileItemViewHolder>();
	/**
	 * Generated row views, added to mProfileDetailsInfoView in this order after all list items
	 * have been processed.
	 */
	private ArrayList<View> mProfileDetailInfoEditViews = new ArrayList<View>();
	/**
	 * Rows that belong to the privacy section; whether it is empty decides if the privacy section
	 * header is shown.
	 */
	private ArrayList<View> mProfileDetailPrivacyViews = new ArrayList<View>();

	/**
	 * Created lazily by getIsDirtyEditTextTextWatcher so every caller shares one instance.
	 */
	private TextWatcher mDirtyTextWatcher;
	
	/**
	 * The given bundle becomes the fragment's arguments, which bindMyProfileEditFields later hands
	 * to getLayoutInflater.
	 */
	public static final MyProfileFragment newInstance(Bundle savedInstanceState){
		MyProfileFragment fragment = new MyProfileFragment();
		fragment.setArguments(savedInstanceState);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A pending upload is restored here before binding, so the next onStart either uploads it
		// or, if it was already uploaded, just shows it.
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH)){
				mPathToPhotoToUpload = savedInstanceState.getString(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH);
				mPhotoToUploadHasBeenUploadedSuccessfully = savedInstanceState.getBoolean(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED, false);
			}
		}
		// setupFragment must run first, because styleViews and bindContents dereference the views
		// it looks up in mView, the root view this method returns.
		setupFragment(mView);		
        styleViews();
        bindContents();
		return mView;
	}
		
	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		// Both components are fetched here; mAttendeeDAO stays null when the event has no
		// attendees component.
		mSettingsComponent = (QPSettingsComponent)qpComponent;
		mAttendeeComponent = (QPAttendeesComponent)getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		mAttendeeDAO = (mAttendeeComponent != null) ? mAttendeeComponent.getQPAttendeeDAO() : null;
		mProfileBackgroundView = (ImageView) view.findViewById(R.id.myProfileBackgroundView);
		mProfileContentView = (ScrollView) view.findViewById(R.id.myProfileContentScrollView);		
		mProfileInfoView = view.findViewById(R.id.myProfileInfoView);
		mProfilePrivacyView = view.findViewById(R.id.myProfilePrivacySettingsView);
		mProfileLanguageView = view.findViewById(R.id.myProfileLanguageSettingsView);
		mProfileLoginView = view.findViewById(R.id.myProfileLanguageSettingsView);
		mProfileDetailsInfoView = (ViewGroup) view.findViewById(R.id.myProfileDetailsInfoView);
		
		mProfilePrivacySettingsSectionHeader = view.findViewById(R.id.myProfilePrivacySettingsSH);
		// Both section headers take the navigation background colour so they match the navigation
		// bar styling.
		mProfilePrivacySettingsSectionHeader.setBackgroundColor(styleSheet.getNavigationBackgroundColor());
		mProfileLanguageSectionHeader = view.findViewById(R.id.myProfileLanguageSettingsSH);
		mProfileLanguageSectionHeader.setBackgroundColor(styleSheet.getNavigationBackgroundColor());

		mProfileFullNameTV = (TextView) view.findViewById(R.id.attendeeFullNameTV);
		
		
		mChangeLanguageView = view.findViewById(R.id.myProfileChangeLanguageView);
		mChangeLanguageLabelTV = (TextView)view.findViewById(R.id.myProfileChangeLanguageLabelTV);
		mChangeLanguageTV = (TextView)view.findViewById(R.id.myProfileChangeLanguageTV);
		mButtonLogout = (Button)view.findViewById(R.id.myProfileLogoutButton);
		mButtonDevConsoleLeft = (Button)view.findViewById(R.id.settingsDevButtonLeft);
		mButtonDevConsoleRight = (Button)view.findViewById(R.id.settingsDevButtonRight);
    }
	
	@Override
	protected void styleViews() {
		// A fading edge length of zero turns off the scroll view's edge fade.
		mProfileContentView.setFadingEdgeLength(0);
		Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext, "image_main_bg", R.drawable.bg_views_default, getQPQuickEvent());
		mProfileBackgroundView.setImageDrawable(mainImageBackgroundDrawable);
		// The background image drawable is loaded and set, but the view is then hidden, so only
		// the stylesheet background colour set next is visible.
		mProfileBackgroundView.setVisibility(View.GONE);
		mView.setBackgroundColor(styleSheet.getBackgroundColor());
		
		TextUtility.setTextStyle(mChangeLanguageLabelTV, styleSheet.getOptionsTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mChangeLanguageTV, styleSheet.getOptionsTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		final QPUserManagerInterface userManager = getQPQuickEvent().getQPUserManager();
		TextUtility.setLocalizedSectionHeaderView(mProfilePrivacySettingsSectionHeader, L.LABEL_PRIVACY_SETTINGS, getString(R.string.LABEL_PRIVACY_SETTINGS).toUpperCase(), 
				styleSheet.getNavigationTextColor(), styleSheet.getDefaultSectionHeaderTextSize(), styleSheet.getSansSerifLightTypeface().getStyle());
		TextUtility.setLocalizedSectionHeaderView(mProfileLanguageSectionHeader, L.LABEL_APPLICATION_SETTINGS, getString(R.string.LABEL_APPLICATION_SETTINGS).toUpperCase(), 
				styleSheet.getNavigationTextColor(), styleSheet.getDefaultSectionHeaderTextSize(), styleSheet.getSansSerifLightTypeface().getStyle());
		
		// One button serves as both login and logout; which action runs is decided from the login
		// state at click time, not at bind time.
		mButtonLogout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!userManager.getUserLoggedIn()){
					handleLoginAction();
				}else{
					handleLogoutAction();
				}
			}
		});
		
		// Because bindContents runs repeatedly, the map, the generated view list and the container
		// are cleared first so rows are not added twice.
		if(userManager.getUserLoggedIn()){
			
			mProfileEditViewMap.clear();
			mProfileDetailInfoEditViews.clear();
			mProfileDetailsInfoView.removeAllViews();
			TextUtility.setViewVisibility(View.VISIBLE, mProfileInfoView, mProfilePrivacyView, mProfileLanguageView, mProfileLoginView);
			
			// The previous attendee object is invalidated before a fresh one is loaded from the
			// DAO for the logged-in user's attendee id.
			if(mAttendee != null){
				mAttendee.invalidate();
			}
			mAttendee = mAttendeeDAO.init(userManager.getUserAttendeeId());				
			// The full-name header stays hidden; only the field rows built next are shown.
			TextUtility.setViewVisibility(mProfileFullNameTV, View.GONE);
			bindMyProfileEditFields();
		}else{
			// Both branches hide the info and privacy sections; only when an attendee component
			// exists does the button turn into a visible login button.
			if(mAttendeeComponent == null){
				TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
			}else{
				TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
				TextUtility.setText(mButtonLogout, L.getString(L.BUTTON_LOGIN, mContext.getString(R.string.BUTTON_LOGIN)));
				mButtonLogout.setVisibility(View.VISIBLE);
			}
		}

		// The language row shows the display name of the currently selected locale and is hidden
		// entirely when the event has locales disabled.
		String localeSelected = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
        TextUtility.setText(mChangeLanguageLabelTV, L.getString(L.LABEL_LANGUAGE, getString(R.string.LABEL_LANGUAGE)));
		TextUtility.setText(mChangeLanguageTV, qpQuickEvent.getQPEventLocaleManager().getLocaleName(localeSelected));
		mChangeLanguageView.setOnClickListener(getChangeLanguageOnClickListener());
        if(getQPQuickEvent().isLocaleEnabled()) {
        	TextUtility.setViewVisibility(mChangeLanguageView, View.VISIBLE);
    		TextUtility.setViewVisibility(mProfileLanguageView, View.VISIBLE);
        }else{
        	TextUtility.setViewVisibility(mChangeLanguageView, View.GONE);
    		TextUtility.setViewVisibility(mProfileLanguageView, View.GONE);
        }
        
        // The login section is shown when the attendee component requires login or someone is
        // logged in, and the button label follows the state. Example: logged out with login
        // required gives a visible button reading the localized login text.
        if((mAttendeeComponent != null && mAttendeeComponent.isLoginRequired()) || userManager.getUserLoggedIn()){
        	if(userManager.getUserLoggedIn()){
        		TextUtility.setText(mButtonLogout, L.getString(L.BUTTON_LOGOUT, mContext.getString(R.string.BUTTON_LOGOUT)));
        	}else{
        		TextUtility.setText(mButtonLogout, L.getString(L.BUTTON_LOGIN, mContext.getString(R.string.BUTTON_LOGIN)));
        	}
        	TextUtility.setViewVisibility(mProfileLoginView, View.VISIBLE);
        	TextUtility.setViewVisibility(mButtonLogout, View.VISIBLE);
        }
        // With nobody logged in and no attendee component there is nothing to log in to, so the
        // button is hidden.
        if(!userManager.getUserLoggedIn() && mAttendeeComponent == null){
        	TextUtility.setViewVisibility(mButtonLogout, View.GONE);
        }
        bindDevConsoleButtons();
	}
	
	/**
	 * Builds the header text as first name, a space and the bold last name, then makes the whole
	 * string white at 1.3 times size. Example: "Ana" and "Ruiz" give "Ana Ruiz" with only "Ruiz"
	 * bold. The first name is read back from the TextView so it becomes the start of the builder.
	 */
	private void bindAttendeeName(){    	
        String firstName = mAttendee.getFirstName();        
        TextUtility.setTextColor(mProfileFullNameTV, Color.WHITE);
        TextUtility.setText(mProfileFullNameTV, firstName);
        String lastName = mAttendee.getLastName();
        CharSequence previousChars = mProfileFullNameTV.getText();
        SpannableString spannableString = new SpannableString(lastName);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, lastName.length(), 0);
        SpannableStringBuilder sb = new SpannableStringBuilder(previousChars);
        sb.append(" ");
        sb.append(spannableString);

        sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), 0);
        sb.setSpan(new RelativeSizeSpan(1.3f), 0, sb.length(), 0);
        TextUtility.setText(mProfileFullNameTV, sb);
	}
	
	private void bindDevConsoleButtons() {
		mButtonDevConsoleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap appends one key before the whole sequence is rescanned.
				mDevConsoleKeyLog.add(QMDeveloperTools.DEV_CONSOLE_KEYS.left);
				checkDevConsoleCombination();
			}
		});

		mButtonDevConsoleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDevConsoleKeyLog.add(QMDeveloperTools.DEV_CONSOLE_KEYS.right);
				checkDevConsoleCombination();
			}
		});
	}

	/**
	 * The scan decides whether the logged sequence triggers a developer console action; on a match
	 * the log is cleared so the next combination starts fresh.
	 */
	private void checkDevConsoleCombination() {
		if(QMDeveloperTools.scanAndLaunchDevConsoleAction(mContext, mDevConsoleKeyLog,
				qpQuickEvent)){
			mDevConsoleKeyLog.clear();
		}
		// Caps the log so unmatched taps cannot grow it without limit. Example: the 51st unmatched
		// tap makes the size 51 and empties the list.
		if(mDevConsoleKeyLog.size()>50){
			mDevConsoleKeyLog.clear();
		}
	}
	
	private void bindMyProfileEditFields() {
		// Without an attendee component or any general list items, no rows can be built, so the
		// info and privacy sections are hidden.
		if(mAttendeeComponent == null || mAttendeeComponent.getComponentGeneralListItems().isEmpty()){
			TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
		}else{
			
			for(QPListItem listItem : mAttendeeComponent.getComponentGeneralListItems()){
				boolean isVisible = true;
				// Both flags default to true and are only overridden when the list item defines
				// the field; parseString is given true as its fallback argument.
				if(listItem.containsField("isVisible")){
					isVisible = TextUtility.parseString(listItem.getField("isVisible"), true);
				}
				boolean isEditable = true;
				if(listItem.containsField("isEditable")){
					isEditable = TextUtility.parseString(listItem.getField("isEditable"), true);
				}
				
				// A null holder means the item name has no enum mapping or the holder could not be
				// constructed; such items produce no row at all.
				MyProfileItemViewHolder viewHolder = getMyProfileViewByOptionKey(listItem.getName(), listItem.getTitle(), isVisible);
				if(viewHolder==null){
					continue;
				}
				// The view is created even for invisible items, so that it can be explicitly set
				// to GONE below.
				View fieldView = viewHolder.createView(mView, getLayoutInflater(getArguments()));
				if(isVisible){
					// Editable rows are always shown, while read-only rows are shown only when the
					// holder already has data. Example: a read-only item with no data is not put
					// in the map, yet it is still bound and disabled.
					if(isEditable || (!isEditable && viewHolder.containsData())){
						TextUtility.setViewVisibility(fieldView, View.VISIBLE);
						// Only rows that pass this check enter the map, so saving and the photo
						// and bio lookups never see hidden rows.
						mProfileEditViewMap.put(listItem.getName(), viewHolder);
						if(viewHolder.isGeneratedView()){
							mProfileDetailInfoEditViews.add(fieldView);
						}
						if(viewHolder.isPrivacyView()){
							mProfileDetailPrivacyViews.add(fieldView);
						}
					}
					viewHolder.bindContents();
					viewHolder.setEnabled(isEditable);	
				}else{
					TextUtility.setViewVisibility(fieldView, View.GONE);
				}
			}
			
			// Rows are appended in list item order, and the last one has its separator hidden.
			// Example: with three rows, i = 2 gives i + 1 == 3, so only the third loses its
			// separator.
			for(int i=0;i<mProfileDetailInfoEditViews.size();i++){
				View view = mProfileDetailInfoEditViews.get(i);
				if(i+1 == mProfileDetailInfoEditViews.size()){
					MyProfileItemViewHolder.hideSeparator(view);
				}
				mProfileDetailsInfoView.addView(view);
			}
			// The privacy header is shown only when at least one privacy row exists.
			if(mProfileDetailPrivacyViews.isEmpty()){
				TextUtility.setViewVisibility(mProfilePrivacySettingsSectionHeader, View.GONE);
			}else{
				TextUtility.setViewVisibility(mProfilePrivacySettingsSectionHeader, View.VISIBLE);
			}
		}
	}
	
	/**
	 * Holder classes are instantiated by reflection through a public constructor taking (Fragment,
	 * QPAttendee, String, String, QPStyleSheet), which receives this fragment, the current
	 * attendee, the title and then the option key. getConstructor finds public constructors only.
	 */
	private MyProfileItemViewHolder getMyProfileViewByOptionKey(String optionKey, String title,  boolean isVisible){
		MyProfileItemViewHolder viewHolder = null;
		MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderMapping = getOptionKeyMapValue(optionKey);
		if(viewHolderMapping == null){
			QL.tag(TAG).w("No mapping found for my profile key "+optionKey);
		}else{
			Class viewHolderClass = viewHolderMapping.getMyProfileViewHolderClass();
			try {
				Constructor constructor = viewHolderClass.getConstructor(Fragment.class, QPAttendee.class, String.class, String.class, QPStyleSheet.class);
				viewHolder = (MyProfileItemViewHolder) constructor.newInstance(this, mAttendee, title, optionKey, styleSheet);
			}catch(Exception e){
				// Any reflection failure, including a missing constructor or one that throws, is
				// logged, and null is returned so the caller skips the row.
				QL.tag(TAG).e(viewHolderClass.getSimpleName()+" does not have the default constructor", e);
			}
		}
		return viewHolder;
	}
	
	/**
	 * Get the map value for the key passed in
	 * 
	 * @param key type of element to return
	 * @return null if the key passed in does not have a map, otherwise
	 *         the key map value
	 */
	private MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP getOptionKeyMapValue(	String key) {
		// valueOf needs an exact, case-sensitive enum constant name; it throws for unknown names
		// and for null, and both cases are swallowed so that null means "no mapping".
		MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderMapping = null;
		try {
			viewHolderMapping = MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.valueOf(key);
		} catch (Exception noKey) {
		}
		return viewHolderMapping;
	}
	
	/**
	 * The single watcher does nothing before or during a change; after any edit it marks the
	 * profile dirty, and updateUICallback clears the flag after a successful save.
	 */
	private TextWatcher getIsDirtyEditTextTextWatcher() {
		if(mDirtyTextWatcher==null){
			mDirtyTextWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					isDirty = true;
				}
			};
		}
		return mDirtyTextWatcher;		
	}
	
	/**
	 * Each call creates a new listener that opens the language list activity, with the app id
	 * attached to the extras.
	 */
	private View.OnClickListener getChangeLanguageOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent languageIntent = new Intent(mContext, AvailableLanguagesFragmentActivity.class);
				attachAppIdToBundle(bundle);
				languageIntent.putExtras(bundle);
				startActivity(languageIntent);
			}
		};
	}
	
	/**
	 * Login state is rechecked on the shared user manager; the log-on intent's own component_id
	 * extra is copied back into its extras before it is started without a request code.
	 */
	private void handleLoginAction() {
		QPUserManagerCore userManager = QPUserManagerCore.sharedUserManager();
		if(!(userManager.getUserLoggedIn())){
			Bundle bundle = new Bundle();
			Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
			bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
			logOnIntent.putExtras(bundle);
			startActivity(logOnIntent);
		}
	}
	
	/**
	 * Called after return from MyProfileEditPhotoActivity or LoginActivity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are handed to the superclass; OK results are dispatched on
		// the request code.
		if (resultCode == Activity.RESULT_OK) {        	
			if(requestCode == INTENT_LOGIN) {
				bindContents();
			}else if(requestCode == INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE) {
				// Resuming process after having selected a photo to set as your photo  
				Uri selectedImage = data.getData();
				// Gallery pick: the returned content URI is passed as a string, together with its
				// computed rotation, to the crop activity.
				int rotation = BitmapDrawableUtility.getRotationForImageUri(mContext, selectedImage);
				Intent intent = new Intent(mContext, MyProfileEditPhotoActivity.class);
				Bundle bundle = new Bundle();
				String path = selectedImage.toString();
				bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);
				bundle.putInt(QMBundleKeys.PHOTO_ROTATION, rotation);
				intent.putExtras(bundle);				
				startActivityForResult(intent, INTENT_PHOTO_CROP);
			}else if(requestCode == INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
				// Resuming process after having taken a photo to set as your photo
				int rotation = BitmapDrawableUtility.getRotationForImageUri(mContext, mProfilePhotoChooseUriTemp);
				Intent intent = new Intent(mContext, MyProfileEditPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, mProfilePhotoChooseUriTemp.toString());
				bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
				bundle.putInt(QMBundleKeys.PHOTO_ROTATION, rotation);
				intent.putExtras(bundle);	
				startActivityForResult(intent, INTENT_PHOTO_CROP);
			}else if(requestCode == INTENT_PHOTO_CROP) {
				// Remember the cropped photo so it gets uploaded on start
				Bundle returnData = data.getExtras();
				// Only the path is stored here; the upload itself happens in onStart, which runs
				// when the fragment starts again after this result.
				String croppedPhotoUri = returnData.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
				setPathToPhotoToUpload(croppedPhotoUri);
			}	            

		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}		
	}
	
	/**
	 * Reads the EXIF orientation tag from a file path and converts it to degrees; an IOException
	 * leaves the result at 0.
	 */
	public int getRotationForImage(String imagePath) {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			rotation = exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}
	
	/**
	 * Only the three rotation codes map to 90, 180 or 270; every other code, including mirrored
	 * ones and ORIENTATION_NORMAL, gives 0.
	 */
	private int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// A pending photo is either uploaded or, if already uploaded, pushed to the photo row, and
		// then bindContents runs.
		if (!TextUtils.isEmpty(mPathToPhotoToUpload)) {
			if(mPhotoToUploadHasBeenUploadedSuccessfully){
				setMyProfilePhoto(mPathToPhotoToUpload);
			}else{
				uploadAttendeePhoto(mPathToPhotoToUpload);
			}
		}
		bindContents();
	}
	
	/**
	 * A new crop always starts out un-uploaded, so the next onStart uploads it.
	 */
	private void setPathToPhotoToUpload(String croppedPhotoUri) {
		mPathToPhotoToUpload = croppedPhotoUri;
		mPhotoToUploadHasBeenUploadedSuccessfully = false;
	}
	
	private void uploadAttendeePhoto(String pathToPhotoToUpload){
		
		// When offline, nothing happens and the path stays pending, so a later onStart tries the
		// upload again.
		if(ActivityUtility.isOnlineForAction(mContext)) {
			Bitmap bitmap = BitmapDrawableUtility.getBitmapFromPath(mContext, pathToPhotoToUpload);
			byte[] bitmapBytes = BitmapDrawableUtility.getBitmapBytes(bitmap);
			// If no bytes could be produced from the path, a warning is logged and an error toast
			// shown, and the method returns before any progress dialog appears.
			if (bitmapBytes == null) {
				QL.tag(TAG).w("Could not update My Profile photo with image from "+pathToPhotoToUpload);
				ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
				return;
			}else{
				// The progress dialog is shown under QMProgressDialogFragment.TAG so that
				// dismissProgressDialog can find and remove it.
				QMProgressDialogFragment progressDialog =  QMProgressDialogFragment.newInstance(L.getString(L.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO, getString(R.string.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO)));
				progressDialog.setCancelable(true);
				progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
				Map<String, String> postArgs = new HashMap<String, String>();
				// The upload is authenticated by passing the current user's token as a POST
				// argument.
				postArgs.put("authenticationToken", QPUserManagerCore.sharedUserManager().getUserAuthenticationToken());
				String uploadUrl = ((QPSettingsComponent) getQPComponent()).getPhotoUploadURL();
				// If qpComponent is null, the settings component is looked up by name before the
				// upload call.
				if(qpComponent == null){
					qpComponent = (QPSettingsComponent)qpQuickEvent.getQPComponentsByName().get(QPSettingsComponent.getComponentName());
				}
				((QPSettingsComponent) qpComponent).updateMyProfilePhoto(getPhotoUploadCompletionCallback(), mContext, uploadUrl, bitmapBytes, postArgs, null);
			}
		}
	}
	
	/**
	 * Does nothing when no photo row is shown, since the holder is only found among rows kept in
	 * mProfileEditViewMap.
	 */
	private void setMyProfilePhoto(String imagePathUrl){
		MyProfileItemViewHolder photoViewHolder = mProfileEditViewMap.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.photo.name());
		if(photoViewHolder != null){
			photoViewHolder.setValue(imagePathUrl);
		}
	}
	
	/**
	 * Returns an empty string rather than null when no photo row is shown.
	 */
	private String getMyProfilePhoto(){
		MyProfileItemViewHolder photoViewHolder = mProfileEditViewMap.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.photo.name());
		return (photoViewHolder!= null) ? photoViewHolder.getValue() : "";
	}
	
	private QMCallback<String> getPhotoUploadCompletionCallback() {
		return new QMCallback<String>() {
			@Override
			public void done(String newUrl, Exception e) {
				// Success requires no exception and a non-empty URL. All three image sizes get the
				// same URL, the attendee is saved, the row is updated and the upload is marked
				// done. If saving fails, the flag stays false, so the next onStart uploads again.
				if (e == null && !TextUtility.isEmpty(newUrl)) {
					if (mAttendee != null) {
						mAttendee.setSmallImageUrl(newUrl);
						mAttendee.setMediumImageUrl(newUrl);
						mAttendee.setLargeImageUrl(newUrl);
						try{
							mAttendee.save();
							setMyProfilePhoto(newUrl);
							mPhotoToUploadHasBeenUploadedSuccessfully = true;
						}catch(Exception saveEx){
							ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
							QL.tag(TAG).w("Could not save updated Image url - "+newUrl, saveEx);
						}
					}
					dismissProgressDialog();
				}else{
					dismissProgressDialog();
					ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
				}
			}
		};
	}
	
	/**
	 * Logs out on the shared user manager, reports the analytics event, and restarts
	 * ApplicationStart with its show-login bundle for -1 and CLEAR_TOP so it replaces the
	 * activities above it.
	 */
	private void handleLogoutAction() {
		QPUserManagerCore userManager = QPUserManagerCore.sharedUserManager();
		userManager.logOut();		
		QMAnalyticsHelper.reportAnalytics(mContext, QPLogonComponent.getComponentName(),
				"success:secondary", "");
		
		Intent startIntent = new Intent(mContext, ApplicationStart.class);
		Bundle bundle = ApplicationStart.getShowLoginIntentBundle(-1);
		startIntent.putExtras(bundle);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startIntent);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.my_profile_fragment;
	}
	
	/**
	 * Offline, nothing happens. Rows are visited in list item order, and the first one whose
	 * validation message is non-empty shows a toast, takes focus and aborts the save before any
	 * request is sent. Example: if name is valid but email is not, the name value already
	 * collected is discarded.
	 */
	private void handleSaveAction() {
        if (ActivityUtility.isOnlineForAction(mContext)) {
				Map<String, String> myProfileInfo = new HashMap<String, String>();
				if(mAttendeeComponent == null){
					ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
				}else{
					for (QPListItem listItem : mAttendeeComponent.getComponentGeneralListItems()) {
						MyProfileItemViewHolder viewHolder = mProfileEditViewMap.get(listItem.getName());
						if(viewHolder != null){
							String validationMessage = viewHolder.isValueValid(); 
							if(!TextUtils.isEmpty(validationMessage)){
								ActivityUtility.showShortToastMessage(mContext, validationMessage);
								viewHolder.getView().requestFocus();
								return;
							}else{
            					// Rows that manage their own value are skipped; every other row
            					// writes its value into both the attendee and the outgoing map.
            					if(!viewHolder.isValueSelfManaged()){
            						viewHolder.saveValueToAttendeeAndMyProfileDataMap(myProfileInfo);
            					}
            				}
						}
	        		}
					
					QMProgressDialogFragment progressDialog =  QMProgressDialogFragment.newInstance(L.getString(L.ALERT_SAVING, getString(R.string.ALERT_SAVING)));
	        		progressDialog.setCancelable(true);
	        		progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
	        		saveSettings(myProfileInfo);
				}
        }

    }
	
	/**
	 * The settings component is looked up by name at each save; if it is missing, an error is
	 * logged and no request is sent.
	 */
	private void saveSettings(Map<String, String> myProfileInfo) {
		QPSettingsComponent settingsComponent = (QPSettingsComponent)qpQuickEvent.getQPComponentsByName().get(QPSettingsComponent.getComponentName());
		if(settingsComponent!=null){
			settingsComponent.saveMyProfile(updateUICallback(), myProfileInfo, null);
		}else{
			QL.with(this).e("There is no settings component in the xml definition. Component Missing");
		}
	}
	
	private QMCallback<Boolean> updateUICallback() {
		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean isSaveSuccess, Exception e) {
				// On success the attendee is saved and the dirty flag is cleared; a failing local
				// save is only printed. The dialog dismissal, refresh and toast are posted with
				// runOnUiThread, and the toast needs isAdded because getString requires an
				// attached fragment.
				if (isSaveSuccess) {
					try {
						mAttendee.save();
						isDirty = false;
					} catch (Exception saveException) {
						saveException.printStackTrace();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							refresh();

							if(isAdded()){
								ActivityUtility.showShortToastMessage(mContext, L.getString(L.LABEL_SAVE_SETTING_SUCCESS, getString(R.string.LABEL_SAVE_SETTING_SUCCESS)));
							}
	
						}
					});

				} else {
					// The error message is used as its own localization key and fallback; if it is
					// non-empty, a retry/cancel alert targeting this fragment is shown, and retry
					// runs handleSaveAction again through onPositiveButtonClicked.
					final String errorMsg = L.getString(e.getMessage(), e.getMessage());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							if (!TextUtils.isEmpty(errorMsg)) {
								QMAlertDialogFragment alertDialog = QMAlertDialogFragment.newInstance(
										DIALOG_ALERT_SAVE_ERROR, null, null, errorMsg,
										L.getString(L.BUTTON_RETRY, getString(R.string.BUTTON_RETRY)),
										L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
								alertDialog.setTargetFragment(MyProfileFragment.this, DIALOG_ALERT_SAVE_ERROR);
								alertDialog.show(
										getChildFragmentManager(),
										QMAlertDialogFragment.TAG);
							}

						}
					});
				}
			}
		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The save item's visibility comes from getMenuItemIsVisible and is set when the menu is
		// created.
		inflater.inflate(R.menu.menu_my_profile, menu);
		updateOptionsMenuTitle(menu);		
		MenuItem saveItem = menu.findItem(R.id.save);
		if (saveItem != null) {
			saveItem.setVisible(getMenuItemIsVisible(saveItem.getItemId()));
		}
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int menuItemId) {
		boolean isVisible;
		switch (menuItemId) {
			case R.id.save:
				// The attendee component is looked up here if it is not set yet; the save item
				// shows only when that component exists and a user is logged in.
				if(mAttendeeComponent == null){
					mAttendeeComponent = (QPAttendeesComponent)getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
				}
				boolean hasComponentAvailable = (mAttendeeComponent!=null);
				isVisible = (hasComponentAvailable && getQPQuickEvent().getQPUserManager().getUserLoggedIn());
				break;
			default:
				isVisible = super.getMenuItemIsVisible(menuItemId);
				break;
		}
		return isVisible;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;
        switch (item.getItemId()) {
            case R.id.save:
            	handleSaveAction();
            	isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
	}
	
	/**
	 * Removes the progress dialog by its tag; nothing happens when none is showing or the fragment
	 * is detached. Used by the callbacks and by onPause.
	 */
	private void dismissProgressDialog() {
		Fragment frag = getChildFragmentManager().findFragmentByTag(
				QMProgressDialogFragment.TAG);
		if (frag != null && !isDetached()) {
			getChildFragmentManager().beginTransaction().remove(frag).commit();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loaded attendee is invalidated when the fragment is destroyed, as bindContents does
		// before loading a new one.
		if(mAttendee!=null){
			mAttendee.invalidate();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Any progress dialog is removed when the fragment pauses, so callbacks that arrive later
		// find nothing to dismiss.
		dismissProgressDialog();

	}

	@Override
	public void onEditTextDialogComplete(int fieldId, String value) {
		switch (fieldId) {
			case DIALOG_FIELD_BIO:{
				// Reached only for the bio dialog, whose row must be present in
				// mProfileEditViewMap, that is, shown.
				MyProfileItemViewHolder viewHolder = mProfileEditViewMap.get(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.bio.name());
				viewHolder.setValue(value);			
			}
				break;
		}
	}

	/**
	 * Set by the shared text watcher after any edit and cleared only after a successful save.
	 */
	public boolean isDirty() {
		return this.isDirty;
	}
	
	private boolean isDirty = false;

	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle data) {
		// The dialog id is not checked, so any positive click runs the save again and then removes
		// the alert.
		handleSaveAction();

		Fragment frag = getChildFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
		if (frag != null) {
			getChildFragmentManager().beginTransaction().remove(frag).commit();
		}
	}
	
	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle data) {
		// Cancel only removes the alert; the unsaved edits stay in the rows.
		Fragment frag = getChildFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
		if (frag != null) {
			getChildFragmentManager().beginTransaction().remove(frag).commit();
		}
	}

	/**
	 * Output URI for the camera, set just before the camera is launched and read back in the
	 * capture result branch.
	 */
	private Uri mProfilePhotoChooseUriTemp;

	@Override
	public void requestUpdatePhoto() {
		PhotoChooseSourceDialogFragment dialogFrag = PhotoChooseSourceDialogFragment.newInstance();
		// Request code 5 makes this fragment the dialog's target, so its photo source callbacks
		// reach this fragment.
		dialogFrag.setTargetFragment(this, 5);
		dialogFrag.show(getChildFragmentManager(), PhotoChooseSourceDialogFragment.TAG);
	}

	@Override
	public void removeProfilePhoto() {
		
	}
	
	
	
	@Override
	public void onPhotoChosen(String imagePath, boolean isCameraPhoto) {
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, imagePath);
		bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, isCameraPhoto);
	}

	@Override
	public void removeAttendeePhoto() {
		// The progress dialog is shown before the component check, and the removal request goes
		// through the settings component; on success the callback clears the photo row by passing
		// null.
		QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.ALERT_REMOVING_PHOTO, getString(R.string.ALERT_REMOVING_PHOTO)));
		progressDialog.setCancelable(true);
		progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
		if(mSettingsComponent != null){
			mSettingsComponent.removeMyProfilePhoto(removePhotoCallback(), null);
		}else{
			QL.with(this).e("There is no settings component in the xml definition. Component Missing");
		}
	}
	
	@Override
	public boolean canRemoveAttendeePhoto() {
		// Removal is offered only when both the attendee's photo URL and the photo row's value are
		// non-empty.
		String imageUrl = mAttendee.getAttendeePhotoUrl();
		return !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(getMyProfilePhoto());
	}
	
	private QMCallback<Boolean> removePhotoCallback() {
		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean isRemoved, final Exception error) {
				// On failure the error's toString text is shown as a toast when it is non-empty;
				// both branches dismiss the progress dialog on the UI thread.
				if (isRemoved) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							setMyProfilePhoto(null);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							String errorMsg = error.toString();

							if (!TextUtils.isEmpty(errorMsg)) {
								ActivityUtility.showSmartToastMessage(mContext, errorMsg);
							}
						}
					});
				}
			}
		};
	}

	@Override
	public void requestPhotoCapture() {
		// Opens a content picker for any image type rather than the camera; on API 11 (Honeycomb)
		// and later, EXTRA_LOCAL_ONLY limits it to images already on the device.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// Restrict the ability to attach a new photo to only current photos on the device 
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
		}
		startActivityForResult(intent, INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
	}

	@Override
	public void requestPhotoCropFromPhotoUri(Uri photoTempUri) {
		// Launches the camera with a fresh temporary output URI kept in
		// mProfilePhotoChooseUriTemp, which the INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE branch
		// of onActivityResult reads back.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		mProfilePhotoChooseUriTemp = BitmapDrawableUtility.getTempImageOuputFileUri(mContext);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, mProfilePhotoChooseUriTemp);
		startActivityForResult(intent, INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState == null){
			outState = new Bundle();
		}
		// The pending path and its uploaded flag are saved only when a path exists, and
		// onCreateView restores them under the same keys.
		if (!TextUtils.isEmpty(mPathToPhotoToUpload)) {
			outState.putString(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_PATH, mPathToPhotoToUpload);
			outState.putBoolean(QMBundleKeys.ATTENDEE_MY_PROFILE_PHOTO_TO_UPLOAD_HAS_BEEN_UPLOADED, mPhotoToUploadHasBeenUploadedSuccessfully);
		} 
	}

}
