/*
 * Plays one audio clip at a time through a single static MediaPlayer that all callers share,
 * optionally running an ImageView's frame animation while it plays. playSound reuses or creates
 * the player, prepares it asynchronously and starts playback from the prepared callback.
 * sLastComplete holds the loaded clip's completion listener, so starting another clip, stop or
 * release first reports the previous clip as finished, which stops its animation and calls its
 * listener. isPause records whether pause stopped playback, so resume restarts only in that case.
 */
package com.lormetec.wrongbook.audio;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.utils.MyDebug;

public class MediaManager {
    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;
    /**
     * Completion listener of the clip currently loaded; set only after setup succeeds and cleared
     * when another path has already reported the clip.
     */
    private static MediaPlayer.OnCompletionListener sLastComplete;

    public static void playSound(String filePath, final MediaPlayer.OnCompletionListener listener, final ImageView icon, int drawable) {
        MediaPlayer.OnErrorListener onError;

        // Ends the previous clip before the player is reset, so its icon animation stops and its
        // listener runs.
        if (sLastComplete != null) {
            sLastComplete.onCompletion(mMediaPlayer);
            sLastComplete = null;
        }

        MediaPlayer.OnCompletionListener onCompletion;
        MediaPlayer.OnPreparedListener onPrepared;
        if (icon != null) {
            icon.setBackgroundResource(drawable);
            // The drawable resource must be an AnimationDrawable, otherwise this cast throws
            // ClassCastException.
            final AnimationDrawable animItem = (AnimationDrawable) icon.getBackground();
            onCompletion = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animItem.stop();

                    if (listener != null) {
                        sLastComplete = null;
                        listener.onCompletion(mp);
                    }
                }
            };

            onPrepared = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MyDebug.e("MediaPlayer.onPrepared begin");
                    mp.start();
                    animItem.start();
                    MyDebug.e("MediaPlayer.onPrepared end");
                }
            };

            onError = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    animItem.stop();
                    mp.reset();
                    // Returning false makes MediaPlayer call the completion listener next, so an
                    // error also stops the icon and notifies the caller.
                    return false;
                }
            };
        } else {
            onCompletion = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Cleared as with an icon, so a later stop or release does not report it again.
                    sLastComplete = null;
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            };

            onPrepared = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            };

            onError = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    return false;
                }
            };
        }

        // A new clip always starts unpaused, and reset returns an existing player to a state where
        // it can take a new data source.
        isPause = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }

        try {
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    MyDebug.e("MediaPlayer.onBufferingUpdate " + percent);
                }
            });

            mMediaPlayer.setOnCompletionListener(onCompletion);
            // Each clip gets its own error listener, so an error stops this clip's icon.
            mMediaPlayer.setOnErrorListener(onError);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.setOnPreparedListener(onPrepared);
            MyDebug.e("MediaPlayer.prepareAsync begin");
            // prepareAsync returns at once; playback only begins when onPrepared runs.
            mMediaPlayer.prepareAsync();
            MyDebug.e("MediaPlayer.prepareAsync finish");
            sLastComplete = onCompletion;
        } catch (Exception e) {
            e.printStackTrace();
            // A clip that can't be set up ends at once, as it does after a player error.
            onCompletion.onCompletion(mMediaPlayer);
        }

    }

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener listener, ImageView imageView) {
        // Uses the default play animation when no drawable is given.
        playSound(filePath, listener, imageView, R.drawable.anim_audio_play);
    }

    public static void pause() {
        // Pauses only while playing, so isPause stays true only when this method stopped playback.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * Reports the current clip as finished before stopping; reset leaves the player ready for the
     * next playSound.
     */
    public static void stop() {
        isPause = false;
        if (mMediaPlayer != null) {
            if (sLastComplete != null) {
                sLastComplete.onCompletion(mMediaPlayer);
                sLastComplete = null;
            }
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
    }

    /**
     * After release the player is null, so the next playSound creates a new one.
     */
    public static void release() {
        if (mMediaPlayer != null) {
            if (sLastComplete != null) {
                sLastComplete.onCompletion(mMediaPlayer);
                sLastComplete = null;
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
