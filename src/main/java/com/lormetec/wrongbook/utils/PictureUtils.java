package com.lormetec.wrongbook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PictureUtils {
    public static final int TARGET_W = 600;
    public static final int TARGET_H = 800;

    /**
     * Saves a copy of the image rescaled to width x height as a JPEG in the app's cache and returns
     * its Uri, or null when the image can't be read or written.
     */
    public static Uri zoomDrawable(Context context, Uri uri, int width, int height) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            File file = new File(context.getCacheDir(), "zoom_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
