/*
 * Holds one recorded stroke, with its pen settings, timed points and begin and end times, and
 * converts it to and from JSON through STParser.
 */
package com.lormetec.common.handwrite;

import android.graphics.Path;

import java.util.List;

import org.json.JSONObject;

public class HandWriteTrace implements IJSONSerialize {
    /**
     * Hands each new trace a distinct id within the process, under the class lock.
     */
    private static Long ID_KEY = 1L;

    public Path tracePath;

    public int penColor;
    public float penWidth;
    /**
     * Held as an enum ordinal, so reordering PathType changes which type a stored number means.
     */
    public int pathType = PathType.LINE.ordinal();

    public List<PointEx> tracePointList;
    public long beginTime;
    public long endTime;

    private long id;

    public HandWriteTrace() {
        synchronized (HandWriteTrace.class) {
            this.id = ID_KEY++;
        }
    }

    public enum PathType {
        LINE,
        BESSEL,
    }

    public long getId() {
        return id;
    }

    /**
     * Falls back to beginTime when the stroke has no points.
     */
    public long getFirstTime() {
        return tracePointList.size() == 0 ? beginTime : tracePointList.get(0).time;
    }

    @Override
    public void fromJSON(JSONObject jsonObject) throws Exception {
        // A loaded trace takes the saved id, or 0 if the key is absent, in place of the counter's.
        id = jsonObject.optLong("id");

        STParser.lazyFill(this, jsonObject);
        tracePointList = STParser.list(jsonObject, "tracePointList", PointEx.class, true);
    }

    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();

        STParser.lazyPack(this, jsonObject);
        // Put after packing, so the id key always holds this trace's id.
        jsonObject.put("id", id);

        return jsonObject;
    }
}
