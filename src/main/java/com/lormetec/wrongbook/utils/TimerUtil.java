/*
 * Schedules repeating or one-shot Runnables on the main looper or on one shared background looper
 * thread, both created lazily. Each call returns a TimerTask handle; after cancel, queued posts
 * run nothing.
 */
package com.lormetec.wrongbook.utils;

import android.os.Handler;
import android.os.Looper;

public class TimerUtil {

    /**
     * Main-looper handler created on first use by the synchronized makeUIHandler.
     */
    private static Handler _ui_handler_ = null;

    private static synchronized Handler makeUIHandler() {
        if(_ui_handler_ == null)
            _ui_handler_ = new Handler(Looper.getMainLooper());
        return _ui_handler_;
    }

    /**
     * With isnow the task runs at once and then every span ms; otherwise the first run comes after
     * span. The next run is posted only after the previous one finishes, so the period counts from
     * the end of each run.
     */
    public static TimerTask addTimer(Runnable r, int span, boolean isnow, boolean isui) {
        Handler h = isui ? makeUIHandler() : TimerThread.instance().getmHandler();
        TimerTask tt = new CycleTimerTask(r, span, h);
        if(isnow)
            h.post(tt);
        else
            h.postDelayed(tt, span);
        return tt;
    }

    public static TimerTask addOnce(Runnable r, int delay, boolean isui) {
        // Runs r once after delay ms, on the main thread if isui and on the background thread
        // otherwise.
        Handler handler = isui ? makeUIHandler() : TimerThread.instance().getmHandler();
        TimerTask tt = new OnceTimerTask(r, handler);
        handler.postDelayed(tt, delay);
        return tt;
    }

    public static void rmvTimer(TimerTask tt) {
        if (tt != null)
            tt.cancel();
    }


    static class TimerThread extends Thread {

        private static TimerThread instance_ = null;
        private Handler mHandler;
        @Override
        public void run() {
            Looper.prepare();
            // The handler is set before notify, so start() can see it once woken.
            mHandler = new Handler(Looper.myLooper());
            synchronized (this) {
                notify();
            }
            Looper.loop();
        }

        @Override
        public void start() {
            super.start();
            try {
                // Blocks until run() has made the handler, so instance() never returns a thread
                // without one. The null check also covers a notify that happens before this wait.
                synchronized (this) {
                    while (mHandler == null) wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public Handler getmHandler() {
            return mHandler;
        }

        /**
         * One background thread is shared by all non-UI timers, and its loop is never quit.
         */
        static synchronized TimerThread instance() {
            if (instance_ == null) {
                instance_ = new TimerThread();
                instance_.start();
            }
            return instance_;
        }
    }

    public static abstract class TimerTask implements Runnable {
        private Runnable mTaskHandler;
        private boolean mIsValid = true;

        TimerTask(Runnable r) {
            mTaskHandler = r;
        }

        @Override
        public synchronized void run() {
            // run and cancel lock the same task, so once cancelled, any post still queued does
            // nothing and does not reschedule.
            if (mIsValid) {
                mTaskHandler.run();
                next();
            }
        }

        synchronized void cancel() {
            if (mIsValid)
                mIsValid = false;
        }
        abstract void next();

    }

    public static class CycleTimerTask extends TimerTask {
        int time_span;
        Thread t;
        Handler mHandler;
        CycleTimerTask(Runnable r, int ts, Handler handler) {
            super(r);
            time_span = ts;
            mHandler = handler;
        }

        @Override
        void next() {
            mHandler.postDelayed(this, time_span);
        }

        @Override
        synchronized void cancel() {
            super.cancel();
            // Also removes pending posts from the handler.
            mHandler.removeCallbacks(this);
        }

    }

    public static class OnceTimerTask extends CycleTimerTask {
        OnceTimerTask(Runnable r, Handler handler) {
            // A span of 0 plus a no-op next() means the task runs exactly once.
            super(r, 0, handler);
        }

        @Override
        void next() {
            return;
        }
    }
}
