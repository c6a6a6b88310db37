/*
 * Shows one conference event on a tabbed details screen. setupActivity must run before
 * bindContents: it loads mDetailObject from the intent's "ID" extra, resolves the sibling
 * components and finds the radio group. bindContents then builds one radio-button tab per entry in
 * listOfEventDetailsTabs and hides tabs whose data query returns no rows. It then adds the info
 * and description fragments, and later tab changes swap the fragment in the content container. The
 * options menu offers notes, schedule add or remove, calendar and session Q&A. Schedule changes
 * pass through a confirmation dialog, then an asynchronous component call whose callback hides the
 * progress bar and shows a toast on error.
 */
package com.dralatix.conference.events.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.componentcategory.dao.ComponentCategoryLinkDAOImpl;
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitorcollateral.QPExhibitorCollateralComponent;
import com.dralatix.conference.exhibitorcollateral.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.sessionqa.QPSessionQAComponent;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class EventDetailsTabFragmentActivity extends QMDetailsActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog's switch; the five values
	 * differ from one another, so each id selects exactly one case.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 0xe9;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 0xea;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 0xeb;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;

	/**
	 * Set in setupActivity only when the launching intent has extras, then read by the tabs, the
	 * menu, the dialogs and the calendar action.
	 */
	protected QPEvent mDetailObject;

	private QPMyScheduleComponent qpMyScheduleComponent;
	private QPMyNotesComponent qpMyNotesComponent;
	private QPSessionQAComponent qpSessionQAComponent;
	private QPEventsComponent qpEventsComponent;
	private RadioGroup mFilterOptionsRadioGroup;
	/**
	 * The position of a tab in this list is also its RadioButton view id, which lets the
	 * checked-change listener map checkedId straight back to a tab.
	 */
	private ArrayList<QPEventsComponent.EVENT_DETAILS_TAB> listOfEventDetailsTabs;
	private EventDetailsInfoFragment mInfoFragment;
	private QMWebFragment mDescriptionFragment;
	/**
	 * One builder instance is reused for the first description fragment and for each later
	 * selection of the info tab.
	 */
	private QPWebViewBundleBuilder mWebViewBundleBuilder;

	/**
	 * Decides whether the notes, session Q&A and schedule menu entries are shown for the current
	 * event.
	 */
	private ComponentCategoryLinkDAOImpl componentCategoryLinkDAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: bindContents reads mDetailObject and mFilterOptionsRadioGroup, which
		// setupActivity assigns.
		setContentView(R.layout.event_details_tab_fragment);
		setupActivity();
		styleViews();
		bindContents();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_event_details, menu);
		updateOptionsMenuTitle(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each item's visibility comes from getMenuItemIsVisible. The schedule item also has its
		// icon and title switched between add and remove each time the menu is prepared.
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		for(int i = 0; i < menu.size(); i++){
			MenuItem item = menu.getItem(i);
			int itemId = item.getItemId();
			item.setVisible(getMenuItemIsVisible(itemId));
			// eventIsInMySchedule queries the schedule DAO, so this check runs again every time
			// the menu is prepared.
			if(itemId == R.id.my_schedule && myScheduleButtonIsEnabled()) {
				// The component's title is passed as the format argument, so the localized label
				// names the schedule component as the event configured it.
				QPComponent myScheduleComp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
				if(eventIsInMySchedule()){
					item.setIcon(R.drawable.button_remove);
					item.setTitle(
							getQPQuickEvent().getLocaler().getString(L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE),
									myScheduleComp.getTitle())
							);
				} else {
					item.setIcon(R.drawable.button_add);
					item.setTitle(
							getQPQuickEvent().getLocaler().getString(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE),
									myScheduleComp.getTitle())
							);
				}
			}
		}
		return showActionBar;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		HashMap<String, QPComponent> componentHashMap = (HashMap<String,QPComponent>) qpQuickEvent.getQPComponentsByName();
		// qpComponent comes from the superclass. When it is null, the events component is looked
		// up by name in the block below instead.
		qpEventsComponent = (QPEventsComponent) qpComponent;
		qpMyScheduleComponent = (QPMyScheduleComponent) componentHashMap.get(QPMyScheduleComponent.getComponentName());
		qpMyNotesComponent = (QPMyNotesComponent) componentHashMap.get(QPMyNotesComponent.getComponentName());
		qpSessionQAComponent = (QPSessionQAComponent) componentHashMap.get(QPSessionQAComponent.getComponentName());

		mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

		componentCategoryLinkDAO = new ComponentCategoryLinkDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());

		if (qpComponent == null) {
			qpEventsComponent = (QPEventsComponent) componentHashMap.get(QPEventsComponent.getComponentName());
			getIntent().getExtras().putString("component_id", qpEventsComponent.getComponentId());
		}

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Bundle.getLong returns 0 when "ID" is absent, so the DAO is then initialised with id
			// 0.
			long _id = bundle.getLong("ID");
			EventDAO eventDAO = qpEventsComponent.getEventDAO();
			mDetailObject = eventDAO.init(_id);
		}

		// The background colour is applied here because styleViews is left empty.
		View bgView = findViewById(R.id.layout);
		bgView.setBackgroundColor(styleSheet.getBackgroundColor());
		mFilterOptionsRadioGroup = (RadioGroup)findViewById(R.id.eventTabsRadioGroup);
	}

	/**
	 * Left empty: the background colour is set in setupActivity and the tab text size in setTabs.
	 */
	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		// Fixed tab order is info, speakers, surveys, documents, so these tabs get view ids 0 to 3
		// in setTabs.
		listOfEventDetailsTabs = new ArrayList<QPEventsComponent.EVENT_DETAILS_TAB>();
		listOfEventDetailsTabs.add(QPEventsComponent.EVENT_DETAILS_TAB.info);
		listOfEventDetailsTabs.add(QPEventsComponent.EVENT_DETAILS_TAB.speakers);
		listOfEventDetailsTabs.add(QPEventsComponent.EVENT_DETAILS_TAB.surveys);
		listOfEventDetailsTabs.add(QPEventsComponent.EVENT_DETAILS_TAB.documents);

		// The listener is attached before the buttons exist. hideTabs only calls setSelected and
		// never checks a button, so the listener does not fire during creation.
		mFilterOptionsRadioGroup.setOnCheckedChangeListener(getRadioButtonOnCheckedChangeListener());

		setTabs();
		hideTabs();

		Bundle bundle = new Bundle();
		// The info fragment receives only the event id and loads its own data from it.
		bundle.putLong("ID", mDetailObject.getId());

		mInfoFragment = EventDetailsInfoFragment.newInstance(bundle);

		String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
		// The description is turned into web-view content, either as the "no details" text or as
		// wrapped plain text; see styleContentIfText.
		String content = styleContentIfText(mDetailObject.getDescription());

		// Content is passed inline with no URL and nothing loaded from the web; JavaScript is
		// enabled and zooming is off.
		Bundle descriptionWebBundle = mWebViewBundleBuilder
				.launchInDefaultBrowser(false)
				.loadFromWeb(false)
				.enableZooming(false)
				.enableJavaScript(true)
				.titleActivity(descriptionTitle)
				.url(null)
				.content(content)
				.build();
		mDescriptionFragment = QMWebFragment.newInstance(descriptionWebBundle);
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		// The info fragment has its own container, eventInfoFragment, and stays in place while
		// tabs change. The description goes into R.id.content, which the tab listener replaces.
		fragTransaction.add(R.id.eventInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));
		fragTransaction.add(R.id.content, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));

		fragTransaction.commit();
	}

	/**
	 * Replaces empty text with the localized "No details available" string. If the result is not
	 * tag markup, it is wrapped into HTML coloured with the style sheet's tertiary colour.
	 */
	private String styleContentIfText(String text) {

		String styledText;

		if (text.isEmpty()) {
			styledText = L.getString(L.LABEL_NO_DETAILS_AVAILABLE, "No details available");
		} else {
			styledText = text;
		}

		// String.matches tests the whole string. Only text that is exactly one tag, such as
		// "<br/>", counts as markup here; for example "<p>Hi</p>" does not match and is wrapped.
		boolean hasHtmlTags = styledText.matches("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
		if (!hasHtmlTags) {
			// Masks off the alpha byte and prints six uppercase hex digits; for example colour
			// 0xFF336699 gives "#336699".
			String hexColor = String.format("#%06X", (0xFFFFFF & styleSheet.getTertiaryColor()));
			styledText = TextUtility.getHTMLStringContentForWebView(styledText, hexColor);
		}

		return styledText;
	}

	/**
	 * Builds the tab listener. It marks only the checked button as selected and maps its id to a
	 * tab. It then builds that tab's fragment, passing the event id and suppressing section
	 * headers, and swaps it into the content container.
	 */
	private RadioGroup.OnCheckedChangeListener getRadioButtonOnCheckedChangeListener(){
		RadioGroup.OnCheckedChangeListener onRadioChangedListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clears the selected state on every tab first, so exactly one tab appears
				// selected after the change.
				int tabCount = mFilterOptionsRadioGroup.getChildCount();
				for (int i=0; i<tabCount; ++i) {
					mFilterOptionsRadioGroup.getChildAt(i).setSelected(false);
				}
				findViewById(checkedId).setSelected(true);
				QPEventsComponent.EVENT_DETAILS_TAB tab = null;
				// Valid because setTabs gave each button its list index as its view id.
				tab = listOfEventDetailsTabs.get(checkedId);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", mDetailObject.getId());
				bundle.putBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, false);
				Fragment newFragment = null;
				// The info tab rebuilds a fresh description web fragment instead of reattaching
				// mDescriptionFragment.
				if(QPEventsComponent.EVENT_DETAILS_TAB.info.equals(tab)){
					String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
					String content = styleContentIfText(mDetailObject.getDescription());

					Bundle descriptionWebBundle = mWebViewBundleBuilder
							.launchInDefaultBrowser(false)
							.loadFromWeb(false)
							.enableZooming(false)
							.enableJavaScript(true)
							.titleActivity(descriptionTitle)
							.url(null)
							.content(content)
							.build();
					newFragment = QMWebFragment.newInstance(descriptionWebBundle);
				} else if (QPEventsComponent.EVENT_DETAILS_TAB.speakers.equals(tab)){
					newFragment = EventDetailsSpeakersFragment.newInstance(bundle);
				} else if (QPEventsComponent.EVENT_DETAILS_TAB.documents.equals(tab)){
					newFragment = EventDetailsDocumentsFragment.newInstance(bundle);
				} else if (QPEventsComponent.EVENT_DETAILS_TAB.surveys.equals(tab)){
					newFragment = EventDetailsSurveysFragment.newInstance(bundle);
				}

				// newFragment stays null only for a tab that matches none of the four branches;
				// the content is then left as it was.
				if(newFragment != null){
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, newFragment)
					.commit();
				}
			}
		};
		return onRadioChangedListener;
	}

	/**
	 * Adds one RadioButton per tab. Width 0 with weight 1 splits the group's width equally, for
	 * example a quarter each for four tabs.
	 */
	protected void setTabs() {
		for (int i = 0; i< listOfEventDetailsTabs.size(); ++i) {
			QPEventsComponent.EVENT_DETAILS_TAB aTab = listOfEventDetailsTabs.get(i);
			RadioButton aRadButton = new RadioButton(this);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					0, RadioGroup.LayoutParams.MATCH_PARENT, 1);
			aRadButton.setLayoutParams(params);
			aRadButton.setGravity(Gravity.CENTER);
			TextUtility.setTextSize(aRadButton, styleSheet.getDefaultTextSize());
			aRadButton.setButtonDrawable(new ColorDrawable(R.color.transparent));
			// The label uses the tab's localized string key, falls back to its default resource,
			// and is trimmed of surrounding whitespace.
			aRadButton.setText(L.getString(aTab.getTitleStringKey(), getString(aTab.getTitleDefaultResId())).trim());
			// The index doubles as the view id; the listener and hideTabs both rely on this.
			aRadButton.setId(i);
			aRadButton.setBackgroundResource(R.drawable.tab_indicator);
			mFilterOptionsRadioGroup.addView(aRadButton);
		}
	}

	/**
	 * Hides each tab whose backing query returns a null or empty cursor. The tab strip stays
	 * visible only if more than one tab is left.
	 */
	protected void hideTabs(){
		String eventId = mDetailObject.getEventId();
		int numOfTabsRemaining = listOfEventDetailsTabs.size();
		for(int i = 0 ; i < listOfEventDetailsTabs.size(); i ++){
			QPEventsComponent.EVENT_DETAILS_TAB aTab = listOfEventDetailsTabs.get(i);
			try{
				EventDAO dao = ((QPEventsComponent)this.getQPComponentByName(QPEventsComponent.getComponentName())).getEventDAO();
				// Default cursor: a tab whose DAO class name matches none of the three checks
				// below keeps the events listing, so it stays visible whenever that listing has
				// rows.
				Cursor mCursor = dao.getListingData();

				// Tabs are matched to components by checking whether the DAO class's fully
				// qualified name contains the lowercased component name.
				String daoClass = aTab.getDaoObjectClass().getName();
				if(daoClass.contains(QPSpeakersComponent.getComponentName().toLowerCase())){
					QPComponent speakersComponent = this.getQPComponentByName(QPSpeakersComponent.getComponentName());
					// If the speakers component is absent, the cursor stays the events listing.
					if(speakersComponent != null){
						SpeakerDAO speakerdao = ((QPSpeakersComponent)speakersComponent).getSpeakerDAO();
						mCursor = speakerdao.getSpeakersByEventId(eventId);
					}
				} else if(daoClass.contains(QPSurveysComponent.getComponentName().toLowerCase())){
					QPComponent surveysComponent = this.getQPComponentByName(QPSurveysComponent.getComponentName());
					if(surveysComponent != null){
						SurveySessionDAO surveySessionDAO = ((QPSurveysComponent)surveysComponent).getSurveySessionDAO();
						mCursor = surveySessionDAO.getSurveyEventLinksByEventId(eventId);
					}
				} else if(daoClass.contains(QPDocumentsComponent.getComponentName().toLowerCase())){
					String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
					QPDocumentsComponent documentsComponent = (QPDocumentsComponent)this.getQPComponentByName(QPDocumentsComponent.getComponentName());
					if(documentsComponent != null){
						// When exhibitor collateral is available, documents come from the
						// collateral component instead, and its DAO's unlock-all flag is set
						// before querying.
						if(documentsComponent.exhibitorCollateralComponentIsAvailable()) {
							documentsComponent = (QPExhibitorCollateralComponent)this.getQPComponentByName(QPExhibitorCollateralComponent.getComponentName());
							((ExhibitorDocumentDAOImpl)(documentsComponent.getDocumentDAO())).setUnlockAll(((QPExhibitorCollateralComponent) documentsComponent).shouldUnlockAll());
						}
						DocumentDAO documentDAO = documentsComponent.getDocumentDAO();
						// The documents query is scoped to both the signed-in attendee id and the
						// event id.
						mCursor = documentDAO.getDocumentsByEventId(attendeeId, eventId);
					}
				}

				if( mCursor == null || mCursor.getCount() == 0){
					// Child index i refers to the same tab as list index i, because setTabs added
					// the buttons in list order.
					mFilterOptionsRadioGroup.getChildAt(i).setVisibility(View.GONE);
					numOfTabsRemaining --;
				}
				mCursor.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// For example, if only the info tab remains, the whole strip is hidden and just the
		// description is shown.
		if(numOfTabsRemaining >1){
			TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.VISIBLE);
			for(int i = 0 ; i < mFilterOptionsRadioGroup.getChildCount() ; i ++){
				if(mFilterOptionsRadioGroup.getChildAt(i).getVisibility() == View.VISIBLE){
					// Only the first visible tab is marked selected, and only visually; no tab is
					// checked, so no fragment swap happens here.
					mFilterOptionsRadioGroup.getChildAt(i).setSelected(true);
					break;
				}
			}
		} else {
			TextUtility.setViewVisibility(mFilterOptionsRadioGroup, View.GONE);
		}
	}

	/**
	 * Looks up the schedule entry for this event and the current attendee. A non-empty schedule
	 * object id means the event is scheduled; any exception is printed and reported as not
	 * scheduled.
	 */
	protected boolean eventIsInMySchedule(){
		QPMySchedule mMySchedule;
		String eventId;
		boolean inSchedule = false;
		try{
			mMySchedule = qpMyScheduleComponent.getMyScheduleDAO().init(
					mDetailObject.getEventId(), qpQuickEvent.getQPUserManager().getUserAttendeeId());
			eventId = mMySchedule.getMyScheduleObjectId();
			// The entry is released right after its id is read; only the id string is used
			// afterwards.
			mMySchedule.invalidate();
			if(!TextUtils.isEmpty(eventId)){
				inSchedule = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inSchedule;
	}

	private void addRemoveMyScheduleOnClickAction() {
		// isLoginRequiredForMySchedule shows the login dialog itself, so nothing more is done here
		// when it returns true.
		if(!isLoginRequiredForMySchedule()){
			if(eventIsInMySchedule()){
				showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
			} else {
				showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
			}
		}
	}

	/**
	 * Returns true, after showing the login dialog, only when the schedule component requires
	 * login and the user is not logged in.
	 */
	protected boolean isLoginRequiredForMySchedule(){
		boolean loginRequired = false;
		if(qpMyScheduleComponent.isLoginRequired() && !qpQuickEvent.getQPUserManager().getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
			loginRequired = true;
		}
		return loginRequired;
	}

	protected View.OnClickListener getAddToCalendarOnlyOnClickListener(){
		View.OnClickListener addToCalendarOnly = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				addToCalendarOnly();
			}

		};
		return addToCalendarOnly;
	}

	/**
	 * Creates a device calendar entry with an empty description. Start and end times are built by
	 * combining the event date with the start or end time, parsed with the "H:mm:ss" pattern, then
	 * an analytics event is reported.
	 */
	private void addToCalendarOnly(){
		ActivityUtility.createCalendarEventOnDevice(
				this,
				mDetailObject.getTitle(),
				"",
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getStartTime(), mDetailObject.getEventDate(), "H:mm:ss"),
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getEndTime(), mDetailObject.getEventDate(), "H:mm:ss"),
				mDetailObject.getLocation());
		reportAnalyticsWithName(QPEventsComponent.getComponentName(), "add:tertiary", getAnalyticsParams());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Component titles fall back to the component's registered name when that component is
		// missing from the event.
		Dialog dialog = null;
		String myScheduleCompTitle;
		if(qpMyScheduleComponent != null){
			myScheduleCompTitle = qpMyScheduleComponent.getTitle();
		} else {
			myScheduleCompTitle = QPMyScheduleComponent.getComponentName();
		}
		String myNotesCompTitle;
		if(qpMyNotesComponent != null){
			myNotesCompTitle = qpMyNotesComponent.getTitle();
		} else {
			myNotesCompTitle = QPMyNotesComponent.getComponentName();
		}
		String sessionQACompTitle;
		if(qpSessionQAComponent != null){
			sessionQACompTitle = qpSessionQAComponent.getTitle();
		} else {
			sessionQACompTitle = QPSessionQAComponent.getComponentName();
		}
		switch (id) {
		// Confirms adding. The Yes button calls addRemoveToMySchedule, which checks membership
		// again instead of assuming an add.
		case DIALOG_ADD_TO_MY_SCHEDULE:
			dialog = new AlertDialog.Builder(this).setTitle(
					L.format(L.getString(L.BUTTON_ADD_TO_MYSCHEDULE,
							getString(R.string.BUTTON_ADD_TO_MYSCHEDULE)),myScheduleCompTitle))
					.setMessage(
							L.format(L.getString(L.ALERT_MY_SCHEDULE_ADD_MESSAGE,
									getString(R.string.MySchedule_addToMyScheduleMessage)),myScheduleCompTitle))
									.setCancelable(false)
									.setNegativeButton(L.getString(L.ALERT_NO,getString(R.string.No)),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
									.setPositiveButton(L.getString(L.ALERT_YES,getString(R.string.Yes)),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface _dialog, int id) {
											addRemoveToMySchedule();
										}
									}).create();
			break;
		// Confirms removal; it uses the same Yes handler as the add dialog.
		case DIALOG_REMOVE_FROM_MY_SCHEDULE:
			dialog = new AlertDialog.Builder(this).setTitle(
					L.format(L.getString(L.BUTTON_REMOVE_SCHEDULE,
							getString(R.string.BUTTON_REMOVE_MYSCHEDULE)),myScheduleCompTitle))
					.setMessage(
							L.format(L.getString(L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE, 
									getString(R.string.MySchedule_RemoveFromMyScheduleMessage)),myScheduleCompTitle))
									.setCancelable(false)
									.setNegativeButton(L.getString(L.ALERT_NO,getString(R.string.No)),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
									.setPositiveButton(L.getString(L.ALERT_YES,getString(R.string.Yes)),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface _dialog, int id) {
											addRemoveToMySchedule();
										}
									}).create();
			break;
		// Login prompts: Yes opens the log-on screen and the negative button only dismisses. Each
		// of the three prompts differs only in which component title appears in the message.
		case DIALOG_LOGIN_ALERT_SCHEDULE:
			dialog = new AlertDialog.Builder(this).setTitle(L.getString(L.LABEL_LOGIN_REQUIRED, getString(R.string.LABEL_LOGIN_REQUIRED)))
					.setMessage(
							L.format(L.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)),myScheduleCompTitle))
							.setCancelable(false)
							.setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog, int id) {
									launchLogOn();
								}
							})
							.setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}

							}).create();
			break;

		case DIALOG_LOGIN_ALERT_MY_NOTE:
			dialog = new AlertDialog.Builder(this).setTitle(L.getString(L.LABEL_LOGIN_REQUIRED, getString(R.string.LABEL_LOGIN_REQUIRED)))
					.setMessage(
							L.format(L.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)), myNotesCompTitle))
							.setCancelable(false)
							.setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog, int id) {
									launchLogOn();
								}
							})
							.setNegativeButton("Later", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {								
								}
							}).create();
			break;
		case DIALOG_LOGIN_ALERT_Q_AND_A:
			dialog = new AlertDialog.Builder(this).setTitle(L.getString(L.LABEL_LOGIN_REQUIRED, getString(R.string.LABEL_LOGIN_REQUIRED)))
					.setMessage(
							L.format(L.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)), sessionQACompTitle))
							.setCancelable(false)
							.setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog, int id) {
									launchLogOn();
								}
							})
							.setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {								
								}
							}).create();
			break;
		default:
			// Ids not handled here are passed to the superclass.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Checks membership again when the user confirms. A scheduled event is deleted only if the
	 * component allows it; otherwise a read-only toast is shown. An event not in the schedule is
	 * added.
	 */
	private void addRemoveToMySchedule() {
		if(eventIsInMySchedule()){			
			// Unlike eventIsInMySchedule, this lookup keys the schedule entry by the event's
			// object id.
			QPMySchedule qMySchedule = qpMyScheduleComponent.getMyScheduleDAO().init(
					mDetailObject.getObjectId(), qpQuickEvent.getQPUserManager().getUserAttendeeId());
			if(qpMyScheduleComponent.isAllowedToDeleteMySchedule(qMySchedule)) {
				// The progress bar is shown before the asynchronous call, and the callback hides
				// it again.
				setLoadingProgressBarVisible(true);
				qpMyScheduleComponent.deleteFromMySchedule(qMySchedule, getRemoveFromMyScheduleCallback(qMySchedule));
			}
			else {
				ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
			}
		} else {
			setLoadingProgressBarVisible(true);
			qpMyScheduleComponent.addToMySchedule(mDetailObject, getAddToMyScheduleCallback());
		}
	}

	/**
	 * The Boolean result is not read; only a non-null exception counts as failure. The schedule
	 * entry is released in every case.
	 */
	protected QMCallback<Boolean> getRemoveFromMyScheduleCallback(final QPMySchedule qMySchedule) {
		return new QMCallback<Boolean>() {
			@Override
			public void done(Boolean aBoolean, Exception e) {
				qMySchedule.invalidate();
				setLoadingProgressBarVisible(false);
				if (e != null) {
					QL.with(this).e("Failed to remove from MySchedule");
					// The toast is posted through runOnUiThread, so it is shown on the main thread
					// whichever thread calls done.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showShortToastMessage(EventDetailsTabFragmentActivity.this,
									L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE,
											getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
						}
					});
				}
			}
		};
	}

	/**
	 * Same pattern as the removal callback, but with no schedule entry to release.
	 */
	protected QMCallback<Boolean> getAddToMyScheduleCallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(Boolean aBoolean, Exception e) {
				setLoadingProgressBarVisible(false);
				if (e != null) {
					QL.with(this).e("Failed to add to MySchedule");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showShortToastMessage(EventDetailsTabFragmentActivity.this,
									L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE,
											getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
						}
					});
				}
			}
		};
	}

	/**
	 * The local variable shadows the field of the same name. Notes are opened with the event id,
	 * title and EVENT_TYPE object type, or the login prompt is shown when login is required.
	 */
	protected void launchMyNotesForEvent(){
		QPComponent qpMyNotesComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPMyNotesComponent.getComponentName());
		if(qpMyNotesComponent.isLoginRequired() && !qpQuickEvent.getQPUserManager().getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		} else {
			Intent intent = qpMyNotesComponent.getMainViewIntent(this);
			Bundle bundle = new Bundle();
			bundle.putLong("ID", mDetailObject.getId());
			bundle.putString("activity_title", mDetailObject.getTitle());
			bundle.putString("myNotesObjectType", QPMyNotesComponent.FROM_TYPE.EVENT_TYPE.name());
			intent.putExtras(bundle);
			startActivity(intent);
			reportAnalytics("add:secondary", getAnalyticsParams());
		}
	}

	/**
	 * Opens the Q&A detail screen for this event's id, or shows the Q&A login prompt when login is
	 * required and the user is not logged in.
	 */
	protected void launchSessionQAForEvent(){	
		QPSessionQAComponent sessionQAComponent = (QPSessionQAComponent) qpQuickEvent.getQPComponentsByName().get(QPSessionQAComponent.getComponentName());
		if(sessionQAComponent.isLoginRequired() && !qpQuickEvent.getQPUserManager().getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		}else{
			Intent detailIntent = sessionQAComponent.getDetailIntent(this, null);
			Bundle bundle = new Bundle();
			bundle.putLong("ID", mDetailObject.getId());
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);
			reportAnalytics("add:tertiary", getAnalyticsParams());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Returns true for the four handled items; any other item is passed to the superclass.
		switch (item.getItemId()) {
		case R.id.my_notes:
			launchMyNotesForEvent();
			break;
		case R.id.my_schedule:
			addRemoveMyScheduleOnClickAction();
			break;
		case R.id.calendar:
			addToCalendarOnly();
			break;
		case R.id.session_qa:
			launchSessionQAForEvent();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId) {
		boolean visible = true;
		switch (menuId) {
		case R.id.my_notes:		
			QPMyNotesComponent myNotesComponent = (QPMyNotesComponent)qpQuickEvent.getQPComponentsByName().get(QPMyNotesComponent.getComponentName());
			if(myNotesComponent == null || !myNotesComponent.isVisible() || !componentCategoryLinkDAO.getComponentVisible(getQPQuickEvent(), myNotesComponent)){
				visible = false;
			}
			break;
		case R.id.session_qa:
			QPComponent component = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPSessionQAComponent.getComponentName());
			// Session Q&A also requires the event itself to allow it.
			if(component == null || !mDetailObject.getAllowSessionQA() || !componentCategoryLinkDAO.getComponentVisible(getQPQuickEvent(), component)){
				visible = false;
			}
			break;
		default:
			visible = super.getMenuItemIsVisible(menuId);
			break;
		}
		return visible;
	}

	/**
	 * Enabled only when the event is editable for the schedule, a schedule or quick-meetings
	 * component exists, and the category link DAO reports the schedule component as visible.
	 */
	private boolean myScheduleButtonIsEnabled() {
		boolean enabled = true;
		QPComponent myScheduleComp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
		QPComponent quickMeetingComp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
		QPMyScheduleComponent qpMyScheduleComponent = (QPMyScheduleComponent) qpQuickEvent.getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());


		boolean myScheduleComponentAvailable;

		if (quickMeetingComp == null && myScheduleComp == null  && qpMyScheduleComponent == null) {
			myScheduleComponentAvailable = false;
		} else{
			myScheduleComponentAvailable = true;
		}

		boolean isEditable = qpEventsComponent.isEventEditableForMySchedule(mDetailObject.getObjectId());

		// Short-circuit order means the category visibility lookup runs only after the editable
		// and availability checks pass.
		if (!isEditable || !myScheduleComponentAvailable || !componentCategoryLinkDAO.getComponentVisible(getQPQuickEvent(), myScheduleComp)) {
			enabled = false;
		}

		return enabled;
	}

	/**
	 * Starts the log-on screen with the login-request flag set. The bundle copies the log-on
	 * intent's own "component_id" extra, so that value is carried over when the bundle is merged
	 * back in.
	 */
	private void launchLogOn(){
		Bundle bundle = new Bundle();
		bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
		Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
		bundle.putString("component_id",
				logOnIntent.getStringExtra(
						"component_id"));
		logOnIntent.putExtras(bundle);
		startActivity(logOnIntent);
	}

	/**
	 * Answers true to the superclass's question, opting this screen into the determinate
	 * action-bar progress bar.
	 */
	@Override
	protected boolean shouldRequestActionBarDeterminateProgressBar() {
		return true;
	}


}
