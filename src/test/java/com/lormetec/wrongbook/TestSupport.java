package com.lormetec.wrongbook;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clears the app's process-wide singletons, which outlive Robolectric's new Application of each
 * test.
 */
public class TestSupport {
    public static void resetSingletons() throws Exception {
        clear("com.yj.homework.update.UpdateManager", "instance");
        clear("com.yj.homework.update.UpdateManagerImp", "instance");
        clear("com.yj.homework.update.ServiceDownload", "thread");
        clear("com.lormetec.wrongbook.utils.ToastManager", "sInstance");
        clear("com.lormetec.common.handwrite.ViewPortConfig", "instance");
        // the app hands its update config to the fresh update library again
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Runs the UI thread's queue, letting the simulated clock go on with real time, until the
     * condition holds, for work done on other threads.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger goes down at one point, moves through the middle and lifts at the other.
     */
    public static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * A PNG of that size in the app's files.
     */
    public static File image(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
