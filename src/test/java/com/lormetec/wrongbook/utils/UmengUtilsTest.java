/*
 * Checks the analytics and third-party login wrappers against the share SDK's test hooks.
 * UMShareAPI.answerForTest sets the answer that a login for that platform receives. tearDown
 * resets the hooks so answers do not carry over into the next test.
 */
package com.lormetec.wrongbook.utils;

import android.app.Activity;

import com.lormetec.wrongbook.activity.BaseActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UmengUtilsTest {

    @After
    public void tearDown() {
        UMShareAPI.resetForTest();
    }

    @Test
    public void analyticsIsSkippedInDebugBuilds() {
        Robolectric.buildActivity(BaseActivity.class).setup().pause();
        UmengUtils.openAccountStatistics("user");
        UmengUtils.closeAccountStatistics();
        // In a debug build, no log may be written under the MobclickAgent tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());
    }

    @Test
    public void loginAnswersReachTheListener() {
        List<String> heard = new ArrayList<>();
        UmengUtils.setOnThirdLoginOkListener(new UmengUtils.OnThirdLoginOkListener() {
            @Override
            public void onLoginSuccess(SHARE_MEDIA plat, Map<String, String> data) {
                heard.add(plat + " " + data);
            }

            @Override
            public void onUserCancel(SHARE_MEDIA plat) {
                heard.add(plat + " cancel");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SINA has no prepared answer, so the listener hears nothing from it. A null answer for QQ
        // reads as a cancel, and a data map for WEIXIN reaches onLoginSuccess, giving two entries
        // in that order.
        UmengUtils.umengLogin(SHARE_MEDIA.SINA, activity);
        UMShareAPI.answerForTest(SHARE_MEDIA.QQ, null);
        UmengUtils.umengLogin(SHARE_MEDIA.QQ, activity);
        UMShareAPI.answerForTest(SHARE_MEDIA.WEIXIN, Collections.singletonMap("name", "Li"));
        UmengUtils.umengLogin(SHARE_MEDIA.WEIXIN, activity);
        assertEquals("[QQ cancel, WEIXIN {name=Li}]", heard.toString());
    }
}
