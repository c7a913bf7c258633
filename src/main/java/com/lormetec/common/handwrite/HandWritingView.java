/*
 * Captures one finger stroke at a time as timestamped screen points, draws it live as a polyline,
 * and on finger-up turns it into a HandWriteTrace for the registered TraceListener. Touch events
 * fill drawList through makeTracePoint, which reuses PointEx objects that clearDrawData parks in
 * drawListFree. onDraw extends one cached Path with only the points added since the last frame.
 * The trace is either a mapped copy of every point or a reduced set of quadratic control and end
 * points, both converted to physical coordinates through ViewPortConfig. Pen color and width live
 * in drawPaint and persist in SharedPreferences named after the class.
 */
package com.lormetec.common.handwrite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 功能：
 * 就像是名字一样，这是一个供手写用的View，他的主要功能如下：
 * <p>
 * 1：显示一个用于手写的View。
 * 2：可以设置笔画样式：仅限于颜色和线条的大小。
 * 3：记录手写内容，并且返回相应的笔画数据给外部。
 * 4：支持计算每一笔的时间和笔画的路径
 */

public class HandWritingView extends View {
    /**
     * 画图相关的索引 ，尽量减少不必要的画图开销。
     */
    private int drawIndex = 0;
    /**
     * Path of the stroke in progress, extended in place by drawLastPart and started anew whenever
     * drawIndex is 0.
     */
    private Path drawPath;



    /**
     * 1 ： 绘图数据表
     */
    private LinkedList<PointEx> drawListFree = new LinkedList<>();
    /**
     * Points of the stroke in progress in screen pixels, in touch order; they go back to
     * drawListFree at each touch-down and, when a listener is set, right after the trace is
     * delivered.
     */
    private ArrayList<PointEx> drawList = new ArrayList<>();
    /**
     * Stroke style used both for the live drawing and as the width and color copied into each
     * trace; init sets it to STROKE and loads the saved values.
     */
    private Paint drawPaint = new Paint();

    /**
     * 记录曲线的类型：折线或贝塞尔曲线。
     */

    private HandWriteTrace.PathType pathType = HandWriteTrace.PathType.LINE;



    /**
     * ViewPortConfig是对Canvas相关参数的统一，这里获取它的实例的目的是为了配置设备坐标系与真实（物理）坐标系的映射关系
     */
    private ViewPortConfig viewPortConfig = ViewPortConfig.getInstance();

    /**
     * 记录点起下坐标的 时间关系
     */
    private long beginTime;
    /**
     * Both times come from System.currentTimeMillis, while each point's time comes from
     * MotionEvent.getEventTime, which uses the uptimeMillis clock.
     */
    private long endTime;

    /**
     * 监听器
     */
    private TraceListener traceListener;

    public HandWritingView(Context context) {
        super(context);
        init();
    }

    public HandWritingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandWritingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Takes a recycled point from the free list when one exists and allocates only otherwise, so a
     * long writing session reuses the same objects across strokes.
     */
    private PointEx makeTracePoint(float x, float y, long time) {
        PointEx tp;
        if (!drawListFree.isEmpty()) {
            tp = drawListFree.removeFirst();
        } else {
            tp = new PointEx();
        }
        tp.x = x;
        tp.y = y;
        tp.time = time;
        return tp;
    }
    private void recordTracePoint(MotionEvent event) {
        drawList.add(makeTracePoint(event.getX(),event.getY(),event.getEventTime()));
    }


    private float pow2(float x) {
        return x * x;
    }

    /**
     * Builds a polyline trace: every recorded point is copied through the screen-to-physics
     * matrix, and the pen width goes through mapRadius so it scales with the same mapping; point
     * times are kept as recorded.
     */
    private HandWriteTrace calculateTraceLine() {
        HandWriteTrace hwt;
        hwt = new HandWriteTrace();
        hwt.beginTime = beginTime;
        hwt.endTime = endTime;
        hwt.tracePointList = new ArrayList<>(drawList.size());
        for (PointEx point : drawList) hwt.tracePointList.add(point.clone(viewPortConfig.getScreen2physics()));
            float penWidth = viewPortConfig.getScreen2physics().mapRadius(drawPaint.getStrokeWidth());
            hwt.penWidth = penWidth;
            hwt.penColor = drawPaint.getColor();

        return hwt;
    }

    //已经实现了计算路径，但还没有实现插值。

