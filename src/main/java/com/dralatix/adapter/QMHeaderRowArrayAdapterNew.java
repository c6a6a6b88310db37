/*
 * Shows a flat list of header items and data items through one row layout, with each row filled by
 * a subclass's bindViews. Items come either from a caller's typed list or from a Hashtable of
 * groups, which addMapContentsToArrayAdapter flattens into one Header followed by that group's
 * items. isHeader classifies each position, so header positions are disabled and get id 0. The
 * sticky header view is styled from defaultStyleSheet, which comes straight from the caller or
 * from the QPQuickEvent passed in.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * QMHeaderRowArrayAdapterNew
 * <p>
 * Base ArrayAdapter for ListView rows mixed with header items. Subclasses implement
 * bindViews(View row, int position) to fill each inflated row.
 */
public abstract class QMHeaderRowArrayAdapterNew<T> extends ArrayAdapter implements
        StickyListHeadersAdapter {

    /**
     * ArrayList that will power this adapter
     */
    protected ArrayList<T> qList = null;
    private Filter arrayRowFilter;
    /**
     * Held alongside the filter set through setFilter, and read nowhere in this class.
     */
    private QMFilter mFilter = null;
    /**
     * Handler passed in by the list-based constructor and kept for subclasses' use.
     */
    private Handler mHandle = null;
    protected boolean qDisplayHeader;
    private int qLayout;
    protected RelativeLayout mRowRelativeLayout;
    protected RelativeLayout mHeaderRelativeLayout;
    /**
     * Read by bindHeaderViews for header colours and text size, so it must be non-null before any
     * header is bound.
     */
    protected QPStyleSheet defaultStyleSheet;
    /**
     * Set only by the list-based constructor; null when the map-based constructor is used.
     */
    protected QPQuickEvent qpQuickEvent;


    /**
     * ArrayAdapter Constructor
     *
     * @param context           - Context
     * @param styleSheet        - style sheet used for headers
     * @param rowResourceId     - int representing layout resource
     * @param contents          - lists of items keyed by header title
     * @param displayHeader     - boolean
     */
    public QMHeaderRowArrayAdapterNew(Context context,
                                      QPStyleSheet styleSheet,
                                      int rowResourceId,
                                      Hashtable<String, Object> contents, boolean displayHeader) {
        // No list is given, so ArrayAdapter starts with its own empty store and qList stays null;
        // the flattened map supplies every item.
        super(context, rowResourceId);
        qDisplayHeader = displayHeader;
        qLayout = rowResourceId;
        defaultStyleSheet = styleSheet;
        addMapContentsToArrayAdapter(contents);
    }

    /**
     * ArrayAdapter Constructor
     *
     * @param context           - Context
     * @param qpEvent           - event supplying the style sheet
     * @param rowResourceId     - int representing layout resource
     * @param list              - ArrayList that you wish to use as the list for the QMListView
     * @param displayHeader     - boolean
     * @param handle            - Handler
     */
    public QMHeaderRowArrayAdapterNew(Context context, QPQuickEvent qpEvent,
                                      int rowResourceId,
                                      ArrayList<T> list,
                                      boolean displayHeader,
                                      Handler handle) {
        // ArrayAdapter keeps the passed list as its backing store, so qList and the adapter's
        // items are one object until setList is called.
        super(context, rowResourceId, list);
        qList = list;
        qDisplayHeader = displayHeader;
        qLayout = rowResourceId;
        mHandle = handle;
        qpQuickEvent = qpEvent;
        defaultStyleSheet = qpEvent.getStyleSheet();
    }

    /**
     * Hashtable enumeration order is not sorted, so groups may appear in any order. Example: {"A":
     * [x], "B": []} yields Header "A", then x, and "B" is skipped. Every value must be an
     * ArrayList, or the cast throws.
     */
    public void addMapContentsToArrayAdapter(Hashtable<String, Object> contents) {

        Enumeration<String> keys = contents.keys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            ArrayList<Object> values = (ArrayList<Object>) contents.get(key);
            if (values.size() > 0) {
                // Each non-empty group is preceded by a header titled with its key
                Header header = new Header();
                header.setType("primary");
                header.setTitle(key);
                add((T) header);
                for (int i = 0; i < values.size(); i++) {
                    add((T) values.get(i));
                }
            }
        }

    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Headers and data rows share qLayout, so any recycled row is reused, and bindViews must
        // reset whatever it set for the other kind of item.
        if (row == null) {
            row = inflater.inflate(qLayout, parent, false);
        }

        bindViews(row,position);
        return row;
    }

    protected abstract void bindViews(View row, int position);

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the sticky list supplies layout params when it
            // attaches the view.
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }
        bindHeaderViews(convertView, position);
        return convertView;
    }

    public int getCount() {
        return super.getCount();
    }


    @Override
    public boolean areAllItemsEnabled(){
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header positions are disabled, so they cannot be clicked or selected.
        return !isHeader(position);
    }

    /**
     * A Header is always a header, and snap events are always data rows. Any other item is a
     * header only if a public boolean field isHeader on its class is true; a missing or
     * non-boolean field is logged and treated as a data row.
     */
    protected boolean isHeader(int position) {
        Object obj = getItem(position);
        if (obj instanceof Header) {
            return true;
        }else if(obj instanceof QPSnapEvent || obj instanceof QPMySnapEvent){
        	return false;
        }else {
            try {
                Field field = obj.getClass().getField("isHeader");
                boolean isHeader = field.getBoolean(obj);
                return isHeader;
            } catch (Exception e) {
                QL.with(this).d(obj.getClass().getSimpleName() + "does not have field: isHeader", e);
            }
            return false;
        }
    }

    /**
     * Styles the header row and sets its text from getHeaderViewText(position)
     *
     * @param convertView the header view
     * @param position
     */
    protected void bindHeaderViews(View convertView, int position) {
        View mHeaderRowLayout = convertView.findViewById(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView) convertView.findViewById(R.id.headerTextView);
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        mHeaderRowLayout.setBackgroundColor(defaultStyleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeaderText, defaultStyleSheet.getDefaultTextSize(), defaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
    }

    /**
     * Data rows must be ActiveRecords, and their "_id" column becomes the row id. Headers and
     * failed casts or lookups return 0; failures are logged only at debug level.
     */
    @Override
    public long getItemId(int position) {
        try {
            if (!isHeader(position)) {
                Object obj = super.getItem(position);
                ActiveRecord ar = (ActiveRecord) obj;
                return ar.getLong("_id");
            } else {
                QL.with(this).d("Header should not be clickable");
            }
        } catch (Exception e) {
            QL.with(this).d(e.getMessage(), e);
        }
        return 0;

    }

    protected int getHeaderViewLayoutResource() {
        return R.layout.list_view_header;
    }

    protected String getHeaderViewText(int position) {
        return null;
    }

    /**
     * Every position shares header id 0, so under the StickyListHeadersAdapter contract one sticky
     * header covers the list unless a subclass overrides this.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    public ArrayList<?> getList() {
        return qList;
    }

    public void setList(ArrayList<T> list) {
        // The copy is taken first because clear() would empty the passed list if it is the
        // adapter's backing store. Afterwards qList refers to the caller's list, while the rows
        // shown live in the adapter's store.
        ArrayList<T> rows = new ArrayList<>(list);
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
        // Falls back to ArrayAdapter's built-in filter, which matches items by their toString
        // text.
        if (arrayRowFilter != null) {
            return arrayRowFilter;
        } else {
            return super.getFilter();
        }
    }

}
