package com.lormetec.ctb.gen;

import com.lormetec.wrongbook.constants.BuildConstant;

/**
 * Picks the build's endpoints: the debug constants in debug builds, the release ones otherwise.
 */
public class Engine {
    /**
     * A system property that, when set, replaces the API root, e.g. http://127.0.0.1:8080/api/ for
     * a local test server. Like the constants, it must end with a slash.
     */
    public static final String API_ROOT_PROPERTY = "wrongbook.api.root";

    public static boolean isDebug() {
        return BuildConstant.IS_DEBUG;
    }

    /**
     * Root number 1 is the API root, the only one the app asks for; other numbers give null.
     */
    public static String debugGetUrl(int root) {
        if (root != 1) {
            return null;
        }
        return System.getProperty(API_ROOT_PROPERTY,
                isDebug() ? CONSTCONFIGDEBUG.ROOT_URL_API : CONSTCONFIGRELEASE.ROOT_URL_API);
    }
}
