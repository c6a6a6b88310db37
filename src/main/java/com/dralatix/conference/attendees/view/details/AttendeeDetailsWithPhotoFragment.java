/*
 * Shows one attendee's profile. onCreate loads the attendee through the attendees component's DAO,
 * using the id that newInstance put in the arguments. onCreateView then finds the views, styles
 * them and binds content, in that order. bindContents turns each list item configured on the
 * attendees component into a row: the item's name is mapped to a view holder class, which is built
 * reflectively. Rows that are generated, visible and allowed by the privacy settings are stacked
 * in the info container. The two action buttons hand off to the attendees component and, when the
 * meetings component is present, start a new meeting, sending the user to log in first if needed.
 */
package com.dralatix.conference.attendees.view.details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailItemViewHolder;
import com.dralatix.conference.contactexchange.QPContactExchangeComponent;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.leadgeneration.QPLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.event.QPListItem;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class AttendeeDetailsWithPhotoFragment extends QMFragment {

    public static final String TAG = AttendeeDetailsWithPhotoFragment.class.getName();

    protected View mAttendeeDetailHeadingView;
    protected ViewGroup mAttendeeDetailInfoView;
    private AttendeeDAO mAttendeeDAO;
    protected ImageView mAttendeeDetailsBackgroundView;
    private ImageView mButtonActionPrimary;
    private ImageView mButtonActionSecondary;
    private ArrayList<View> mAttendeeDetailInfoViews = new ArrayList<View>();
    private QPAttendeesComponent mQPAttendeesComponent ;
    private QPAttendee mDetailObject;
    private boolean isOpaque = true;


    /**
     * The id is stored under the same key that onCreate reads back, so the two strings must stay
     * equal.
     */
    public static AttendeeDetailsWithPhotoFragment newInstance(
            String attendeeId) {
        AttendeeDetailsWithPhotoFragment frag = new AttendeeDetailsWithPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeRecordObjectID", attendeeId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // qpComponent must be the attendees component here; any other type makes this cast throw
        // ClassCastException.
        mQPAttendeesComponent = (QPAttendeesComponent) qpComponent;
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
        String attendeeId = getArguments().getString(
                "activeRecordObjectID");
        // The loaded attendee is kept for the life of the fragment, and bindContents,
        // addNewMeeting and onDestroy all read it.
        mDetailObject = mAttendeeDAO.init(attendeeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupFragment must run before styleViews and bindContents, because it fills the view
        // fields those two methods dereference.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(mView);
        styleViews();
        bindContents();
        return mView;
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.attendee_details_with_photo_fragment;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mAttendeeDetailHeadingView = view
                .findViewById(R.id.attendeeHeadingView);
        mAttendeeDetailInfoView = (ViewGroup) view
                .findViewById(R.id.attendeeDetailsInfoView);
        mAttendeeDetailsBackgroundView = (ImageView) view
                .findViewById(R.id.attendeeDetailsBackgroundView);
        mButtonActionPrimary = (ImageView) view
                .findViewById(R.id.attendeeActionButtonPrimary);
        mButtonActionSecondary = (ImageView) view
                .findViewById(R.id.attendeeActionButtonSecondary);
    }

    @Override
    protected void styleViews() {
        // Opaque mode hides the background image and paints the root with the stylesheet
        // background colour. Otherwise the image view is shown with the drawable looked up as
        // image_main_bg for this event, with bg_views_default passed along as its default
        // resource.
        if (isOpaque) {
            mAttendeeDetailsBackgroundView.setVisibility(View.GONE);
            mView.setBackgroundColor(styleSheet.getBackgroundColor());
        } else {
            mAttendeeDetailsBackgroundView.setVisibility(View.VISIBLE);
            Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext,
                    "image_main_bg", R.drawable.bg_views_default, qpQuickEvent);
            mAttendeeDetailsBackgroundView.setImageDrawable(mainImageBackgroundDrawable);
        }
        // Both action icons are tinted with the bar tint colour in either mode.
        BitmapDrawableUtility.styleImageView(mButtonActionPrimary,
                styleSheet.getBarTintColor());
        BitmapDrawableUtility.styleImageView(mButtonActionSecondary,
                styleSheet.getBarTintColor());
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // Without the attendees component no detail rows are built, but the action buttons below
        // are still set up.
        QPComponent attendeeComp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        if(attendeeComp != null){

            // Contact exchange and lead generation are optional. When either component is absent,
            // its DAO stays null and is handed to the privacy settings as null.
            MyContactExchangeDAO exchangeDAO = null;
            QPContactExchangeComponent contactExchangeComponent = (QPContactExchangeComponent)getQPComponentByName(QPContactExchangeComponent.getComponentName());
            if(null != contactExchangeComponent) {
                exchangeDAO = contactExchangeComponent.getMyContactExchangeDAO();
            }
            MyLeadGenerationDAO generationDAO = null;
            QPLeadGenerationComponent leadGenerationComponent = (QPLeadGenerationComponent) getQPComponentByName(QPLeadGenerationComponent.getComponentName());
            if (null != leadGenerationComponent) {
                generationDAO = leadGenerationComponent.getMyLeadGenerationDAO();
            }
            AttendeePrivacySettingsImpl privacySettings = new AttendeePrivacySettingsImpl(mDetailObject,exchangeDAO,generationDAO, getQPQuickEvent().getQPUserManager());
            // Both the collected list and the container are emptied first, so binding again does
            // not duplicate rows.
            mAttendeeDetailInfoViews.clear();
            mAttendeeDetailInfoView.removeAllViews();

            // Rows appear in the order of the component's list items.
            for(QPListItem listItem : attendeeComp.getComponentGeneralListItems()){
                // An item with no isVisible field counts as visible; otherwise the field's text is
                // parsed into the flag.
                boolean isVisible = true;
                if(listItem.containsField("isVisible")){
                    isVisible = TextUtility.parseString(listItem.getField("isVisible"));
                }

                // A null holder means the item's name has no mapping or its class could not be
                // built, and the item is then skipped.
                AttendeeDetailItemViewHolder viewHolder = getAttendeeViewHolderByOptionKey(listItem.getName(), listItem.getTitle(),isVisible,privacySettings);
                if (viewHolder != null) {
                    // createView runs for hidden items too, so holders that write into views
                    // already in this layout still fill them before a hidden one is set to GONE.
                    View fieldView = viewHolder.createView(mView, getLayoutInflater(getArguments()));
                    fieldView.setBackgroundColor(Color.TRANSPARENT);
                    if (isVisible) {
                        TextUtility.setViewVisibility(fieldView, View.VISIBLE);
                        // Only generated rows that their holder agrees to show are collected. The
                        // name and photo holders return false from isGeneratedView and work on
                        // views already in the layout, so they are never added here.
                        if (viewHolder.isGeneratedView() && viewHolder.shouldShowView()) {
                            mAttendeeDetailInfoViews.add(fieldView);
                        }
                    } else {
                        TextUtility.setViewVisibility(fieldView, View.GONE);
                    }
                }
            }

            // With three collected rows, i runs from 0 to 2, and only at i = 2 does i + 1 equal
            // the size, so just the last row loses its separator.
            for(int i = 0; i < mAttendeeDetailInfoViews.size(); i++){
                View view = mAttendeeDetailInfoViews.get(i);
                if(i+1 == mAttendeeDetailInfoViews.size()){
                    AttendeeDetailItemViewHolder.hideSeparator(view);
                }
                mAttendeeDetailInfoView.addView(view);
            }

        }

        mButtonActionSecondary.setImageResource(R.drawable.button_invite_attendee_selector);
        // The comparison is true when the profile shown is not the logged-in user's own attendee
        // record.
        String currentUserAttendeeId = QPUserManagerCore.sharedUserManager().getUserAttendeeId();
        boolean notLoggedInAsAttendee = !currentUserAttendeeId.equals(mDetailObject.getAttendeeId());

        // The button is offered only when the meetings component exists, which also ensures that
        // the lookup in addNewMeeting finds it.
        if (getQPQuickEvent().getQPComponentsByName().containsKey(QPQuickMeetingsComponent.getComponentName()) && notLoggedInAsAttendee){
            mButtonActionSecondary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addNewMeeting();
                }
            });
            mButtonActionSecondary.setVisibility(View.VISIBLE);
            mButtonActionSecondary.setEnabled(true);
        } else {
            mButtonActionSecondary.setVisibility(View.GONE);
        }

        mButtonActionPrimary.setImageResource(R.drawable.button_row_email_selector);

        // Click handling for the primary button is delegated to the attendees component, given the
        // context, the button and this attendee.
        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(mContext, mButtonActionPrimary, mDetailObject);
    }

    /**
     * Login is required whenever the event's user manager reports no logged-in user.
     */
    protected boolean isLoginRequired(){
        return !getQPQuickEvent().getQPUserManager().getUserLoggedIn();

    }


    private void addNewMeeting() {
        if(isLoginRequired()){
            Bundle bundle = new Bundle();
            // The log-on intent gets a login-request flag plus a copy of its own component_id
            // extra in one bundle, which putExtras then merges back into the intent.
            bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
            Intent logOnIntent = getQPQuickEvent().getQPUserManager().getLogOnView();
            bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
            logOnIntent.putExtras(bundle);

            startActivity(logOnIntent);
        }else{
            QPQuickMeetingsComponent meetingComp = (QPQuickMeetingsComponent) qpQuickEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
            Intent intent = meetingComp.getNewMeetingIntent(mContext, null);
            Bundle bundle = new Bundle();
            // The attendee is passed by its numeric getId under the key ID, not by the string
            // attendee id used for loading.
            bundle.putLong("ID", mDetailObject.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Resolves optionKey to a view holder: the enum constant of the same name supplies a class,
     * which is instantiated through its six-argument constructor. Returns null for unknown keys,
     * for constants with no class, and when construction fails.
     */
    private AttendeeDetailItemViewHolder getAttendeeViewHolderByOptionKey(String optionKey, String title, boolean isVisible,AttendeePrivacySettings privacySettings) {
        AttendeeDetailItemViewHolder viewHolder = null;
        MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderMapping = null;
        try {
            // valueOf throws for a name with no matching constant and for a null name, so the
            // mapping stays null and the key is reported below.
            viewHolderMapping = MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.valueOf(optionKey);
        } catch (Exception e) {
            // unknown option keys are reported below
        }
        if (viewHolderMapping == null) {
            QL.tag(TAG).w("No mapping found for my profile key "+optionKey);
            return null;
        } else {
            Class viewHolderClass = viewHolderMapping.getAttendeeViewHolderClass();
            if (viewHolderClass == null) {
                return null;
            }

            // view holders are created reflectively through their shared constructor signature
            try {
                // Each holder class must declare a public constructor with exactly these parameter
                // types in this order. getConstructor finds only public constructors, and any
                // mismatch ends in the catch with a null holder.
                Constructor constructor = viewHolderClass.getConstructor(Fragment.class, QPAttendee.class, String.class, String.class,QPStyleSheet.class,AttendeePrivacySettings.class);
                viewHolder = (AttendeeDetailItemViewHolder) constructor.newInstance(this, mDetailObject, title, optionKey,styleSheet,privacySettings);
            } catch (Exception e) {
                QL.tag(TAG).e(viewHolderClass.getSimpleName() + " does not have the default constructor",e);
            }
        }

        return viewHolder;
    }

    @Override
    public void onDestroy() {
            super.onDestroy();

        // The guard skips invalidation when the DAO returned no attendee in onCreate.
        if(mDetailObject != null) {
            mDetailObject.invalidate();
        }
    }

}
