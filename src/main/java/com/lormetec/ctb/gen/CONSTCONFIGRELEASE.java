/*
 * Declares the same constant names as CONSTCONFIGDEBUG with its own host values. As in that class,
 * the token URL and sync root are derived from ROOT_URL_API.
 */
package com.lormetec.ctb.gen;

public final class CONSTCONFIGRELEASE {

    /**
     * 发布者的云加密服务器
     */
    public static final String ROOT_URL_CIPHER = "http://cipher.example:8011/";

    /**
     * 发布者的缓存服务器
     */
    public static final String ROOT_URL_CACHE = "http://cipher.example:8011/";


    /**
     * 接口服务器，末尾带/
     */
    public static final String ROOT_URL_API = "https://api.example/api/";

    //Client ID
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    //Client Secret
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * As a compile-time constant, this is inlined into the classes that use it, so changing
     * ROOT_URL_API means recompiling them.
     */
    public static final String ROOT_URL_API_TOKEN = ROOT_URL_API
            +"OAuth/General/Token_Get";

    public static final String ROOT_URL_UPLOAD_FILE = "http://upload.example/ProbUp.aspx";

    /**与服务器交互的所有url的根*/
    public static final String ROOT_URL_SYNC = ROOT_URL_API;

    public static final String ROOT_URL_RES_UPLOAD = "http://res.example/ResUp.aspx";

    @Override
    public String toString() {
        return "CONSTCONFIGRELEASE{}";
    }
}
