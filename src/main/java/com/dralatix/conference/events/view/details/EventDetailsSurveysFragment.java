/*
 * Shows, inside an event's detail screen, the survey sessions linked to that event, one row each
 * with the survey title and a state indicator. onCreate builds the DAOs and loads the event from
 * the "ID" argument, onCreateView finds and binds the header and row container, and onStart
 * registers a broadcast receiver and rebuilds the rows, which onStop undoes. Rows whose session is
 * neither sent nor pending become clickable and open the poll or survey component's detail screen,
 * or offer a login prompt when that component requires login. A survey callback broadcast rebuilds
 * the rows half a second later.
 */
package com.dralatix.conference.events.view.details;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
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
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Rows are added by hand to a plain ViewGroup rather than through an adapter, so every refresh
 * rebuilds them from the cursor.
 */
public class EventDetailsSurveysFragment extends QMDetailsListPartialFragment {

    private View mSectionHeader;
    private ViewGroup mListViewPartial;

    private EventDAO mEventDAO;

    private SurveyDAOImpl mSurveyDAO;
    private SurveySessionDAOImpl mSurveySessionDAO;
    private CompletedSurveyDAO mCompletedSurveyDAO;
    private CompletedPollDAO mCompletedPollDAO;

    /**
     * Starts true and is replaced in onCreate by the FRAGMENT_SHOW_SECTION_HEADER argument, which
     * also defaults to true when absent.
     */
    private boolean mShowSectionHeader = true;

    public static EventDetailsSurveysFragment newInstance(Bundle bundle) {
        EventDetailsSurveysFragment frag = new EventDetailsSurveysFragment();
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

        initializeDAOs();

        // The "ID" argument is the event's id; Bundle.getLong returns 0 when the key is missing.
        long _id = getArguments().getLong("ID");
        mDetailObject = mEventDAO.init(_id);

        mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setupFragment must run first because bindContents uses mSectionHeader and refresh uses
        // mListViewPartial, both found here.
        setupFragment(mView);
        bindContents();
        styleViews();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration here is paired with unregistration in onStop, so the receiver is only live
        // while the fragment is started.
        registerBroadcastReceivers();
        // Rebuilding on every start keeps the sent and pending indicators current after the user
        // returns from filling in a survey or poll.
        refresh();

    }

    @Override
    public void onResume() {
        super.onResume();
        // initializeDAOs sets all four DAOs together, so a missing event DAO is taken to mean none
        // are set.
        if (mEventDAO == null) {
            initializeDAOs();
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
        // Without clearing first, each refresh would append a second copy of every row.
        mListViewPartial.removeAllViews();
        populatePartialList();
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSurveysTitle, "Surveys", styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize() + 4.0F, 2);
        if (mShowSectionHeader == false) {
            TextUtility.setViewVisibility(mSectionHeader, View.GONE);
        }
    }

    protected void populatePartialList() {
        // The cursor is kept in the inherited mCursor field, and each session is built from it by
        // row position i.
        mCursor = mSurveySessionDAO.getSurveyEventLinksByEventId(mDetailObject.getObjectId());
        for (int i = 0; i < mCursor.getCount(); i++) {
            QPSurveySession qSurveySession = mSurveySessionDAO.init(mCursor, i);
            QPSurvey survey = mSurveyDAO.init(qSurveySession.getSurveyId());

            View rowView = View.inflate(mContext, R.layout.event_survey_row, null);
            ImageView rowCompleteInd = (ImageView) rowView.findViewById(R.id.surveyRowCompleteInd);
            TextView rowTitle = (TextView) rowView.findViewById(R.id.surveyRowTitle);

            String title = survey.getTitle();

            TextUtility.setText(rowTitle, title);
            TextUtility.setTextStylePrimary(rowTitle, styleSheet);

            // The state is worked out from the completed-survey and completed-poll DAOs along with
            // the survey DAO.
            QPSurveySession.SURVEY_STATE _state = qSurveySession.getState(null, mSurveyDAO, mCompletedSurveyDAO, mCompletedPollDAO);

            // Sent shows a check and pending shows a pending image, and neither gets a click
            // listener; any other state hides the indicator, gives the row a selectable background
            // and makes it clickable.
            if (QPSurveySession.SURVEY_STATE.sent.equals(_state)) {
                rowCompleteInd.setVisibility(View.VISIBLE);
                rowCompleteInd.setImageResource(R.drawable.image_indicator_check);
            } else if (QPSurveySession.SURVEY_STATE.pending.equals(_state)) {
                rowCompleteInd.setVisibility(View.VISIBLE);
                rowCompleteInd.setImageResource(R.drawable.image_pending);
            } else {
                rowView.setBackgroundResource(R.drawable.list_transparent_row_selector);
                rowCompleteInd.setVisibility(View.GONE);

                // Only the component name differs between polls and surveys; the same session
                // object is handed to the listener in both cases.
                if (survey.getIsPoll()) {
                    rowView.setOnClickListener(getItemClickListener(qSurveySession, QPPollsComponent.getComponentName()));
                } else {
                    rowView.setOnClickListener(getItemClickListener(qSurveySession, QPSurveysComponent.getComponentName()));
                }
            }
            // Each survey is loaded only to build its row, so it is invalidated before the next
            // iteration loads another.
            survey.invalidate();
            mListViewPartial.addView(rowView);
        }
    }

