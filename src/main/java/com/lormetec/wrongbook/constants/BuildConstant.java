/*
 * Holds one compile-time flag, IS_DEBUG, which is fixed to true.
 */
package com.lormetec.wrongbook.constants;

public class BuildConstant {

    /**
     * 判断Debug调试界面
     */
    public static final boolean   IS_DEBUG = true;

}
