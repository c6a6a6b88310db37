/*
 * Shows, inside an event's detail screen, a section listing the documents linked to that event as
 * tappable rows. onCreate loads the event from the "ID" argument and looks up the documents
 * component; onCreateView finds the header and row container and sets the header text. onStart
 * calls refresh, which clears the container and rebuilds rows from a cursor of documents for the
 * current attendee and event. When exhibitor collateral is available, the documents component
 * field is replaced by that component, and its DAO's unlock-all flag is set before querying.
 * Tapping a row opens the document's detail screen or shows a dialog offering the log-on screen,
 * and hasContentToShow runs the same query only to count rows.
 */
package com.dralatix.conference.events.view.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.exhibitorcollateral.QPExhibitorCollateralComponent;
import com.dralatix.conference.exhibitorcollateral.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class EventDetailsDocumentsFragment extends QMDetailsListPartialFragment {
    private ViewGroup mListViewPartial;
    protected EventDAO mEventDAO;
    protected QPDocumentsComponent mDocumentsComponent;
    private View mSectionHeader;
    /**
     * True by default; onCreate overrides it from the FRAGMENT_SHOW_SECTION_HEADER argument, and
     * bindContents hides the header when it is false.
     */
    private boolean mShowSectionHeader = true;

    public static EventDetailsDocumentsFragment newInstance(Bundle bundle) {
        EventDetailsDocumentsFragment frag = new EventDetailsDocumentsFragment();
        frag.setArguments(bundle);
        return frag;
    }
    @Override
    protected int getFragmentLayout() {
        return R.layout.list_fragment_partial;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the event's row id under "ID"; a missing key yields 0.
        long _id = getArguments().getLong("ID");
        // The DAO has to be set before init on the next line; if the events component is absent,
        // mEventDAO stays null and that call cannot succeed.
        initializeDAOs();
        mDetailObject = mEventDAO.init(_id);
        mDocumentsComponent = (QPDocumentsComponent) getQPComponentByName(QPDocumentsComponent.getComponentName());
        mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-resolves the DAO only when the earlier lookup left it null.
        if (mEventDAO == null) {
            initializeDAOs();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setupFragment must run before bindContents, because bindContents uses the mSectionHeader
        // view found there.
        setupFragment(mView);
        bindContents();
        styleViews();
        return mView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding the rows on every start means the list reflects the current documents each
        // time the screen becomes visible.
        refresh();
    }
    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mSectionHeader = view.findViewById(R.id.headerSection);
        mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
    }
    @Override
    public void refresh() {
        super.refresh();
        // Clearing the container first keeps repeated refreshes from stacking duplicate rows.
        mListViewPartial.removeAllViews();
        populatePartialList();
    }
    @Override
    protected void bindContents() {
        super.bindContents();

        //Set Header Text
        TextUtility.setLocalizedSectionHeaderView(
                mSectionHeader,
                L.componentDocumentsTitle,
                "Documents",
                styleSheet.getSecondaryColor(),
                styleSheet.getDefaultTextSize()+ 4f,
                2
        );

        if(!mShowSectionHeader) {
            TextUtility.setViewVisibility(mSectionHeader, View.GONE);
        }
    }
    protected void populatePartialList() {
        String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
        mCursor = null;
        {
            // When exhibitor collateral is available, the field is swapped for that component so
            // this query and later ones use its DAO, and the component's unlock-all setting is
            // copied onto that DAO before querying.
            if(mDocumentsComponent.exhibitorCollateralComponentIsAvailable()){
                mDocumentsComponent = (QPExhibitorCollateralComponent)getQPQuickEvent().getQPComponentsByName().get(QPExhibitorCollateralComponent.getComponentName());
                ((ExhibitorDocumentDAOImpl)mDocumentsComponent.getDocumentDAO()).setUnlockAll(((QPExhibitorCollateralComponent)mDocumentsComponent).shouldUnlockAll());
            }
            // The query is scoped to both the logged-in attendee id and the event's object id.
            mCursor = mDocumentsComponent.getDocumentDAO().getDocumentsByEventId(attendeeId, mDetailObject.getObjectId());
        }

        // Each cursor position i becomes one inflated row showing the document title in the
        // primary text style.
        for (int i = 0; i < mCursor.getCount(); i++) {
            QPDocument qDocument = (QPDocument)mDocumentsComponent.getDocumentDAO().init(mCursor, i);
            View rowView = View.inflate(mContext, R.layout.documents_row, null);
            TextView rowTitle = (TextView) rowView.findViewById(R.id.documentRowTitle);
            TextUtility.setText(rowTitle, qDocument.getTitle());
            TextUtility.setTextStylePrimary(rowTitle, styleSheet);
            // The documents component name is passed here, so the click handler resolves the
            // detail screen from that component even when the rows came from exhibitor collateral.
            rowView.setOnClickListener(getItemClickListener(qDocument, QPDocumentsComponent.getComponentName()));
            mListViewPartial.addView(rowView);
        }
    }
    @Override
    protected View.OnClickListener getItemClickListener(final QPObject qpObject, final String qpComponentName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open corresponding component's detail view
                QPComponent detailComponent = qpQuickEvent.getQPComponentsByName().get(qpComponentName);
                QPComponent documentComp = getQPQuickEvent().getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
                // The detail screen opens only when the documents component exists, is not the
                // default and needs no login; every other case falls through to the login dialog.
                if( documentComp != null && !documentComp.isDefault() && !documentComp.isLoginRequired()){
                    final Intent intent = detailComponent.getDetailIntent(mContext, null);
                    final Bundle bundle = new Bundle();
                    // The detail screen receives the document's id under the same "ID" key this
                    // fragment reads from its own arguments.
                    bundle.putLong("ID", qpObject.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // The message is filled with the documents component's title, and the dialog
                    // cannot be cancelled, so the user must answer Yes or No.
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setMessage(L.format(L.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)), documentComp.getTitle()))
                            .setCancelable(false)
                            .setTitle(L.getString(L.LABEL_LOGIN_REQUIRED, getString(R.string.LABEL_LOGIN_REQUIRED)))
                            .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface _dialog, int id) {
                                    Bundle bundle = new Bundle();
                                    // Marks the log-on screen as opened by a login request and
                                    // forwards the component_id extra that the log-on intent
                                    // already carries.
                                    bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                                    Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
                                    bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
                                    logOnIntent.putExtras(bundle);
                                    startActivity(logOnIntent);
                                }
                            })
                            .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            }
        };
    }
    @Override
    protected void styleViews() {

    }
    @Override
    public boolean hasContentToShow(Bundle bundle) {
        // Reloads the event from the arguments so the check does not depend on onCreate having
        // loaded it; the cursor is closed and the detail object invalidated once the count is
        // read.
        long _id = getArguments().getLong("ID");
        mDetailObject = mEventDAO.init(_id);
        Cursor cursor = null;
        String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
        if(mDocumentsComponent.exhibitorCollateralComponentIsAvailable()){
            mDocumentsComponent = (QPExhibitorCollateralComponent)getQPQuickEvent().getQPComponentsByName().get(QPExhibitorCollateralComponent.getComponentName());
            ((ExhibitorDocumentDAOImpl)mDocumentsComponent.getDocumentDAO()).setUnlockAll(((QPExhibitorCollateralComponent)mDocumentsComponent).shouldUnlockAll());
        }
        cursor = mDocumentsComponent.getDocumentDAO().getDocumentsByEventId(attendeeId, mDetailObject.getObjectId());
        int count = 0;
        count = cursor.getCount();
        cursor.close();
        mDetailObject.invalidate();

        // Returns true when at least one document is linked to the event and false for an empty
        // result.
        return (count > 0);
    }
    private void initializeDAOs() {
        // If the events component is not found by name, mEventDAO is left unchanged.
        QPEventsComponent eventsComponent = (QPEventsComponent) getQPComponentByName(QPEventsComponent.getComponentName());
        if (eventsComponent != null) {
            mEventDAO = eventsComponent.getEventDAO();
        }
    }
}