    @Override
    protected View.OnClickListener getItemClickListener(final QPObject qpObject, final String qpComponentName) {
        View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The component is looked up when the row is clicked; if no component has that
                // name the click does nothing.
                QPComponent component = getQPQuickEvent().getQPComponentsByName().get(qpComponentName);
                if (component != null && !component.isLoginRequired()) {

                    Intent intent = component.getDetailIntent(mContext, null);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the session's id, not the survey's id.
                    bundle.putLong("ID", qpObject.getId());

                    attachAppIdToBundle(bundle);

                    intent.putExtras(bundle);

                    startActivity(intent);
                } else if (component != null) {

                    // The dialog cannot be cancelled, so it closes only through Yes or No; its
                    // message inserts the component's title into the localized text.
                    AlertDialog dialog = (new AlertDialog.Builder(mContext))
                            .setMessage(L.format(L.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)), component.getTitle())).setCancelable(
                                    false).setTitle(" ")
                            .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface _dialog, int id) {
                                    Bundle bundle = new Bundle();

                                    bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);

                                    // The log-on intent's own "component_id" extra is put back
                                    // into the new bundle next to the login-request flag before
                                    // the bundle is added to the intent.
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
        return itemClickListener;
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public boolean hasContentToShow(Bundle bundle) {
        // The bundle parameter is ignored; the event id comes from the fragment's arguments, and
        // mDetailObject is replaced by a freshly loaded event.
        long _id = getArguments().getLong("ID");
        mDetailObject = mEventDAO.init(_id);
        Cursor cursor = mSurveySessionDAO.getSurveyEventLinksByEventId(mDetailObject.getObjectId());
        int count = cursor.getCount();
        // Only the count is needed, so the cursor is closed at once and the reloaded event
        // invalidated; for example, two linked sessions give a count of 2 and a result of true.
        cursor.close();
        mDetailObject.invalidate();
        return (count > 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }

    protected void registerBroadcastReceivers() {
        // Only broadcasts with this exact action string reach the receiver.
        IntentFilter filter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
        mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), filter);
    }

    protected void unregisterBroadcastReceivers() {
        mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
    }

    private BroadcastReceiver mSurveyCacheCallbackReceiver;

    /**
     * Creating the receiver lazily and reusing it means register and unregister see the same
     * instance, which Context.unregisterReceiver requires.
     */
    protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver() {
        if (mSurveyCacheCallbackReceiver == null) {
            mSurveyCacheCallbackReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The Handler binds to the thread running onReceive, normally the main thread
                    // for a receiver registered this way, so the delayed refresh runs where views
                    // can be changed.
                    Handler handler = new Handler();
                    // refresh the list after a short delay
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refresh();
                        }
                    }, 500);
            }
        };
        }
        return mSurveyCacheCallbackReceiver;
}

    /**
     * The events component comes from the component registry, while the survey, session,
     * completed-survey and completed-poll DAOs are built from the quick event's context and locale
     * manager.
     */
    private void initializeDAOs() {
        QPEventsComponent qpEventsComponent = (QPEventsComponent) getQPComponentByName(QPEventsComponent.getComponentName());
        mEventDAO = qpEventsComponent.getEventDAO();

        mSurveyDAO = new SurveyDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mSurveySessionDAO = new SurveySessionDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mCompletedSurveyDAO = new CompletedSurveyDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mCompletedPollDAO = new CompletedPollDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
    }
}
