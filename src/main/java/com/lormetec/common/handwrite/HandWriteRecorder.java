/*
 * Moves handwriting actions between a file and a bounded queue with a background thread. In save
 * mode, callers push actions and a writer thread writes one JSON object per line between bracket
 * lines, while an MP3 recording runs beside the data file. In load mode, a reader thread parses
 * those lines and callers pop them. readSemaphore counts queued actions and writeSemaphore counts
 * free slots out of 10. Call start first, then push or pop, and stop last; end reports when
 * loading has finished and the queue is drained.
 */
package com.lormetec.common.handwrite;

import android.text.TextUtils;

import com.czt.mp3recorder.MP3Recorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class HandWriteRecorder {
    public static HandWriteRecorder withFile(File file) {
        return new FileRecorder(file);
    }

    public abstract int start(boolean isSave) throws Exception;

    public abstract void push(HandWriteAction action);

    public abstract HandWriteAction pop(int waitTime);

    public abstract boolean end();

    public abstract void stop();

    protected static class FileRecorder extends HandWriteRecorder {
        private FileReader inputReader;
        private FileOutputStream outputStream;

        private MP3Recorder mp3Recorder;

        private File file;

        protected FileRecorder(File file) {
            this.file = file;
        }

        private Thread threadHandle;
        private Semaphore readSemaphore = new Semaphore(0);
        /**
         * Free queue slots. At most 10 actions wait, so push or the loader blocks when the
         * consumer falls behind.
         */
        private Semaphore writeSemaphore = new Semaphore(10);
        private boolean running = true;

        private LinkedList<HandWriteAction> actionList = new LinkedList<HandWriteAction>();

        /**
         * Begin time of the INIT action in save mode, against which push makes times relative. It
         * stays 0 in load mode.
         */
        private long baseTime;

        @Override
        public int start(boolean isSave) throws Exception {
            if (isSave) {
                outputStream = new FileOutputStream(file);
            } else {
                inputReader = new FileReader(file);
            }

            threadHandle = new Thread(isSave ? saveProcedure : loadProcedure);
            threadHandle.start();

            if (isSave) {
                // The voice file takes the data file's base name: note.json gives note.mp3, while
                // a name whose only dot comes first, such as .hw, is kept whole and gives .hw.mp3.
                String primaryName = file.getName();
                int extendIndex = primaryName.lastIndexOf('.');
                if (extendIndex > 0) {
                    primaryName = primaryName.substring(0, extendIndex);
                }

                File mp3File = new File(file.getParentFile(), primaryName + ".mp3");
                mp3Recorder = new MP3Recorder(mp3File);
                mp3Recorder.start();

                // INIT goes first and stores only the mp3 file name, which the player resolves
                // against the data file's directory.
                HandWriteAction.INIT action = new HandWriteAction.INIT();
                action.setVoicePath(mp3File.getName());
                baseTime = action.getBeginTime();
                push(action);
            }

            return 0;
        }

        @Override
        public void push(HandWriteAction action) {
            try {
                // Blocks while 10 actions are queued. On interrupt the action is dropped.
                writeSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            action.fixToRelative(baseTime);
            synchronized (actionList) {
                actionList.addLast(action);
            }
            readSemaphore.release();
        }

        @Override
        public HandWriteAction pop(int waitTime) {
            HandWriteAction action = null;
            try {
                // Returns null when no action arrives within waitTime milliseconds.
                if (readSemaphore.tryAcquire(waitTime, TimeUnit.MILLISECONDS)) {
                    synchronized (actionList) {
                        action = actionList.removeFirst();
                    }
                    writeSemaphore.release();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return action;
        }

        @Override
        public boolean end() {
            boolean isEmpty;
            synchronized (actionList) {
                isEmpty = actionList.isEmpty();
            }

            // True only after the worker thread has exited and the queue is empty. start must have
            // run first, since threadHandle is used here.
            return isEmpty && !threadHandle.isAlive();
        }

        @Override
        public void stop() {
            running = false;
            // The extra permit wakes the writer at once. The join waits for the queued actions, the
            // END entry and the closing bracket to be written.
            readSemaphore.release();
            try {
                threadHandle.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private Runnable saveProcedure = new Runnable() {
            @Override
            public void run() {
                PrintWriter printWriter = new PrintWriter(outputStream);

                // Each action follows on its own line with a trailing comma, which the loader
                // strips.
                printWriter.println("[\n");

                // After stop, the loop goes on until every queued action is written.
                while (running || readSemaphore.availablePermits() > 0) {

                    try {
                        if (readSemaphore.tryAcquire(40, TimeUnit.MILLISECONDS)) {
                            HandWriteAction action = null;

                            synchronized (actionList) {
                                // The extra permit from stop can arrive with an empty queue. In
                                // that case no slot is freed.
                                if (!actionList.isEmpty()) {
                                    action = actionList.removeFirst();
                                    writeSemaphore.release();
                                }
                            }

                            if (action != null) {
                                JSONObject jsonObject = action.toJSON();
                                printWriter.print(jsonObject.toString());
                                printWriter.println(",\n");
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // END is written after every queued action and before the MP3 recorder stops.
                try {
                    HandWriteAction action = new HandWriteAction.END();
                    action.fixToRelative(baseTime);
                    JSONObject jsonObject = action.toJSON();
                    printWriter.print(jsonObject.toString());
                    printWriter.println(",\n");

                    if (mp3Recorder != null) {
                        mp3Recorder.stop();
                        mp3Recorder = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // The closing bracket and the stream closes still run if writing END fails.
                    printWriter.println("]");

                    printWriter.close();
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        private Runnable loadProcedure = new Runnable() {
            @Override
            public void run() {
                BufferedReader bufferedReader = new BufferedReader(inputReader);

                while (running) {
                    try {
                        // Takes a free slot before reading, so at most 10 parsed actions wait
                        // ahead of pop.
                        if (writeSemaphore.tryAcquire(40, TimeUnit.MILLISECONDS)) {
                            String line = bufferedReader.readLine();
                            if (line != null) {
                                // Blank and bracket lines hold no action, so their slot is
                                // returned.
                                if (TextUtils.isEmpty(line) || TextUtils.equals("[", line) || TextUtils.equals("]", line)) {
                                    writeSemaphore.release();
                                    continue;
                                }

                                if (line.endsWith(",")) {
                                    line = line.substring(0, line.length() - 1);
                                }
                            } else {
                                // End of file ends the loop. end() turns true once the queue has
                                // drained.
                                writeSemaphore.release();
                                break;
                            }

                            JSONObject jsonObject = new JSONObject(line);
                            HandWriteAction action = HandWriteAction.createFromJSON(jsonObject);

                            synchronized (actionList) {
                                actionList.addLast(action);
                            }
                            readSemaphore.release();
                        }
                    } catch (Exception e) {
                        // A line that fails to parse stops loading, and the actions read before it
                        // stay queued.
                        e.printStackTrace();
                        break;
                    }
                }

                try {
                    bufferedReader.close();
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
