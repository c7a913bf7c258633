/*
 * Displays stored HandWriteTrace strokes on a SurfaceView, painting them from a background
 * RenderThread through the physics-to-screen matrix, and keeps undo and redo lists with optional
 * logging of each change to a HandWriteRecorder. Public edits run under thisLock, change traceList
 * or undoList and bump traceStep through redrawAll; the render thread polls every 16 ms and draws
 * a frame whenever its last drawn step is behind traceStep. traceIndex tells drawTrace where to
 * start, 0 meaning clear to backgroundColor and paint everything. The thread lives from
 * surfaceCreated to surfaceDestroyed, and surfaceChanged passes the new size to ViewPortConfig.
 */
package com.lormetec.common.handwrite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能: 重写手写View，将手写的显示和手写数据记录结合在一起
 */

public class HandWrittenView extends SurfaceView implements SurfaceHolder.Callback {

    public HandWrittenView(Context context) {
        super(context);
        init();
    }

    public HandWrittenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandWrittenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Both init paths only set the stroke style and register this view for surface callbacks; the
     * arguments are not used.
     */
    private void init() {
        init(null, null);
    }

    /**
     * 下一次从这个笔迹索引开始绘制，0 表示全部重画。
     */
    private int traceIndex = 0;
    /**
     * Lock taken around reads and writes of the trace lists, traceIndex and traceStep that the
     * render thread shares with callers.
     */
    private Object thisLock = new Object();

    /**
     * 画笔设置
     */
    private Paint tracePaint = new Paint();
    /**
     * 画的数据
     */
    private List<HandWriteTrace> traceList = new LinkedList<>();
    /**
     * 可撤销记录
     */
    private List<HandWriteTrace> undoList = new LinkedList<>();

    private class RenderThread extends Thread {
        /**
         * Cleared by release to end the loop; volatile so the render thread sees the change
         * without taking the lock.
         */
        private volatile boolean isRunning = true;

