package com.dralatix.conference.settings.profileViewHolders;

/**
 * Implemented by the My Profile screen: the photo row asks it to change or remove the user's photo.
 */
public interface MyProfilePhotoActionListener {

	/**
	 * Lets the user pick a new photo (camera or gallery).
	 */
	void requestUpdatePhoto();

	/**
	 * Removes the user's photo.
	 */
	void removeProfilePhoto();

	/**
	 * A photo was picked.
	 *
	 * @param imagePath the photo's path or uri
	 * @param isCameraPhoto whether the camera took it
	 */
	void onPhotoChosen(String imagePath, boolean isCameraPhoto);
}
