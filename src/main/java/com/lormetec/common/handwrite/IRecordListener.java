/*
 * Callback told when recording finishes with a file or fails.
 */
package com.lormetec.common.handwrite;

import java.io.File;

/**
 * 功能：记录器监听监听，记录是否完成，记录过程是否出错。
 */

public interface IRecordListener {
    void onComplete(File file); //是否已经完成
    void onError(Exception e);  //是否出错
}
