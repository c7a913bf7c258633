/*
 * Drives the handwriting editor of ActivityCorrectTest2 and the shared handwrite classes: strokes
 * drawn between startRecord and stopRecord end up in a zip, CacheManager unpacks that zip to a
 * record.txt, and a HandWritePlayerView replays it. The zip reaches the test through the listener
 * from recordInto, so tests wait until its reference is set. ShadowMediaPlayer is given media
 * info, or an exception, for the record.mp3 beside record.txt, so playback can start without real
 * audio. Strokes are counted as "name":"ADD" entries in record.txt. Further tests cover a recorder
 * fed directly, STParser.lazyPack, trace ids across threads and a zip with two files.
 */
package com.lormetec.wrongbook.handwrite;

import android.os.Environment;

import com.lormetec.common.handwrite.CacheManager;
import com.lormetec.common.handwrite.HandWriteAction;
import com.lormetec.common.handwrite.HandWriteEditorView;
import com.lormetec.common.handwrite.HandWritePlayer;
import com.lormetec.common.handwrite.HandWritePlayerView;
import com.lormetec.common.handwrite.HandWriteRecorder;
import com.lormetec.common.handwrite.HandWriteTrace;
import com.lormetec.common.handwrite.IRecordListener;
import com.lormetec.common.handwrite.PointEx;
import com.lormetec.common.handwrite.STParser;
import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static com.lormetec.wrongbook.TestSupport.stroke;
import static com.lormetec.wrongbook.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityCorrectTest2Test {
    private ActivityCorrectTest2 activity;
    private HandWriteEditorView editor;

    @Before
    public void setUp() throws Exception {
        // Resets shared singleton state so that each test starts from the same state whatever ran
        // before.
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(ActivityCorrectTest2.class).setup().get();
        editor = activity.findViewById(R.id.hw_editor);
    }

    @Test
    public void editorRecordsToZipThatReplaysOnAPlayerView() throws Exception {
        // This stroke is drawn before recording starts; it shows on the written view but is not
        // counted in the zip.
        stroke(editor.getHandWritingView(), 5, 5, 50, 50);
        assertEquals(1, editor.getHandWrittenView().getTraceCount());

        AtomicReference<File> zip = new AtomicReference<>();
        editor.startRecord(recordInto(zip));
        stroke(editor.getHandWritingView(), 10, 10, 100, 100);
        Thread.sleep(200);
        stroke(editor.getHandWritingView(), 20, 200, 200, 20);
        Thread.sleep(200);
        editor.stopRecord();
        waitUntil(() -> zip.get() != null);
        // Three traces: the one drawn before recording plus the two recorded ones.
        assertEquals(3, editor.getHandWrittenView().getTraceCount());

        // prepareData unpacks the zip bytes into the cache folder and returns the record file it
        // found.
        File record = CacheManager.prepareData(Files.readAllBytes(zip.get().toPath()));
        assertEquals("record.txt", record.getName());
        // Only the two strokes drawn while recording are in the zip.
        assertEquals(2, strokesIn(zip.get()));

        // Registers a 1000 ms clip with no preparation delay for the voice path, so the player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(record.getParentFile(), "record.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        HandWritePlayerView playerView = new HandWritePlayerView(activity);
        playerView.setDataFile(record).startPlay();
        // Waiting for one trace before two checks that the strokes reappear one after the other
        // rather than all at once.
        waitUntil(() -> playerView.getTraceCount() == 1);
        waitUntil(() -> playerView.getTraceCount() == 2);
        playerView.getPlayer().stopPlay();

        // clearData empties the YQJCacheFile folder on external storage, checked as zero entries.
        CacheManager.clearData();
        File cache = new File(Environment.getExternalStorageDirectory(), "YQJCacheFile");
        assertEquals(0, cache.list().length);
    }

    @Test
    public void eachRecordingZipsItsOwnStrokesAlsoAfterTheCacheIsCleared() throws Exception {
        // Starts from an empty cache, so the recordings below run after a clear.
        CacheManager.clearData();
        AtomicReference<File> first = new AtomicReference<>();
        AtomicReference<File> second = new AtomicReference<>();
        AtomicReference<File> third = new AtomicReference<>();
        editor.startRecord(recordInto(first));
        stroke(editor.getHandWritingView(), 10, 10, 100, 100);
        // A new startRecord ends the first recording, which still completes holding its single
        // stroke.
        editor.startRecord(recordInto(second));
        stroke(editor.getHandWritingView(), 10, 10, 100, 100);
        stroke(editor.getHandWritingView(), 20, 200, 200, 20);
        editor.stopRecord();
        editor.startRecord(recordInto(third));
        for (int i = 0; i < 3; i++) {
            // Three strokes, each starting one pixel further right.
            stroke(editor.getHandWritingView(), 10 + i, 10, 100, 100);
        }
        editor.stopRecord();
        waitUntil(() -> first.get() != null && second.get() != null && third.get() != null);

        assertEquals(1, strokesIn(first.get()));
        assertEquals(2, strokesIn(second.get()));
        assertEquals(3, strokesIn(third.get()));
    }

    @Test
    public void stoppedRecorderStillWritesTheStrokesItHolds() throws Exception {
        File file = new File(CacheManager.prepareDir(), "record.txt");
        HandWriteRecorder recorder = HandWriteRecorder.withFile(file);
        recorder.start(true);
        // Ten traces of 2000 points each, a large batch pushed just before stop.
        for (int i = 0; i < 10; i++) {
            HandWriteTrace trace = new HandWriteTrace();
            trace.tracePointList = new ArrayList<>();
            for (int j = 0; j < 2000; j++) {
                trace.tracePointList.add(new PointEx(j, j, j));
            }
            recorder.push(new HandWriteAction.ADD(trace));
        }
        recorder.stop();
        // stop right after the pushes still leaves all ten ADD entries in the file.
        assertEquals(10, addsIn(file));
    }

    /**
     * Recorded where the decimal mark is a comma, replayed though its voice file is missing, by a
     * player that replaced one never started and that is started twice.
     */
    @Test
    public void replayUnderACommaLocaleWithoutItsVoiceLoadsAndDrawsItOnce() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally for the
        // other tests.
        Locale locale = Locale.getDefault();
        // Germany uses a comma as decimal mark, so any number formatted with the default locale is
        // written with a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            AtomicReference<File> zip = new AtomicReference<>();
            editor.startRecord(recordInto(zip));
            stroke(editor.getHandWritingView(), 10, 10, 100, 100);
            stroke(editor.getHandWritingView(), 20, 200, 200, 20);
            editor.stopRecord();
            waitUntil(() -> zip.get() != null);
            File record = CacheManager.prepareData(Files.readAllBytes(zip.get().toPath()));

            File voice = new File(record.getParentFile(), "record.mp3");
            // Makes setting the voice path as data source throw an IOException, so the voice
            // cannot be loaded.
            ShadowMediaPlayer.addException(DataSource.toDataSource(voice.getAbsolutePath()), new IOException("gone"));
            // With EMULATE, calls made in a wrong player state act as on a device instead of
            // following the shadow's default.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
            HandWritePlayerView playerView = new HandWritePlayerView(activity);
            playerView.setDataFile(record);
            // The second setDataFile replaces the player from the first, which is never started;
            // the returned one is the one used.
            HandWritePlayer player = playerView.setDataFile(record);
            AtomicInteger loads = new AtomicInteger();
            // Counts each time loading progress reaches 1.
            player.setLoadingListener(progress -> {
                if (progress == 1) loads.incrementAndGet();
            });
            player.startPlay();
            player.startPlay();
            waitUntil(() -> playerView.getTraceCount() == 2);
            player.stopPlay();
            // Started twice, the player still finished loading exactly once.
            assertEquals(1, loads.get());
        } finally {
            Locale.setDefault(locale);
            // Removes the create listener so players in later tests keep the default behaviour.
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    /**
     * A boxed number keeps its value and a missing object is left out.
     */
    @Test
    public void packedFieldsKeepBoxedNumbersAndSkipNull() throws Exception {
        JSONObject json = new JSONObject();
        // lazyPack copies the object's public fields into the JSON object.
        STParser.lazyPack(new Packed(), json);
        assertEquals(7, json.getInt("count"));
        assertFalse(json.has("extra"));
    }

    /**
     * count is a boxed Integer holding 7 and extra stays null, the two cases the packing test
     * checks.
     */
    public static class Packed {
        public Integer count = 7;
        public Serializable extra;
    }

    @Test
    public void tracesMadeOnSeveralThreadsGetTheirOwnIds() throws Exception {
        // A concurrent set, since four threads add to it at once.
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int j = 0; j < 20000; j++) {
                    ids.add(new HandWriteTrace().getId());
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Four threads times 20000 traces gives 80000, so any repeated id would leave the set
        // smaller.
        assertEquals(80000, ids.size());
    }

    /**
     * Stores the zip on completion and turns an error into an AssertionError.
     */
    private static IRecordListener recordInto(AtomicReference<File> zip) {
        return new IRecordListener() {
            @Override
            public void onComplete(File file) {
                zip.set(file);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    /**
     * The ADD entries in the zip's record.txt.
     */
    private static int strokesIn(File zip) throws Exception {
        return addsIn(CacheManager.prepareData(Files.readAllBytes(zip.toPath())));
    }

    private static int addsIn(File record) throws Exception {
        String text = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
        // Splitting on the entry marker gives one more piece than there are entries, e.g. "x ADD y
        // ADD z" gives 3 pieces, so 2 entries.
        return text.split("\"name\":\"ADD\"").length - 1;
    }

    @Test
    public void zipWithoutExactlyOneRecordGivesNull() throws Exception {
        File dir = CacheManager.prepareDir();
        Files.write(new File(dir, "a.txt").toPath(), new byte[]{1});
        Files.write(new File(dir, "b.txt").toPath(), new byte[]{2});
        // Two files and no record file in the zip, so prepareData gives null.
        assertNull(CacheManager.prepareData(Files.readAllBytes(CacheManager.compressDir(dir).toPath())));
        // The folder that was compressed is still there afterwards.
        assertTrue(dir.exists());
    }
}
