/*
 * Callback told of a traced position or of a tracking error.
 */
package com.lormetec.common.handwrite;

/**
 * 功能：表示数据是可以被追踪的。
 */

public interface ITracker {
    void onTraceTo(float wSpan); //追踪到的位置。
    void onError(Exception e);   //追踪错误。
}
