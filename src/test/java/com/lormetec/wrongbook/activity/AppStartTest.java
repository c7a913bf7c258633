package com.lormetec.wrongbook.activity;

import android.app.Activity;
import android.content.Intent;

import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.TestSupport;
import com.lormetec.wrongbook.handwrite.ActivityCorrectTest;
import com.lormetec.wrongbook.network.DefaultUpdateConfig;
import com.yj.homework.update.UpdateManager;

import org.junit.Before;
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

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void launcherHandsOverUpdateConfigAndOpensHandwriting() {
        // The application is created before the test by Robolectric, so hand over happens here
        // once more for the fresh singleton.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(UpdateManager.getInstance(RuntimeEnvironment.getApplication()).getUpdateConfig() instanceof DefaultUpdateConfig);

        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityCorrectTest.class.getName(), next.getComponent().getClassName());

        Activity handwriting = Robolectric.buildActivity(ActivityCorrectTest.class, next).setup().get();
        assertNotNull(handwriting.findViewById(R.id.view_writing));
    }
}
