/*
 * Feeds a search screen's filter items to a spinner through ArrayAdapter, which shows each item's
 * toString, its title. It then recolours the rows from the style sheet: the closed spinner's row
 * takes the header title colour and the open list's rows take the primary colour.
 */
package com.dralatix.core.view.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QPStyleSheet;

import java.util.ArrayList;

/**
 * Shows the titles of a search screen's filter items in its spinner.
 */
public class QMSearchFilterItemSpinnerAdapter extends ArrayAdapter<QMSearchFilterItem> {

	private final QPStyleSheet mStyleSheet;

	/**
	 * @param resource the row layout (a TextView), or 0 for the platform's spinner rows
	 */
	public QMSearchFilterItemSpinnerAdapter(Context context, QPStyleSheet styleSheet, int resource,
			ArrayList<QMSearchFilterItem> items) {
		// A resource of 0 picks the platform's spinner row and, below, its dropdown row; a custom
		// resource is also used for the dropdown rows, since ArrayAdapter uses its row layout for
		// both unless told otherwise.
		super(context, resource != 0 ? resource : android.R.layout.simple_spinner_item, items);
		mStyleSheet = styleSheet;
		if (resource == 0) {
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Rows that aren't TextViews, or a null style sheet, keep the layout's own text colour.
		if (view instanceof TextView && mStyleSheet != null) {
			((TextView) view).setTextColor(mStyleSheet.getHeaderTitleColor());
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		if (view instanceof TextView && mStyleSheet != null) {
			((TextView) view).setTextColor(mStyleSheet.getPrimaryColor());
		}
		return view;
	}
}