    private HandWriteTrace calculateTraceBessel() {
        // Reduces the stroke to quadratic-curve data: points are grouped into runs, and each run
        // adds the average of its points (start point included) as control point, then its last
        // point as end point. The output is the first point, these control/end pairs, then the
        // last point twice. Example with screen points A, B, C: one run of A and B gives A,
        // mid(A,B), B, then C, C, five entries in all.
        HandWriteTrace hwt;
        ArrayList<PointEx> cache = new ArrayList<>(100);
        hwt = new HandWriteTrace();
        hwt.beginTime = beginTime;
        hwt.endTime = endTime;
        hwt.pathType = HandWriteTrace.PathType.BESSEL.ordinal();
        hwt.tracePointList = new ArrayList<>();
        // An empty stroke returns at once with no points, and pen width and color are left unset.
        if(drawList.size() < 1)
            return hwt;
        //paramA表示三个参数个别为：（1）一段曲线的最大累计距离，（2）开始判断弧度变化前的最少点数，（3）累计弧度变化的上限。
        final float [] paramA = {50.0f,5.0f,0.0309f};
        PointEx end = drawList.get(0);
        hwt.tracePointList.add(end.clone(viewPortConfig.getScreen2physics()));
        // Stops one short of the last point because each step reads the following point as next;
        // with one or two points the loop is skipped and the output is the first point plus the
        // last point twice.
        for(int i = 1 ; i < drawList.size() - 1 ;){
            /**记录点的个数*/
            int j = 0;
            /**累计折线长度*/
            float sum_distance = 0.0f;
            /**像素弧度变化*/
            float sum_rate_change = 0.0f;
            /**坐标累加，从起始点开始*/
            float sum_x = end.x;
            float sum_y = end.y;
            // cache holds the run's points only to count them for the average; the start point is
            // counted, so a run of j new points divides the sums by j + 1.
            cache.add(end);
            do{
                PointEx curr = drawList.get(i);
                cache.add(curr);
                // Distance is measured from the previous point of the run, so sum_distance is the
                // length of the polyline walked so far.
                sum_distance += Math.sqrt(pow2(curr.x - end.x) + pow2(end.y - curr.y));
                PointEx next = drawList.get(i + 1);
                // Slopes are compared only when both x-gaps exceed 1/1024 pixel, so near-vertical
                // segments add nothing to the bend measure instead of dividing by almost zero.
                if(Math.abs(end.x - curr.x) > 0.0009765625f && Math.abs(next.x - curr.x) > 0.0009765625f){
                    // Adds (m1 - m2) / |m1 + m2|, where m1 is the slope from the current point
                    // back to the previous one and m2 the slope to the next one; the sign is kept,
                    // so bends in opposite directions can cancel in the running sum.
                    sum_rate_change += ((end.y - curr.y)/ (end.x - curr.x) - (next.y - curr.y) / (next.x - curr.x))/ Math.abs((end.y - curr.y) / (end.x - curr.x) + (next.y - curr.y)/ (next.x - curr.x));
                }
                sum_x += curr.x;
                sum_y += curr.y;
                end = curr;

                // A run ends when the next index would be the last point, after 100 points, once
                // the walked length reaches 50 pixels, or, once the cache holds at least 5 points,
                // when the summed bend reaches 0.0309 in magnitude; the do-while always consumes
                // at least one point, so i advances on every pass.
                ++j;
                ++i;
            }while(i < drawList.size() - 1 && j < 100 && sum_distance < paramA[0]&&(cache.size() < paramA[1] || Math.abs(sum_rate_change) < paramA[2]));

            // The control point takes the time of the run's end point.
            hwt.tracePointList.add(new PointEx(viewPortConfig.getScreen2physics(), sum_x / cache.size(), sum_y / cache.size(), end.time));
            hwt.tracePointList.add(end.clone(viewPortConfig.getScreen2physics()));
            cache.clear();
        }
        // Holds for every stroke that gets here, since the empty case returned earlier; the last
        // point is added twice to close the final control/end pair.
        if(drawList.size() != 0){
            hwt.tracePointList.add(drawList.get(drawList.size() - 1).clone(viewPortConfig.getScreen2physics()));
            hwt.tracePointList.add(drawList.get(drawList.size() - 1).clone(viewPortConfig.getScreen2physics()));
        }
            float penWidth = viewPortConfig.getScreen2physics().mapRadius(drawPaint.getStrokeWidth());
            hwt.penWidth = penWidth;
            hwt.penColor = drawPaint.getColor();
            // Logs the point count before and after reduction at error level.
            Log.e("XXX", String.format("calculate before %d calculate after %d",drawList.size(),hwt.tracePointList.size()));

        return hwt;
    }


    /**
     * 初始化画笔，获得默认的大小设置
     */
    private void init() {
        // Outline style makes the path stroked rather than filled; the saved pen color and width
        // then replace the Paint defaults.
        drawPaint.setStyle(Paint.Style.STROKE);
        loadPenConfig();
    }

