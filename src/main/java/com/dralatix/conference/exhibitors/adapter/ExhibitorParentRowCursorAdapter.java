/*
 * Binds exhibitor rows from a cursor and serves filtering and section headers for them. Each row
 * is turned into a QPExhibitor by the DAO, then its logo is loaded and bindViews fills in the
 * company name and, for show type 1, the booth number. Filtering uses a supplied filter query
 * provider when one exists, or else a DAO query chosen by the search type. Headers group rows by
 * the upper-cased first letter of the company name.
 */
package com.dralatix.conference.exhibitors.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class ExhibitorParentRowCursorAdapter extends QMCursorAdapter {

    /**
     * bindViews matches on these show types, and any other value is handled like SHOW_NAME.
     */
    public static final int SHOW_NAME = 0;
    public static final int SHOW_NAME_WITH_BOOTH_NUMBER = 1;

    private ExhibitorDAO mExhibitorDAO;
    protected QPMapDAO mMapDAO;

    public ExhibitorParentRowCursorAdapter(Context context, ExhibitorDAO dao, QPMapDAO mapDAO, QPStyleSheet styleSheet, Cursor c, int layout,
                                           int showType, boolean allowItemClick)
    {
        super(context, styleSheet, c, layout, allowItemClick);
        // The show type is stored in the base class and read back through getShowType in
        // bindContents.
        setShowType(showType);
        mExhibitorDAO = dao;
        mMapDAO=mapDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // The DAO builds the exhibitor from the cursor's current row.
        QPExhibitor exhibitor = mExhibitorDAO.init(cursor);

        ImageView logoImageView = (ImageView) view.findViewById(R.id.exhibitorLogo);
        QPic.with(context).load(exhibitor.getImageUrl()).placeholder(R.drawable.image_exhibitor_default).into(logoImageView);

        bindViews(context, getShowType(), view, exhibitor, styleSheet);

    }

    @Override
    protected void styleContents() {

    }

    /**
     * The title is styled as primary text and the booth view as secondary, whatever the show type.
     */
    static void bindViews(Context context,int type, View view, QPExhibitor exhibitor, QPStyleSheet styleSheet) {

        TextView titleTV = (TextView)view.findViewById(R.id.exhibitorTitleTextView);
        TextView boothTV = (TextView)view.findViewById(R.id.boothNumberTextView);

        try
        {
            switch(type){
                case SHOW_NAME:
                    TextUtility.setText(titleTV, exhibitor.getCompany());
                    boothTV.setVisibility(View.GONE);
                    break;
                case SHOW_NAME_WITH_BOOTH_NUMBER:
                    String boothNumber = exhibitor.getBoothNumber();
                    // A null or empty booth number hides the booth view. With booth number "12",
                    // the text becomes the localized booth label followed by ": 12".
                    if(TextUtils.isEmpty(boothNumber))
                    {
                        TextUtility.setTextVisibility(boothTV, View.GONE);
                    }
                    else
                    {
                        TextUtility.setText(boothTV, L.getString(L.LABEL_BOOTH_NUMBER, context.getString(R.string.boothNumber)) + ": " + boothNumber);
                    }
                    TextUtility.setText(titleTV, exhibitor.getCompany());
                    break;
                default:
                    TextUtility.setText(titleTV, exhibitor.getCompany());
                    boothTV.setVisibility(View.GONE);
            }

            TextUtility.setTextStylePrimary(titleTV, styleSheet);
            TextUtility.setTextStyleSecondary(boothTV, styleSheet);

        }

        catch(NullPointerException e)
        {
            // A NullPointerException, for example from a missing view, skips the styling calls and
            // shows a debug message instead.
            ActivityUtility.showDebugMessage(context, e.getMessage());
        }
    }

    /**
     * Without a filter query provider, constraint must be non-null because toString is called on
     * it.
     */
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {

            switch (getSearchType()) {

                // Types 0, 3 and 1 filter on company, boothNumber and country. Type 4 uses the
                // universal filter, and types 10 and 11 match landmarks on the default map.
                // Unknown types fall back to company.
                case 0:
                    cursor = mExhibitorDAO.getExhibitorsFilter("company",constraint.toString());
                    break;
                case 3:
                    cursor = mExhibitorDAO.getExhibitorsFilter("boothNumber",constraint.toString());
                    break;
                case 1:
                    cursor = mExhibitorDAO.getExhibitorsFilter("country", constraint.toString());
                    break;
                case 4:
                    cursor = mExhibitorDAO.getUniversalExhibitorsFilter(constraint.toString());
                    break;
                case 10:
                    cursor = mExhibitorDAO.getExhibitorsWithLandmarkFilterByName(constraint.toString(), mMapDAO.getDefaultMap());
                    break;
                case 11:
                    cursor = mExhibitorDAO.getExhibitorsWithLandmarkFilterByBoothNumber(constraint.toString(), mMapDAO.getDefaultMap());
                    break;
                default:
                    cursor = mExhibitorDAO.getExhibitorsFilter("company",constraint.toString());
            }

            // The DAO's cursor must be non-null. Its row count is reported only on this path, not
            // when the filter provider is used.
            sendMessageHandle(cursor.getCount());
        }
        return cursor;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the hash of the upper-cased first letter, so "acme" and "Apex" both map to
        // "A".hashCode(), which is 65. A null or empty company gives 0.
        QPExhibitor qExhibitor = mExhibitorDAO.init(getCursor(), position);
        String company = qExhibitor.getCompany();
        return (TextUtils.isEmpty(company)) ? 0 : company.substring(0,
                1).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        // Uses the same first-letter rule as getHeaderId, returning an empty string for a blank
        // company.
        QPExhibitor qExhibitor = mExhibitorDAO.init(getCursor(), position);
        String company = qExhibitor.getCompany();
        return (TextUtils.isEmpty(company)) ? "" : company.substring(0,
                1).toUpperCase();
    }
}
