/*
 * Shows, on an exhibitor's details screen, one row for each survey or poll linked to that
 * exhibitor, with a status mark. onCreate builds the DAOs from the event and loads the exhibitor
 * from the "ID" argument. onCreateView finds the views and binds the header, and onStart registers
 * the survey callback receiver and refreshes, which rebuilds every row. A callback broadcast
 * refreshes the list again after 500 ms, and onStop unregisters the receiver. hasContentToShow may
 * run before the fragment is attached, so it finds an event and builds the DAOs by itself.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.polls.QPPollsComponent;
import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.polls.dao.CompletedPollDAOImpl;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveyDAOImpl;
import com.dralatix.conference.surveys.dao.SurveySessionDAOImpl;
import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * The surveys (and polls) offered at an exhibitor's booth, listed on its details screen; a tap opens
 * one that is not answered yet.
 */
public class ExhibitorDetailsSurveyListFragment extends QMDetailsListPartialFragment {

    /**
     * Hidden after binding when the arguments turn the section header off.
     */
    private View mSectionHeader;
    /**
     * Rows and dividers are added here; refresh empties it first.
     */
    private ViewGroup mListViewPartial;

    private ExhibitorDAO mExhibitorDAO;

    /**
     * The survey DAOs are built for one event by initializeDAOs; the state check in
     * populatePartialList needs the survey, completed survey and completed poll DAOs together.
     */
    private SurveyDAOImpl mSurveyDAO;
    private SurveySessionDAOImpl mSurveySessionDAO;
    private CompletedSurveyDAO mCompletedSurveyDAO;
    private CompletedPollDAO mCompletedPollDAO;

    /**
     * Defaults to true; onCreate replaces it with the FRAGMENT_SHOW_SECTION_HEADER argument, which
     * also defaults to true.
     */
    private boolean mShowSectionHeader = true;

    public static ExhibitorDetailsSurveyListFragment newInstance(String exhibitorObjectId) {
        ExhibitorDetailsSurveyListFragment frag = new ExhibitorDetailsSurveyListFragment();
        Bundle args = new Bundle();
        // The exhibitor's object id string; the header flag is left unset, so a fragment built
        // here shows its header.
        args.putString("ID", exhibitorObjectId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_fragment_partial;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAOs must exist before the exhibitor is loaded through mExhibitorDAO on the next
        // line.
        initializeDAOs(qpQuickEvent);

        mDetailObject = mExhibitorDAO.init(getArguments().getString("ID"));

        mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setupFragment must find the header view before bindContents styles it. Rows are not
        // built here but in refresh, from onStart.
        setupFragment(mView);
        bindContents();
        styleViews();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered before the first refresh and unregistered in onStop, so broadcasts only
        // trigger refreshes between start and stop.
        registerBroadcastReceivers();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the DAOs only when the exhibitor DAO is still unset.
        if (mExhibitorDAO == null) {
            initializeDAOs(qpQuickEvent);
        }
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
        // Without clearing, each refresh (from onStart and from every callback broadcast) would
        // append a second copy of all rows.
        mListViewPartial.removeAllViews();
        populatePartialList();
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // Localized "Surveys" title in the secondary color, four units larger than the default
        // text size.
        TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSurveysTitle, "Surveys", styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize() + 4.0F, 2);
        if (!mShowSectionHeader) {
            TextUtility.setViewVisibility(mSectionHeader, View.GONE);
        }
    }

