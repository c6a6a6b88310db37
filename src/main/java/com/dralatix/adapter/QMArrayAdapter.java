package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * QMArrayAdapter
 *<p>
 * Base ArrayAdapter for ListView rows. Subclasses implement
 * bindViews(View row, int position) to fill each inflated row.
 */
public abstract class QMArrayAdapter <T> extends ArrayAdapter implements
        StickyListHeadersAdapter {

    protected QPStyleSheet styleSheet;


    protected Context mContext;
    private Filter arrayRowFilter;
    protected Class qObjectClass;
    protected QPQuickEvent qpQuickEvent;
    protected ArrayList<?> qList = null;

    private int qLayout;

    protected RelativeLayout mRowRelativeLayout;

    /**
     * QMArrayAdapter Constructor
     *
     * @param context - Context
     * @param qpEvent - event supplying the style sheet
     * @param rowResourceId - int representing layout resource
     * @param list - ArrayList that you wish to use as the list for the QMListView
     */
    public QMArrayAdapter(Context context, QPQuickEvent qpEvent, int rowResourceId, ArrayList<?> list) {
        super(context, rowResourceId, list);
        qList = list;
        qLayout = rowResourceId;
        mContext= context;
        this.qpQuickEvent = qpEvent;
        this.styleSheet = this.qpQuickEvent.getStyleSheet();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if(row==null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(qLayout, parent,false);
        }

        bindViews(row,position);
        return row;
    }

    protected abstract void bindViews(View row, int position);

    public int getCount(){
        return super.getCount();
    }


    /**
     * Indicates whether all the items in this adapter are enabled.
     *
     * @return always true
     */
    public boolean areAllItemsEnabled(){
        return true;
    }

    /**
     * Returns true if the item at the specified position is not a separator.
     *
     * @param position Index of the item
     *
     * @return always true
     *
     */
    public boolean isEnabled(int position){
        return true;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }
        bindHeaderViews(convertView, position);
        return convertView;
    }

    /**
     * Styles the header row and sets its text from getHeaderViewText(position)
     * @param convertView the header view
     * @param position
     */
    protected void bindHeaderViews(View convertView, int position) {
        View mHeaderRowLayout = convertView.findViewById(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView) convertView.findViewById(R.id.headerTextView);
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        mHeaderRowLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeaderText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
    };

    @Override
    public long getItemId(int position) {
        Object obj = super.getItem(position);
        if(obj instanceof ActiveRecord){
            return ((ActiveRecord)obj).getLong("_id");
        }
        return position;
    }

    protected int getHeaderViewLayoutResource() {
        return R.layout.list_view_header;
    }

    protected String getHeaderViewText(int position){
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    public ArrayList<?> getList() {
        return qList;
    }

    public void setList(ArrayList<?> list) {
        ArrayList<?> rows = new ArrayList<>(list);
        clear();
        addAll(rows);
        this.qList = list;
        notifyDataSetChanged();
    }

    public void setFilter(Filter qFilter) {
        arrayRowFilter = qFilter;
    }

    @Override
    public Filter getFilter() {
        if (arrayRowFilter != null) {
            return arrayRowFilter;
        } else {
            return super.getFilter();
        }
    }

    public void invalidateContents(){

    }

    public QPStyleSheet getStyleSheet(){
        return this.styleSheet;
    }
}
