/*
 * A PointF carrying the time the pen passed that point, with constructors and clone variants that
 * map the coordinates through a Matrix. It fills itself from JSON through STParser and renders
 * itself as JSON text through the Number returned by getNumber.
 */
package com.lormetec.common.handwrite;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 功能：笔迹文件中是Point表示，其中有一个时间，表示通过这个点时画笔的时间
 */

public class PointEx extends PointF implements ParsableFromJSON,Serializable{
    public long time;
    /**
     * Scratch buffer for mapPoints, shared by every instance and every thread.
     */
    private static float[] xy = new float[2];
    public PointEx(){
        super();
        time = 0;
    }
    public static final int ACCURACY = 5;//5位浮点精确到0.00001的位数
    public PointEx(float x, float y, long time) {
        set(x,y);
        this.time = time;
    }
    /**
     * Maps (x, y) through the matrix before storing it; the time is copied unchanged.
     */
    public PointEx(Matrix matrix, float x, float y, long time) {
        xy[0] = x;
        xy[1] = y;
        matrix.mapPoints(xy);
        set(xy[0],xy[1]);
        this.time = time;
    }

    public PointEx clone(){
        PointEx pt = new PointEx();
        pt.set(this.x,this.y);
        pt.time = this.time;
        return pt;
    }
    public PointEx clone(Matrix matrix){
        PointEx pt = new PointEx();
        xy[0] = x;
        xy[1] = y;
        matrix.mapPoints(xy);
        pt.set(xy[0],xy[1]);
        pt.time = this.time;
        return pt;
    }

    @Override
    public boolean initWithJSONObj(JSONObject jObj) {
        try {
            // Any exception is printed and reported as false rather than thrown.
            STParser.lazyFill(this,jObj);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /*========= {"x":23.123,"y":23.231,"time":2018080900000} ======*/
    public Number getNumber(){
        return new MyJSONWrap();
    }

    private class MyJSONWrap extends Number{
        @Override
        public int intValue() {
            return 0;
        }

        @Override
        public long longValue() {
            return 1;
        }

        @Override
        public float floatValue() {
            return 2;
        }

        @Override
        public double doubleValue() {
            return 3;
        }

        @Override
        public String toString() {
            // Locale.US keeps a dot as decimal separator; coordinates get five decimals, matching
            // ACCURACY.
            return String.format(Locale.US,"{\"x\":%.5f,\"y\":%.5f,\"time\":%d}",x,y,time);
        }
    }
}
