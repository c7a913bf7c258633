package com.lormetec.wrongbook.application;

import android.app.Application;

import com.lormetec.wrongbook.network.DefaultUpdateConfig;
import com.yj.homework.update.UpdateManager;

/**
 * The app's Application. It hands the update library its config as soon as the process starts,
 * so every screen of that library finds it.
 */
public class YJApplication extends Application {
    private static YJApplication instance;

    public static YJApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UpdateManager.getInstance(this).setUpdateConfig(new DefaultUpdateConfig());
    }
}
