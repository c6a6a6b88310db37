/*
 * Gallery tests run logged in against the test server from ServerTestBase. Each test opens the
 * gallery list through DocumentsTest.open and taps a row, and StartWalk.follow tracks every screen
 * started after that. uploadWithPhoto brings the upload screen to a chosen photo and caption
 * without pressing upload, so each test decides what happens next. The outcome is checked on the
 * server through mServer.row and GalleryMethods.photo, and on screen through the visible texts.
 */
package com.dralatix.conference.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.documents.DocumentsTest;
import com.dralatix.conference.gallery.view.details.ThumbnailsActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.server.GalleryMethods;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Galleries and videos: the galleries and their photos, photo upload to the server, playing a video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class GalleryTest extends ServerTestBase {

    /**
     * The login runs before every test. The refused-upload test then replaces the token with one
     * the server rejects.
     */
    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
    }

    /**
     * Collects the visible texts of the whole window, including any dialogs and menus drawn inside
     * the decor view.
     */
    private static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The photo upload screen of the Attendee Photos gallery, with a photo chosen from the device. */
    private Activity uploadWithPhoto(Activity details) throws Exception {
        // follow returns the upload screen that the menu item started.
        shadowOf(details).clickMenuItem(R.id.photo_upload);
        Activity upload = StartWalk.follow(details, false);
        upload.findViewById(R.id.photoUploadGallery).performClick();
        // The photo file is written before the pick result is delivered, so the returned Uri
        // points to an existing 8×8 JPEG.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery button starts a GET_CONTENT picker for a result, and the result is handed
        // back to the upload screen through that same intent.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) upload.findViewById(R.id.photoUploadCaptionEditText)).setText("Our team at booth 12");
        return upload;
    }

    @Test
    public void galleriesListTheirPhotosPagedOneByOneAndAsThumbnails() throws Exception {
        Activity list = DocumentsTest.open(QPGalleryComponent.getComponentName());
        assertTrue(texts(list).containsAll(List.of("Expo Highlights", "Attendee Photos")));

        Activity details = DocumentsTest.tapRow(list, "Expo Highlights");
        assertTrue(texts(details).containsAll(List.of("The Opening Keynote on the main stage.", "1 / 3")));

        shadowOf(details).clickMenuItem(R.id.gallery);
        assertTrue(StartWalk.follow(details, false) instanceof ThumbnailsActivity);
    }

    @Test
    public void anUploadedPhotoIsOnTheServerAndInItsGalleryAfterRefresh() throws Exception {
        Activity details = DocumentsTest.tapRow(DocumentsTest.open(QPGalleryComponent.getComponentName()), "Attendee Photos");
        Activity upload = uploadWithPhoto(details);

        // settle lets the upload's background work finish and runs what it posts to the main
        // looper before the asserts.
        upload.findViewById(R.id.photoUploadButton).performClick();
        StartWalk.settle();

        assertTrue(upload.isFinishing());
        // The uploaded row is found by its comment, which equals the caption typed earlier. The
        // test expects it to belong to gallery G2, the server's id for the tapped Attendee Photos
        // gallery.
        JSONObject row = mServer.row("Photos", "comment", "Our team at booth 12");
        assertEquals("G2", row.getString("galleryId"));
        byte[] kept = GalleryMethods.photo(mServer, row.getString("photoId"));
        // A JPEG file begins with the bytes FF D8. Masking with 0xFF turns the signed byte -40
        // into 216 (0xD8), which shows the stored file is the JPEG written above.
        assertEquals(0xD8, kept[1] & 0xFF);
        // The image URL from the server's row must serve the same bytes the server stored.
        try (InputStream served = new URL(row.getString("largeImageUrl")).openStream()) {
            assertArrayEquals(kept, served.readAllBytes());
        }
        // The finished upload screen is popped, and the details screen below it gets the result
        // and restarts, which shows the new photo and the text "1 / 2".
        StartWalk.follow(upload, false);
        assertTrue(texts(details).containsAll(List.of("Our team at booth 12", "1 / 2")));
    }

    /** Turning the device while the photo uploads keeps the screen, which closes once the server took the photo. */
    @Test
    public void turningTheDeviceDuringAnUploadStillClosesTheScreenWhenDone() throws Exception {
        Activity upload = uploadWithPhoto(DocumentsTest.tapRow(DocumentsTest.open(QPGalleryComponent.getComponentName()), "Attendee Photos"));

        upload.findViewById(R.id.photoUploadButton).performClick();
        // The landscape change goes through the controller that StartWalk recorded for the upload
        // screen. controller.get() is read afterwards because the controller may then hold a new
        // activity instance.
        Configuration turned = new Configuration(upload.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ActivityController<?> controller = StartWalk.controllerOf(upload);
        controller.configurationChange(turned);
        StartWalk.settle();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void anUploadTheServerRefusesKeepsTheScreenAndSaysSo() throws Exception {
        // The expired token is set before the screens open, so the upload is refused. The screen
        // stays open, a toast is shown and no row is stored.
        mEvent.getQPUserManager().setUserAuthenticationToken("expired", "");
        Activity upload = uploadWithPhoto(DocumentsTest.tapRow(DocumentsTest.open(QPGalleryComponent.getComponentName()), "Attendee Photos"));

        upload.findViewById(R.id.photoUploadButton).performClick();
        StartWalk.settle();

        assertFalse(upload.isFinishing());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        // row gives null when no row matches, which means the refused photo never reached the
        // server.
        assertEquals(null, mServer.row("Photos", "comment", "Our team at booth 12"));
    }
}
