/*
 * Holds the page size and voice path that an INIT action saves; reading and writing JSON is handed
 * to STParser's lazyFill and lazyPack.
 */
package com.lormetec.common.handwrite;

import org.json.JSONObject;

public class HandWriteConfig implements IJSONSerialize {

    public float page_width;

    public float page_height;

    public String voice_path="";

    @Override
    public void fromJSON(JSONObject src) throws Exception {
        STParser.lazyFill(this,src);
    }

    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject dst=new JSONObject();
        STParser.lazyPack(this,dst);
        return dst;
    }
}
