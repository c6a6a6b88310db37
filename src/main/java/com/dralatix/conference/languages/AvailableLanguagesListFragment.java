/*
 * Shows a list of languages to pick from, in one of two modes set by the "activityArgument"
 * fragment argument. In container mode the rows are the names from the event's locale map.
 * Otherwise the locales are fetched from the server through the locale network helper.
 * getLanguages loads the data and then calls refresh, which rebinds the list through
 * bindListViewContents; both binding and click handling treat a null mLocales as the container
 * case. Picking a different language notifies the host activity and forces a background database
 * update for that locale. The host activity must implement the listener interfaces, which onAttach
 * checks.
 */
package com.dralatix.conference.languages;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Set;

public class AvailableLanguagesListFragment extends QMListFragment {

	public static final String FRAGMENT_IDENTIFIER = "language";

	private LinearLayout mBackgroundLinearLayout;
	private View mListViewHeaderView;
	private TextView mListViewHeaderTV;

	private ArrayList<QPLocale> mLocales;

	private OnLocaleSelectedListener mOnSelected;

	private LangAdapter<QPLocale> mSnapEventLanguageAdapter;

	private ObservableSubject mObserverable;

    /**
     * Flags indexed by row position, so they cover positions 0 to 49; bindViews reads them only
     * while isSelected is true.
     */
    private boolean[] itemChecked = new boolean[50];
    
    /*
     * Variables used for enterprise languages.
     */
    private boolean isSelected;
    // Language names available in the container event.
    private ArrayList<String> mLangs;
    // A basic LangAdapter initialized with Strings instead of QPLocale.
    private LangAdapter<String> mContainerLanguageAdapter;
    // Did the user get here from within a container or snap event?
	private boolean isContainer;
	// The callback to be triggered when a language name is selected from a
	// container
	private OnContainerLangNameSelectedListener mOnContainerLangSelected;
	
	/**
	 * isContainer becomes true only when the argument equals "container". In that mode the
	 * activity must implement both listeners, though a failed cast is rethrown with a message that
	 * names only OnLocaleSelectedListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (getArguments() != null && getArguments().containsKey("activityArgument")) {
				isContainer = "container".equals(getArguments().getString("activityArgument"));
			} else {
				isContainer = false;
			}
			
			if (isContainer)
				mOnContainerLangSelected = (OnContainerLangNameSelectedListener) activity;
			
			mOnSelected = (OnLocaleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so mLocales, mLangs and both adapters, across configuration
        // changes; bindListViewContents then refills the existing adapters instead of building new
        // ones.
        setRetainInstance(true);
    }
	
	public interface OnLocaleSelectedListener {

		public void onLocaleSelected(QPLocale locale);

		public void onLocaleListLoaded(ArrayList<QPLocale> locales);
	}
	
	/*
	 * Implemented by the callback listener
	 * to get the selected language name
	 * from a container.
	 */
	public interface OnContainerLangNameSelectedListener {
		
		public void onLangNameSelected(String langName);
	} 
	
	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// A null mLocales means the rows are container language names. Going offline here
				// calls requestReturnToPreviousState instead of changing the language.
				if (mLocales == null) {
					
					if (!ActivityUtility.isOnlineForAction(mContext)) {
						requestReturnToPreviousState();
					} else {
						enterpriseLangSelected(position);
						mContainerLanguageAdapter.notifyDataSetChanged();
					}
					
				} else if (isLanguageChangeNeeded(position) && ActivityUtility.isOnlineForAction(mContext)) {
					startDownload(position);
					// Redraws the rows so the tick moves to the newly selected locale.
					mSnapEventLanguageAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// setupFragment must run before bindContents and getLanguages, because those two use the
		// header views it looks up.
		mView = super.onCreateView(inflater, container, savedInstanceState);

		setupFragment(mView);

		styleViews();

		bindContents();

		getLanguages();

		return mView;
	}

