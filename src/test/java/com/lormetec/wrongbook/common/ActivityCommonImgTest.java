/*
 * Robolectric tests of the full-screen image viewer, run in native graphics mode so real bitmaps
 * decode. Each test writes a PNG, opens the viewer through the intent actionStart sends and waits
 * for the picture to load. It then closes the viewer by the nav button, a photo tap or Back, and
 * checks that the screen finishes only after a delay.
 */
package com.lormetec.wrongbook.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCommonImgTest {

    /**
     * Opens the viewer and waits for the picture, whose fade-in would otherwise replace a closing
     * animation started before it arrives.
     */
    private ActivityCommonImg open(String url) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCommonImg.actionStart(caller, url);
        // The intent actionStart sent is read back from the caller's shadow and used to build the
        // viewer.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityCommonImg activity = Robolectric.buildActivity(ActivityCommonImg.class, intent).setup().get();
        PhotoView photo = activity.findViewById(R.id.iv_content);
        // Polls until the drawable is set, running queued UI work between tries.
        TestSupport.waitUntil(() -> photo.getDrawable() != null);
        return activity;
    }

    private static void closesAfterAnimation(Activity activity) throws Exception {
        // Not finishing at once shows the close waits on an animation; waitUntil then advances the
        // clock until the screen finishes.
        assertFalse(activity.isFinishing());
        TestSupport.waitUntil(activity::isFinishing);
    }

    @Test
    public void showsImageUnderTitleAndNavClosesIt() throws Exception {
        // A 64 by 48 PNG, whose path the viewer is opened with.
        ActivityCommonImg activity = open(TestSupport.image(64, 48).getAbsolutePath());
        assertEquals("原图", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.iv_nav).performClick();
        closesAfterAnimation(activity);
    }

    @Test
    public void tapClosesIt() throws Exception {
        ActivityCommonImg activity = open(TestSupport.image(8, 8).getAbsolutePath());
        PhotoView photo = activity.findViewById(R.id.iv_content);
        // The tap listener is called directly, with the photo's centre given in relative
        // coordinates (0.5, 0.5).
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        closesAfterAnimation(activity);
    }

    @Test
    public void backClosesIt() throws Exception {
        ActivityCommonImg activity = open(TestSupport.image(8, 8).getAbsolutePath());
        // Back is sent straight to the activity, with no key event.
        activity.onBackPressed();
        closesAfterAnimation(activity);
    }
}
