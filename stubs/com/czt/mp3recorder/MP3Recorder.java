/*
 * Stand-in for the MP3 recorder library, which records the microphone (a device) and is served by
 * no registry. It makes the file it is given and records silence into nothing: the file stays
 * empty.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private final File file;
    private boolean recording;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        new FileOutputStream(file).close();
        recording = true;
    }

    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * No microphone, so no volume.
     */
    public int getRealVolume() {
        return 0;
    }
}
