/*
 * Binds sponsor rows from a cursor into the list layout, grouped into sections by sponsor type.
 * For each row, it converts the cursor position to a QPSponsor through the shared SponsorDAO. It
 * then fills the company name and loads the logo. Section headers and search filtering also go
 * through the DAO.
 */
package com.dralatix.conference.sponsors.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.model.QPSponsor;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class SponsorRowCursorAdapter extends QMCursorAdapter {

    protected String TAG = SponsorRowCursorAdapter.class.getName();

    /**
     * Holds the view from the most recent bindContents; styleContents styles it, so it depends on
     * binding happening first for the same row.
     */
    protected TextView mCompanyTextView;

    protected SponsorDAO qpSponsorDAO;

    private boolean mShowLogo = true;

    public SponsorRowCursorAdapter(Context context, QPStyleSheet styleSheet, SponsorDAO sponsorDAO, Cursor c, int sponsorRowLayout, boolean showSections, boolean showLogo) {
        super(context, styleSheet, c, sponsorRowLayout, showSections);
        this.mShowLogo = showLogo;
        qpSponsorDAO = sponsorDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // init(cursor) reads the row at the cursor's current position.
        QPSponsor qpSponsor = qpSponsorDAO.init(cursor);

        mCompanyTextView = (TextView) view.findViewById(R.id.sponsorRowCompanyName);
        String company = qpSponsor.getCompany();
        mCompanyTextView.setText(company);

        ImageView sponsorLogoImageView = (ImageView) view.findViewById(R.id.sponsorRowLogo);

        // Skips the memory cache; the default sponsor image stays in place until the logo loads.
        QPic.with(context)
                .loadWithoutMemCache(qpSponsor.getImageUrl())
                .placeholder(R.drawable.image_sponsor_default)
                .into(sponsorLogoImageView);
    }

    @Override
    protected void styleContents() {
        // The company name uses the default text size plus two, for example 14 becomes 16, in bold
        // with the primary color.
        TextUtility.setTextStyle(mCompanyTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A filter provider set by the search screen takes precedence, and in that path no count
        // is sent.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        //if no provider set in search intent provider will search by name by default
        Cursor c;
        // Both branches filter by name, so every search type currently searches names.
        switch (getSearchType()) {
            case 0:
                c = qpSponsorDAO.getSponsorsListFilterByName(constraint.toString());
                break;
            default:
                c = qpSponsorDAO.getSponsorsListFilterByName(constraint.toString());
                break;
        }
        // Reports the match count, for example 3 sponsors found, through the adapter's message
        // handler.
        sendMessageHandle(c.getCount());
        return c;
    }

    @Override
    public long getHeaderId(int pos) {
        // Upper-casing makes grouping case-insensitive: "Gold" and "gold" share a header id; an
        // empty type gives "".hashCode(), which is 0.
        return getHeaderViewText(pos).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        QPSponsor qpSponsor = qpSponsorDAO.init(getCursor(), position);
        String sectionHeader = qpSponsor.getType();
        // A null or empty type becomes "", so the toUpperCase call in getHeaderId always has a
        // string to work on.
        if (TextUtils.isEmpty(sectionHeader)) {
            sectionHeader = "";
        }
        return sectionHeader;
    }
}
