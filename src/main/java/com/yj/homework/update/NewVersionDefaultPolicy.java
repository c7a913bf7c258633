/*
 * Compares the installed versionCode with the one stored under run_version_code in the update
 * library's preferences file. When they differ, it stores the new code first and only then calls
 * the handler with the old and new codes.
 */
package com.yj.homework.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Tells the handler once for each newly installed versionCode.
 */
class NewVersionDefaultPolicy {
    private static final String KEY_VERSION = "run_version_code";

    private final Context mContext;
    private final UpdateManager.VersionEvent mHandler;

    NewVersionDefaultPolicy(Context context, UpdateManager.VersionEvent handler) {
        mContext = context;
        mHandler = handler;
    }

    void doNewVersionTest() {
        int versionCode;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package can't be read, nothing is stored or reported.
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences(UpStorage.PREFS, Context.MODE_PRIVATE);
        // -1 when nothing is stored yet, which is how the first run ever reports lastVersionCode
        // -1.
        int lastVersionCode = sp.getInt(KEY_VERSION, -1);
        if (lastVersionCode != versionCode) {
            // commit writes synchronously before the handler runs, so a later check in the same
            // run sees the new code and stays silent, even if the handler throws.
            sp.edit().putInt(KEY_VERSION, versionCode).commit();
            if (mHandler != null) {
                mHandler.onNewVersion(lastVersionCode, versionCode);
            }
        }
    }
}