    protected void populatePartialList() {
        // Kept in the inherited mCursor so closeCursor in onDestroy can close it.
        mCursor = mSurveySessionDAO.getSurveyExhibitorLinksByExhibitorId(mDetailObject.getObjectId());
        for (int i = 0; i < mCursor.getCount(); i++) {
            // Reads link row i by offset; each link gives the survey id that loads the survey on
            // the next line.
            QPSurveySession qSurveySession = mSurveySessionDAO.init(mCursor, i);
            QPSurvey survey = mSurveyDAO.init(qSurveySession.getSurveyId());

            View rowView = View.inflate(mContext, R.layout.event_survey_row, null);
            ImageView rowCompleteInd = (ImageView) rowView.findViewById(R.id.surveyRowCompleteInd);
            TextView rowTitle = (TextView) rowView.findViewById(R.id.surveyRowTitle);

            TextUtility.setText(rowTitle, survey.getTitle());
            TextUtility.setTextStylePrimary(rowTitle, styleSheet);

            QPSurveySession.SURVEY_STATE state = qSurveySession.getState(null, mSurveyDAO, mCompletedSurveyDAO, mCompletedPollDAO);

            // Sent rows get a check mark and pending rows a pending image. Neither gets a click
            // listener, so only rows in any other state can be tapped.
            if (QPSurveySession.SURVEY_STATE.sent.equals(state)) {
                rowCompleteInd.setVisibility(View.VISIBLE);
                rowCompleteInd.setImageResource(R.drawable.image_indicator_check);
            } else if (QPSurveySession.SURVEY_STATE.pending.equals(state)) {
                rowCompleteInd.setVisibility(View.VISIBLE);
                rowCompleteInd.setImageResource(R.drawable.image_pending);
            } else {
                // Rows that can be answered get a selector background and no mark.
                rowView.setBackgroundResource(R.drawable.list_transparent_row_selector);
                rowCompleteInd.setVisibility(View.GONE);

                // A poll opens through the polls component and a survey through the surveys
                // component, so the tap reaches that component's detail screen.
                if (survey.getIsPoll()) {
                    rowView.setOnClickListener(getItemClickListener(qSurveySession, QPPollsComponent.getComponentName()));
                } else {
                    rowView.setOnClickListener(getItemClickListener(qSurveySession, QPSurveysComponent.getComponentName()));
                }
            }
            // Invalidated once its title and poll flag have been read.
            survey.invalidate();
            mListViewPartial.addView(rowView);

            // A divider follows every row, the last one included.
            View lineView = View.inflate(mContext, R.layout.line_divider, null);
            mListViewPartial.addView(lineView);
        }
    }

