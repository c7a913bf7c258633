/*
 * Base of the voice recorders. Callers get one from create, set a prefix and an optional listener,
 * then call prepareAudio to start recording and release or cancel to end it. create always returns
 * AudioManagerImpMp3, and the listener field here is what subclasses notify.
 */
package com.lormetec.wrongbook.audio;

import android.content.Context;

/**
 * Records voice clips into a folder. create gives the MP3 recorder.
 */
public abstract class AudioManager {

    /**
     * Null until setOnAudioStateListener is called, so a subclass has to check it before
     * notifying.
     */
    protected AudioStateListener mListener;

    public static AudioManager create(String dir, Context context) {
        return new AudioManagerImpMp3(dir, context);
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    public abstract void setAudioType(String type);

    public abstract void setPrefix(String prefix);

    public abstract String getPrefix();

    public abstract void prepareAudio() throws Exception;

    public abstract long release();

    public abstract void cancel();

    public abstract String getCurrentFilePath();

    public interface AudioStateListener {
        /**
         * Recording has started into getCurrentFilePath().
         */
        void audioPrepared();
    }
}
