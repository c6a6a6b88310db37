/*
 * Binds each game row in a list: the row's title shows the title of the component the row wraps,
 * and the subtitle view is hidden. Every position reports header id 0 and empty header text, so
 * all rows share one header group.
 */
package com.dralatix.conference.gamification.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.gamification.view.QPGameRow;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GameRowArrayAdapter extends QMArrayAdapter {

    private TextView mTrackTextView;
    
	public GameRowArrayAdapter(Context context, QPQuickEvent mEvent, int rowResourceId, ArrayList list) {
		super(context, mEvent, rowResourceId, list);
	}

	@Override
	protected void bindViews(View row, int position) {
		QPGameRow mGameRow = (QPGameRow) qList.get(position);

		mTrackTextView = (TextView)row.findViewById(R.id.listSubtitleRowTitle);
		
		String title = mGameRow.getComponent().getTitle();
		// The title is drawn at the default text size plus 2 (a default of 14 gives 16), in the
		// primary color and bold.
		TextUtility.setTextStyle(mTrackTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setText(mTrackTextView, title);
		
		// The subtitle view from the shared row layout is set to GONE, so it takes no space in the
		// row.
		TextUtility.setViewVisibility((TextView)row.findViewById(R.id.listSubtitleRowSubtitle), View.GONE);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	@Override
	protected String getHeaderViewText(int position) {
		return "";
	}

}
