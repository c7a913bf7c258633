/*
 * Stand-in for the image crop library, which no registry serves: the calls the app makes and a
 * crop screen (CropImageActivity) that writes the cropped image to a new file.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class CropImage {
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 202;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_image_source";
    static final String EXTRA_RESULT = "crop_image_result";
    static final String EXTRA_ERROR = "crop_image_error";

    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser offers only content pickers, whereas the library's pick chooser also lists
        // camera apps.
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // With null data this stub gives null, while the library falls back to the camera capture
        // Uri.
        return data == null ? null : data.getData();
    }

    /**
     * From Android 6 on, reading an image needs READ_EXTERNAL_STORAGE until it is granted.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && uri != null
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop screen's answer, or null when it gave none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
