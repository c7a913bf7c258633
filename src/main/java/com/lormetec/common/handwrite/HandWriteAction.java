/*
 * Models the steps of a handwriting session as timestamped actions that can be written to JSON,
 * read back and replayed onto a HandWrittenView through takeTo. toJSON stores the concrete class's
 * simple name under "name", and createFromJSON uses that name to choose a subclass before filling
 * it from the same object. The subclasses reset the page, clear it, push a stroke, or apply or
 * undo a stroke by its id. fixToRelative turns absolute timestamps into offsets from a base time
 * so that a session can be replayed from zero.
 */
package com.lormetec.common.handwrite;

import android.graphics.PointF;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class HandWriteAction implements IJSONSerialize {
    /**
     * Milliseconds since the epoch at creation, or an offset from the base time once fixToRelative
     * has run.
     */
    protected long time;

    protected HandWriteAction() {
        this.time = System.currentTimeMillis();
    }

    public long getBeginTime() {
        return time;
    }

    /**
     * A plain action is a single instant, so its begin and end are equal; ADD overrides both to
     * span its stroke.
     */
    public long getEndTime() {
        return time;
    }

    /**
     * Subtracts on every call, so calling it twice on the same action shifts the time twice.
     */
    void fixToRelative(long baseTime) {
        this.time -= baseTime;
    }

    public abstract HandWriteTrace getTrace();

    public abstract long getTraceID();

    public abstract void takeTo(HandWrittenView target);

    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject ret = new JSONObject();
        ret.put("time", this.time);
        // createFromJSON matches on this name, so renaming a subclass stops saved files that use
        // the old name from loading.
        ret.put("name", this.getName());
        return ret;
    }

    @Override
    public void fromJSON(JSONObject src) throws Exception {
        // optLong returns 0 when "time" is missing.
        this.time = src.optLong("time");
    }

    public String getName() {
        return this.getClass().getSimpleName();
    }


    /**
     * Each branch builds a placeholder (null trace, id 0) that fromJSON then fills in; an unknown
     * or missing name returns null without reading anything else.
     */
    public static HandWriteAction createFromJSON(JSONObject jobj) throws Exception {
        String name = jobj.optString("name");
        HandWriteAction ret;
        if (TextUtils.equals(name, ADD.class.getSimpleName())) {
            ret = new ADD(null);
        } else if (TextUtils.equals(name, RMV.class.getSimpleName())) {
            ret = new RMV(0);
        } else if (TextUtils.equals(name, CLEAR.class.getSimpleName())) {
            ret = new CLEAR();
        } else if (TextUtils.equals(name, INIT.class.getSimpleName())) {
            ret = new INIT();
        } else if (TextUtils.equals(name, POP.class.getSimpleName())) {
            ret = new POP(0);
        } else if (TextUtils.equals(name, END.class.getSimpleName())) {
            ret = new END();
        } else {
            return null;
        }
        ret.fromJSON(jobj);
        return ret;
    }

    /**
     * Carries only a time: it has no trace, its id is 0 and replaying it changes nothing.
     */
    public static class END extends HandWriteAction {

        @Override
        public HandWriteTrace getTrace() {
            return null;
        }

        @Override
        public long getTraceID() {
            return 0;
        }

        @Override
        public void takeTo(HandWrittenView target) {

        }
    }

    public static class INIT extends HandWriteAction {

        private HandWriteConfig config = new HandWriteConfig();

        /**
         * Captures the page size in effect at recording time, so that replay can restore it.
         */
        protected INIT() {
            PointF page_size = ViewPortConfig.getInstance().getPhysicsSize();
            config.page_width = page_size.x;
            config.page_height = page_size.y;
        }

        @Override
        public HandWriteTrace getTrace() {
            return null;
        }

        @Override
        public long getTraceID() {
            return 0;
        }

        @Override
        public void takeTo(HandWrittenView target) {
            // The page is cleared before the recorded size is applied, so replay starts from a
            // blank page of the original dimensions.
            target.cleanTrace();
            ViewPortConfig.getInstance().setRealSize(config.page_width, config.page_height);
        }

        @Override
        public void fromJSON(JSONObject jsonObject) throws Exception {
            super.fromJSON(jsonObject);
            config.fromJSON(jsonObject.optJSONObject("config"));
        }

        @Override
        public JSONObject toJSON() throws Exception {
            JSONObject ret = super.toJSON();
            ret.put("config", config.toJSON());
            return ret;
        }

        public void setVoicePath(String voicePath) {
            config.voice_path = voicePath;
        }

        public String getVoicePath() {
            return config.voice_path;
        }
    }

    public static class CLEAR extends HandWriteAction {

        protected CLEAR() {
        }

        @Override
        public HandWriteTrace getTrace() {
            return null;
        }

        @Override
        public long getTraceID() {
            return 0;
        }

        @Override
        public void takeTo(HandWrittenView target) {
            target.cleanTrace();
        }

    }

    public static class POP extends HandWriteAction {

        private long id;

        public POP(long id) {
            this.id = id;
        }

        @Override
        public HandWriteTrace getTrace() {
            return null;
        }

        @Override
        public long getTraceID() {
            return id;
        }

        @Override
        public void takeTo(HandWrittenView target) {
            target.applyByID(id);
        }

        @Override
        public void fromJSON(JSONObject src) throws Exception {
            super.fromJSON(src);
            // POP and RMV both store their id under "identify".
            this.id = src.optLong("identify");
        }

        @Override
        public JSONObject toJSON() throws Exception {
            JSONObject ret = super.toJSON();
            ret.put("identify", id);
            return ret;
        }
    }

    public static class RMV extends HandWriteAction {

        private long id;

        public RMV(long id) {
            this.id = id;
        }

        @Override
        public HandWriteTrace getTrace() {
            return null;
        }

        @Override
        public long getTraceID() {
            return id;
        }

        @Override
        public void takeTo(HandWrittenView target) {
            target.undoByID(id);
        }

        @Override
        public void fromJSON(JSONObject src) throws Exception {
            super.fromJSON(src);
            this.id = src.optLong("identify");
        }

        @Override
        public JSONObject toJSON() throws Exception {
            JSONObject ret = super.toJSON();
            ret.put("identify", id);
            return ret;
        }
    }

    public static class ADD extends HandWriteAction {

        private HandWriteTrace trace;

        public ADD(HandWriteTrace trace) {
            this.trace = trace;
        }

        @Override
        public HandWriteTrace getTrace() {
            return trace;
        }

        /**
         * Needs a trace to be set; an ADD built with null and not yet read from JSON cannot give
         * an id.
         */
        @Override
        public long getTraceID() {
            return trace.getId();
        }

        @Override
        public void takeTo(HandWrittenView target) {
            target.pushTrace(trace);
        }

        @Override
        public void fromJSON(JSONObject src) throws Exception {
            super.fromJSON(src);
            // A new trace replaces the null placeholder from createFromJSON before it is filled.
            this.trace = new HandWriteTrace();
            this.trace.fromJSON(src.optJSONObject("trace"));
        }

        @Override
        public JSONObject toJSON() throws Exception {
            JSONObject ret = super.toJSON();
            ret.put("trace", this.trace.toJSON());
            return ret;
        }

        @Override
        public long getBeginTime() {
            return trace.beginTime;
        }

        @Override
        public long getEndTime() {
            return trace.endTime;
        }

        @Override
        void fixToRelative(long baseTime) {
            super.fixToRelative(baseTime);
            trace.beginTime -= baseTime;
            trace.endTime -= baseTime;
            if (!trace.tracePointList.isEmpty()) {
                long originBeginTime = trace.tracePointList.get(0).time;
                for (PointEx pt : trace.tracePointList) {
                    pt.time = this.trace.beginTime + (pt.time - originBeginTime);
                }
            }
        }
    }
}
