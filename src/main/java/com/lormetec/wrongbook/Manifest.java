/*
 * Holds permission name strings as constants for the com.lormetec.wrongbook package.
 */
package com.lormetec.wrongbook;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lormetec.wrongbook.permission.JPUSH_MESSAGE";
    }
}
