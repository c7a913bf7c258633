/*
 * Contract for objects filled from a JSONObject, reporting success.
 */
package com.lormetec.common.handwrite;

import org.json.JSONObject;

public interface ParsableFromJSON {
    public boolean initWithJSONObj(JSONObject jObj);
}
