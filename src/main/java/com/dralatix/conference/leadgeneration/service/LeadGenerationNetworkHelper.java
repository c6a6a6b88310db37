package com.dralatix.conference.leadgeneration.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls of Lead Generation: the attendee's leads, adding a lead by its code, editing a lead's note.
 */
public interface LeadGenerationNetworkHelper {

	/**
	 * Brings down the attendee's leads into MyLeadGeneration.
	 */
	void getMyLeadGenerationContacts(QMCallback<Boolean> callback);

	/**
	 * Adds the attendee whose lead code (exchange number or scanned code) is identifier; the callback gets the lead's name.
	 */
	void generateLeadContact(QMCallback<String> callback, String identifier, String note);

	void editMyLeadContactNote(QMCallback<Boolean> callback, String myLeadGenerationId, String note);
}