    /**
     * 画剩余的画线部分
     *
     * @param canvas
     */
    private void drawLastPart(Canvas canvas) {
        // drawIndex counts points already appended to drawPath; only points from that index on are
        // added, then the whole accumulated path is drawn.
        if (!drawList.isEmpty()) {
            // A zero index means a new stroke began, so a fresh path starts at its first point and
            // that point is counted as drawn.
            if (drawIndex == 0 || drawPath == null) {
                PointEx tp = drawList.get(0);
                drawPath = new Path();
                drawPath.moveTo(tp.x, tp.y);
                drawIndex++;
            }
            for (int i = drawIndex; i < drawList.size(); i++) {
                PointEx tp = drawList.get(i);
                drawPath.lineTo(tp.x, tp.y);
            }
            drawIndex = drawList.size();
            canvas.drawPath(drawPath, drawPaint);
        }
    }

    /**
     * 清理画画的数据，每次画好之后就要进行记录
     */
    private void clearDrawData() {
        // Returns all points to the pool; makeTracePoint overwrites these same objects later, so
        // nothing may keep references to them past this call.
        drawIndex = 0;
        drawListFree.addAll(drawList);
        drawList.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /**画最后一段线条就行*/
        drawLastPart(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down discards the previous stroke's points before recording the first
                // point of the new one.
                beginTime = System.currentTimeMillis();
                clearDrawData();
                recordTracePoint(event);
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                recordTracePoint(event);
                // The trace is built while the points are still in drawList and they are pooled
                // only after the listener returns; without a listener they stay on screen until
                // the next touch-down.
                if (traceListener != null) {
                    traceListener.onTrace(pathType == HandWriteTrace.PathType.LINE ? calculateTraceLine() : calculateTraceBessel());
                    clearDrawData();
                }
                // When the points were pooled, the next onDraw finds drawList empty and draws
                // nothing.
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                recordTracePoint(event);
                //如果绘图间距大于0.04秒则刷新一次图
                if (drawIndex >= drawList.size())
                    break;
                // Redraws only when the first point not yet in the path is at least 40 ms older
                // than this event: an undrawn point at 1000 and an event at 1045 trigger a frame,
                // while 1030 waits. The check above keeps the index inside the list.
                if (event.getEventTime() - drawList.get(drawIndex).time >= 40) {
                    postInvalidate();
                }
                break;
            default:
                // Other actions, such as cancel, go to the default handler and record nothing.
                return super.onTouchEvent(event);
        }
        return true;
    }

    private void savePenConfig() {
        Context context = getContext();
        // Pen settings go to a private preferences file named after the runtime class, so
        // subclasses keep separate settings.
        SharedPreferences sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("color", drawPaint.getColor());
        editor.putFloat("width", drawPaint.getStrokeWidth());
        // commit writes synchronously and returns only after the values are stored.
        editor.commit();
    }

    private void loadPenConfig() {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        drawPaint.setColor(sp.getInt("color", Color.BLACK));
        // Defaults apply when nothing was saved: black and a 2-pixel width.
        drawPaint.setStrokeWidth(sp.getFloat("width", 2));
    }

    /**
     * 设置手写笔画风格
     *
     * @param penWidth 笔画宽度
     * @param penColor 笔画颜色
     */
    public void setDrawPaint(float penWidth, int penColor) {
        drawPaint.setStrokeWidth(penWidth);
        drawPaint.setColor(penColor);
        // Each change is persisted, so later instances of the view start with the same pen.
        savePenConfig();
    }

    /**
     * @return 获取笔的宽度
     */
    public float getPenWidth() {
        return drawPaint.getStrokeWidth();
    }

    /**
     * @return 获取笔的颜色
     */
    public int getPenColor() {
        return drawPaint.getColor();
    }

    /**
     * 设置手写笔画监听器，监听录进来的手写动作
     *
     * @param traceListener
     */
    public void setTraceListener(TraceListener traceListener) {
        this.traceListener = traceListener;
    }


    /**
     * 获取手写的路径类型，包括折线和贝塞尔曲线。
     *
     * @return
     */
    public HandWriteTrace.PathType getPathType() {
        return pathType;
    }

    /**
     * 设置手写的路径类型
     *
     * @param pathType
     */
    public void setPathType(HandWriteTrace.PathType pathType) {
        // Read at each finger-up to choose between the polyline and the curve trace.
        this.pathType = pathType;
    }

    /*================ 接口声明 ================*/
    public interface TraceListener {
        /**
         * 监察笔画数据
         *
         * @param trace
         */
        void onTrace(HandWriteTrace trace);
    }
}
