/*
 * Wraps the update library's preferences file with typed getters and setters for three things: the
 * cached update JSON, the last check time and a skipped versionCode. Each setter commits
 * synchronously. getInstance builds a new wrapper on each call, but every wrapper reads the same
 * file, so they all see the same state.
 */
package com.yj.homework.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the update library keeps between runs, in its own SharedPreferences.
 */
class UpStorage {
    static final String PREFS = "yj_update";
    private static final String KEY_JSON = "json_info";
    private static final String KEY_LAST_CHECK = "last_check_time";
    private static final String KEY_SKIP = "skip_version_code";

    private final SharedPreferences sp;

    private UpStorage(Context context) {
        // Using the application context means the wrapper never holds on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static UpStorage getInstance(Context context) {
        return new UpStorage(context);
    }

    String getJsonInfo() {
        // Gives "" when no JSON has been cached.
        return sp.getString(KEY_JSON, "");
    }

    void cacheJsonInfo(String json) {
        sp.edit().putString(KEY_JSON, json).commit();
    }

    /**
     * 0 until a check time is kept.
     */
    Long getCacheLastCheckTime() {
        return sp.getLong(KEY_LAST_CHECK, 0);
    }

    void cacheLastCheckTime(long time) {
        sp.edit().putLong(KEY_LAST_CHECK, time).commit();
    }

    /**
     * null until a version is skipped.
     */
    Long getSkipVersionCode() {
        // contains tells a stored 0 apart from nothing stored, which getLong with a default alone
        // could not.
        return sp.contains(KEY_SKIP) ? sp.getLong(KEY_SKIP, 0) : null;
    }

    void cacheSkipVersionCode(Long versionCode) {
        // versionCode is unboxed here, so passing null throws NullPointerException.
        sp.edit().putLong(KEY_SKIP, versionCode).commit();
    }
}