    @Override
    protected View.OnClickListener getItemClickListener(final QPObject qpObject, final String qpComponentName) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                QPComponent component = getQPComponentByName(qpComponentName);
                if (component != null && !component.isLoginRequired()) {

                    Intent intent = component.getDetailIntent(mContext, null);
                    Bundle bundle = new Bundle();
                    // The long row id of the survey session, not the exhibitor's object id string
                    // used by newInstance.
                    bundle.putLong("ID", qpObject.getId());

                    attachAppIdToBundle(bundle);

                    intent.putExtras(bundle);

                    startActivity(intent);
                } else if (component != null) {

                    // Not cancelable, so the user has to choose Yes or No. The message puts the
                    // component's title into the localized login-required text.
                    AlertDialog dialog = (new AlertDialog.Builder(mContext))
                            .setMessage(L.format(L.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)), component.getTitle())).setCancelable(
                                    false).setTitle(" ")
                            .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface _dialog, int id) {
                                    Bundle bundle = new Bundle();

                                    // Marks the start as a login request.
                                    bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);

                                    Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
                                    // Copies the log-on intent's own component_id back together
                                    // with the login flag, because putExtras merges this bundle
                                    // into the intent.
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

    /**
     * Left empty on purpose: styling happens in bindContents and while rows are built.
     */
    @Override
    protected void styleViews() {
    }

    /**
     * True when surveys are offered at the exhibitor's booth. Called by the details screen before the
     * fragment is attached: the event then comes from the bundle ("snapEventAppId") or is the current one,
     * the exhibitor from the arguments ("ID") or the bundle ("activeRecordObjectID").
     */
    @Override
    public boolean hasContentToShow(Bundle bundle) {
        // Prefers the fragment's event, then the event named by "snapEventAppId" in the bundle,
        // then the current event; with none of them there is nothing to show.
        QPQuickEvent quickEvent = qpQuickEvent;
        if (quickEvent == null && bundle != null && !TextUtils.isEmpty(bundle.getString("snapEventAppId"))) {
            quickEvent = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(bundle.getString("snapEventAppId"));
        }
        if (quickEvent == null) {
            quickEvent = QPMultiEventManagerImpl.getInstance().getCurrentQuickEvent();
        }
        if (quickEvent == null) {
            return false;
        }
        // Builds the DAOs from whichever event was found, because this can run before onCreate has
        // built them.
        if (mSurveySessionDAO == null) {
            initializeDAOs(quickEvent);
        }

        String exhibitorObjectId = (getArguments() != null) ? getArguments().getString("ID") : null;
        if (TextUtils.isEmpty(exhibitorObjectId) && bundle != null) {
            exhibitorObjectId = bundle.getString("activeRecordObjectID");
        }
        if (TextUtils.isEmpty(exhibitorObjectId)) {
            return false;
        }
        // Only the number of links matters, so the cursor is closed straight away; for example two
        // linked surveys give count 2 and true, and none gives false.
        Cursor cursor = mSurveySessionDAO.getSurveyExhibitorLinksByExhibitorId(exhibitorObjectId);
        int count = cursor.getCount();
        cursor.close();
        return (count > 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }

    protected void registerBroadcastReceivers() {
        IntentFilter filter = new IntentFilter(QPSurveysComponent.CALLBACK_KEY);
        // From API 33 the not-exported flag is passed, so the receiver gets no broadcasts from
        // other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), filter);
        }
    }

    protected void unregisterBroadcastReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; swallowing it keeps onStop from failing in that case.
        try {
            mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /**
     * Created once and reused, because unregisterReceiver must get the same object that was
     * registered.
     */
    private BroadcastReceiver mSurveyCacheCallbackReceiver;

    protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver() {
        if (mSurveyCacheCallbackReceiver == null) {
            mSurveyCacheCallbackReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The Handler is bound to the looper of the thread running onReceive, so the
                    // delayed refresh runs on that thread.
                    Handler handler = new Handler();
                    // refresh the list (the sent marks) after a short delay
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Skips the refresh when the fragment was detached during the 500 ms
                            // delay, since refresh touches its views.
                            if (isAdded()) {
                                refresh();
                            }
                        }
                    }, 500);
                }
            };
        }
        return mSurveyCacheCallbackReceiver;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor from the last populatePartialList and invalidates the exhibitor loaded
        // in onCreate.
        closeCursor();
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
    }

    private void initializeDAOs(QPQuickEvent quickEvent) {
        // The exhibitors component comes from the event's component map, but the inherited
        // qpComponent wins when it is an exhibitors component.
        QPExhibitorsComponent qpExhibitorsComponent = (quickEvent == null) ? null
                : (QPExhibitorsComponent) quickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
        if (qpComponent instanceof QPExhibitorsComponent) {
            qpExhibitorsComponent = (QPExhibitorsComponent) qpComponent;
        }
        if (qpExhibitorsComponent != null) {
            mExhibitorDAO = qpExhibitorsComponent.getExhibitorDAO();
        }
        // A null event leaves the survey DAOs unchanged.
        if (quickEvent != null) {
            mSurveyDAO = new SurveyDAOImpl(quickEvent.getQPContext(), quickEvent.getQPEventLocaleManager());
            mSurveySessionDAO = new SurveySessionDAOImpl(quickEvent.getQPContext(), quickEvent.getQPEventLocaleManager());
            mCompletedSurveyDAO = new CompletedSurveyDAOImpl(quickEvent.getQPContext(), quickEvent.getQPEventLocaleManager());
            mCompletedPollDAO = new CompletedPollDAOImpl(quickEvent.getQPContext(), quickEvent.getQPEventLocaleManager());
        }
    }
}
