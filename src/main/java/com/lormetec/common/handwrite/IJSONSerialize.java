/*
 * Contract for objects that convert to and from a JSONObject.
 */
package com.lormetec.common.handwrite;

import org.json.JSONObject;

/**
 * 功能：表示能以json的形式进行序列化的对象
 */

public interface IJSONSerialize {
    JSONObject toJSON() throws Exception;
    void fromJSON(JSONObject obj) throws Exception;
}
