/*
 * Contract for objects that write themselves as a JSON string and report whether they are valid.
 */
package com.lormetec.common.handwrite;

public interface SerializableToJSON {
    public String toJSONString();

    public boolean checkValid();
}
