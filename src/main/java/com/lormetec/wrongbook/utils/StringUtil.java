/*
 * Offers input validators built on regexes, a trim that accepts a chosen set of blank characters,
 * and a converter from 0–99 to Chinese numerals. Each check method stores a message resource id in
 * shared static state before matching, and getLastError reads it back afterwards.
 */
package com.lormetec.wrongbook.utils;

import com.lormetec.wrongbook.R;

import java.util.regex.Pattern;

public class StringUtil {

    private static int VERIF_CODE_LEN = 4;
    private static String VERIF_CODE_PATTERN = "^[0-9]{" + VERIF_CODE_LEN + "}$";
    /**
     * Has no anchors, but matches() needs the whole string, so exactly 11 digits starting with 1
     * pass.
     */
    private static String PHONE_PATTERN = "1\\d{10}";

    private static String CLASS_NUMBER_PATTERN = "^[0-9]{4,5}$";
    private static String PASSWORD_PATTERN = "^[A-Za-z0-9]{6,12}$";
    /**
     * Allows either 2–6 CJK characters or 1–12 Latin letters, never a mix of the two.
     */
    private static String USERNAME_PATTERN = "^(([\\u4e00-\\u9fa5]{2,6})|([a-zA-Z]{1,12}))$";
    private static String COMMENT_PATTERN = "\\S+";
    /**
     * Set by every check whether it passes or fails, so getLastError returns the message for the
     * most recent check made by any caller.
     */
    private static int lastStringId = 0;
    /**
     * 空字符
     */
    public static String EMPTY_CHARS = "\t \u3000";

    /**
     * The pattern "[0-9]*" also matches the empty string, so "" counts as numeric.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String getFromDetailUrl(String url) {
        if (url != null && url.length() > 0) {
            // Returns the final character only, for example ".../42" gives "2".
            return String.valueOf(url.charAt(url.length() - 1));
        } else {
            return "";
        }
    }

    public static boolean checkVerificationCode(String tcode) {
        Pattern p = Pattern.compile(VERIF_CODE_PATTERN);
        lastStringId = R.string.msg_bad_verfi_code;
        return p.matcher(tcode).matches();
    }

    public static boolean checkPhoneNumber(String tnumber) {
        Pattern p = Pattern.compile(PHONE_PATTERN);
        lastStringId = R.string.msg_bad_phone_number;
        return p.matcher(tnumber).matches();
    }

    public static boolean checkPassWord(String password) {
        Pattern p = Pattern.compile(PASSWORD_PATTERN);
        lastStringId = R.string.msg_bad_password;
        return p.matcher(password).matches();
    }

    public static boolean checkUserName(String username) {
        Pattern p = Pattern.compile(USERNAME_PATTERN);
        lastStringId = R.string.msg_bad_username;
        return p.matcher(username).matches();
    }

    public static int getLastError() {
        return lastStringId;
    }

    public static String trim(String str) {
        return trim(str, EMPTY_CHARS);
    }

    public static String trim(String str, String charlist) {
        int len = str.length() - 1;
        int start = 0, end = len;
        while (start <= end && charlist.indexOf(str.charAt(start)) >= 0)
            start++;
        while (end >= start && charlist.indexOf(str.charAt(end)) >= 0)
            end--;
        if (start != 0 || end != len)
            return str.substring(start, end + 1);
        else
            return str;
    }


    static String list[] = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * For 0 to 9 this returns the numeral, with 0 giving an empty string; 10 to 99 read as 十,
     * 十一, 二十, 二十一.
     */
    static public String num2ch(int num) {
        // Example 15: list[5] is "五", and with num < 20 it becomes "十五". 0 gives "". Inputs below
        // 0 or above 99 index outside list and throw.
        String ret = list[num % 10];
        if (num >= 10) ret = (num < 20 ? "" : list[num / 10]) + "十" + ret;
        return ret;
    }

    public static boolean checkComment(String message) {
        Pattern p = Pattern.compile(COMMENT_PATTERN);
        // ASCII spaces are removed first, so "a b" passes. An empty or all-space message fails,
        // and so does one containing a tab or newline.
        return p.matcher(message.replace(" ", "")).matches();
    }
}
