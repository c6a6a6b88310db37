/*
 * Shows a flat list in which header items and data items sit side by side in the ArrayAdapter's
 * store; subclasses fill each row in bindViews. Items come either from a caller's list or from a
 * Hashtable of groups, which addMapContentsToArrayAdapter flattens into one Header followed by
 * that group's items. isHeader classifies each position, and getView, isEnabled and getItemId all
 * rely on it, so headers get their own layout when one is given, cannot be selected and report id
 * 0. The sticky header view is styled from the shared style sheet, with its text taken from
 * getHeaderViewText.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * QMHeaderRowArrayAdapter
 *<p>
 * An adapter that supports separate layouts for headers and rows, for list
 * content with both headers and rows.
 */
public abstract class QMHeaderRowArrayAdapter<T> extends ArrayAdapter implements
        StickyListHeadersAdapter {

    private static String TAG = QMHeaderRowArrayAdapter.class.getName();

    protected QPStyleSheet styleSheet;

    protected ListView qListView;
    protected Context mContext;
    private Filter arrayRowFilter;
    protected Class qObjectClass;

    /**
     * ArrayList that will power this adapter
     */
    protected ArrayList<?> qList = null;
    /**
     * Set by each constructor and left for subclasses to read.
     */
    protected boolean qDisplayHeader;
    private int qLayout;
    /**
     * Layout for header items; 0 means headers and rows share qLayout, which also switches getView
     * to reusing recycled rows.
     */
    private int qRowHeaderLayout;
    protected RelativeLayout mRowRelativeLayout;
    protected RelativeLayout mHeaderRelativeLayout;

    /**
     * ArrayAdapter Constructor
     *
     * @param context - Context
     * @param rowResourceId - int representing layout resource
     * @param rowHeaderResourceId - int representing header row layout resource, 0 for none
     * @param list - ArrayList that you wish to use as the list for the QMListView
     * @param displayHeader - boolean
     * @param className - class of the list objects
     */
    public QMHeaderRowArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId,
                                   ArrayList<?> list, boolean displayHeader,
                                   Class className) {
        // ArrayAdapter keeps the passed list as its backing store, so qList and the adapter's
        // items are one object until setList is called.
        super(context, rowResourceId, list);
        qList = list;
        qDisplayHeader = displayHeader;
        qObjectClass = className;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
        // This constructor takes no style sheet from the caller, so it builds a default one and
        // runs init before any header binding reads colours or sizes from it.
        styleSheet = new QPStyleSheet();
        styleSheet.init();
    }

    public QMHeaderRowArrayAdapter(Context context, QPStyleSheet styleSheet, int rowResourceId, int rowHeaderResourceId,
                                   ArrayList<?> list, boolean displayHeader,
                                   Class className,
                                   ListView lv) {
        super(context, rowResourceId,
                list);
        qList = list;
        qDisplayHeader = displayHeader;
        qListView = lv;
        qObjectClass = className;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
        mContext = context;
        this.styleSheet = styleSheet;
    }

    public QMHeaderRowArrayAdapter(Context context, QPStyleSheet styleSheet, int rowResourceId, int rowHeaderResourceId,
                                   Hashtable<String, Object> contents, boolean displayHeader, ListView lv) {
        // No list is given, so ArrayAdapter starts with its own empty store and qList stays null;
        // the items come only from the map.
        super(context, rowResourceId);
        qDisplayHeader = displayHeader;
        qListView = lv;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
        mContext = context;
        this.styleSheet = styleSheet;
        addMapContentsToArrayAdapter(contents);
    }

    /**
     * Hashtable enumeration order is not sorted or insertion order, so groups may appear in any
     * order. Example: {"A": [x, y], "B": []} yields Header "A", x, y, and "B" adds nothing because
     * empty groups get no header. Every value must be an ArrayList, or the cast throws.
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
                // The cast to T is unchecked and erased, so any object is accepted here.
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
        // With a header layout, a recycled row may have been built from either layout, so a new
        // view is always inflated instead of reusing it.
        if (qRowHeaderLayout != 0) {
            if (isHeader(position)) {
                row = inflater.inflate(qRowHeaderLayout, parent, false);
            } else {
                row = inflater.inflate(qLayout, parent, false);
            }
        } else {
            // With one shared layout, recycled rows are safe to reuse.
            if (row == null) {
                row = inflater.inflate(qLayout, parent, false);
            }
            // These fields hold the views of the row most recently bound, so bindViews can read
            // them; they are only refreshed in this single-layout branch and are null if the
            // layout lacks these ids.
            mRowRelativeLayout = (RelativeLayout) row
                    .findViewById(R.id.rowRelativeLayout);
            mHeaderRelativeLayout = (RelativeLayout) row
                    .findViewById(R.id.headerRelativeLayout);

        }

        bindViews(row, position);
        return row;
    }

    protected abstract void bindViews(View row, int position);

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so layout params come from the sticky list once it
            // attaches the view.
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }
        bindHeaderViews(convertView, position);
        return convertView;
    }

    public int getCount() {
        return super.getCount();
    }

    /**
     * Indicates whether all the items in this adapter are enabled.
     *
     * @return always false, since header rows are not enabled
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns true if the item at the specified position is not a header.
     *
     * @param position Index of the item
     * @return True if the item is not a header
     */
    public boolean isEnabled(int position) {

        // Disabling header positions keeps them from being clicked or selected in the ListView.
        return !isHeader(position);
    }

    /**
     * An item is a header if it is a Header, or if its class has a public boolean field named
     * isHeader that is true. getField finds only public fields, inherited ones included; a missing
     * or non-boolean field is logged at debug level and counts as a data row.
     */
    protected boolean isHeader(int position) {
        Object obj = getItem(position);
        if (obj instanceof Header) {
            return true;
        }else{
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
        mHeaderRowLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeaderText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
    }

    /**
     * Data rows must be ActiveRecords, and their "_id" column becomes the row id. Headers, and
     * items that fail the cast or the lookup, fall through to 0, with the failure logged.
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
            QL.with(this).e(e.getMessage(), e);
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
     * Every position reports header id 0, so under the StickyListHeadersAdapter contract they all
     * share one sticky header unless a subclass overrides this.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    public ArrayList<?> getList() {
        return qList;
    }

    public void setList(ArrayList<?> list) {
        // The copy is taken before clear() because the caller may pass the very list that backs
        // the adapter, which clear() would empty before addAll could read it. Afterwards qList
        // refers to the caller's list, while the rows shown live in the adapter's store.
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
        // With no custom filter set, ArrayAdapter's own filter is used, which matches items by
        // their toString text.
        if (arrayRowFilter != null) {
            return arrayRowFilter;
        } else {
            return super.getFilter();
        }
    }

    public QPStyleSheet getStyleSheet() {
        return this.styleSheet;
    }
}
