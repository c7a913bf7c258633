/*
 * Callback receiving loading progress as a float value.
 */
package com.lormetec.common.handwrite;

/**
 * 存在加载性质的东西
 */
public interface ILoading {
    void onLoad(float progress);
}
