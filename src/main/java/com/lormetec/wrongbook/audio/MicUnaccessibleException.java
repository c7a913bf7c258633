package com.lormetec.wrongbook.audio;

/**
 * The microphone can't be used: no permission yet, or another app holds it.
 */
public class MicUnaccessibleException extends Exception {
    public MicUnaccessibleException(String message) {
        super(message);
    }
}
