/*
 * Each constant pairs one attendee field with two view holder classes. The constant names are
 * spelled exactly like the matching QPAttendee column names, so a field key resolves through
 * valueOf. Callers pick getAttendeeViewHolderClass for the details screen or
 * getMyProfileViewHolderClass for the profile editor, and must handle a null class.
 */
package com.dralatix.conference.attendees.model;

import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailEmailViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailFirstNameViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailLastNameViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailPhoneViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailPhotoViewHolder;
import com.dralatix.conference.attendees.view.details.viewHolder.AttendeeDetailWebsiteViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowEmailViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowMessagesViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileAllowPhoneViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileBioViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileCompanyViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileEmailViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileFirstNameViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileLastNameViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhoneViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhotoViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfileWebsiteViewHolder;

/**
 * Maps the option keys of the attendees component's list items (the attendee fields) to the view holder
 * showing the field on the attendee details screen and the one editing it on the My Profile screen
 * (null where a screen has no view for the field).
 */
public enum MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP {
	/**
	 * Declaration order is the order values() returns, so moving a constant reorders any list
	 * built by iterating the enum. valueOf is case-sensitive: "firstName" resolves, while
	 * "FirstName" throws IllegalArgumentException.
	 */
	photo(AttendeeDetailPhotoViewHolder.class, MyProfilePhotoViewHolder.class),
	firstName(AttendeeDetailFirstNameViewHolder.class, MyProfileFirstNameViewHolder.class),
	lastName(AttendeeDetailLastNameViewHolder.class, MyProfileLastNameViewHolder.class),
	/**
	 * title has no view on either screen, so both getters return null for it.
	 */
	title(null, null),
	company(null, MyProfileCompanyViewHolder.class),
	email(AttendeeDetailEmailViewHolder.class, MyProfileEmailViewHolder.class),
	phone(AttendeeDetailPhoneViewHolder.class, MyProfilePhoneViewHolder.class),
	website(AttendeeDetailWebsiteViewHolder.class, MyProfileWebsiteViewHolder.class),
	bio(null, MyProfileBioViewHolder.class),
	/**
	 * The three allow flags, like company and bio, appear only on My Profile: six constants have a
	 * null details class, and only title lacks a profile class.
	 */
	allowEmail(null, MyProfileAllowEmailViewHolder.class),
	allowPhone(null, MyProfileAllowPhoneViewHolder.class),
	allowMessage(null, MyProfileAllowMessagesViewHolder.class);

	private final Class<?> mAttendeeViewHolderClass;
	private final Class<?> mMyProfileViewHolderClass;

	/**
	 * Either argument may be null; the fields are final, so the mapping is fixed once the
	 * constants exist.
	 */
	MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP(Class<?> attendeeViewHolderClass, Class<?> myProfileViewHolderClass) {
		mAttendeeViewHolderClass = attendeeViewHolderClass;
		mMyProfileViewHolderClass = myProfileViewHolderClass;
	}

	public Class<?> getAttendeeViewHolderClass() {
		return mAttendeeViewHolderClass;
	}

	public Class<?> getMyProfileViewHolderClass() {
		return mMyProfileViewHolderClass;
	}
}
