/*
 * A HandWrittenView that owns one HandWritePlayer, which draws onto this view.
 */
package com.lormetec.common.handwrite;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.io.File;

public class HandWritePlayerView extends HandWrittenView {
    private HandWritePlayer player;

    public HandWritePlayerView(Context context) {
        super(context);
    }

    public HandWritePlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HandWritePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops the previous player and releases its voice before replacing it. The new player is
     * returned unstarted, so trackers and listeners can be attached before startPlay.
     */
    public HandWritePlayer setDataFile(File file) {
        if (player != null) {
            player.stopPlay();
            player = null;
        }

        player = new HandWritePlayer(file, this);
        return player;
    }

    public HandWritePlayer getPlayer() {
        return player;
    }
}
