package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * QMCursorAdapter
 * <p>
 * Base CursorAdapter for ListViews backed by a database Cursor.
 */
public abstract class QMCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    private int mSearchType;
    private Handler mHandler;
    private Context mContext;
    /**
     * The layout resource to use on this QMCursorAdapter
     */
    private int mLayout;

    private LayoutInflater mInflater;

    /**
     * Constructor
     *
     * @param context An {@link Context}
     * @param styleSheet The style sheet used for headers
     * @param c A {@link Cursor}
     * @param layout The layout resource for each row
     * @param autoRequery Whether the cursor is requeried when its content changes
     * @param allowListItemClick Whether list items are enabled
     */
    public QMCursorAdapter(Context context, QPStyleSheet styleSheet, Cursor c, int layout, boolean autoRequery, boolean allowListItemClick) {
        super(context, c, autoRequery);
        mContext = context;
        mLayout = layout;
        // This assignment runs after the field initializer of mAllowListItemClick. isEnabled
        // therefore returns the constructor argument, not the default true.
        mAllowListItemClick = allowListItemClick;
        this.styleSheet = styleSheet;
    }

    /**
     * Constructor
     * <p>
     * Constructs a QMCursorAdapter that automatically requeries the cursor
     *
     * @param context An {@link Context}
     * @param styleSheet The style sheet used for headers
     * @param c A {@link Cursor}
     * @param layout The layout resource for each row
     * @param allowListItemClick Whether list items are enabled
     */
    public QMCursorAdapter(Context context, QPStyleSheet styleSheet, Cursor c, int layout, boolean allowListItemClick) {
        // Delegates with autoRequery set to true.
        this(context, styleSheet, c, layout, true, allowListItemClick);
    }

    protected QPStyleSheet styleSheet;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // styleContents always runs after bindContents for the same row. It receives no view or
        // cursor, so it can only act on what bindContents left in place.
        bindContents(view, context, cursor);
        styleContents();
    }


    /**
     * The default will use the layout given in the constructor.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated against parent without attaching, so it gets layout params from the
        // parent. The list adds the view itself.
        mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(mLayout, parent, false);
        return v;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }
        bindHeaderViews(convertView, position);
        return convertView;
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

    ;

    private boolean mAllowListItemClick = true; // Enabled by default

    public boolean isEnabled(int position) {
        // One flag covers every position, so either all rows are clickable or none are.
        return mAllowListItemClick;
    }

    /**
     * Bind your views to the data
     *
     * @param view
     * @param context
     * @param cursor
     */
    protected abstract void bindContents(View view, Context context, Cursor cursor);

    /**
     * Change style and/or resource of the row
     */
    protected abstract void styleContents();

    protected int getHeaderViewLayoutResource() {
        return R.layout.list_view_header;
    }

    protected String getHeaderViewText(int position) {
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    private int mShowType;

    public int getShowType() {
        return mShowType;
    }

    public void setShowType(int type) {
        this.mShowType = type;
    }

    public int getSearchType() {
        return mSearchType;
    }

    public void setSearchType(int type) {
        this.mSearchType = type;
    }

    /**
     * Returns the constructor's context, not the one passed to newView or bindView.
     */
    public Context getContext() {
        return mContext;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void sendMessageHandle(int numberRows) {
        if (mHandler != null) {
            // what is 1 when numberRows is 0 and 0 for any other count. With no handler set the
            // call does nothing.
            if (numberRows == 0) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }
    }

    protected QPStyleSheet getStyleSheet(){
        return this.styleSheet;
    }
}
