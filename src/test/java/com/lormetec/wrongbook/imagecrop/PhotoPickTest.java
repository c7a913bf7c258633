/*
 * Follows TransparentActivity and ImagePicker through pick, permission and crop, with Robolectric
 * standing in for the other apps: each activity they start is read back with its request code and
 * answered through receiveResult. A gallery pick asks for read permission, then starts the
 * cropper, and the crop helper runs CropImageActivity itself and hands its result to the starter.
 * Native graphics mode makes bitmaps really encode and decode, so size() can read the output's
 * dimensions. The camera path asks for camera permission and uses a media provider. Refusals and
 * cancels end with RESULT_CANCELED.
 */
package com.lormetec.wrongbook.imagecrop;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.lormetec.wrongbook.activity.TransActivity;
import com.lormetec.wrongbook.TestSupport;
import com.lormetec.wrongbook.utils.ImagePicker;
import com.lormetec.wrongbook.utils.PictureUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickTest {
    /**
     * Single-entry arrays shaped like the arguments of onRequestPermissionsResult.
     */
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * The activity that starts TransparentActivity and ImagePicker and receives their results.
     */
    private Activity caller;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * start only registers a request with RESCODE_URI on the caller, so the test builds the
     * activity from that intent itself.
     */
    private TransparentActivity startTransparent(boolean gallery) {
        TransparentActivity.start(caller, gallery);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(TransparentActivity.RESCODE_URI, started.requestCode);
        return Robolectric.buildActivity(TransparentActivity.class, started.intent).setup().get();
    }

    /**
     * Runs the crop screen that the activity started, taking the whole image, and hands its answer
     * back; returns that answer.
     */
    private static Intent crop(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // A crop screen that finished while loading, as for the missing image, has no button to
        // press.
        if (!crop.isFinishing()) {
            ViewGroup layout = crop.findViewById(android.R.id.content);
            ((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        }
        // Delivers the crop's result code and intent to the starter, as onActivityResult would on
        // a device.
        shadowOf(from).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return shadowOf(crop).getResultIntent();
    }

    private static int[] size(String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only width and height, without decoding pixels.
        options.inJustDecodeBounds = true;
        // Uses the URI's path as a file path, so only file: URIs work here.
        BitmapFactory.decodeFile(Uri.parse(uri).getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void galleryPickIsCroppedAndScaledForTheCaller() throws Exception {
        TransparentActivity activity = startTransparent(true);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery pick is requested with code 400.
        assertEquals(400, pick.requestCode);
        File image = TestSupport.image(300, 200);
        // A 300 by 200 image is handed back as the picked one.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // After the pick, read permission is asked for with RESCODE_URI.
        assertEquals(TransparentActivity.RESCODE_URI, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(READ);
        // Robolectric does not answer permission requests, so the grant is set on the shadow and
        // then delivered by hand.
        activity.onRequestPermissionsResult(TransparentActivity.RESCODE_URI, READ, GRANTED);
        crop(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String uri = shadowOf(activity).getResultIntent().getStringExtra(TransparentActivity.RESULTURI);
        int[] size = size(uri);
        // The 300 by 200 image comes back scaled to TARGET_W by TARGET_H.
        assertEquals(PictureUtils.TARGET_W, size[0]);
        assertEquals(PictureUtils.TARGET_H, size[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageRefusedAfterAGalleryPickClosesWithoutResult() throws Exception {
        TransparentActivity activity = startTransparent(true);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.image(30, 20))));
        // Refused without any grant, so the activity closes and sets no result.
        activity.onRequestPermissionsResult(TransparentActivity.RESCODE_URI, READ, DENIED);
        assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cameraAsksPermissionAndDenialOrCancelClosesWithoutResult() {
        TransparentActivity denied = startTransparent(false);
        // The camera path asks for permission with code 300 as soon as it starts.
        assertEquals(300, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(300, CAMERA, DENIED);
        assertEquals("请打开拍照权限", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        // The host's media store, which the framework asks to turn the camera's file:// target
        // into a content:// one.
        Robolectric.buildContentProvider(MediaHost.class).create("media");
        TransparentActivity granted = startTransparent(false);
        shadowOf(granted.getApplication()).grantPermissions(CAMERA);
        granted.onRequestPermissionsResult(300, CAMERA, GRANTED);
        ShadowActivity.IntentForResult capture = shadowOf(granted).getNextStartedActivityForResult();
        // The capture is requested with code 500.
        assertEquals(500, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent carries an output target for the photo.
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // A cancelled capture with no data closes the activity with no result.
        shadowOf(granted).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(granted).getResultCode());
    }

    /**
     * Answers every call with one fixed content URI under EXTRA_STREAM, reports image/jpeg as
     * type, and returns empty answers to the rest.
     */
    public static class MediaHost extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void unreadableImageMakesTheCropErrorToast() {
        // Read permission is granted up front, so after the pick no request is made and the crop
        // starts at once.
        shadowOf(caller.getApplication()).grantPermissions(READ);
        TransparentActivity activity = startTransparent(true);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getFilesDir(), "missing.png"))));
        crop(activity);
        // The toast from the crop error names the missing file.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void imagePickerCropsThroughThePermissionScreen() throws Exception {
        // The picker is built on the caller, which its static methods then use to start
        // activities.
        new ImagePicker(caller);
        Uri picked = Uri.fromFile(TestSupport.image(120, 90));
        // The first result gives no URI yet and instead starts TransActivity to ask for
        // permission.
        assertNull(ImagePicker.getResultUri(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(picked)));

        Intent permission = shadowOf(caller).getNextStartedActivity();
        assertEquals(TransActivity.class.getName(), permission.getComponent().getClassName());
        TransActivity trans = Robolectric.buildActivity(TransActivity.class, permission).setup().get();
        // TransActivity asks for read permission with code 201.
        assertEquals(201, shadowOf(trans).getLastRequestedPermission().requestCode);
        shadowOf(trans.getApplication()).grantPermissions(READ);
        trans.onRequestPermissionsResult(201, READ, GRANTED);
        assertTrue(trans.isFinishing());

        // Once permission is granted the cropper is started from the caller, and the crop result
        // yields the cropped URI.
        Uri cropped = ImagePicker.getResultUri(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, crop(caller));
        assertEquals(PictureUtils.TARGET_H, size(cropped.toString())[0]);

        // Code 200 with an empty results array counts as refused and shows a toast.
        ImagePicker.permissionResultCheck(200, new int[0]);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
