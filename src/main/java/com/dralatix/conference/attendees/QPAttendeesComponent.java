/*
 * Plugs the attendee list into the event framework. setup creates the attendee DAO and view
 * helper, onPostSetup indexes the component's general list items by name for field-visibility
 * checks, and the list-fragment callbacks feed DAO cursors into attendee row adapters. It also
 * builds the intents for the list, detail and search screens, passing the component id and event
 * app id to each. Its contact-insert intent includes phone and email according to the attendee's
 * sharing settings or an exchange already recorded with the current user. Messaging and notes are
 * declared as dependent components.
 */
package com.dralatix.conference.attendees;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.dao.AttendeeDAOImpl;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.attendees.view.search.AttendeeSearchActivity;
import com.dralatix.conference.contactexchange.QPContactExchangeComponent;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.contactexchange.model.QPMyContactExchange;
import com.dralatix.conference.leadgeneration.QPLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.configuration.event.QPListItem;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import dagger.ObjectGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QPAttendeesComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor>{
	/**
	 * Cache file name for the circle-cropped default attendee picture; both placeholder overloads
	 * read and write this same name.
	 */
	public static final String ATTENDEE_PLACE_HOLDER_FILENAME =  "image_attendee_default.png";

	protected AttendeeDAO mAttendeeDAO;
	protected AttendeeViewHelper attendeeViewHelper;
	/**
	 * Filled in onPostSetup. isFieldVisible dereferences it, so it must not be called before
	 * post-setup has run.
	 */
	private Map<String, QPListItem> attendeeComponentListItemsMap;


	public QPAttendeesComponent(Context ctx, QPQuickEvent qpSnapEvent, ObjectGraph objectGraph) {
		super(ctx, qpSnapEvent, objectGraph);
	}
	
	@Override
    public void setup(Context context) {
		// Replaces any DAO or view helper set earlier through the setters, so custom ones must be
		// supplied after setup.
		mAttendeeDAO = new AttendeeDAOImpl(getQPQuickEvent().getQPContext(),getQPQuickEvent().getQPEventLocaleManager(), getQPQuickEvent().getQPUserManager());
		attendeeViewHelper = new AttendeeViewHelperImpl();
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
		attendeeComponentListItemsMap = new HashMap<String, QPListItem>();

		// Keyed by item name; if two items share a name, the later one in the list wins.
		for(QPListItem listItem : getComponentGeneralListItems()){
			attendeeComponentListItemsMap.put(listItem.getName(), listItem);
		}
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// A new set is built on every call, so callers can change it without touching this
		// component.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPMessagingComponent.getComponentName());
		dependentComponents.add(QPMyNotesComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void refresh() {}

	@Override
	public void refresh(QMCallback callback) {}
		
	@Override
	public void tearDown() {}
	
	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject){
		Intent intent = new Intent(context, AttendeeDetailsFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}
	
	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject){
		return null;
	}
	
	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());

		return intent;
	}
	
	@Override
	public QMFragment getMainFragment(Bundle extraArgs) {
		
		// A null bundle is replaced so the ids can always be stored. Any component_id or
		// snapEventAppId already in the caller's bundle is overwritten.
		if(extraArgs==null){
			extraArgs = new Bundle();
		}
		
		extraArgs.putString("component_id", getComponentId());
		extraArgs.putString("snapEventAppId", getQPQuickEvent().getAppId());
		
		QPListFragment<QMCursorAdapter, Cursor> frag = new QPListFragment<QMCursorAdapter, Cursor>();
		frag.setArguments(extraArgs);
		
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context){
		Intent intent = new Intent(context, AttendeeSearchActivity.class); 
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}
	
	public Intent getAddAttendeeToContact(QPAttendee qpAttendee){
		
		String userAttendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
		
		boolean isExchanged = false;
		
		// Exchange lookups are skipped when the attendee is the current user (compared
		// case-insensitively). isExchanged then stays false, so only the attendee's own sharing
		// flags apply.
		if(!qpAttendee.getAttendeeId().equalsIgnoreCase(userAttendeeId)){
			// Either component may be absent from the event; a null lookup just leaves isExchanged
			// unchanged.
			QPContactExchangeComponent contactExchangeComponent = (QPContactExchangeComponent)getQPQuickEvent().getQPComponentsByName().get(QPContactExchangeComponent.getComponentName());
			if(contactExchangeComponent != null){
				MyContactExchangeDAO exchangeDAO = contactExchangeComponent.getMyContactExchangeDAO();
				QPMyContactExchange qpMyContactExchange = exchangeDAO.init(qpAttendee.getAttendeeId(), userAttendeeId);
				isExchanged = qpMyContactExchange.exists();
				// The record is invalidated as soon as exists() has been read; nothing else from
				// it is used.
				qpMyContactExchange.invalidate();
			}
			
			QPLeadGenerationComponent leadGenerationComponent = (QPLeadGenerationComponent)getQPQuickEvent()
																.getQPComponentsByName().get(QPLeadGenerationComponent.getComponentName());
			// Lead generation is consulted only when no contact exchange was found, so either
			// record alone is enough to unlock hidden phone and email.
			if(!isExchanged && leadGenerationComponent != null){
				MyLeadGenerationDAO generationDAO = leadGenerationComponent.getMyLeadGenerationDAO();
				QPMyLeadGeneration qMyLeadGen = generationDAO.init(qpAttendee.getAttendeeId(), userAttendeeId);
				isExchanged = qMyLeadGen.exists();
				qMyLeadGen.invalidate();
			}
		}
		
		String phoneNumber = qpAttendee.getPhone();
		String email = qpAttendee.getEmail();
        String title = qpAttendee.getTitle();
        String company = qpAttendee.getCompany();

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/contact");
        intent.putExtra("name", qpAttendee.getFullName());

		// For example, an attendee with a phone number but allowPhone false still has it included
		// when either exchange record exists. An empty number is never added.
		if(!TextUtils.isEmpty(phoneNumber) && (qpAttendee.getAllowPhone() || isExchanged)){
			intent.putExtra("phone", phoneNumber);
		}
		
		
		if(!TextUtils.isEmpty(email) && (qpAttendee.getAllowEmail() || isExchanged)){
			intent.putExtra("email", email);
		}

        // Job title and company are added whenever they are non-empty, without any sharing check.
        if(!TextUtils.isEmpty(title)){
            intent.putExtra("job_title", title);
        }

        if(!TextUtils.isEmpty(company)){
            intent.putExtra("company", company);
        }

        return intent;
	}
	
	public void setMessageAttendeeButtonOnClickListener(Context context, View view, QPAttendee qAttendee){
		// The messaging component may be missing from the event; in that case the helper receives
		// null and hides the button.
		QPMessagingComponent qpMessagingComponent = (QPMessagingComponent) getQPQuickEvent().getQPComponentsByName().get(QPMessagingComponent.getComponentName());
		attendeeViewHelper.setMessageButtonOnClickListener(context, qpMessagingComponent, view, qAttendee);
	}

	public AttendeeDAO getQPAttendeeDAO(){
		return mAttendeeDAO;
	}

    public void setAttendeeDAO(AttendeeDAO attendeeDAO){
        this.mAttendeeDAO = attendeeDAO;
    }

	public void setAttendeeViewHelper(AttendeeViewHelper viewHelper){
		this.attendeeViewHelper = viewHelper;
	}

	public static String getComponentName() {
		return "Attendees";
	}

	@Override
	public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	public Cursor getListData(Context ctx) {
		return mAttendeeDAO.getListingData();
	}

	@Override
	public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		// The adapter gets the attendees component as registered in the event by name, along with
		// this component's DAO, the event style sheet and the attendee row layout.
		QMCursorAdapter adapter = new AttendeeRowCursorAdapter(ctx, getQPAttendeeDAO(), styleSheet, ((QPAttendeesComponent) getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName())), data, getListRowLayout(), true);
		return adapter;
	}

	@Override
	public Intent getOnListItemClickedIntent(Context ctx, int position, long id, Cursor data) {
		// The row id from the list goes under "ID", added to the detail intent's component and
		// event ids.
		Intent intent = getDetailIntent(ctx, null);

		Bundle extras = new Bundle();
		extras.putLong("ID", id);
		intent.putExtras(extras);

		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.attendees_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		// The localized component title is passed as an argument to the empty-list message, so the
		// template can name the component.
		String localizedComponentName = localer.getString(L.componentAttendeesTitle, ctx.getString(R.string.componentAttendeesTitle));
		return localer.getString(L.LABEL_EMPTY_ATTENDEES_TITLE, ctx.getString(R.string.Component_emptyMessage), localizedComponentName);
	}

	@Override
	public String getListTitle(Context ctx) {
		return null;
	}

	@Override
	public int getListBackgroundResource() {
		return R.drawable.bg_attendees;
	}

	@Override
	public boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		return false;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
		boolean result = false;
		switch(item.getItemId()) {
		// Only the search item is handled: it opens the attendee search screen and returns true.
		// Every other item returns false so other handlers can process it.
		case R.id.search:
			Intent searchIntent = getSearchIntent(ctx);
			ctx.startActivity(searchIntent);
			result = true;
			break;
		}
		return result;
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return this;
	}

	public String getPhotoUploadURL(){
		// The uploadUrl field must hold a String, or this cast fails.
		return (String) getFields().get("uploadUrl");	
	}

	public boolean isFieldVisible(String fieldName){
		QPListItem listItem = attendeeComponentListItemsMap.get(fieldName);
		if(listItem != null){
			// The item's isVisible field is parsed into the boolean result; a name with no list
			// item is treated as not visible.
			return TextUtility.parseString(listItem.getField("isVisible"));
		}
		return false;
	}

	public BitmapDrawable getAttendeePlaceholderImage(Context context){
        // 157 dip is the default target width, the same default AttendeeViewHelperImpl uses.
        return getAttendeePlaceholderImage(context, 157);
	}

    public BitmapDrawable getAttendeePlaceholderImage(Context context, int targetSize) {
        int width = (int) ActivityUtility.convertDipToPx(context, targetSize);
        // The cached file is looked up by name only, so it is returned whatever targetSize is
        // requested. The size matters only when the file is not cached yet.
        BitmapDrawable drawable = BitmapDrawableUtility.getDrawableFromCacheDirector(context, QPAttendeesComponent.ATTENDEE_PLACE_HOLDER_FILENAME);

        if(drawable == null) {
            Bitmap defaultAttendeeImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_attendee_default);

            Bitmap circleCroppedDefaultImage = BitmapDrawableUtility.getCircleBitmap(defaultAttendeeImage, width);
            // Only the cropped copy is kept, so the full-size decoded bitmap is recycled at once.
            defaultAttendeeImage.recycle();

            BitmapDrawableUtility.exportBitmapToCacheDirectory(context, circleCroppedDefaultImage, QPAttendeesComponent.ATTENDEE_PLACE_HOLDER_FILENAME);
            drawable = new BitmapDrawable(context.getResources(), circleCroppedDefaultImage);
            return drawable;

        } else {
            return drawable;
        }
    }
	
}
