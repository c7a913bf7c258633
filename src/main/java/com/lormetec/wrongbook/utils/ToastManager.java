/*
 * Shows text through one reused Toast held by a singleton, so a new message replaces the current
 * one instead of queueing behind it. The application context is kept instead of the passed
 * context.
 */
package com.lormetec.wrongbook.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
    private static ToastManager sInstance = null;
    private Context mContext;
    private Toast mToast = null;

    private ToastManager(Context tContext) {
        mContext = tContext.getApplicationContext();
    }

    /**
     * Not synchronized. The first caller's context is the one kept, and later contexts are
     * ignored.
     */
    public static ToastManager getInstance(Context tContext) {
        if (sInstance == null) {
            sInstance = new ToastManager(tContext);
        }
        return sInstance;
    }

    /**
     * 显示Toast
     *
     * @param resId 要出现的文字资源id
     * @param time  显示时间
     */
    public void show(int resId, int time) {
        // Reuses the existing Toast by changing its text and duration before showing it again.
        if (mToast != null) {
            mToast.setText(resId);
            mToast.setDuration(time);
        } else {
            mToast = Toast.makeText(mContext, resId, time);
        }
        mToast.show();
    }

    public void show(CharSequence str, int time) {
        if (mToast != null) {
            mToast.setText(str);
            mToast.setDuration(time);
        } else {
            mToast = Toast.makeText(mContext, str, time);
        }
        mToast.show();
    }

    public void show(String str, int time) {
        if (mToast != null) {
            mToast.setText(str);
            mToast.setDuration(time);
        } else {
            mToast = Toast.makeText(mContext, str, time);
        }
        mToast.show();
    }

    /**
     * Uses LENGTH_SHORT when no duration is given.
     */
    public void show(String str) {
        if (mToast != null) {
            mToast.setText(str);
            mToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void show(int resId) {
        if (mToast != null) {
            mToast.setText(resId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
