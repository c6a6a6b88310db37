/*
 * Shows the user's mailbox as two swipeable tabs, Inbox then Sent, each page a MessageBoxFragment
 * for its folder. onCreateView runs setupFragment, which finds the pager and tab strip, before
 * bindContents, which fills two parallel lists of pages and titles. bindContents then hands those
 * lists to the pager and tab adapters. Both adapters index the lists by position, so the lists
 * must keep the same length and order.
 */
package com.dralatix.conference.messaging.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

/**
 * The in-app message center: the user's Inbox and Sent folders, one tab each.
 */
public class MessageCenterFragment extends QMFragment {

	private ViewPager mViewPager;
	private FixedTabsView mFixedTabs;
	/**
	 * Pages and tab titles, kept in step by addFolder: index 0 is Inbox and index 1 is Sent.
	 */
	private ArrayList<MessageBoxFragment> mListOfFragment = new ArrayList<MessageBoxFragment>();
	private ArrayList<String> mListOfTitles = new ArrayList<String>();

	public static MessageCenterFragment newInstance(Bundle bundle) {
		MessageCenterFragment frag = new MessageCenterFragment();
		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mFixedTabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
		mFixedTabs.setStyleSheet(getStyleSheet());
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// Clearing first keeps a repeated bindContents from leaving four pages with duplicate
		// folders.
		mListOfFragment.clear();
		mListOfTitles.clear();
		addFolder(QPMessage.FOLDER_INBOX, localer.getString(L.LABEL_INBOX, "Inbox"));
		addFolder(QPMessage.FOLDER_SENT, localer.getString(L.LABEL_SENT, "Sent"));

		// The child fragment manager is used because the pages live inside this fragment.
		mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mListOfFragment.get(position);
			}

			@Override
			public int getCount() {
				return mListOfFragment.size();
			}
		});
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		mFixedTabs.setAdapter(new TabsAdapter() {
			@Override
			public View getView(int position) {
				// Each tab is a freshly inflated button, styled with the screen's style sheet and
				// labelled with the title at its position.
				ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
				if (tab != null) {
					tab.setStyle(getStyleSheet());
					tab.setText(mListOfTitles.get(position));
				}
				return tab;
			}
		});
		// Linked after both adapters are set, so the tabs follow the pager's pages.
		mFixedTabs.setViewPager(mViewPager);
	}

	private void addFolder(String folder, String title) {
		// Each page gets this component's id and its folder name.
		mListOfFragment.add(MessageBoxFragment.newInstance(qpComponent.getComponentId(), folder));
		mListOfTitles.add(title);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.tabs_fixed_pager;
	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
}
