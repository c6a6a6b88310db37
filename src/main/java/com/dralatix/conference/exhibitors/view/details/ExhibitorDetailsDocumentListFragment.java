/*
 * Builds an inline, non-scrolling list of an exhibitor's documents by adding one inflated row and
 * one divider per document to a layout, up to an optional row limit. onCreate resolves the
 * exhibitor and the documents component from the arguments. onCreateView then runs setupFragment,
 * which finds the views, before bindContents, which fills them. bindContents switches to the
 * exhibitor collateral component when it is available, queries documents for the current attendee
 * and the exhibitor, and hides the fragment when there are none. Clicking a row opens the document
 * detail screen. The query cursor stays open until onDestroy closes it.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.conference.exhibitorcollateral.QPExhibitorCollateralComponent;
import com.dralatix.conference.exhibitorcollateral.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Fragment to generate list of documents related to an exhibitor.
 */
public class ExhibitorDetailsDocumentListFragment extends QMFragment{

    private ViewGroup mListLayout;
    private View mHeaderSection;
    private Cursor mCursor;
    private QPExhibitor mExhibitor;
    private QPExhibitorsComponent mQPExhibitorsComponent;
    private QPDocumentsComponent mQPDocumentsComponent;
    /**
     * A value of zero or less means no limit; bindContents caps the row count only when this is
     * positive.
     */
    private int mFragmentListRowLimit = -1;

    public static ExhibitorDetailsDocumentListFragment newInstance(String dataStoreId) {
        // The -1 limit shows every document.
        return newInstance(dataStoreId, -1);
    }

    public static ExhibitorDetailsDocumentListFragment newInstance(String dataStoreId, int rowLimit) {
        ExhibitorDetailsDocumentListFragment f = new ExhibitorDetailsDocumentListFragment();
        Bundle args = new Bundle();
        // "ID" holds the exhibitor's data store id as a String; onCreate passes it to
        // exhibitorDAO.init.
        args.putString("ID", dataStoreId);
        args.putInt(QMBundleKeys.FRAGMENT_LIST_ROW_LIMIT_COUNT, rowLimit);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_fragment_partial;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQPExhibitorsComponent = (QPExhibitorsComponent)qpComponent;
        ExhibitorDAO exhibitorDAO = mQPExhibitorsComponent.getExhibitorDAO();
        // Depends on arguments set by newInstance; the row limit also defaults to -1 when the key
        // is missing.
        mExhibitor = exhibitorDAO.init(getArguments().getString("ID"));
        mFragmentListRowLimit = getArguments().getInt(QMBundleKeys.FRAGMENT_LIST_ROW_LIMIT_COUNT, -1);
        // This may be replaced by the exhibitor collateral component in bindContents.
        mQPDocumentsComponent = (QPDocumentsComponent)qpQuickEvent.getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);

        // The order matters, because setupFragment looks up mListLayout and mHeaderSection, which
        // bindContents then fills.
        setupFragment(mView);
        bindContents();

        return mView;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mListLayout = (ViewGroup)view.findViewById(R.id.genericListLayout);
        mHeaderSection = view.findViewById(R.id.headerSection);
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {

        // The header is set up first and hidden later if the query returns no documents.
        TextUtility.setLocalizedSectionHeaderView(mHeaderSection, L.LABEL_DOCUMENTS, getString(R.string.LABEL_DOCUMENTS), Color.BLACK, styleSheet.getDefaultTextSize());

        /**
         * Default to shunt to the QPExhibitorCollateralComponent, but, if it is not available the actual QPDocumentsComponent
         */
        if (mQPDocumentsComponent.exhibitorCollateralComponentIsAvailable()) {
            // The field is reassigned to the collateral component, whose DAO is then cast to
            // ExhibitorDocumentDAOImpl and given that component's unlock-all setting before the
            // query runs.
            mQPDocumentsComponent = (QPExhibitorCollateralComponent) getQPQuickEvent().getQPComponentsByName().get(QPExhibitorCollateralComponent.getComponentName());
            ((ExhibitorDocumentDAOImpl)mQPDocumentsComponent.getDocumentDAO()).setUnlockAll(((QPExhibitorCollateralComponent) mQPDocumentsComponent).shouldUnlockAll());
        }

        String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
        // Documents are filtered by the signed-in user's attendee id and the exhibitor's object
        // id, using whichever component was chosen above.
        mCursor = mQPDocumentsComponent.getDocumentDAO().getDocumentsByExhibitorId(attendeeId, mExhibitor.getObjectId());
        // With no documents, the header, the list and the whole fragment view are hidden, so
        // nothing is shown on the details page.
        if(mCursor.getCount() == 0) {
            TextUtility.setViewVisibility(mHeaderSection, View.GONE);
            TextUtility.setViewVisibility(mListLayout, View.GONE);
            TextUtility.setViewVisibility(mView, View.GONE);
        } else {

            int numOfRowsToGenerate =  mCursor.getCount();
            // For example, 5 documents with a limit of 3 produce 3 rows, while a limit of -1 or 10
            // produces all 5.
            if(mFragmentListRowLimit > 0 && mFragmentListRowLimit < numOfRowsToGenerate) {
                numOfRowsToGenerate = mFragmentListRowLimit;
            }
            for(int i = 0; i < numOfRowsToGenerate; i++) {

                // Each row's document is read from cursor position i, so the cursor must stay open
                // while rows are built.
                QPDocument doc =  mQPDocumentsComponent.getDocumentDAO().init(mCursor, i);
                //generate document row for exhibitor detail page
                View rowView =  View.inflate(mContext, R.layout.documents_row, null);
                TextView titleTextView = (TextView)rowView.findViewById(R.id.documentRowTitle);
                TextUtility.setText(titleTextView, doc.getTitle());
                TextUtility.setTextStylePrimary(titleTextView, styleSheet);
                // Each listener captures its own document, so a click opens the document for that
                // row.
                rowView.setOnClickListener(getItemClickListener(doc));
                mListLayout.addView(rowView);

                //generate divider line after each row
                View lineView = View.inflate(mContext, R.layout.line_divider, null);
                // A divider follows every row, including the last one.
                mListLayout.addView(lineView);

            }
            if(numOfRowsToGenerate < mCursor.getCount()) {
                //TODO: add more button for this fragment for click to full list
            }
        }
    }

    private View.OnClickListener getItemClickListener(final QPObject object) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail intent always comes from the documents component fetched by name,
                // even when the list was loaded through the collateral component.
                QPDocumentsComponent qpDocComponent = (QPDocumentsComponent) qpQuickEvent
                        .getQPComponentsByName().get(
                                QPDocumentsComponent.getComponentName());
                Intent detail = qpDocComponent.getDetailIntent(mContext, null);
                Bundle bundle =  new Bundle();
                // The detail screen receives the numeric id from getId, while the document query
                // used the exhibitor's object id.
                bundle.putLong("ID", object.getId());
                attachAppIdToBundle(bundle);
                detail.putExtras(bundle);
                startActivity(detail);
            }
        };
    }

    @Override
    public boolean hasContentToShow(Bundle args) {
        return false;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // mCursor is null if bindContents never ran, for example when no view was created.
        if(mCursor != null) {
            mCursor.close();
        }
    }
}
