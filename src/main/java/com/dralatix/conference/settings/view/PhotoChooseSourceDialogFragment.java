/*
 * Shows a list dialog of photo actions and forwards the chosen one to a PhotoChooseListener. The
 * listener is the target fragment when it implements the interface, and otherwise the host
 * activity. onAttach resolves it, so it must run before onCreateDialog, which builds the option
 * labels and asks the listener whether to offer a removal entry. Each tap calls one listener
 * method chosen by list position and then dismisses the dialog.
 */
package com.dralatix.conference.settings.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class PhotoChooseSourceDialogFragment extends QMDialogFragment {

    public static final String TAG = PhotoChooseSourceDialogFragment.class
            .getName();
    /**
     * Public so that code handling activity results can match these codes; this class starts no
     * activity itself.
     */
    public static final int INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 122;
    public static final int INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 222;
    private PhotoChooseListener mListener;
    private Uri cameraOutputUri;

    public PhotoChooseSourceDialogFragment(){}

    public static PhotoChooseSourceDialogFragment newInstance() {
        PhotoChooseSourceDialogFragment frag = new PhotoChooseSourceDialogFragment();
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment is tried first, and a failed cast is swallowed so that the activity
        // can be tried next.
        if (getTargetFragment() != null) {
            try {
                mListener = (PhotoChooseListener) getTargetFragment();
            } catch (Exception e) {
            }
        }
        if (mListener == null) {
            try {
                mListener = (PhotoChooseListener) getActivity();
            } catch (Exception e) {
            }
        }
        // Failing at attach time lets the click handler and getEditPhotoOptions call mListener
        // without a null check.
        if (mListener == null)
            throw new IllegalArgumentException(
                    "The actiivty or target fragment must implement "
                            + PhotoChooseListener.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ActivityUtility
                .getAlertDialogBuilder(mContext)
                .setTitle(
                        L.getString(L.LABEL_EDIT_PHOTO,
                                getString(R.string.LABEL_EDIT_PHOTO)))
                .setItems(getEditPhotoOptions(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // which is the position in the array from getEditPhotoOptions.
                                // Position 2 exists only when canRemoveAttendeePhoto returned true
                                // when the dialog was built, so with two items case 2 is never
                                // reached.
                                switch (which) {
                                    case 0:
                                        mListener.requestPhotoCapture();
                                        break;
                                    case 1:
                                        mListener.requestPhotoCropFromPhotoUri(
                                                cameraOutputUri);
                                        break;
                                    case 2:
                                        mListener.removeAttendeePhoto();
                                        break;
                                    default:
                                        break;
                                }
                                // Dismisses after every tap, including positions that match no
                                // case.
                                dismiss();
                            }
                        }).create();
    }

    private String[] getEditPhotoOptions() {
        String chooseFromGallery = L.getString(
                L.OPTION_CHOOSE_FROM_GALLERY,
                getString(R.string.ALERT_CHOOSE_EXISTING_PHOTO));
        String capturePhoto = L.getString(L.OPTION_CAPTURE_PHOTO,
                getString(R.string.ALERT_TAKE_PHOTO));
        String removePhoto = L.getString(L.BUTTON_REMOVE_PHOTO,
                getString(R.string.BUTTON_REMOVE_PHOTO));

        // The removal label is appended last, so the two shared entries keep positions 0 and 1 in
        // both arrays.
        return mListener.canRemoveAttendeePhoto() ? new String[]{
                chooseFromGallery, capturePhoto, removePhoto
        } : new String[]{
                chooseFromGallery, capturePhoto
        };
    }

    public interface PhotoChooseListener {
        public void requestPhotoCapture();

        public void requestPhotoCropFromPhotoUri(Uri photoUri);

        public void removeAttendeePhoto();

        public boolean canRemoveAttendeePhoto();
    }

}
