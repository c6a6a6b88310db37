/*
 * Sets up the message button on attendee screens and supplies the round default attendee picture.
 * The button is hidden when messaging is absent or disabled for the event, is enabled only for
 * attendees who allow messages, and is made invisible on the current user's own profile. The
 * placeholder is read from the cache directory when present; otherwise it is decoded from the
 * bundled drawable, cropped to a circle, written to the cache and returned.
 */
package com.dralatix.conference.attendees;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

public class AttendeeViewHelperImpl implements AttendeeViewHelper {
    @Override
    public void setMessageButtonOnClickListener(Context context, QPMessagingComponent qpMessagingComponent, View view, QPAttendee qAttendee) {
        if(qpMessagingComponent==null||!QPComponent.isComponentEnabled(qpMessagingComponent.
                        getQPQuickEvent().getAppId(), QPMessagingComponent.getComponentName())) {
            view.setVisibility(View.GONE);
        }else {
            view.setOnClickListener(getShowInAppMessageComposerOnClickListener(context, qpMessagingComponent, qAttendee));
            // The listener is attached before this check, so a disabled button still holds it. A
            // null attendee, or one that disallows messages, leaves the button disabled and GONE.
            if (qAttendee != null && qAttendee.getAllowMessage()) {
                view.setEnabled(true);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setEnabled(false);
                view.setVisibility(View.GONE);
            }

            // This check runs after the allow check. INVISIBLE, unlike GONE, keeps the button's
            // layout space while hiding it on the user's own profile.
            String currentUserAttendeeId = qpMessagingComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId();
            boolean currentUserIsLoggedInAsSameAttendee = qAttendee != null && currentUserAttendeeId.equals(qAttendee.getAttendeeId());
            if (currentUserIsLoggedInAsSameAttendee) {
                TextUtility.setViewVisibility(view, View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener getShowInAppMessageComposerOnClickListener(final Context context, final
    QPMessagingComponent qpMessaging, final QPAttendee qAttendee){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The composer intent is built at tap time, not when the listener is created, from
                // the attendee captured at setup.
                if (qpMessaging != null) {
                    Intent intent = qpMessaging.getMessageComposeIntentForRecipient(context, qAttendee);
                    context.startActivity(intent);
                }
            }
        };
    }

    @Override
    public BitmapDrawable getAttendeePlaceholderImage(Context context, int targetSize, String defaultImageArtifactName) {
        // targetSize is in dip and is converted with the device density; for example, the
        // two-argument overload passes 157 dip. The cache is keyed only by the artifact name, so
        // an existing file is returned at whatever size it was first made.
        int width = (int) ActivityUtility.convertDipToPx(context, targetSize);
        BitmapDrawable drawable = BitmapDrawableUtility.getDrawableFromCacheDirector(context, defaultImageArtifactName);

        if(drawable == null) {
            Bitmap defaultAttendeeImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_attendee_default);

            Bitmap circleCroppedDefaultImage = BitmapDrawableUtility.getCircleBitmap(defaultAttendeeImage, width);
            // Only the cropped copy is cached and returned, so the full-size decoded bitmap is
            // recycled as soon as the circle copy exists.
            defaultAttendeeImage.recycle();

            BitmapDrawableUtility.exportBitmapToCacheDirectory(context, circleCroppedDefaultImage, defaultImageArtifactName);
            drawable = new BitmapDrawable(context.getResources(), circleCroppedDefaultImage);
            return drawable;

        } else {
            return drawable;
        }
    }

    @Override
    public BitmapDrawable getAttendeePlaceholderImage(Context context, String defaultImageArtifactName) {
        return getAttendeePlaceholderImage(context, 157, defaultImageArtifactName);
    }
}
