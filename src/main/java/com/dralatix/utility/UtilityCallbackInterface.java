package com.dralatix.utility;

/**
 * Marks the callbacks through which the utilities hand user actions (a link, an image clicked...)
 * back to the screen using them.
 */
public interface UtilityCallbackInterface {
}
