/*
 * Clicks ActivityCorrectTest's buttons by id and checks two views: the writing view, where strokes
 * are drawn and pen settings live, and the written view, which holds the finished traces and an
 * undo stack. Tests cover undo, apply and clear with the buttons' enabled states, pen size, colour
 * and path type set through dialogs and kept for later views, recording into the yj_hand folder
 * and replaying it with a seek bar, and zoom and pan changing the ViewPortConfig singleton. Shared
 * singletons are reset before each test so every test starts from the same state.
 */
package com.lormetec.wrongbook.handwrite;

import android.app.Dialog;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.lormetec.common.handwrite.HandWriteTrace;
import com.lormetec.common.handwrite.HandWritingView;
import com.lormetec.common.handwrite.HandWrittenView;
import com.lormetec.common.handwrite.ViewPortConfig;
import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.lormetec.wrongbook.TestSupport.stroke;
import static com.lormetec.wrongbook.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityCorrectTestTest {
    private ActivityCorrectTest activity;
    private HandWritingView writing;
    private HandWrittenView written;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(ActivityCorrectTest.class).setup().get();
        writing = activity.findViewById(R.id.view_writing);
        written = activity.findViewById(R.id.view_written);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void strokesLandOnWrittenViewAndUndoApplyClearFollow() {
        // With nothing drawn, undo is disabled.
        assertFalse(enabled(R.id.bt_undo));
        stroke(writing, 10, 10, 100, 100);
        stroke(writing, 20, 200, 200, 20);
        assertEquals(2, written.getTraceCount());
        assertTrue(enabled(R.id.bt_undo));
        // Apply stays disabled until something has been undone.
        assertFalse(enabled(R.id.bt_apply));

        click(R.id.bt_undo);
        assertEquals(1, written.getTraceCount());
        // Undo moves the last trace onto the undo stack, which enables apply.
        assertEquals(1, written.getUndoCount());
        assertTrue(enabled(R.id.bt_apply));

        click(R.id.bt_apply);
        // Apply puts the undone trace back and empties the undo stack, so apply is disabled again.
        assertEquals(2, written.getTraceCount());
        assertFalse(enabled(R.id.bt_apply));

        click(R.id.bt_undo);
        // Clear empties both the traces and the undo stack, which disables both buttons.
        click(R.id.bt_clear);
        assertEquals(0, written.getTraceCount());
        assertEquals(0, written.getUndoCount());
        assertFalse(enabled(R.id.bt_undo));
        assertFalse(enabled(R.id.bt_apply));
    }

    /**
     * Opens the size dialog, types the text and confirms; the dialog closes even when the value is
     * refused.
     */
    private void enterSize(String text) {
        click(R.id.bt_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void penSizeColourAndTypeAreSetAndKept() {
        enterSize("12");
        assertEquals(12f, writing.getPenWidth(), 0);
        // Empty text, a non-number and 1000 are all refused, so the width set before stays at 12.
        enterSize("");
        enterSize("abc");
        enterSize("1000");
        assertEquals(12f, writing.getPenWidth(), 0);

        click(R.id.bt_color);
        ColorChooserDialog chooser = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ColorChooserDialog) chooser = (ColorChooserDialog) f;
        }
        // A colour with zero alpha is stored as opaque: 0x00123456 becomes 0xff123456.
        activity.onColorSelection(chooser, 0x00123456);
        assertEquals(0xff123456, writing.getPenColor());

        Button type = activity.findViewById(R.id.bt_type);
        // The type button shows the name of the current path type.
        assertEquals("LINE", type.getText().toString());
        type.performClick();
        assertEquals(HandWriteTrace.PathType.BESSEL, writing.getPathType());
        assertEquals("BESSEL", type.getText().toString());
        stroke(writing, 10, 10, 300, 40);
        type.performClick();
        assertEquals("LINE", type.getText().toString());
        // The stroke drawn in BESSEL mode stays a single trace after switching back to LINE.
        assertEquals(1, written.getTraceCount());

        // A view created later reads the width and colour set earlier, so those settings outlive
        // one view.
        HandWritingView later = new HandWritingView(activity);
        assertEquals(12f, later.getPenWidth(), 0);
        assertEquals(0xff123456, later.getPenColor());
    }

    @Test
    public void recordThenReplayBringsStrokesBackInOrder() throws Exception {
        click(R.id.bt_record);
        stroke(writing, 10, 10, 100, 100);
        Thread.sleep(300);
        stroke(writing, 20, 200, 200, 20);
        click(R.id.bt_undo);
        // Undo then apply during recording appear in the record as RMV followed by POP.
        click(R.id.bt_apply);
        click(R.id.bt_stop);

        File folder = new File(Environment.getExternalStorageDirectory(), "yj_hand");
        assertTrue(new File(folder, "record.mp3").exists());
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(new File(folder, "record.txt").toPath(), StandardCharsets.UTF_8)) {
            // Each JSON line ends with one extra character, cut off before parsing.
            if (line.startsWith("{")) names.add(new org.json.JSONObject(line.substring(0, line.length() - 1)).getString("name"));
        }
        assertEquals("[INIT, ADD, ADD, RMV, POP, END]", names.toString());

        click(R.id.bt_clear);
        assertEquals(0, written.getTraceCount());
        // Registers a 1000 ms clip for the recorded voice so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "record.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(R.id.bt_play);
        // A progress dialog shows while the record loads and is gone once both strokes are back.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        SeekBar seekBar = activity.findViewById(R.id.progress_bar);
        waitUntil(() -> written.getTraceCount() == 1);
        waitUntil(() -> written.getTraceCount() == 2);
        assertTrue(seekBar.getProgress() > 0);
        assertFalse(progress.isShowing());

        // A drag to the middle replays from there: the bar goes on from 50, not from 0.
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        waitUntil(() -> seekBar.getProgress() > 0);
        assertTrue(seekBar.getProgress() >= 50);
        waitUntil(() -> written.getTraceCount() == 2);
        click(R.id.bt_stop);
    }

    @Test
    public void zoomAndPanMoveTheViewport() {
        ViewPortConfig config = ViewPortConfig.getInstance();
        // Gives the written view an 800 by 600 surface so the viewport has a size.
        written.surfaceChanged(written.getHolder(), 0, 800, 600);
        // A copy, so the later comparison is not made against the live matrix.
        android.graphics.Matrix before = new android.graphics.Matrix(config.getPhysics2screen());

        click(R.id.bt_zoom_in);
        // Zoom in widens the screen rectangle by 100 on each side: 0,0,800,600 becomes
        // -100,-100,900,700.
        assertEquals(new RectF(-100, -100, 900, 700), config.getScreenPosition());
        assertNotEquals(before, config.getPhysics2screen());
        click(R.id.bt_zoom_out);
        click(R.id.bt_right);
        click(R.id.bt_down);
        // Zoom out restores 0,0,800,600, then right and down each move it by 100, giving
        // 100,100,900,700.
        assertEquals(new RectF(100, 100, 900, 700), config.getScreenPosition());
        click(R.id.bt_left);
        click(R.id.bt_up);
        assertEquals(new RectF(0, 0, 800, 600), config.getScreenPosition());
        // Back at the start rectangle, the matrix equals the saved copy.
        assertEquals(before, config.getPhysics2screen());
    }
}
