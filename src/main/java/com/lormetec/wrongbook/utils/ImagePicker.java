/*
 * Runs the pick → permission → crop flow of the CropImage library and hands back the cropped image
 * Uri. The static methods share mActivity, mCropImageUri and mResultUri, so the constructor or
 * startImagePicker must set mActivity before any other call. The chooser started by
 * startImagePicker returns with PICK_IMAGE_CHOOSER_REQUEST_CODE; getResultUri then starts
 * cropping, asking for storage permission first if the library says it is needed. The permission
 * answer goes through permissionResultCheck, and the finished crop returns with
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE, which getResultUri turns into the returned Uri.
 */
package com.lormetec.wrongbook.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.lormetec.wrongbook.activity.TransActivity;
import com.lormetec.wrongbook.imagecrop.TransparentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片选择器、截图、压缩
 */

public class ImagePicker {
    /**
     * Request code matched in permissionResultCheck for the camera permission; the crop permission
     * uses TransActivity's request code there.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 200;
    /**
     * Holds the picked image while the storage permission request is pending;
     * permissionResultCheck reads it once the user answers.
     */
    private static Uri mCropImageUri;
    private static Uri mResultUri;
    /**
     * Shared by every static method and replaced by each constructor call or startImagePicker, so
     * callbacks act on whichever activity set it last.
     */
    private static Activity mActivity;
    /**
     * Refers to the most recently constructed instance.
     */
    public static ImagePicker mInstance;

    public ImagePicker(Activity act) {
        mActivity = act;
        mInstance = this;
    }

    /**
     * 开始图片选择器
     *
     * @param act
     */
    public static void startImagePicker(Activity act) {
        mActivity = act;
        // The chooser's answer comes back to act with CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE,
        // which getResultUri recognises.
        CropImage.startPickImageActivity(act);
    }

    public static void startCropImageActivity(Uri imageUri) {
        // The crop screen reports back to mActivity with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .start(mActivity);
    }

    /**
     * 获取照片||拍照
     */
    public void getPic(boolean isGallery) {
        // Both branches open TransparentActivity; the boolean passed is true for the gallery and
        // false for the camera.
        if (isGallery) {
            //跳转到透明页的相册
            TransparentActivity.start(mActivity, true);
        } else {
            //跳转到透明页的拍照
            TransparentActivity.start(mActivity, false);
        }
    }

    /**
     * 检测权限，并开始裁剪图片
     *
     * @param imageUri
     */
    public static void checkPermissionAndStartCrop(Uri imageUri) {
        // When the library says read permission is needed, the Uri is kept and TransActivity is
        // opened to ask for it; below Android M no activity is started here, so cropping does not
        // begin.
        if (CropImage.isReadExternalStoragePermissionsRequired(mActivity, imageUri)) {
            mCropImageUri = imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mActivity.startActivity(new Intent(mActivity, TransActivity.class));
            }
        } else {
            startCropImageActivity(imageUri);
        }
    }

    /**
     * 权限检测的结果，从而确定是否裁剪图片
     *
     * @param requestCode
     * @param grantResults
     */
    public static void permissionResultCheck(int requestCode, int[] grantResults) {
        //判断是否为裁剪权限检测
        if (requestCode == TransActivity.REQUEST_READ_STORAGE) {
            // Cropping goes ahead only with a stored Uri and a first grant result of GRANTED. A
            // cancelled request gives an empty grantResults, which falls through to the toast.
            if (mCropImageUri != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The image is first scaled by PictureUtils.zoomDrawable to TARGET_H by TARGET_W,
                // and the Uri it returns is what gets cropped.
                Uri uri = PictureUtils.zoomDrawable(mActivity, mCropImageUri,
                        PictureUtils.TARGET_H, PictureUtils.TARGET_W);
                startCropImageActivity(uri);
            } else {
                Toast.makeText(mActivity,
                        "Cancelling, required permissions are not granted",
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
        //判断是否为照相权限检测
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            //判断是否获取到权限
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Only a denial is acted on; a granted camera permission does nothing further in
                // this method.
                Toast.makeText(mActivity, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static Uri getCropResult(int resultCode, Intent data) {
        // The result is read before resultCode is checked, because both the success branch and the
        // error branch use it.
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            // Keeps the latest crop result in the shared field as well as returning it.
            mResultUri = result.getUri();
            Log.e("thread1", Thread.currentThread().getName());
            return mResultUri;
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Exception error = result.getError();
        }
        // Reached for a cancelled crop and for a crop error alike.
        return null;
    }

    /**
     * 压缩的图片保存到文件中，在收到下面压缩成功通知对象中获取到压缩后的图片文件
     *
     * @param uri
     */
    private static void gearPhoto(Uri uri) {
        try {
            // new File(URI) accepts only an absolute file: URI, so a content: Uri cannot be
            // compressed here. A malformed string lands in the URISyntaxException catch.
            Luban.get(mActivity)
                    .load(new File(new URI(uri.toString())))
                    .putGear(Luban.THIRD_GEAR)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.e("thread2", Thread.currentThread().getName());
                            // Replaces the shared result with the compressed file, then copies it
                            // into a "gear" folder under external storage, named by the current
                            // time in milliseconds.
                            mResultUri = Uri.fromFile(file);
                            // 压缩成功后调用，返回压缩后的图片文件
                            File destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "gear");
                            destDir.mkdirs();
                            copyFile(file, new File(destDir, System.currentTimeMillis() + ".jpg"));
                            Toast.makeText(mActivity, "压缩成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                        }
                    }).launch();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩后的图片保存到sd卡
     *
     * @param oldfile
     * @param newfile
     */
    private static void copyFile(File oldfile, File newfile) {
        int byteread;
        try {
            Log.e("oldpath", oldfile.getName());
            Log.e("newpath", newfile.getName());
            // A missing source file is skipped silently, with no toast and no exception.
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldfile);
                FileOutputStream fs = new FileOutputStream(newfile);
                int bytesum = 0;
                // Copies in 10 KB chunks; bytesum is a running total printed after each chunk.
                byte[] buffer = new byte[1024 * 10];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                //保存成功
                Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }

    public static Uri getResultUri(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        // A chooser result only starts cropping and returns null. Only a crop result yields a Uri:
        // the first call returns null, and the later crop callback returns the image.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(mActivity, data);
            checkPermissionAndStartCrop(imageUri);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            uri = getCropResult(resultCode, data);
            if (uri != null) {
                Log.e("uri", uri.toString());
            }
        }
        return uri;
    }

    /**
     * Resolves a Uri to a path. A file: Uri or one without a scheme gives its path. A content: Uri
     * gives the DATA column of the first row of the query. Any other scheme, an empty cursor or a
     * missing column gives null.
     */
    private static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
