package com.yj.homework.update;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Entry of the update library: the app hands it its config, then starts the update check and the
 * first-run check from here.
 */
public class UpdateManager {
    private static UpdateManager instance;

    private final Context mContext;
    private IUpdateConfig mUpdateConfig;

    private UpdateManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    public void setUpdateConfig(IUpdateConfig config) {
        mUpdateConfig = config;
    }

    public IUpdateConfig getUpdateConfig() {
        return mUpdateConfig;
    }

    /**
     * @param isManual a manual check always asks the server and offers a skipped version too
     * @param handler  hears of the new version or of none; may be null
     */
    public void checkUpdate(boolean isManual, UpdateEvent handler) {
        UpdateManagerImp.getInstance(mContext).checkUpdate(isManual, handler);
    }

    public void checkFirstRun(VersionEvent handler) {
        UpdateManagerImp.getInstance(mContext).checkFirstRun(handler);
    }

    public interface UpdateEvent {
        boolean onNewUpdate(RTUpdateInfo updateInfo, PackageInfo pinfo);

        void onNoUpgrade();
    }

    public interface VersionEvent {
        /**
         * The app runs for the first time at this versionCode; lastVersionCode is -1 on the
         * first run ever.
         */
        void onNewVersion(int lastVersionCode, int versionCode);
    }
}
