/*
 * Gives the pager one styled tab button for each fragment in the list. The tab label comes from
 * matching the fragment's simple class name to a MY_SCHEDULE_AND_MEETINGS_TAB constant, and the
 * localized string for that constant's key is shown. A fragment with no matching constant gets the
 * default constant's label.
 */
package com.dralatix.conference.quickmeetings.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class MyScheduleAndMeetingPagerTabAdapter implements TabsAdapter {

	private LayoutInflater inflater;
	private QPStyleSheet styleSheet;
	private ArrayList<QMFragment> mListOfFragment;

	public MyScheduleAndMeetingPagerTabAdapter(LayoutInflater inflater,QPStyleSheet styleSheet,ArrayList<QMFragment> listOfFragment) {
		super();
		this.inflater = inflater;
		mListOfFragment = listOfFragment;
		this.styleSheet =styleSheet;
	}

	@Override
	public View getView(int position) {
		// Inflated with no parent; the null check skips styling and labelling if inflation returns
		// no ViewPagerTabButton.
		ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
		if (tab != null) {
			tab.setStyle(styleSheet);
		    //set the correct tab Title
		    QMFragment fragment  = (QMFragment) mListOfFragment.get(position);
		    // Default kept when no constant matches. valueOf throws IllegalArgumentException for
		    // an unknown class name, and the empty catch block swallows it, so the default label
		    // is used.
		    QPMySchedule.MY_SCHEDULE_AND_MEETINGS_TAB tabEnum = QPMySchedule.MY_SCHEDULE_AND_MEETINGS_TAB.MyScheduleAndMeetingsListFragment;
			try{
				tabEnum = QPMySchedule.MY_SCHEDULE_AND_MEETINGS_TAB.valueOf(fragment.getClass().getSimpleName());
			}catch(Exception ex){}
			// Looks up the localized text by the constant's key, with the constant's own label as
			// the fallback.
			tab.setText(L.getString(tabEnum.getLabelStringKey(), tabEnum.getLabel()));
		}
		return tab;
	}
	
	

}