        private void sleepTip() {
            try {
                // 16 ms is about one frame at 60 Hz and bounds how long a change waits before it
                // is drawn.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            long myStep = 0;
            while (isRunning) {
                boolean is_new;
                synchronized (thisLock) {
                    // The step returned by drawTrace is the one captured when the frame's data was
                    // copied, so a change made while drawing leaves myStep behind and causes
                    // another frame; for example, a capture at step 3 followed by an edit to 4
                    // draws again.
                    is_new = myStep < traceStep;
                }
                if (!is_new) {
                    sleepTip();
                } else {
                    SurfaceHolder holder = getHolder();
                    if (holder == null) {
                        sleepTip();
                        continue;
                    }
                    // lockCanvas returns null while the surface is not ready, in which case the
                    // thread waits and retries.
                    Canvas canvas = holder.lockCanvas();
                    if (canvas == null) {
                        sleepTip();
                    } else {
                        try {
                            // Traces are in physical units, so this matrix maps them to pixels; it
                            // is reset before posting.
                            canvas.setMatrix(viewPortConfig.getPhysics2screen());
                            myStep = drawTrace(canvas);
                            canvas.setMatrix(null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            // The canvas is posted even if drawing throws, so the surface is not
                            // left locked.
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }

        /**
         * Called from surfaceDestroyed; join blocks until the current frame finishes, so no canvas
         * is locked after the surface is gone.
         */
        public void release() {
            isRunning = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private RenderThread renderThread;

    /**
     * Resetting traceIndex makes the next frame clear the surface and repaint every trace; callers
     * hold thisLock.
     */
    private void redrawAll() {
        traceIndex = 0;
        ++traceStep;
    }

    /**
     * Requests a frame but keeps traceIndex, so only traces appended since the last frame are
     * painted over the current content.
     */
    private void redrawNew() {
        ++traceStep;
    }

    /**
     * Builds the trace's Path once and caches it in tracePath, so later frames only stroke the
     * cached path; it reads index 0, so the trace needs at least one point. For LINE traces
     * endIndex caps how many points are joined; for BESSEL traces entries j and j+1, for j = 0, 2,
     * 4 and so on, become control and end points of successive quadTo calls from the first point.
     * Example: five entries P0..P4 give quadTo(P0,P1) and quadTo(P2,P3).
     */
    private void drawTrace(Canvas canvas, HandWriteTrace trace, int endIndex) {
        tracePaint.setStrokeWidth(trace.penWidth);
        tracePaint.setColor(trace.penColor);
        if (trace.tracePath == null) {
            Path path = new Path();
            PointEx pt = trace.tracePointList.get(0);
            path.moveTo(pt.x, pt.y);
            if (trace.pathType == HandWriteTrace.PathType.LINE.ordinal()) {
                for (int j = 1; j < trace.tracePointList.size() && j < endIndex; ++j) {
                    PointEx pt1 = trace.tracePointList.get(j);
                    path.lineTo(pt1.x, pt1.y);
                }
            } else if (trace.pathType == HandWriteTrace.PathType.BESSEL.ordinal()) {
                for (int j = 0; j < trace.tracePointList.size() - 1 && j < endIndex; j += 2) {
                    PointEx pt1 = trace.tracePointList.get(j);
                    PointF pt2 = trace.tracePointList.get(j + 1);
                    path.quadTo(pt1.x, pt1.y, pt2.x, pt2.y);
                }
            }
            trace.tracePath = path;
        }
        canvas.drawPath(trace.tracePath, tracePaint);
    }

    /**
     * Copies the list and advances traceIndex under the lock, then draws outside it, so edits are
     * not blocked while painting; returns the step that matches the copied data.
     */
    protected long drawTrace(Canvas canvas) {
        int endIndex;
        List<HandWriteTrace> traceList;
        long mStep;
        synchronized (thisLock) {
            endIndex = traceIndex;
            traceList = new ArrayList<HandWriteTrace>(this.traceList);
            traceIndex = this.traceList.size();
            mStep = traceStep;
        }
        // A start index of 0 means a full redraw, so old strokes are wiped with backgroundColor
        // first.
        if (endIndex == 0) {
            canvas.drawColor(backgroundColor);
        }
        for (int i = endIndex; i < traceList.size(); ++i) {
            drawTrace(canvas, traceList.get(i), Integer.MAX_VALUE);
        }
        return mStep;
    }

    /**
     * Draws synchronously on the caller's thread: a full repaint of the stored traces, then the
     * given trace limited to endIndex points. Its cached path is cleared first and rebuilt with
     * that limit, and the limited path stays in tracePath afterwards.
     */
    public void drawTracePart(HandWriteTrace trace, int endIndex) {
        SurfaceHolder holder = getHolder();
        if (holder != null) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.setMatrix(viewPortConfig.getPhysics2screen());
                traceIndex = 0;
                drawTrace(canvas);
                trace.tracePath = null;
                drawTrace(canvas, trace, endIndex);
                canvas.setMatrix(null);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * ViewPortConfig是对Canvas相关参数的统一，这里获取它的实例的目的是为了配置设备坐标系与真实（物理）坐标系的映射关系
     */
    private ViewPortConfig viewPortConfig = ViewPortConfig.getInstance();

    /**
     * Counts requested redraws; compared with the render thread's last drawn step.
     */
    private long traceStep = 0;
    /**
     * Used only when a full redraw clears the surface.
     */
    private int backgroundColor = Color.WHITE;

    /*==================== SurfaceView ====================*/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new render thread starts for each created surface and is stopped in surfaceDestroyed.
        renderThread = new RenderThread();
        renderThread.start();
        // Asks for the surface to be layered above the window instead of behind it.
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        synchronized (thisLock) {
            redrawAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (thisLock) {
            redrawAll();
        }

        // Passes the new surface size to ViewPortConfig, whose matrices the drawing uses.
        viewPortConfig.setScreenPosition(width, height, 0, 0, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread != null) {
            renderThread.release();
            renderThread = null;
        }
    }


    private void init(Context context, @Nullable AttributeSet attrs) {
        tracePaint.setStyle(Paint.Style.STROKE);
        getHolder().addCallback(this);
    }

    /*========== 用于记录存储 ========*/
    private HandWriteRecorder handWriteRecorder;

    /**
     * 记录新的改变（从屏幕外不通过记录器而改变的数据）
     *
     * @param trace 新的数据
     */
    public void pushTrace(HandWriteTrace trace) {
        // A new stroke clears the redo list, so apply cannot bring back traces undone before it.
        synchronized (thisLock) {
            undoList.clear();
            traceList.add(trace);
            redrawAll();
            if (handWriteRecorder != null) {
                handWriteRecorder.push(new HandWriteAction.ADD(trace));
            }
        }
    }


    public void undo() {
        synchronized (thisLock) {
            if (!traceList.isEmpty()) {
                // Removes the most recent trace; undoList acts as a stack that apply pops from its
                // end.
                HandWriteTrace trace = traceList.remove(traceList.size() - 1);
                undoList.add(trace);
                redrawAll();
                if (handWriteRecorder != null) {
                    handWriteRecorder.push(new HandWriteAction.RMV(trace.getId()));
                }
            }
        }
    }

    /**
     * Moves only the first trace with the given id and, unlike undo, logs nothing to the recorder.
     */
    public void undoByID(long id) {
        synchronized (thisLock) {
            Iterator<HandWriteTrace> iterable = traceList.iterator();
            while (iterable.hasNext()) {
                HandWriteTrace trace = iterable.next();
                if (trace.getId() == id) {
                    undoList.add(trace);
                    iterable.remove();
                    redrawAll();//触发全部重画
                    break;
                }
            }
        }
    }

    /**
     * Restores the most recently undone trace to the end of the drawing and logs it as a POP
     * action.
     */
    public void apply() {
        synchronized (thisLock) {
            if (!undoList.isEmpty()) {
                HandWriteTrace trace = undoList.remove(undoList.size() - 1);
                traceList.add(trace);
                redrawAll();
                if (handWriteRecorder != null) {
                    handWriteRecorder.push(new HandWriteAction.POP(trace.getId()));
                }
            }
        }
    }

    /**
     * Moves every undone trace with the given id, since the loop does not stop at the first match,
     * and logs nothing.
     */
    public void applyByID(long id) {
        synchronized (thisLock) {
            if (!undoList.isEmpty()) {
                Iterator<HandWriteTrace> iterable = undoList.iterator();
                while (iterable.hasNext()) {
                    HandWriteTrace trace = iterable.next();
                    if (id == trace.getId()) {
                        traceList.add(trace);
                        iterable.remove();
                        redrawAll();
                    }
                }
            }
        }
    }

    public void redraw() {
        synchronized (thisLock) {
            redrawAll();
        }
    }

    public int getUndoCount() {
        synchronized (thisLock) {
            return undoList.size();
        }
    }

    public int getTraceCount() {
        synchronized (thisLock) {
            return traceList.size();
        }
    }

    /**
     * Drops both lists, so nothing can be reapplied afterwards.
     */
    public void cleanTrace() {
        synchronized (thisLock) {
            undoList.clear();
            traceList.clear();
            redrawAll();
            if (handWriteRecorder != null) {
                handWriteRecorder.push(new HandWriteAction.CLEAR());
            }
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Only stored for the next full redraw; the view's own background is not changed and this
        // call redraws nothing.
        this.backgroundColor = backgroundColor;
    }

    /**
     * May be null, in which case edits are not logged.
     */
    public void setHandWriteRecorder(HandWriteRecorder handWriteRecorder) {
        this.handWriteRecorder = handWriteRecorder;
    }

    public HandWriteRecorder getHandWriteRecorder() {
        return handWriteRecorder;
    }
}