	protected void setupFragment(View view) {
		super.setupFragment(view);
		mBackgroundLinearLayout = (LinearLayout) view.findViewById(R.id.layout);
		mListViewHeaderView = view.findViewById(R.id.listViewTextHeader);

		mListViewHeaderTV = (TextView) mListViewHeaderView
				.findViewById(R.id.rowTextTop);
		mListViewHeaderView.setBackgroundColor(styleSheet.getBarTintColor());
		TextUtility.setTextStyle(mListViewHeaderTV,
				styleSheet.getDefaultTextSize() + 1,
				styleSheet.getHeaderTitleColor(), 0);
	}

	@Override
	public void refresh() {
		bindListViewContents(getRowLayout());
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_with_text_header;
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected int getRowLayout() {
		return R.layout.list_generic_row;
	}

	@Override
	protected void bindListViewContents(int layout) {

		BaseAdapter adapter;
		mListView.setEnabled(true);
		if(mLocales == null) {
			// The names are the key set of the event's locale map, copied only once, while mLangs
			// is null or empty. The map's values are the locale codes, which bindViews and
			// notifyLangNameSelected read. Row order follows the key set's iteration order.
			if (mLangs == null || mLangs.isEmpty()) {
				mLangs = new ArrayList<String>();
				Set<String> TESTLANG = getQPQuickEvent().getLocales().keySet();
				for(String em: TESTLANG) {
					mLangs.add(em);
				}
			}
			if(mContainerLanguageAdapter == null) {
				mContainerLanguageAdapter = new LangAdapter<String>(mContext, qpQuickEvent, layout, mLangs);
			} else {
				// An existing adapter is refilled from the current list and redrawn rather than
				// replaced.
				mContainerLanguageAdapter.clear();
				for(int i = 0; i < mLangs.size(); i++) {
					mContainerLanguageAdapter.add(mLangs.get(i));
				}
				mContainerLanguageAdapter.notifyDataSetChanged();
			}
			adapter = mContainerLanguageAdapter;
		} else {
			if (mSnapEventLanguageAdapter == null) {
				mSnapEventLanguageAdapter = new LangAdapter<QPLocale>(mContext, qpQuickEvent, layout,
						mLocales);
			} else {
				mSnapEventLanguageAdapter.clear();
				for (int i = 0; i < mLocales.size(); i++) {
					mSnapEventLanguageAdapter.add(mLocales.get(i));
				}
				mSnapEventLanguageAdapter.notifyDataSetChanged();
			}
			adapter = mSnapEventLanguageAdapter;
		}

		mListView.setOnItemClickListener(getOnItemClickListener());

		// getString needs the fragment to be attached, so the adapter is set only then. The string
		// is the fallback message shown for an empty list.
		if(isAdded()) {
		setListAdapter(adapter,
				L.getString(L.ALERT_NO_LANGUAGES_MESSAGE,
						getString(R.string.ALERT_NO_LANGUAGES_MESSAGE)));
		}
		// Hides the "select language" header when there are no rows under it.
		if (adapter.isEmpty()) {
			TextUtility.setViewVisibility(mListViewHeaderView, View.GONE);
		} else {
			TextUtility.setViewVisibility(mListViewHeaderView, View.VISIBLE);
		}

		mBackgroundLinearLayout.setBackgroundColor(
				styleSheet.getBackgroundColor());
		mListView.setBackgroundColor(styleSheet.getBackgroundColor());
	}

	
	/*
	 * Here we are either loading the required data for container languages or 
	 * event languages. Container languages come from the event configuration, 
	 * snap event locales are fetched from the server.
	 */
	public void getLanguages() {
		// Container languages are already in the event configuration, so they bind at once. Snap
		// locales load only when online; offline, this call binds nothing.
		if (isContainer) {
			refresh();
		} else {
			if (ActivityUtility.isOnlineForAction(mContext)) {
				QMCallback<Boolean> callback = new QMCallback<Boolean>() {
	
					@Override
					public void done(Boolean result, Exception error) {
	
						// On success, mLocales is read from the helper before the activity is
						// notified and before refresh, so the rebind uses the non-container path.
						if (error == null) {
	
							runOnUiThread(new Runnable() {
	
								@Override
								public void run() {
									mLocales = getQPQuickEvent()
											.getLocaleNetworkHelper()
											.getLoadedLocales();
									notifyOnLocaleListLoaded(mLocales);
	
									runOnUiThread(new Runnable() {
	
										@Override
										public void run() {
											refresh();
										}
									});
									setLoadingProgressBarVisible(false);
								}
							});
	
						} else {
	
							// On error, mLocales keeps whatever it held before. The list is
							// rebound with that value and the progress bar is hidden.
							error.getMessage();
	
							runOnUiThread(new Runnable() {
	
								@Override
								public void run() {
	
									setLoadingProgressBarVisible(false);
	
									runOnUiThread(new Runnable() {
	
										@Override
										public void run() {
											refresh();
										}
									});
								}
	
							});
						}
					}
	
				};
	
				// getMenuItemIsVisible hides the refresh item while this progress bar is visible.
				setLoadingProgressBarVisible(true);
				getQPQuickEvent().getLocaleNetworkHelper().getAvailableLocales(
						callback);
	
				// This runs right after the request starts, before its result arrives, so the
				// header reflects the adapter as it is now.
				if (mAdapter == null || mAdapter.isEmpty()) {
	
					TextUtility.setViewVisibility(mListViewHeaderView, View.GONE);
				} else {
	
					TextUtility.setViewVisibility(mListViewHeaderView, View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Used with QPLocale for server locales and with String for container names. Each row shows
	 * the item's toString. The sticky-header methods give every row header id 0 and no header
	 * view.
	 */
	public class LangAdapter<T> extends QMArrayAdapter<T> implements StickyListHeadersAdapter {

		private ArrayList<T> locales;

		public LangAdapter(Context context, QPQuickEvent mEvent, int rowLayout,
				ArrayList<T> locales) {
			super(context, mEvent, rowLayout, locales);

			this.locales = locales;

		}

		@Override
		protected void bindViews(View view, int position) {
			TextView tv = (TextView) view.findViewById(R.id.rowTextCenter);
			ImageView iv = (ImageView) view.findViewById(R.id.rowImageRight);

			// The tick starts hidden and is shown only when one of the branches below matches.
			iv.setVisibility(View.GONE);

			Drawable iconTick = getResources().getDrawable(R.drawable.icon_tick);
			BitmapDrawableUtility.styleDrawable(iconTick,
					styleSheet.getPrimaryColor());

			// Tick rules by mode: the isSelected flags take priority. A container row is ticked
			// when its name maps to the selected locale code. A snap row is ticked when its own
			// locale code matches it.
			if (isSelected) {
				if (itemChecked[position]) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageDrawable(iconTick);
				}
			} else if (mLangs != null && isContainer) {
				if (((String) getQPQuickEvent().getLocales()
						.get(mLangs.get(position)))
						.equals(QPMultiEventManagerImpl.getInstance().getSelectedLocale())) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageDrawable(iconTick);
				}
			} else if (mLocales != null) {
				if (mLocales.get(position).getLocale()
						.equals(QPMultiEventManagerImpl.getInstance().getSelectedLocale()) && isContainer == false) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageDrawable(iconTick);
				}
			}
			
			TextUtility.setText(tv, locales.get(position).toString());
			TextUtility.setTextStyle(tv,
					styleSheet.getDefaultTextSize() + 4,
					styleSheet.getPrimaryColor(), 0);
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			
			return null;
		}

		@Override
		public long getHeaderId(int position) {
			return 0;
		}
	}

	@Override
	protected void bindContents() {

		TextUtility.setText(
				mListViewHeaderTV,
				L.getString(L.LABEL_SELECT_LANGUAGE,
						mContext.getString(R.string.LABEL_SELECT_LANGUAGE)));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem refreshItem = null;

		// The refresh item is inflated only if the menu lacks it, so repeated calls do not add it
		// twice.
		if (menu != null) {
			refreshItem = menu.findItem(R.id.refresh);
		}

		if (refreshItem == null) {
			inflater.inflate(R.menu.menu_refresh, menu);
		}

		refreshItem = menu.findItem(R.id.refresh);
		refreshItem.setVisible(getMenuItemIsVisible(refreshItem.getItemId()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {

		case R.id.refresh:
			getLanguages();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		boolean isVisible;
		switch (itemId) {

		case R.id.refresh:
			// The refresh item is hidden while a load is in progress.
			isVisible = !isLoadingProgressBarVisible();
			break;

		default:
			isVisible = super.getMenuItemIsVisible(itemId);
			break;
		}
		return isVisible;
	}

	/*
	 * Method for determining if the language selected from the user differs
	 * from the currently selected one.
	 */
	private boolean isLanguageChangeNeeded(int positionSelected) {
		// Compares locale codes. For example, if "en" is selected, tapping a row whose locale is
		// "en" returns false.
		String locale = QPMultiEventManagerImpl.getInstance().getSelectedLocale();
		QPLocale localeSelected = mLocales.get(positionSelected);
		
		return !localeSelected.getLocale().equals(locale);
	}

	private void startDownload(int index) {
		QPLocale locale = mLocales.get(index);
		// The current locale is read before setSelectedLocale, so it can be stored as the previous
		// one.
		String currentSnapEventLocale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
		notifyLocaleSelected(index);

		qpQuickEvent.getQPEventLocaleManager().setPreviouslySelectedLocale(
				currentSnapEventLocale);
		qpQuickEvent.getQPEventLocaleManager().setSelectedLocale(locale.getLocale());

		String rpcUrl;
		
		// The "getLocaleList" RPC URL comes from the snap event when inside one, otherwise from
		// the container event. The update uses the current event id and the new locale code.
		if (qpMultiEventManager.isInSnapEvent()) {
			rpcUrl = getQPQuickEvent().getRPCUrl("getLocaleList");
		} else {
			rpcUrl = qpMultiEventManager.getContainerQuickEvent().getRPCUrl("getLocaleList");
		}

		BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder
				.getInstance(null, qpQuickEvent);
		reminder.forceUpdate(rpcUrl,
				QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId(), locale.getLocale(),true);
	}
	
	private void enterpriseLangSelected(int index) {
		// Maps the tapped name to its locale code through the container event's locale map. The
		// update is forced with the container event's app id.
		String selectedLocale = (String) qpMultiEventManager.getContainerQuickEvent()
								.getLocales().get(mLangs.get(index));
		notifyLangNameSelected(index);

		String rpcUrl = qpMultiEventManager.getContainerQuickEvent()
				.getRPCUrl("getLocaleList");

		BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder
				.getInstance(null, qpQuickEvent);
		reminder.forceUpdate(rpcUrl,
				qpMultiEventManager.getContainerQuickEvent().getAppId(), selectedLocale,true);
	}

	/**
	 * These callbacks are skipped when no listener was set in onAttach.
	 */
	private void notifyLocaleSelected(int index) {
		if (mOnSelected != null) {
			mOnSelected.onLocaleSelected(mLocales.get(index));
		}
	}

	private void notifyOnLocaleListLoaded(ArrayList<QPLocale> locales) {
		if (mOnSelected != null) {
			mOnSelected.onLocaleListLoaded(locales);
		}
	}
	
	private void notifyLangNameSelected(int index) {
		if (mOnContainerLangSelected != null) {
			mOnContainerLangSelected.onLangNameSelected(
					(String) getQPQuickEvent().getLocales().get(mLangs.get(index)));
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		// The menu is invalidated and the progress bar hidden, so a load still running does not
		// leave the refresh item hidden when the user returns.
		invalidateOptionsMenu();

		setLoadingProgressBarVisible(false);
	}
}
