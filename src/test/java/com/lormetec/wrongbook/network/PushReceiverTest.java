/*
 * Sends the broadcasts that the push SDK would send, then runs the main looper after each one so
 * the app's receiver has handled it. It then checks what the receiver logged or which activity it
 * started. Registration ids and custom messages are expected in the log. An opened notification
 * should start a view intent for an http url in its extras, and the splash screen for any other
 * extras.
 */
package com.lormetec.wrongbook.network;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lormetec.wrongbook.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action, String extraName, String extra) {
        app.sendBroadcast(new Intent(action).putExtra(extraName, extra));
        // Idling the main looper delivers the queued broadcast; without it the receiver would not
        // have run when the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private Intent opened(String extra) {
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, extra);
        // getNextStartedActivity also removes the intent, so each call to opened sees only the
        // activity its own broadcast started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registrationAndCustomMessagesAreRead() {
        broadcast(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-42");
        assertTrue(logged("reg-42"));
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"k\":1}");
        assertTrue(logged("extras:{\"k\":1}"));
    }

    @Test
    public void openedNotificationShowsHttpUrlOtherwiseSplash() {
        Intent view = opened("{\"url\":\"http://example.test/page\"}");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.test/page", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        for (String extra : new String[]{null, "{bad json", "{\"url\":\"ftp://example.test\"}", "{}"}) {
            assertEquals(ActivitySplash.class.getName(), opened(extra).getComponent().getClassName());
        }
    }
}
