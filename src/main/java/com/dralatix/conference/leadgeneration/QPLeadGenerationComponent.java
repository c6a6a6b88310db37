package com.dralatix.conference.leadgeneration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAOImpl;
import com.dralatix.conference.leadgeneration.service.LeadGenerationNetworkHelper;
import com.dralatix.conference.leadgeneration.service.LeadGenerationNetworkHelperImpl;
import com.dralatix.conference.leadgeneration.view.LeadGenerationListFragment;
import com.dralatix.conference.leadgeneration.view.details.LeadGenerationNotesActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

/**
 * The main component class for Lead Generation
 */
public class QPLeadGenerationComponent extends QPComponent {

    private LeadGenerationListFragmentImpl mLeadGenerationList;
    protected LeadGenerationNetworkHelper mNetworkHelper;
    private MyLeadGenerationDAO mMyLeadGenerationDAO;
    /**
     * Key of the component setting that chooses which code inputs the lead screens show.
     */
    private static final String QP_COMPONENT_INPUT_CODE_TYPE = "codeType";

    //Variable would contain information about how input controls would be displayed for lead generation component
    private CODE_TYPE mComponentCodeInputType = CODE_TYPE.both;

    /**
     * valueOf matches these constant names case-sensitively against the codeType setting. "qr"
     * selects qr, but "QR" falls back to both. Renaming a constant changes which settings parse.
     */
    public static enum CODE_TYPE {
        qr,
        pin,
        both
    }

    /**
     * Constructor for the Lead Generation Component
     *
     * @param context        application context
     * @param refQuickEvent  reference to the owning QuickEvent
     * @param appObjectGraph the application injection graph
     */
    public QPLeadGenerationComponent(Context context, QPQuickEvent refQuickEvent, ObjectGraph appObjectGraph) {
        super(context, refQuickEvent, appObjectGraph);
    }

    public static String getComponentName() {
        return "Lead Generation";
    }

    /**
     * Runs before onPostSetup. The list interface exists after this, but its DAO is only created
     * in onPostSetup.
     */
    public void setup(Context context) {
        mNetworkHelper = new LeadGenerationNetworkHelperImpl(getQPQuickEvent());
        // The network helper gets its dependencies from the app graph before any lead request can
        // use it.
        getAppObjectGraph().inject(mNetworkHelper);
        mLeadGenerationList = new LeadGenerationListFragmentImpl(this, localer);
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        mMyLeadGenerationDAO = new MyLeadGenerationDAOImpl(
                getQPQuickEvent().getQPContext(),
                getQPQuickEvent().getQPEventLocaleManager());
        try {
            // valueOf throws for an unknown name and for a null value. In both cases the catch
            // keeps the default both and only logs.
            mComponentCodeInputType = CODE_TYPE.valueOf(getFieldWithKey(QP_COMPONENT_INPUT_CODE_TYPE));
        } catch (Exception e) {
            QL.with(this).d("Unable to parse codeType value from the component - default to 'both' option");
        }
    }

    /**
     * Attendees is required because lead rows and detail screens read from the Attendees
     * component.
     */
    protected Set<String> getDependentComponentNames() {

        Set<String> dependentComponents = new HashSet<String>();

        dependentComponents.add(QPAttendeesComponent.getComponentName());
        return dependentComponents;

    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public Intent getDetailIntent(Context context, QPObject data) {
        // A lead has no detail screen of its own; the Attendees component builds the intent for
        // the given object.
        QPComponent qpComponent = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());

        Intent findAttendee = qpComponent.getDetailIntent(context, data);
        return findAttendee;
    }

    /**
     * Always returns null; callers must use getDetailIntent.
     */
    public QMFragment getDetailFragment(Context context, QPObject data) {
        QL.with(this).w("Detail fragment for Lead Generation is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QPFragmentActivity.class);
        // The extras component_id and snapEventAppId are also put in the fragment bundle and the
        // notes intent. They identify this component and its event.
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle b) {
        // A null bundle is replaced. A caller's bundle is changed in place, and existing values
        // under these keys are overwritten.
        if (b == null) {
            b = new Bundle();
        }

        b.putString("component_id", getComponentId());
        b.putString("snapEventAppId", getQPQuickEvent().getAppId());

        QMFragment frag = LeadGenerationListFragment.newInstance(b);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Always returns null; search is not offered for leads.
        QL.with(this).d("Search fragment for Lead Generation is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    public Intent getEditNotesIntent(Context context) {
        Intent intent = new Intent(context, LeadGenerationNotesActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is the localized details label, falling back to the bundled string resource.
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, getString(context, R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    /**
     * @return MyLeadGenerationDAO that is used by this component
     */
    public MyLeadGenerationDAO getMyLeadGenerationDAO() {
        return mMyLeadGenerationDAO;
    }

    /**
     * Gets the users leads
     *
     * @param callback
     */
    public void getMyLeadGenerations(QMCallback<Boolean> callback) {
        mNetworkHelper.getMyLeadGenerationContacts(callback);
    }

    /**
     * Gets the leadGeneration id and adds the contact to the user's leads
     *
     * @param callback
     * @param identifier the scanned or entered lead code
     */
    public void generateLead(final QMCallback<String> callback, String identifier) {
        mNetworkHelper.generateLeadContact(callback, identifier, "");
    }

    /**
     * Update an attendee note
     *
     * @param callback
     * @param leadGenLogId Requires leadGeneration log id
     * @param note         The note to save
     */
    public void editLeadNote(QMCallback<Boolean> callback, String leadGenLogId, String note) {
        mNetworkHelper.editMyLeadContactNote(callback, leadGenLogId, note);
    }

    /**
     * Returns the type of controls (qr,pin or both) that would be displayed on
     * the QR Code and Pin Code screen
     *
     * @return
     */
    public CODE_TYPE getComponentCodeInputType() {
        return mComponentCodeInputType;
    }

    protected String getString(Context context, int strRes) {
        return context.getString(strRes);
    }

    /**
     * @return the QPListFragmentInterface for this component
     */
    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        return mLeadGenerationList;
    }

    /**
     * @return true if this component should be visible
     */
    @Override
    public boolean isVisible() {
        // Always visible, whatever the configuration.
        return true;
    }

    @Override
    public void refresh(QMCallback callback) {
    }
}
