/*
 * Wraps Umeng analytics calls, skipped when Engine reports debug, and runs third-party login
 * through UMShareAPI. umengLogin fetches user info straight away if the platform is already
 * authorized; otherwise it authorizes first, and umAuthListener then fetches the info. The outcome
 * goes to one static listener, and each callback clears the shared activity.
 */
package com.lormetec.wrongbook.utils;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lormetec.ctb.gen.Engine;

import java.util.Map;

public class UmengUtils {
    /**
     * Read once when the class loads, so later changes to debug mode do not affect these calls.
     */
    static private boolean is_debug = Engine.isDebug();
    private static Activity mActivity;
    /**
     * Only one listener is kept; each new set replaces the previous one.
     */
    private static OnThirdLoginOkListener mListener;

    public static void onResume(Activity activity) {
        if (!is_debug) MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (!is_debug) MobclickAgent.onPause(activity);
    }

    public static void openAccountStatistics(String id) {
        if (!is_debug) MobclickAgent.onProfileSignIn(id);
    }

    public static void closeAccountStatistics() {
        if (!is_debug) MobclickAgent.onProfileSignOff();
    }

    public static void setOnThirdLoginOkListener(OnThirdLoginOkListener listener) {
        mListener = listener;
    }

    public static void umengLogin(SHARE_MEDIA plat, Activity act) {
        mActivity = act;
        boolean isOauth = UMShareAPI.get(mActivity).isAuthorize(mActivity, plat);
        if (isOauth) {
            UMShareAPI.get(mActivity).getPlatformInfo(mActivity, plat, infoListener);
        } else {
            UMShareAPI.get(mActivity).doOauthVerify(mActivity, plat, umAuthListener);
        }
    }

    static UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // mActivity is passed to the info request before being cleared.
            UMShareAPI.get(mActivity).getPlatformInfo(mActivity, platform, infoListener);
            mActivity = null;
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors are only logged; the listener is not told, so it gets neither success nor
            // cancel.
            MyDebug.e("Oauth " + platform.toString() + " info error : " + t.toString());
            mActivity = null;
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (mListener != null)
                mListener.onUserCancel(platform);
            mActivity = null;
        }
    };

    static UMAuthListener infoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The platform user data map goes to the listener unchanged.
            if (mListener != null)
                mListener.onLoginSuccess(platform, data);
            mActivity = null;
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            MyDebug.e("Get " + platform.toString() + " info error : " + t.toString());
            mActivity = null;
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (mListener != null)
                mListener.onUserCancel(platform);
            mActivity = null;
        }
    };

    public interface OnThirdLoginOkListener {
        public void onLoginSuccess(SHARE_MEDIA plat, Map<String, String>data);
        public void onUserCancel(SHARE_MEDIA plat);
    }

}
