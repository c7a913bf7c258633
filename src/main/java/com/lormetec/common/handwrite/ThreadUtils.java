package com.lormetec.common.handwrite;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the UI thread, otherwise queues the runnable there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }
}
