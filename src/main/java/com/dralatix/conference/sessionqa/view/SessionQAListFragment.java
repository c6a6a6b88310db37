/*
 * Q&A list screen that puts an instruction row above the sticky event list. onCreateView first
 * lets the base fragment build mView. It then finds the header views, styles them and binds the
 * localized instruction text, in that order, because each step uses the view found by the one
 * before it.
 */
package com.dralatix.conference.sessionqa.view;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class SessionQAListFragment extends QPListFragment<QMCursorAdapter, Cursor> {
	

	private TextView mQAInstructionTextView;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//setup() process:
		//1.set the Layout
		//2.setupFragment() (where view(s) are identified)
		setupFragment(mView);
		
		//style the view
		styleViews();

		//bind general data to the view
		bindContents();

		//return the view (fragments require this override)
		return mView;
	}
	
	protected void setupFragment(View view){
		super.setupFragment(view);
		
		// listViewTextHeader must exist in the layout from getFragmentLayout; without it, the next
		// line throws a NullPointerException.
		View genericRowView = view.findViewById(R.id.listViewTextHeader);
		mQAInstructionTextView = (TextView) genericRowView.findViewById(R.id.rowTextTop);
		genericRowView.setBackgroundColor(styleSheet.getBarTintColor());
	}
	@Override
	protected void styleViews() {
		// One size step above the stylesheet's default text size, in the header title colour.
		TextUtility.setTextStyle(mQAInstructionTextView, (styleSheet.getDefaultTextSize() + 1), styleSheet.getHeaderTitleColor(), Typeface.NORMAL);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// The app's string resource is passed as the fallback for the localized instruction label.
		TextUtility.setText(mQAInstructionTextView, L.getString(L.LABEL_SESSION_QA_INSTRUCTIONS, mContext.getString(R.string.LABEL_SESSION_QA_INSTRUCTIONS)));
				
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky_with_text_header;
	}
}
