package com.yj.homework.update;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the app tells the update library.
 */
public interface IUpdateConfig {
    /**
     * The icon of the download notifications.
     */
    int launcherIcon();

    /**
     * Asks the server for the newest release; null when there is no answer. Runs off the UI
     * thread.
     */
    JSONObject getUpdateInfo(Context ctx);
}
