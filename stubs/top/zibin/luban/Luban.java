/*
 * Stand-in for the Luban image compression library, which no registry serves. launch() writes a
 * JPEG copy of the image, scaled down so that its longer side is at most 1280 pixels, into the
 * app's cache, on the calling thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    public static final int THIRD_GEAR = 3;
    private static final int THIRD_GEAR_MAX_SIDE = 1280;

    private final Context context;
    private File file;
    private int gear = THIRD_GEAR;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("can't read " + file);
            }
            int maxSide = gear == THIRD_GEAR ? THIRD_GEAR_MAX_SIDE : Integer.MAX_VALUE;
            float scale = Math.min(1f, maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            scaled.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            stream.close();
            listener.onSuccess(out);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
