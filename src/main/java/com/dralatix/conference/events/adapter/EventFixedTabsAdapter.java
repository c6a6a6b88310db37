/*
 * Supplies the tab views for a swipeable pager indicator, one tab per event date. Each tab is
 * inflated from the fixed tab layout, styled with the stylesheet and labeled with its date.
 */
package com.dralatix.conference.events.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class EventFixedTabsAdapter implements TabsAdapter {
  private LayoutInflater inflater;
  private ArrayList<String> eventDates;
  private QPStyleSheet styleSheet;

  public EventFixedTabsAdapter(LayoutInflater inflater, QPStyleSheet styleSheet, ArrayList<String> eventDates) {
    this.inflater = inflater;
    this.eventDates = eventDates;
    this.styleSheet = styleSheet;
  }

  @Override
  public View getView(int position) {
    ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
    tab.setStyle(styleSheet);
    // A position past the end of the date list still gets a styled tab, just without a label.
    if(position < eventDates.size()){
      // The pattern "EEE, MMM d" shows an abbreviated weekday, an abbreviated month and the day,
      // such as "Tue, Mar 3".
      tab.setText(DateTimeExtensions.formatDateString(eventDates.get(position), "EEE, MMM d"));
    }
    return tab;
  }
}
