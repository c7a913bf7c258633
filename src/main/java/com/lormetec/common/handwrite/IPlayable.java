/*
 * Contract for playable content: start, stop, report length, manage trackers.
 */
package com.lormetec.common.handwrite;

/**
 * 功能：是否是可以播放的东西，
 *
 */

public interface IPlayable extends ITracker{
    //开启，停止（暂停），持续时间，添加追踪器，移除追踪器
    void startPlay();
    void stopPlay();
    long timeLength();
    void addTracker(ITracker tracker);
    void rmvTracker(ITracker tracker);
}
