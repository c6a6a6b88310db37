package com.dralatix.conference.attendees.view.details;

import android.text.TextUtils;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.contactexchange.model.QPMyContactExchange;
import com.dralatix.conference.core.user.QPUserManagerInterface;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;

/**
 * An attendee's email and phone show when the attendee allows it, when the user is that attendee, or when
 * the user has exchanged contacts with the attendee or holds the attendee as a lead.
 */
public class AttendeePrivacySettingsImpl implements AttendeePrivacySettings {

	private QPAttendee mAttendee;
	private MyContactExchangeDAO mContactExchangeDAO;
	private MyLeadGenerationDAO mLeadGenerationDAO;
	private QPUserManagerInterface mUserManager;
	private Boolean mIsContact;

	public AttendeePrivacySettingsImpl(QPAttendee attendee, MyContactExchangeDAO contactExchangeDAO, MyLeadGenerationDAO leadGenerationDAO, QPUserManagerInterface userManager) {
		mAttendee = attendee;
		mContactExchangeDAO = contactExchangeDAO;
		mLeadGenerationDAO = leadGenerationDAO;
		mUserManager = userManager;
	}

	@Override
	public boolean allowEmail() {
		return mAttendee != null && (mAttendee.getAllowEmail() || isContact());
	}

	@Override
	public boolean allowPhone() {
		return mAttendee != null && (mAttendee.getAllowPhone() || isContact());
	}

	/**
	 * True when the attendee is the user, or the user has exchanged contacts with or generated a lead of the attendee.
	 */
	private boolean isContact() {
		if (mIsContact == null) {
			mIsContact = false;
			String attendeeId = mAttendee.getAttendeeId();
			String userAttendeeId = mUserManager != null ? mUserManager.getUserAttendeeId() : null;
			if (!TextUtils.isEmpty(attendeeId) && !TextUtils.isEmpty(userAttendeeId)) {
				if (attendeeId.equalsIgnoreCase(userAttendeeId)) {
					mIsContact = true;
				}
				if (!mIsContact && mContactExchangeDAO != null) {
					QPMyContactExchange exchange = mContactExchangeDAO.init(attendeeId, userAttendeeId);
					mIsContact = exchange.exists();
					exchange.invalidate();
				}
				if (!mIsContact && mLeadGenerationDAO != null) {
					QPMyLeadGeneration lead = mLeadGenerationDAO.init(attendeeId, userAttendeeId);
					mIsContact = lead.exists();
					lead.invalidate();
				}
			}
		}
		return mIsContact;
	}
}
