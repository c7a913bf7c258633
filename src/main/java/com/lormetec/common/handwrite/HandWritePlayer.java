/*
 * Replays a recorded handwriting file onto a HandWrittenView in real time, with an optional voice
 * track. On its first run the worker thread reads every action through a HandWriteRecorder. It
 * then walks the list in order, sleeping in 40 ms ticks until each action's offset from the INIT
 * action is due, animating ADD strokes point by point and then applying each action to the view.
 * The playback position is kept as systemStartTime, so a seek stops the thread, shifts that base
 * and restarts it, and actions before the new position are applied without waiting. Trackers get
 * progress and errors on the UI thread.
 */
package com.lormetec.common.handwrite;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HandWritePlayer implements Runnable, IPlayable {
    private File                    file;

    private HandWrittenView       target;

    private Thread                  threadHandler;
    private VoicePlayer             voicePlayer;
    private boolean                 running         = true;
    /**
     * Filled by loadAllAction on the first run and reused by later runs, so a seek or restart does
     * not read the file again.
     */
    private List<HandWriteAction>   actionList      = new ArrayList<HandWriteAction>();
    /**
     * Guarded by its own monitor because UI-thread callbacks iterate it while other threads add or
     * remove trackers.
     */
    private List<ITracker>    trackerList = new LinkedList<ITracker>();

    private ILoading loadingListener;

    public HandWritePlayer(File file, HandWrittenView target) {
        this.file = file;
        this.target = target;
    }

    /**
     * Each call starts a new worker thread. startPlay and onTraceTo call stop() first, so the
     * previous worker has exited before the next one begins.
     */
    protected void start() throws Exception {
        running = true;

        threadHandler = new Thread(this);
        threadHandler.start();
    }

    /**
     * Does nothing more before start() has run. It returns only after the worker has seen
     * running == false, which takes at most about one 40 ms sleep tick.
     */
    protected void stop() {
        running = false;

        try {
            if (threadHandler != null) threadHandler.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Begin time of the latest INIT action. It is -1 until one is seen.
     */
    private long    recordStartTime;
    /**
     * Wall-clock time that matches playback offset 0, so elapsed playback is currentTimeMillis
     * minus this value.
     */
    private long    systemStartTime;

    /**
     * Drains the recorder in read mode. pop waits up to 40 ms, and a null result ends the loop
     * only once the recorder reports an empty queue and a finished loader thread. Listeners see 0
     * on every pass and 1 at the end.
     */
    private void loadAllAction() throws Exception {
        HandWriteRecorder recorder = HandWriteRecorder.withFile(file);
        recorder.start(false);

        recordStartTime = -1L;
        while (true) {
            if (loadingListener != null) {
                loadingListener.onLoad(0.f);
            }

            HandWriteAction action = recorder.pop(40);
            if (action == null) {
                if (recorder.end()) {
                    if (loadingListener != null) {
                        loadingListener.onLoad(1.f);
                    }

                    recorder.stop();
                    break;
                }

                continue;
            }

            actionList.add(action);
        }
    }

    /**
     * Shifts the timeline so elapsed playback equals recordTime. For 3000, systemStartTime becomes
     * now minus 3000, so an action at offset 2500 is already due.
     */
    private synchronized void resetLocation(long recordTime) {
        systemStartTime = System.currentTimeMillis() - recordTime;
    }

    private void updateTracker() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis() - systemStartTime;
                // Elapsed playback over total length, capped at 1: 6000 ms elapsed of 12000 gives
                // 0.5.
                float percent = (float) (nowTime * 1d / timeLength());
                if (percent > 1.f) {
                    percent = 1.f;
                }

                synchronized (trackerList) {
                    for (ITracker tracker : trackerList) {
                        tracker.onTraceTo(percent);
                    }
                }
            }
        });
    }

    private void onTrackError(final Exception exp) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (trackerList) {
                    for (ITracker tracker : trackerList) {
                        tracker.onError(exp);
                    }
                }
            }
        });
    }

    /**
     * Clears the field under the monitor of this, so later reads see null. It then stops and
     * releases the detached player under that player's own monitor.
     */
    private void releaseVoicePlayer() {
        VoicePlayer tempPlayer;
        synchronized (this) {
            if (voicePlayer == null) return;

            tempPlayer = voicePlayer;
            voicePlayer = null;
        }

        if (tempPlayer == null) return;
        synchronized (tempPlayer) {
            rmvTracker(tempPlayer);
            tempPlayer.stop();
            tempPlayer.release();
        }
    }

    /**
     * Builds and prepares the player, then seeks it to the current playback fraction, which also
     * starts it. For 2000 ms elapsed of 8000, the audio starts a quarter of the way in.
     */
    private void createVoicePlayer(String path) {
        VoicePlayer tempPlayer;
        synchronized (this) {
            tempPlayer = new VoicePlayer(path);
            voicePlayer = tempPlayer;
        }

        synchronized (tempPlayer) {
            double percent = (System.currentTimeMillis() - systemStartTime) * 1d / timeLength();
            tempPlayer.onTraceTo((float) percent);
        }
    }

    private void seekVoicePlayer(float percent) {
        VoicePlayer tempPlayer;
        synchronized (this) {
            tempPlayer = voicePlayer;
        }

        if (tempPlayer != null) {
            tempPlayer.onTraceTo(percent);
        }
    }

    @Override
    public void run() {
        // Only the first run loads and sets the base to now. Later runs keep the systemStartTime
        // set by resetLocation or by the previous run.
        if (actionList.isEmpty()) {
            try {
                loadAllAction();
            } catch (Exception e) {
                onTrackError(e);
                return;
            }

            resetLocation(0);
        }

        // Every run walks from the first action, so the view state built by earlier actions is
        // rebuilt before the seek position.
        int playIndex = 0;
        while (running && playIndex < actionList.size()) {
            HandWriteAction action = actionList.get(playIndex++);
            long recordItemTime = action.getBeginTime();

            // INIT fixes the time origin and chooses the voice file. An existing voice player is
            // kept only while its path matches.
            if (TextUtils.equals(action.getName(), HandWriteAction.INIT.class.getSimpleName())) {
                HandWriteAction.INIT initAction = (HandWriteAction.INIT) action;
                recordStartTime = action.getBeginTime();

                if (TextUtils.isEmpty(initAction.getVoicePath())) {
                    releaseVoicePlayer();
                } else {
                    if (voicePlayer == null) {
                        createVoicePlayer(initAction.getVoicePath());
                    } else {
                        if (!TextUtils.equals(voicePlayer.getPath(), initAction.getVoicePath())) {
                            releaseVoicePlayer();
                            createVoicePlayer(initAction.getVoicePath());
                        }
                    }
                }
            }

            // With no INIT seen, no offset can be computed, so the action is neither waited for
            // nor applied.
            if (-1 == recordStartTime) {
                Log.e("XXX", "not receive INIT action");
                continue;
            }

            long recordSpan = recordItemTime - recordStartTime;
            // Waits in 40 ms ticks until the action's offset is reached, pushing progress on each
            // tick. Actions already behind the position pass straight through.
            while (System.currentTimeMillis() - systemStartTime < recordSpan && running) {
                try {
                    Thread.sleep(40);
                    updateTracker();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Strokes that ended before the current position are not animated. takeTo below draws
            // them whole.
            if (TextUtils.equals(action.getName(), HandWriteAction.ADD.class.getSimpleName()) && System.currentTimeMillis() - systemStartTime < action.getEndTime() - recordStartTime) {
                HandWriteTrace trace = action.getTrace();

                int pointIndex = 1;
                while (running && pointIndex < trace.tracePointList.size()) {
                    try {
                        Thread.sleep(40);
                        updateTracker();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long addNowTime = System.currentTimeMillis();
                    // Skips every point whose offset has already elapsed. With 1000 ms elapsed and
                    // points at 900, 1000 and 1100, pointIndex stops at the 1000 point.
                    while (pointIndex < trace.tracePointList.size()) {
                        PointEx pt = trace.tracePointList.get(pointIndex);
                        if (pt.time - recordStartTime >= addNowTime - systemStartTime) break;
                        pointIndex++;
                    }

                    target.drawTracePart(trace, pointIndex);
                }

                // Cleared once the animation ends and before takeTo applies the action.
                trace.tracePath = null;
            }

            action.takeTo(target);
        }
    }

    public void setLoadingListener(ILoading loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Stops the worker, moves the base to the given fraction of timeLength and restarts from the
     * first action, then seeks the voice separately. For 0.25 of 12000 ms the position is 3000 ms.
     */
    @Override
    public void onTraceTo(float percent) {
        stop();
        resetLocation((long) (timeLength() * percent));

        try {
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        seekVoicePlayer(percent);
    }

    @Override
    public void onError(Exception exp) {

    }

    @Override
    public long timeLength() {
        // Spans from the first action's begin to the last action's end, and is 0 before loading. A
        // first action at 0 and a last ending at 12000 give 12000 ms.
        return actionList.isEmpty() ? 0 : actionList.get(actionList.size() - 1).getEndTime() - actionList.get(0).getBeginTime();
    }

    @Override
    public void addTracker(ITracker tracker) {
        // A tracker that is already listed is not added twice.
        synchronized (trackerList) {
            if (!trackerList.contains(tracker)) {
                trackerList.add(tracker);
            }
        }
    }

    @Override
    public void rmvTracker(ITracker tracker) {
        synchronized (trackerList) {
            trackerList.remove(tracker);
        }
    }

    @Override
    public void startPlay() {
        try {
            stop();
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPlay() {
        // The loaded actions and the trackers stay, so a later startPlay can replay them.
        stop();
        releaseVoicePlayer();
    }

    /**
     * Wraps a MediaPlayer for the recording's voice. A relative path is resolved against the data
     * file's directory. A failed prepare is only logged, and the voice then stays silent.
     */
    private class VoicePlayer implements ITracker {
        MediaPlayer player;
        String path;
        /**
         * Set only after prepare succeeds. stop and onTraceTo leave the MediaPlayer alone
         * otherwise.
         */
        boolean prepared;

        VoicePlayer(String path) {
            this.path = path;
            player = new MediaPlayer();

            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if(!path.startsWith("/")) {
                    player.setDataSource(file.getParent() + File.separator + path);
                } else {
                    player.setDataSource(path);
                }
                player.prepare();
                prepared = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void start() {
            player.start();
        }

        void stop() {
            if (prepared) player.stop();
        }

        void release() {
            player.release();
        }

        @Override
        public void onTraceTo(float percent) {
            // Starts playback and seeks to the same fraction of the audio's duration: 0.5 of 60000
            // ms seeks to 30000.
            if (!prepared) return;
            player.start();
            player.seekTo((int) (player.getDuration() * percent));
        }

        @Override
        public void onError(Exception exp) {

        }

        public String getPath() {
            return path;
        }
    }
}
