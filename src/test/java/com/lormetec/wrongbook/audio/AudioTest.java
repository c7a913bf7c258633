/*
 * Robolectric tests of the audio package. One test drives the static MediaManager player through
 * play, pause, resume, replace, stop and a natural end, checking the completion callbacks and the
 * icon's animation. The other runs the MP3 recorder from a refused microphone permission through
 * recording, release and cancel. tearDown releases MediaManager so no player carries over into the
 * next test.
 */
package com.lormetec.wrongbook.audio;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * A fresh activity for each test instance supplies the context, the icon's host and the
     * permission requests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        MediaManager.release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipsPlayWithAnimatedIconAndCompleteWhenReplacedOrStopped() {
        for (String clip : new String[]{"a.mp3", "b.mp3"}) {
            // ShadowMediaPlayer needs media info for a data source before it can play it. Both
            // clips last 5000 ms and prepare with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        List<String> completed = new ArrayList<>();
        ImageView icon = new ImageView(activity);
        MediaManager.playSound("a.mp3", mp -> completed.add("a"), icon);
        // Idling lets the prepare finish, so playback and the icon's animation start.
        idle();
        AnimationDrawable animation = (AnimationDrawable) icon.getBackground();
        assertTrue(animation.isRunning());

        MediaManager.pause();
        MediaManager.resume();
        MediaManager.playSound("b.mp3", mp -> completed.add("b"), icon);
        // Playing b runs a's completion listener at once, before the queue is idled.
        assertEquals("[a]", completed.toString());
        idle();
        MediaManager.stop();
        assertEquals("[a, b]", completed.toString());
        // stop runs b's listener and halts the icon's animation.
        assertFalse(((AnimationDrawable) icon.getBackground()).isRunning());
        MediaManager.playSound("a.mp3", mp -> completed.add("a again"), null);
        idle();
        // With a null icon, the earlier icon's animation stays stopped.
        assertFalse(((AnimationDrawable) icon.getBackground()).isRunning());
        MediaManager.release();
        // release also completes the clip that is playing.
        assertEquals("[a, b, a again]", completed.toString());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("c.mp3"), new ShadowMediaPlayer.MediaInfo(100, 0));
        MediaManager.playSound("c.mp3", mp -> completed.add("c"), null);
        // The 100 ms clip ends within the simulated second, so c completes on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[a, b, a again, c]", completed.toString());
        // A clip that has already ended by itself gets no second completion call from stop.
        MediaManager.stop();
        assertEquals("[a, b, a again, c]", completed.toString());
    }

    @Test
    public void recorderMakesPrefixedFileAndCancelDeletesIt() throws Exception {
        File dir = new File(activity.getFilesDir(), "voice");
        AudioManager recorder = AudioManager.create(dir.getAbsolutePath(), activity);
        recorder.setPrefix("note");
        try {
            // Without RECORD_AUDIO granted, prepareAudio throws MicUnaccessibleException after
            // requesting the permission through the activity.
            recorder.prepareAudio();
            fail("recorded without the permission");
        } catch (MicUnaccessibleException e) {
            assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        }

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        boolean[] prepared = new boolean[1];
        // The listener is set before prepareAudio, and prepared is already true right after the
        // call, so audioPrepared fires during it.
        recorder.setOnAudioStateListener(() -> prepared[0] = true);
        recorder.prepareAudio();
        File file = new File(recorder.getCurrentFilePath());
        assertTrue(prepared[0]);
        // The name is the prefix, an underscore, a 36-character id of hex digits and dashes, then
        // .mp3, inside the folder given to create.
        assertTrue(file.getName().matches("note_[0-9a-f-]{36}\\.mp3"));
        assertEquals(dir, file.getParentFile());
        assertTrue(file.exists());
        // In this run release returns 0 and leaves the recorded file in place.
        assertEquals(0, recorder.release());
        assertTrue(file.exists());

        recorder.cancel();
        // cancel after release still deletes the file and clears the current path.
        assertFalse(file.exists());
        assertNull(recorder.getCurrentFilePath());
    }
}
