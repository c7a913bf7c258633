/*
 * Lets the user take a photo or pick one from the gallery, crops it, scales it and hands the
 * result back to the activity that started this one. start() launches it for RESCODE_URI with a
 * flag choosing gallery or camera, and getPhoto() opens the picker (code 400) or the camera (code
 * 500), first asking for camera permission (code 300) if needed. onActivityResult sends the chosen
 * image to the CropImage crop screen, detouring through a read-storage permission request (code
 * RESCODE_URI) when CropImage says one is needed; mCropImageUri carries the image across that
 * request. The cropped image is scaled by PictureUtils and returned as a string extra under
 * RESULTURI, and every failure or cancel path calls finish().
 */
package com.lormetec.wrongbook.imagecrop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.utils.PictureUtils;
import com.lormetec.wrongbook.utils.ToastManager;

import java.io.File;

public class TransparentActivity extends AppCompatActivity {
    /**
     * Key of the boolean extra that start() writes and onCreate() reads; a missing extra reads as
     * false, which selects the camera.
     */
    private static String isFromGallery = "isfromgallery";
    public static String RESULTURI = "resulturi";
    /**
     * Request code the caller sees in its own onActivityResult; this class also reuses it as the
     * read-storage permission request code.
     */
    public static int RESCODE_URI = 201;
    /**
     * Image waiting for read-storage permission; it is set just before that permission request,
     * and the permission callback only crops if it is non-null.
     */
    private Uri mCropImageUri;
    boolean isGallery;
    OngetResultUriListener mOngetResultUriListener;
    Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        Intent intent = getIntent();
        isGallery = intent.getBooleanExtra(isFromGallery,false);
        // A saved state means the activity was recreated while the picker or camera was open, so
        // launching again here would open a second one.
        if (savedInstanceState == null) {
            getPhoto();
        }
    }

    private void getPhoto() {
        if (isGallery) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 400);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 300);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to cap.jpg at the root of external storage;
                // startCameraActivity and onActivityResult rebuild the same path, so all three
                // must stay identical.
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cap.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 500);
            }
        }
    }

    /**
     * On success the caller receives RESCODE_URI, RESULT_OK and the scaled image's Uri as a string
     * under RESULTURI.
     */
    public static void start(Activity mActivity, boolean isFromGallery) {
        Intent intent = new Intent(mActivity, TransparentActivity.class);
        intent.putExtra(TransparentActivity.isFromGallery, isFromGallery);
        mActivity.startActivityForResult(intent, RESCODE_URI);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answer to the read-storage request; on denial the activity finishes so the transparent
        // screen does not stay over the caller.
        if (requestCode == RESCODE_URI) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // Answer to the camera request made in getPhoto(); a grant resumes with the camera
        // capture.
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraActivity();
            } else {
                Toast.makeText(this, "请打开拍照权限", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    private void startCameraActivity() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cap.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 500);
    }

    /**
     * Activity.requestPermissions, called directly below, is an API 23 method; the annotation
     * silences lint about it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri;
        if (requestCode == 500) {
            // With EXTRA_OUTPUT set, the camera result carries no image data, so the Uri is
            // rebuilt from the known file.
            imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cap.jpg"));
            if (resultCode == RESULT_OK) {
                // If reading this Uri needs storage permission, cropping waits for
                // onRequestPermissionsResult with code RESCODE_URI.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    mCropImageUri = imageUri;

                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            RESCODE_URI);
                } else {
                    if (imageUri != null) {
                        startCropImageActivity(imageUri);
                    }
                }
            } else {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        } else if (requestCode == 400) {
            // CropImage extracts the chosen image's Uri from the picker's returned intent.
            imageUri = CropImage.getPickImageResultUri(this, data);
            if (resultCode == RESULT_OK) {
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            RESCODE_URI);
                } else {
                    if (imageUri != null) {
                        startCropImageActivity(imageUri);
                    }
                }
            } else {
                finish();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // result of the crop screen
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image is scaled to PictureUtils.TARGET_W by TARGET_H and a new Uri
                // for the scaled copy is returned.
                Uri zoomUri = PictureUtils.zoomDrawable(this, resultUri, PictureUtils.TARGET_W, PictureUtils.TARGET_H);
                Intent intent = new Intent();
                // String.valueOf turns a null Uri into the text "null", so the caller receives a
                // string either way.
                intent.putExtra(RESULTURI, String.valueOf(zoomUri));
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                ToastManager.getInstance(this).show(error.toString());
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The crop screen's result comes back to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri).start(TransparentActivity.this);
    }


    public void setOngetResultUri(OngetResultUriListener ongetResultUriListener, Uri mUri) {
        mOngetResultUriListener = ongetResultUriListener;
        this.mUri = mUri;
    }

    /**
     * Callback that maps one image Uri to another.
     */
    public interface OngetResultUriListener {
        Uri onGetResult(Uri uri);
    }
}
