package com.dralatix.conference.exhibitorcollateral.view;

/**
 * How an attendee unlocks an exhibitor's documents.
 */
public enum UnlockMethod {
	NONE,
	PIN,
	QR,
	PIN_OR_QR
}
