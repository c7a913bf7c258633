/*
 * Records microphone input to an MP3 file through MP3Recorder, after first checking that the mic
 * can be used. prepareAudio checks the mic, creates the directory, names the file from mPrefix
 * plus a random UUID, starts the recorder, notes the start time and then notifies the listener if
 * one is set. getVoiceLevel, getPassTime and release read that recorder and start time, and cancel
 * releases the recorder and deletes the file. setPrefix should run before prepareAudio, because
 * the file name is built from mPrefix.
 */
package com.lormetec.wrongbook.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.util.UUID;

public class AudioManagerImpMp3 extends AudioManager {


    private static final int SAMPLE_RATE = 44100;

    private long timeBegin;
    private String mDir;
    private String mCurrentFilePath;
    String mPrefix;
    MP3Recorder recorder = null;
    String mRecType = "mp3";

    private Context mContext;

    AudioManagerImpMp3(String dir, Context context) {
        mDir = dir;
        mContext = context;
    }


    private String generateFileName() {
        return mPrefix + UUID.randomUUID().toString() + "." + mRecType;
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /**
     * Below Android 6.0 this probes the mic by briefly starting an AudioRecord: a record that is
     * not in the stopped state after construction, or that does not reach the recording state
     * after startRecording, counts as unavailable. From 6.0 on it only checks the RECORD_AUDIO
     * runtime permission; if that is missing it requests it with code 111 and throws at once, so
     * the caller has to try again after the user answers. That branch casts mContext to Activity,
     * so the context passed in must be one.
     */
    private void validateMicAvailability() throws MicUnaccessibleException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AudioRecord audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_DEFAULT,
                    44100
            );
            try {
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    throw new MicUnaccessibleException("Mic didn't successfully initialized");
                }
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                    throw new MicUnaccessibleException("Mic is in use and can't be accessed");
                }
                audioRecord.stop();
            } finally {
                // Releasing in finally frees the native recorder even when one of the checks above
                // throws.
                audioRecord.release();
            }
        } else {
            //android6.0权限判断
            int recordAudioPermission = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.RECORD_AUDIO);
            if(recordAudioPermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 111);
                throw new MicUnaccessibleException("Mic didn't successfully initialized");
            }
        }
    }

    public void prepareAudio() throws Exception {

        // The mic is validated before any directory or file is created, so a failed check leaves
        // nothing on disk and mCurrentFilePath unchanged.
        validateMicAvailability();

        File dir = new File(mDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = generateFileName();
        File file = new File(dir, fileName);

        mCurrentFilePath = file.getAbsolutePath();

        recorder = new MP3Recorder(new File(mCurrentFilePath));
        recorder.start();

        timeBegin = System.currentTimeMillis();

        if (mListener != null) {
            mListener.audioPrepared();
        }
    }

    /**
     * Scales the recorder's volume to a level with integer math, multiplying before dividing so
     * precision is kept: with MAX_LEVEL 7 and a volume of 3500, 7*3500/7000+1 gives 4. It returns
     * 1 when nothing is recording or the volume read throws.
     */
    public int getVoiceLevel(int MAX_LEVEL) {
        if(recorder != null && recorder.isRecording()){
            try {
                return  MAX_LEVEL*recorder.getRealVolume()/7000 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Stops and drops the recorder, then returns whole seconds since prepareAudio set timeBegin,
     * for example 2500 ms gives 2. With no recorder it only computes the time.
     */
    public long release() {
        if(recorder != null){
            recorder.stop();
            recorder = null;
        }
        long endTime = System.currentTimeMillis();
        return (endTime - timeBegin) / 1000;
    }

    public int getPassTime() {
        return (int) ((System.currentTimeMillis() - timeBegin) / 1000);
    }

    /**
     * The path is cleared after deletion so getCurrentFilePath returns null until the next
     * prepareAudio.
     */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }

    @Override
    public void setAudioType(String type) {

    }

    /**
     * Ensures the prefix ends in an underscore, so "note" becomes "note_" and files are named like
     * note_<uuid>.mp3. A null prefix throws NullPointerException here.
     */
    @Override
    public void setPrefix(String prefix) {
        if (!prefix.endsWith("_")) {
            prefix += "_";
        }
        mPrefix = prefix;
    }

    @Override
    public String getPrefix() {
        return mPrefix;
    }

}
