/*
 * Holds compile-time constants for server root URLs and client credentials. The token and sync
 * URLs are built from ROOT_URL_API.
 */
package com.lormetec.ctb.gen;

public final class CONSTCONFIGDEBUG {
    public static final String ROOT_URL_CIPHER = "http://cipher.example:8011/";

    public static final String ROOT_URL_CACHE = "http://cipher.example:8011/";

    /**
     * Joined to paths without a separator, so this value must keep its trailing slash.
     */
    public static final String ROOT_URL_API = "https://api-test.example/api/";

    //Client ID
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    //Client Secret
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String ROOT_URL_API_TOKEN = ROOT_URL_API + "OAuth/General/Token_Get";

    public static final String ROOT_URL_UPLOAD_FILE = "http://upload-test.example/ProbUp.aspx";


    public static final String ROOT_URL_SYNC = ROOT_URL_API;

    public static final String ROOT_URL_RES_UPLOAD = "http://res-test.example/ResUp.aspx";

    /**
     * Returns a fixed name with no field values.
     */
    @Override
    public String toString() {
        return "CONSTCONFIGDEBUG{}";
    }
}
