/*
 * A dialog with a spinner of locale names and a confirm button, reporting to an
 * OnLanguageSelectedListener set in onAttach or setOnSelected. showCachedLocales builds the locale
 * list from the current snap event's stored locales and languages and reports it; onResume fills
 * the spinner only if that list was built before it runs. Selecting a spinner item stores the
 * locale and enables confirm. Confirming, or calling selectLocale directly, records the previous
 * and new locale in the event's locale manager when online, then notifies the listener and
 * dismisses the dialog.
 */
package com.dralatix.conference.languages;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.configuration.QPLocaleManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.snap.SnapLocaleManager;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectDialogFragment extends QMDialogFragment implements DialogInterface.OnDismissListener {

	public static final String FRAGMENT_IDENTIFIER = "language";
	
	private QPSnapEvent mCurrentEvent;

	private Spinner mLanguageDropDown;
	private Button mConfirmButton;
	
	private QPLocale selectedLocale;

	private ArrayList<QPLocale> mLocales;
	
	private OnLanguageSelectedListener mOnSelected;
	
	private MySnapEventDAO mMySnapEventDAO;
	
	public interface OnLanguageSelectedListener {
		
		public void OnLanguageSelected(QPLocale locale);
		
		public void OnLanguageListLoaded(ArrayList<QPLocale> locales);
		
		public void OnLanguageDialogDismissed();
	}
	
	public static LanguageSelectDialogFragment getInstance() {
		LanguageSelectDialogFragment frag = new LanguageSelectDialogFragment();
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View mView = inflater.inflate( R.layout.language_select_view, container, false );
        
        mMySnapEventDAO = QPMultiEventManagerImpl.getInstance().getMySnapEventDAO();
        mLanguageDropDown = (Spinner) mView.findViewById(R.id.selectLanguageDropDown);
        mConfirmButton = (Button) mView.findViewById(R.id.selectLanguageOk);
        // Confirm stays disabled until onItemSelected has stored a locale, so selectedLocale is
        // set whenever it can be clicked.
        mConfirmButton.setEnabled(false);
        
        mConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// Without a current event, or if the event has no app id, an empty string is
				// passed.
				String currentAppId = "";
				
				if (mCurrentEvent != null && mCurrentEvent.getAppId() != null) {
					currentAppId = mCurrentEvent.getAppId();
				}
				
				startDownload(selectedLocale, currentAppId, qpQuickEventEvent);
				
			}
        });
        
        return mView;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
	    // Lets the dialog window resize when the soft keyboard appears.
	    getDialog().getWindow().setSoftInputMode(
	           WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    
	    super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnSelected = (OnLanguageSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mLocales != null) {
			updateDropDownMenu(mLocales);
		}
	}
	
	public void setCurrentEvent(QPSnapEvent mEvent) {
		this.mCurrentEvent = mEvent;
	}
	
	public void setOnSelected(Activity activity) {
		try {
			mOnSelected = (OnLanguageSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLocaleSelectedListener");	
		}
	}

	public void selectLocale(String locale, String appId, QPQuickEvent mEvent) {
		
		// Only the locale code is used downstream, so the name is left empty.
		startDownload(new QPLocale("", locale), appId, mEvent);
	}
	
	public void showCachedLocales() {
		
		if (mCurrentEvent != null) {
			
			 mLocales = SnapLocaleManager.getInstance().getAvailableLanguages(mCurrentEvent.getLocales(), mCurrentEvent.getLanguages());
			 mCurrentEvent.invalidate();
			 notifyOnLocaleListLoaded(mLocales);
		}
	}
	/*
	 * Fill in the drop down list with the available languages.
	 */
	private void updateDropDownMenu(final ArrayList<QPLocale> locales) {
		
		// Spinner positions match positions in the locales list, which is how onItemSelected maps
		// a position back to its QPLocale.
		List<String> list = new ArrayList<String>();
		
		for (int i=0; i < locales.size(); i++) {
			QPLocale mLocale = locales.get(i);
			list.add(mLocale.getName());
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.language_spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.locale_items);
		mLanguageDropDown.setAdapter(dataAdapter);
	
		mLanguageDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedLocale = locales.get(position);
				mConfirmButton.setEnabled(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Nothing selected clears confirm, but selectedLocale keeps its last value.
				mConfirmButton.setEnabled(false);
			}
        });
	}
	
	private void startDownload(QPLocale locale, String appId, QPQuickEvent mEvent) {
		
		// When offline, nothing is changed or reported and the dialog stays open.
		if (ActivityUtility.isOnlineForAction(mContext)) {
			QPLocaleManager localeManager = mEvent.getQPEventLocaleManager();
			
			// The current locale is read first so it can be saved as the previous one before being
			// replaced.
			String currentLocale = localeManager.getSelectedLocale();
			
			
			localeManager.setPreviouslySelectedLocale(currentLocale);
			localeManager.setSelectedLocale(locale.getLocale());
			
			notifyLocaleSelected(locale);
		}
	}
	
	private void notifyLocaleSelected(QPLocale locale) {
		if (mOnSelected != null) {
			mOnSelected.OnLanguageSelected(locale);
		}
		
		// Dismissing fires onDismiss, so the listener gets OnLanguageDialogDismissed right after
		// OnLanguageSelected.
		if (getDialog() != null) {
			getDialog().dismiss();
		}
		
	}
	
	private void notifyOnLocaleListLoaded(ArrayList<QPLocale> locales) {
		if (mOnSelected != null) {
			mOnSelected.OnLanguageListLoaded(locales);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// This runs on every dismissal, whether or not a language was confirmed.
		if (mOnSelected != null) {
			mOnSelected.OnLanguageDialogDismissed();
		}
	}
}
