/*
 * Stand-in for the third-party sign-in SDK, a service that is not rebuilt. It signs nobody in by
 * itself: it answers as a sign-in service that can't be reached. Only a test's own call to
 * answerForTest makes a platform authorize (with user info) or makes the user cancel.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> answers = new HashMap<>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * For tests only: userInfo signs the platform in with that info; null makes the user cancel.
     */
    public static void answerForTest(SHARE_MEDIA platform, Map<String, String> userInfo) {
        answers.put(platform, userInfo);
    }

    public static void resetForTest() {
        answers.clear();
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return answers.get(platform) != null;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        if (!answers.containsKey(platform)) {
            listener.onError(platform, action, new IOException("the sign-in service can't be reached"));
        } else if (answers.get(platform) == null) {
            listener.onCancel(platform, action);
        } else {
            listener.onComplete(platform, action, answers.get(platform));
        }
    }
}
