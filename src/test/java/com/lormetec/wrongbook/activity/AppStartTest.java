/*
 * Robolectric test of a cold start. It serves an apk from a local update server and points the API
 * root at that server through the system property. It then resets the process singletons, so the
 * Application hands its config over again. Finally it checks that the splash opens the handwriting
 * screen and, after the automatic update check, the download screen with the server's message.
 */
package com.lormetec.wrongbook.activity;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import com.lormetec.ctb.gen.Engine;
import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.TestSupport;
import com.lormetec.wrongbook.handwrite.ActivityCorrectTest;
import com.lormetec.wrongbook.network.DefaultUpdateConfig;
import com.yj.homework.update.DownloadActivity;
import com.yj.homework.update.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import updateserver.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherHandsOverUpdateConfigChecksForUpdateAndOpensHandwriting() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "release.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Offers the apk as versionCode 2 with the message the download screen must show.
        UpdateServer server = new UpdateServer(apk, 2, "新版本", 0, 0);
        String noServer = System.getProperty(Engine.API_ROOT_PROPERTY);
        System.setProperty(Engine.API_ROOT_PROPERTY, server.apiRoot());
        try {
            // Both the reset and the checks run inside try, so the server is stopped and the
            // property restored even when an assertion fails.
            TestSupport.resetSingletons();
            start();
        } finally {
            server.stop();
            System.setProperty(Engine.API_ROOT_PROPERTY, noServer);
        }
    }

    private void start() throws Exception {
        // Proves that the Application's onCreate, run again by resetSingletons, gave its
        // DefaultUpdateConfig to the new UpdateManager.
        assertTrue(UpdateManager.getInstance(RuntimeEnvironment.getApplication()).getUpdateConfig() instanceof DefaultUpdateConfig);

        // setup runs onCreate, where the splash starts both the check and the handwriting screen
        // and finishes.
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(splash.isFinishing());
        // the handwriting screen at once, and after the automatic check the offer of version 2
        // to this versionCode 1 app
        Map<String, Intent> started = new HashMap<>();
        // Started intents are drained one per poll and kept by class name, so their order doesn't
        // matter. The download screen only appears once the check's background work is done.
        TestSupport.waitUntil(() -> {
            Intent intent = shadowOf(splash).getNextStartedActivity();
            if (intent != null) started.put(intent.getComponent().getClassName(), intent);
            return started.size() == 2;
        });

        Activity handwriting = Robolectric.buildActivity(ActivityCorrectTest.class,
                started.get(ActivityCorrectTest.class.getName())).setup().get();
        // view_writing being found shows the handwriting layout was inflated.
        assertNotNull(handwriting.findViewById(R.id.view_writing));
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
                started.get(DownloadActivity.class.getName())).setup().get();
        // The download screen shows the message the server sent.
        assertEquals("新版本", ((TextView) download.findViewById(R.id.tv_msg)).getText().toString());
    }
}
