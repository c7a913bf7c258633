/*
 * Writes error and info messages to logcat under one tag, checking Engine.isDebug on each call.
 */
package com.lormetec.wrongbook.utils;

import android.util.Log;

import com.lormetec.ctb.gen.Engine;

/**
 * Debug logging, silent in release builds.
 */
public class MyDebug {
    private static final String TAG = "wrongbook";

    public static void e(String msg) {
        if (Engine.isDebug()) Log.e(TAG, msg);
    }

    public static void i(String msg) {
        if (Engine.isDebug()) Log.i(TAG, msg);
    }
}
