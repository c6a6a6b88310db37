/*
 * Shows a list of languages and, when the user picks one, starts downloading the data for it. The
 * mode is chosen in onAttach from the "activityArgument" argument. In container mode the list
 * holds the key names of the quick event's locale map (mLangs); otherwise it holds QPLocale
 * objects (mLocales), read from the cached event or fetched over the network. refresh fills one of
 * the lists and bindContents wraps it in a LangAdapter with a click handler. A click marks the row
 * in itemChecked and isSelected, reports the pick to the host activity through the listener
 * interfaces, and asks BackgroundDatabaseUpdateReminder for a forced update. The host activity
 * must implement the listener interfaces, or onAttach throws.
 */
package com.dralatix.conference.languages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.MySnapEventDAOImpl;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.configuration.QPLocaleManagerCore;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.SnapLocaleManager;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

@Deprecated
public class AvailableLanguagesFragment extends QMFragment{
    public static final String FRAGMENT_IDENTIFIER = "language";
	/**
	 * Built in setupFragment against the container app's context; showCachedLocales asks it for
	 * the current quick event by id.
	 */
	private MySnapEventDAO mMySnapEventDAO;
	private OnLocaleSelectedListener mOnSelected;


	/**
	 * bindContents checks this list first: whenever it is non-null the QPLocale list is shown,
	 * even if mLangs is also set.
	 */
	private ArrayList<QPLocale> mLocales;
	private ArrayList<String> mLangs;
	private LangAdapter<QPLocale> mAdapter;
	private LangAdapter<String> mLAdapter;
	/**
	 * Set in onAttach; true only when the "activityArgument" argument equals "container".
	 */
	private boolean isContainer;
	private TextView mListViewHeaderTV;
	private ListView mListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it the loaded lists and adapters, across configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_with_text_header;
	}

	@Override
	protected void styleViews(){

	}

	/**
	 * Indexed by list position, so it covers positions 0 to 49; a click sets an entry, and getView
	 * reads it only once isSelected is true.
	 */
	private boolean itemChecked[] = new boolean[50];
	/**
	 * Once true, getView ticks rows only from itemChecked and no longer compares against the
	 * currently selected locale.
	 */
	private boolean isSelected;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		styleViews();
		return mView;
	}


	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		String containerAppId = QPMultiEventManagerImpl.getInstance().getContainerAppId();
		QPContext qpContext = new QPContext(containerAppId);
		QPLocaleAccessor localeAccessor = new QPLocaleManagerCore(qpContext);
		mMySnapEventDAO = new MySnapEventDAOImpl(qpContext,localeAccessor);
		mListView = (ListView)mView.findViewById(R.id.listView);
		View genericRowView = view.findViewById(R.id.listViewTextHeader);
		mListViewHeaderTV = (TextView) genericRowView.findViewById(R.id.rowTextTop);
		genericRowView.setBackgroundColor(styleSheet.getBarTintColor());
		TextUtility.setTextStyle(mListViewHeaderTV,
				styleSheet.getDefaultTextSize() + 1, styleSheet.getHeaderTitleColor(), 0);
	}

	public interface OnLangNameSelectedListener {
		/**
		 * Callback for when a language name is selected.
		 * 
		 * @param id
		 *            - Name of the selected language.
		 */
		public void OnLangNameSelected(String id);
	}

	private OnLangNameSelectedListener mOnLangSelected;

	@Override
	public void refresh() {
		refresh(false);
	}

	/**
	 * Without force, the cached list is shown first; container mode stops there whether or not
	 * names were found, logging when none were. Non-container mode, or any forced call, goes on to
	 * the network only when online; offline, the list from the cache stays as it is.
	 */
	public void refresh(boolean force) {
		if (!force) {
			showCachedLocales();
			if (isContainer && mLangs != null && !mLangs.isEmpty()) {
				return;
			}

			if (isContainer) {
				QL.with(AvailableLanguagesFragment.this).d(
						"languages not set up properly in application.xml");
				return;
			}
		}

		if (ActivityUtility.isOnlineForAction(mContext)) {
			// On success the helper's loaded locales replace mLocales, the host is told and the
			// list is rebound on the UI thread; on error the cache is shown again. The progress
			// bar is hidden in both branches.
			QMCallback<Boolean> callback = new QMCallback<Boolean>() {
				@Override
				public void done(Boolean success, Exception e) {
					if (e == null) {
						mLocales = getQPQuickEvent().getLocaleNetworkHelper()
								.getLoadedLocales();
						notifyOnLocaleListLoaded(mLocales);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bindContents();
							}
						});
						setLoadingProgressBarVisible(false);
					} else {
						setLoadingProgressBarVisible(false);
						showCachedLocales();
					}

				}
			};
			setLoadingProgressBarVisible(true);
			getQPQuickEvent().getLocaleNetworkHelper().getAvailableLocales(
					callback);
		}
	}

	/**
	 * If the DAO returns an event, mLocales is built from its locales, which are passed as both
	 * arguments. Otherwise, in container mode only, mLangs is rebuilt from the keys of the quick
	 * event's locale map. With neither, no field changes.
	 */
	private void showCachedLocales() {
		String currentAppId = QPMultiEventManagerImpl.getInstance()
				.getCurrentQuickEventId();
		QPMySnapEvent event = mMySnapEventDAO.init(currentAppId);
		if (event != null) {
			mListView.setEnabled(true);
 			mLocales = SnapLocaleManager.getInstance().getAvailableLanguages(
					event.getLocales(), event.getLocales());
			event.invalidate();
			notifyOnLocaleListLoaded(mLocales);
			// This method is also reached from the network callback, so binding is posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bindContents();
				}
			});
		} else if (isContainer) {
			mListView.setEnabled(true);
			mLangs = new ArrayList<String>();
			// Keys are shown as names; the mapped values are the locale codes that
			// enterpriseLangSelected sends and getView compares with the selected locale.
			for (String lang : getQPQuickEvent().getLocales().keySet()) {
				mLangs.add(lang);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bindContents();
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		invalidateOptionsMenu();
		// The progress bar is hidden here even if a request is still running; its callback hides
		// it again when it returns.
		setLoadingProgressBarVisible(false);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mListViewHeaderTV,
				L.getString(L.LABEL_SELECT_LANGUAGE,
						getString(R.string.LABEL_SELECT_LANGUAGE)));

		mListView.setEnabled(true);

		// With nothing loaded, only the header text is set and the list keeps whatever adapter it
		// had.
		if (mLocales == null && mLangs == null) {
			// nothing loaded yet
		} else if (mLocales == null) {
			// The first call wraps the current list; later calls clear the existing adapter and
			// copy the current list in, so the adapter and its scroll state are reused.
			if (mLAdapter == null) {
				mLAdapter = new LangAdapter<String>(mContext, mLangs);
			} else {
				mLAdapter.clear();
				for (int i = 0; i < mLangs.size(); i++) {
					mLAdapter.add(mLangs.get(i));
				}
				mLAdapter.notifyDataSetChanged();
			}
			mListView.setAdapter(mLAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

					// Disabling the list blocks further taps until the next bindContents enables
					// it again; a container pick has no same-language check.
					mListView.setEnabled(false);
					enterpriseLangSelected(position);
					itemChecked[position] = true;
					isSelected = true;
					mLAdapter.notifyDataSetChanged();
				}
			});
		} else {
			if (mAdapter == null) {
				mAdapter = new LangAdapter<QPLocale>(mContext, mLocales);
			} else {
				mAdapter.clear();
				for (int i = 0; i < mLocales.size(); i++) {
					mAdapter.add(mLocales.get(i));
				}
				mAdapter.notifyDataSetChanged();
			}
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Tapping the row of the locale that is already selected does nothing, and the
					// list stays enabled.
					if (isLanguageChangeNeeded(position)) {
						startDownload(position);
						mListView.setEnabled(false);
						itemChecked[position] = true;
						isSelected = true;
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Compares the row's locale code with the multi-event manager's selected one; with "en"
	 * selected, tapping the "en" row gives false.
	 */
	private boolean isLanguageChangeNeeded(int positionSelected) {
		String locale = QPMultiEventManagerImpl.getInstance()
				.getSelectedLocale();
		QPLocale localeSelected = mLocales.get(positionSelected);
		return !localeSelected.getLocale().equals(locale);
	}

	/**
	 * Acts only when online: it notifies the host, stores the current locale as the previous one
	 * and selects the new one, then forces an update. Offline it does nothing, although the click
	 * handler still disables the list and ticks the row.
	 */
	private void startDownload(int index) {
		QPLocale locale = mLocales.get(index);
		String currentSnapEventLocale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
		if (ActivityUtility
				.isOnlineForAction(mContext)) {

			notifyLocaleSelected(index);
			// The previous locale must be stored before the new one is set, because the host's
			// download-failed and canceled handlers restore it.
			qpQuickEvent.getQPEventLocaleManager().setPreviouslySelectedLocale(currentSnapEventLocale);
			qpQuickEvent.getQPEventLocaleManager().setSelectedLocale(locale.getLocale());
			
			String rpcUrl = "";
			
			// Inside a snap event the "getLocaleList" RPC URL comes from the current quick event,
			// otherwise from the container event.
			if(qpMultiEventManager.isInSnapEvent()){
				rpcUrl = getQPQuickEvent().getRPCUrl("getLocaleList");
			}else {
				rpcUrl = qpMultiEventManager.getContainerQuickEvent().getRPCUrl("getLocaleList");		
		}
			BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null, qpQuickEvent);
			reminder.forceUpdate(rpcUrl, QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId(), locale.getLocale(), true);
		}
	}

	/**
	 * Offline, the fragment is popped off the back stack. Online, the host gets the language name,
	 * and the container event is force-updated with the locale code mapped to that name.
	 */
	private void enterpriseLangSelected(int index) {
		if (!ActivityUtility
				.isOnlineForAction(mContext)) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			notifyLangNameSelected(index);
			
			String rpcUrl = qpMultiEventManager.getContainerQuickEvent().getRPCUrl("getLocaleList");
			BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null, qpQuickEvent);
			reminder.forceUpdate(rpcUrl, qpMultiEventManager.getContainerQuickEvent().getAppId(), qpMultiEventManager.getContainerQuickEvent().getLocales().get(mLangs.get(index)), true);
			
		}
	}



	public interface OnLocaleSelectedListener {
		/**
		 * Callback for when a locale is selected.
		 *
		 * @param id
		 *            - the selected locale.
		 */
		void onLocaleSelected(QPLocale id);
		/**
		 * Called after each load of QPLocale objects, whether from the cache or the network, and
		 * never for container language names; the list may be empty.
		 */
		void onLocaleListLoaded(ArrayList<QPLocale> locales);
	}

	/**
	 * Each notify method takes a list position and does nothing when no listener is set.
	 */
	private void notifyLocaleSelected(int id) {
		if(mOnSelected!=null){
			mOnSelected.onLocaleSelected(mLocales.get(id));
		}
	}
	private void notifyOnLocaleListLoaded(ArrayList<QPLocale> locales){
		if(mOnSelected!=null){
			mOnSelected.onLocaleListLoaded(locales);
		}
	}
	private void notifyLangNameSelected(int id) {
		if(mOnLangSelected!=null){
			mOnLangSelected.OnLangNameSelected(mLangs.get(id));
		}
	}

	/**
	 * Serves both modes: T is QPLocale or String, and a row's text is the item's toString(). The
	 * tick logic reads the fragment's selection fields rather than the item.
	 */
	public class LangAdapter<T> extends ArrayAdapter implements
	StickyListHeadersAdapter {
		public LangAdapter(Context context, ArrayList<T> locales) {
			super(context, R.layout.list_generic_row, locales);
			this.locales = locales;
		}

		private ArrayList<T> locales;

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Recycled rows are reused; a row is inflated only when none is passed in.
			if (row == null) {
				row = inflater.inflate(R.layout.list_generic_row, parent,
						false);
			}

			TextView tv = (TextView) row.findViewById(R.id.rowTextCenter);

			ImageView iv = (ImageView) row.findViewById(R.id.rowImageRight);
			// The tick is hidden first because a recycled row may still show it from an earlier
			// position.
			iv.setVisibility(View.GONE);

			// After a click only the clicked positions get a tick. Before that, container mode
			// ticks the name whose mapped code equals the selected locale, and the other mode
			// ticks the QPLocale with that code.
			if (isSelected) {
				if (itemChecked[position]) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.icon_tick);
				}
			} else if (mLangs != null && isContainer) {
				if (getQPQuickEvent().getLocales().get(mLangs.get(position)).equals(QPMultiEventManagerImpl.getInstance()
								.getSelectedLocale())) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.icon_tick);
				}
			} else if (mLocales != null
					&& mLocales.get(position)
					.getLocale()
					.equals(QPMultiEventManagerImpl.getInstance()
							.getSelectedLocale())
							&& !isContainer) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.icon_tick);
			}

			TextUtility.setText(tv, locales.get(position).toString());
			TextUtility.setTextStyle(tv, styleSheet.getDefaultTextSize() + 4,
					styleSheet.getPrimaryColor(), 0);

			return row;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			return null;

		}

		/**
		 * Every row has header id 0 and no header view, so all rows form one sticky group.
		 */
		@Override
		public long getHeaderId(int position) {
			return 0;
		}
	}

	/**
	 * Holds a direct reference to the fragment; a message whose what is 2 calls refresh(true),
	 * skipping the cache.
	 */
	private static class AvailableLanguagesHandler extends Handler {
		AvailableLanguagesFragment parent;

		public AvailableLanguagesHandler(AvailableLanguagesFragment parent) {
			this.parent = parent;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// refresh request
			case 2:
				parent.refresh(true);
				break;
			default:
				super.handleMessage(msg);
			}
		}	
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (getArguments() != null) {
				if (getArguments().containsKey("activityArgument")) {
					// The literal is on the left, so a null argument value gives false and not an
					// exception.
					isContainer = "container".equals(getArguments().getString("activityArgument"));
				}
				else {
					isContainer = false;
				}
			} else {
				isContainer = false;
			}
			if (isContainer) {
				mOnLangSelected = (OnLangNameSelectedListener) activity;
			}
			mOnSelected = (OnLocaleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}
	}
}
