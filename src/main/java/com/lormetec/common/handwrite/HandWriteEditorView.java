/*
 * Stacks a HandWritingView over a HandWrittenView and moves each finished stroke from the top
 * layer into the lower one. startRecord makes a fresh cache folder, starts a file recorder on
 * record.txt there and attaches it to the lower view. stopRecord, or the next startRecord,
 * detaches and stops that recorder and then zips its folder on a background thread, passing the
 * zip or the error to the listener given for that recording.
 */
package com.lormetec.common.handwrite;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public class HandWriteEditorView extends FrameLayout {

    HandWrittenView handWrittenView;

    HandWritingView handWritingView;

    HandWriteRecorder handWriteRecorder;

    File targetDir;

    IRecordListener recordListener;

    public HandWriteEditorView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HandWriteEditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HandWriteEditorView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        handWrittenView = new HandWrittenView(context);
        handWritingView = new HandWritingView(context);
        this.addView(handWrittenView,params);
        // Added second, so it is drawn above the other view and gets touches first.
        this.addView(handWritingView,params);
        handWritingView.setTraceListener(new HandWritingView.TraceListener() {
            @Override
            public void onTrace(HandWriteTrace trace) {
                handWrittenView.pushTrace(trace);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public HandWritingView getHandWritingView(){
        return handWritingView;
    }

    public HandWrittenView getHandWrittenView(){
        return handWrittenView;
    }

    public void startRecord(IRecordListener listener){
        // Any recording in progress is finished and zipped first, so at most one recorder is
        // attached at a time.
        releaseRecorder();
        // Each recording writes record.txt into a fresh folder and is zipped from it.
        targetDir= CacheManager.prepareDir();
        HandWriteRecorder recorder=new HandWriteRecorder.FileRecorder(new File(targetDir,"record.txt"));
        try {
            recorder.start(true);
        }catch (Exception e){
            listener.onError(e);
            return;
        }
        // Stored only after start succeeds, so releaseRecorder never stops a recorder that failed
        // to start.
        handWriteRecorder=recorder;
        handWrittenView.setHandWriteRecorder(handWriteRecorder);
        recordListener=listener;
    }

    public void stopRecord(){
        releaseRecorder();
    }

    private void releaseRecorder(){
        if(handWriteRecorder!=null){
            // Detached from the view, then stopped, then dropped, in that order.
            handWrittenView.setHandWriteRecorder(null);
            handWriteRecorder.stop();
            handWriteRecorder=null;
            // The listener and folder are copied when the thread is built, before a new recording
            // replaces them. The finished recording still reports to its own listener.
            new Thread(){

                IRecordListener listener;

                File dir;

                {
                    listener=recordListener;
                    dir=targetDir;
                }
                @Override
                public void run() {
                    try {
                        // Zipping runs off the calling thread, so the listener is called on this
                        // thread and not on the UI thread.
                        File output=CacheManager.compressDir(dir);
                        if(listener!=null){
                            listener.onComplete(output);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if(listener!=null){
                            listener.onError(e);
                        }
                    }
                }
            }.start();
            recordListener=null;
        }
    }
}
