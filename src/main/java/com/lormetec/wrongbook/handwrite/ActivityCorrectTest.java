/*
 * Test screen for handwriting: each trace the writing view reports is pushed to the written view,
 * and a panel of buttons applies, undoes or clears traces, changes pen colour, width and path
 * type, records to or replays from a file, and pans or zooms the shared viewport. Record and play
 * both run onClick's stop branch first, so at most one recorder or player is live. During playback
 * the player reports its position through onTraceTo, which moves the seek bar, and dragging the
 * bar seeks the player. Each click ends by refreshing the button states.
 */
package com.lormetec.wrongbook.handwrite;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.lormetec.common.handwrite.HandWritePlayer;
import com.lormetec.common.handwrite.HandWriteRecorder;
import com.lormetec.common.handwrite.HandWriteTrace;
import com.lormetec.common.handwrite.HandWritingView;
import com.lormetec.common.handwrite.HandWrittenView;
import com.lormetec.common.handwrite.ILoading;
import com.lormetec.common.handwrite.ITracker;
import com.lormetec.common.handwrite.ViewPortConfig;
import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.dialog.DialogInput;
import com.lormetec.wrongbook.dialog.DialogProgress;
import com.lormetec.wrongbook.utils.MyDebug;
import com.lormetec.wrongbook.utils.ThreadUtils;

import java.io.File;

public class ActivityCorrectTest extends AppCompatActivity implements View.OnClickListener, ColorChooserDialog.ColorCallback, ITracker {
    HandWritePlayer handWritePlayer;
    HandWriteRecorder handWriteRecorder;
    HandWritingView handWritingView;
    HandWrittenView handWrittenView;

    /**
     * Shared viewport singleton; the pan and zoom buttons edit its screen rectangle in steps of
     * 100.
     */
    ViewPortConfig viewPortConfig = ViewPortConfig.getInstance();

    SeekBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_correct_test);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; progress set by onTraceTo during playback
                // arrives with fromUser false and is not fed back. The fraction is progress over
                // max, so 50 of 100 gives 0.5.
                if (fromUser) {
                    if(handWritePlayer != null) {
                        handWritePlayer.onTraceTo((float) (progress * 1.0 / seekBar.getMax()));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        handWritingView = findViewById(R.id.view_writing);
        // Passing each trace to the written view changes its trace count, so the buttons are
        // refreshed.
        handWritingView.setTraceListener(new HandWritingView.TraceListener() {
            @Override
            public void onTrace(HandWriteTrace trace) {
                handWrittenView.pushTrace(trace);
                updateButtonStatus();
            }
        });
        handWrittenView = findViewById(R.id.view_written);

        // Buttons sit two levels down: every direct child of fl_control is cast to a ViewGroup, so
        // a child that is not a group would throw, and each grandchild gets this activity as click
        // listener.
        ViewGroup viewGroup = findViewById(R.id.fl_control);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) viewGroup.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                child.getChildAt(j).setOnClickListener(this);
            }
        }

        handWrittenView.setBackgroundColor(Color.WHITE);

        updateButtonStatus();
    }

    @Override
    protected void onDestroy() {
        // Uses the stop branch of onClick to end any recording or playback before the activity
        // goes away.
        onClick(findViewById(R.id.bt_stop));
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_apply) {
            handWrittenView.apply();
        } else if (id == R.id.bt_undo) {
            handWrittenView.undo();
        } else if (id == R.id.bt_clear) {
            handWrittenView.cleanTrace();
        } else if (id == R.id.bt_color) {
            new ColorChooserDialog.Builder(this, R.string.color_palette)
                    .allowUserColorInput(false)
                    .customButton(R.string.md_custom_label)
                    .presetsButton(R.string.md_presets_label)
                    .show();
        } else if (id == R.id.bt_size) {
            DialogInput dialogInput = new DialogInput(this, R.string.hint_handwritten_paint_size);
            dialogInput.setTitleText(R.string.title_change_handwritten_paint_size);
            dialogInput.setBtOkText(R.string.str_common_confirm);
            dialogInput.setBtCancelText(R.string.str_common_cancel);
            dialogInput.setOnInputListener(new DialogInput.OnInputListener() {
                @Override
                public void onInputOver(String text) {
                    int size;
                    try {
                        size = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        // ignore empty or non-numeric input
                        return;
                    }
                    // Widths from 1 to 999 are accepted and the current pen colour is kept; "12"
                    // sets width 12, while "0" or "1000" changes nothing.
                    if (size > 0 && size < 1000) {
                        handWritingView.setDrawPaint(size, handWritingView.getPenColor());
                    }
                }
            });
            dialogInput.show();
        } else if (id == R.id.bt_type) {
            // Cycles through the PathType values in declaration order and wraps from the last back
            // to the first; with three values, ordinal 2 becomes 0.
            int i = handWritingView.getPathType().ordinal();
            HandWriteTrace.PathType[] values = HandWriteTrace.PathType.values();
            handWritingView.setPathType(values[(i + 1) % values.length]);

        } else if (id == R.id.bt_record) {
            onClick(findViewById(R.id.bt_stop));
            try {
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "yj_hand");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // If withFile throws, handWriteRecorder stays null from the stop above and nothing
                // is attached; if start throws, the recorder is kept but not attached to the view,
                // and a later stop still calls stop on it.
                handWriteRecorder = HandWriteRecorder.withFile(new File(folder, "record.txt"));
                handWriteRecorder.start(true);
                handWrittenView.setHandWriteRecorder(handWriteRecorder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.bt_play) {
            onClick(findViewById(R.id.bt_stop));

            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "yj_hand");
            if (!folder.exists()) {
                folder.mkdir();
            }
            this.handWritePlayer = new HandWritePlayer(new File(folder, "record.txt"), handWrittenView);
            try {
                handWritePlayer.setLoadingListener(new ILoading() {
                    // Shown when progress is 0 and hidden at 1, with values in between changing
                    // nothing; both calls are posted to the UI thread, where Android requires
                    // dialog work to run.
                    DialogProgress dialogProgress = new DialogProgress(ActivityCorrectTest.this);

                    @Override
                    public void onLoad(final float progress) {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progress == 0){
                                    dialogProgress.show();
                                }else if(progress == 1){
                                    dialogProgress.hide();
                                }
                            }
                        });
                    }
                });
                handWritePlayer.addTracker(this);
                handWritePlayer.startPlay();
            } catch (Exception e) {
                e.printStackTrace();
                handWritePlayer = null;
            }
        } else if (id == R.id.bt_stop) {
            handWrittenView.setHandWriteRecorder(null);
            if (handWriteRecorder != null) {
                handWriteRecorder.stop();
                handWriteRecorder = null;
            }
            if (handWritePlayer != null) {
                // The tracker is removed before stopping, so this activity gets no more position
                // reports from the player.
                handWritePlayer.rmvTracker(this);
                handWritePlayer.stopPlay();
                handWritePlayer = null;

            }
        } else if (id == R.id.bt_zoom_in) {
            // A negative inset grows the rectangle by 100 on each side, so (0,0,1000,800) becomes
            // (-100,-100,1100,900); both views are then redrawn to follow the new viewport.
            RectF rect = viewPortConfig.getScreenPosition();
            rect.inset(-100, -100);
            viewPortConfig.setScreenPosition(rect);
            handWrittenView.redraw();
            handWritingView.postInvalidate();
        } else if (id == R.id.bt_zoom_out) {
            RectF rect = viewPortConfig.getScreenPosition();
            // A positive inset shrinks it by 100 on each side, so (0,0,1000,800) becomes
            // (100,100,900,700).
            rect.inset(100, 100);
            viewPortConfig.setScreenPosition(rect);
            handWrittenView.redraw();
            handWritingView.postInvalidate();
        } else if (id == R.id.bt_right) {
            RectF rect = viewPortConfig.getScreenPosition();
            // The four pan buttons shift the rectangle by 100 along one axis without changing its
            // size; here both left and right edges gain 100.
            rect.offset(100, 0);
            viewPortConfig.setScreenPosition(rect);
            handWrittenView.redraw();
            handWritingView.postInvalidate();
        } else if (id == R.id.bt_left) {
            RectF rect = viewPortConfig.getScreenPosition();
            rect.offset(-100, 0);
            viewPortConfig.setScreenPosition(rect);
            handWrittenView.redraw();
            handWritingView.postInvalidate();
        } else if (id == R.id.bt_up) {
            RectF rect = viewPortConfig.getScreenPosition();
            rect.offset(0, -100);
            viewPortConfig.setScreenPosition(rect);
            handWrittenView.redraw();
            handWritingView.postInvalidate();
        } else if (id == R.id.bt_down) {
            RectF rect = viewPortConfig.getScreenPosition();
            rect.offset(0, 100);
            viewPortConfig.setScreenPosition(rect);
            handWrittenView.redraw();
            handWritingView.postInvalidate();
        }
        // Runs for every click, including the internal stop calls, so button states follow the
        // written view after each action.
        updateButtonStatus();
    }

    /**
     * Apply is enabled only while getUndoCount is positive and undo only while getTraceCount is
     * positive; the type button shows the name of the current path type.
     */
    private void updateButtonStatus() {
        Button bt_apply = findViewById(R.id.bt_apply);
        Button bt_undo = findViewById(R.id.bt_undo);
        Button bt_type = findViewById(R.id.bt_type);
        bt_apply.setEnabled(handWrittenView.getUndoCount() > 0);
        bt_undo.setEnabled(handWrittenView.getTraceCount() > 0);
        bt_type.setText(handWritingView.getPathType().toString());
    }

    /**
     * Applies the chosen colour at the current width with its alpha byte set to ff, so 0x00ff0000
     * becomes 0xffff0000.
     */
    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int selectedColor) {
        // force the chosen color to be fully opaque
        handWritingView.setDrawPaint(handWritingView.getPenWidth(), 0xff000000 | selectedColor);
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {

    }

    /**
     * Position is a fraction from 0 to 1; with a max of 100, 0.375 is truncated to progress 37.
     */
    @Override
    public void onTraceTo(float position) {
        progressBar.setProgress((int) (progressBar.getMax()*position));
        MyDebug.e("onTraceTo " + position +","+progressBar.getProgress());
    }

    @Override
    public void onError(Exception exception) {
        exception.printStackTrace();
    }
}
