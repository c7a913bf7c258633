/*
 * Converts money amounts between cents, dimes and yuan as strings, and builds an HTML-styled
 * Spanned price whose symbol, integer part and fraction are enlarged by nested big tags. getmoney
 * splits the amount string at the dot, and formatMoneyFontSize wraps each piece in the tags
 * produced by the paired start and end helpers.
 */
package com.lormetec.wrongbook.utils;

import android.text.Html;
import android.text.Spanned;

public class MoneyFormatUtils {
    /**
     * Integer division truncates, for example 1234 cents gives "123".
     */
    public static String cent2Dime(long money) {
        return String.valueOf(money / 10);
    }

    public static String cent2Yuan(long money, boolean is_show_integer) {
        // For 1234: true gives "12" and false gives "12.34". %.2f follows the default locale, so
        // some locales print a comma.
        return is_show_integer ? String.valueOf(money / 100) : String.format("%.2f", money / 100.0);
    }

    public static String yuan2Cent(long money) {
        // Multiplying by 100 can overflow long for very large inputs.
        return String.valueOf(money * 100);
    }

    public static String yuan2Dime(long money) {
        return String.valueOf(money * 10);
    }

    /**
     * 把金额分别填充
     */
    public static Spanned getmoney(String moneyNum, int logoNum, int int_partNum, int float_partNum) {
        // "12.5" splits into ["12", "5"], so the fraction shows "5" and is not padded to two
        // digits.
        String[] moneyArray = splitNum(moneyNum);
        return formatMoneyFontSize(moneyArray, logoNum, int_partNum, float_partNum);
    }


    /**
     * 拆分金额
     */
    public static String[] splitNum(String num) {
        // The dot is escaped because split takes a regex. "12" gives a single element, and a null
        // num becomes the string "null".
        return String.valueOf(num).split("\\.");
    }


    //拿到格式化后的数值
    public static Spanned formatMoneyFontSize(String[] moneyArray, int logoNum, int int_partNum, int float_partNum) {
        // The symbol, integer part and fraction each get their own size; the dot itself is not
        // enlarged. An amount without a fraction shows "00" after the dot.
        return Html.fromHtml("<font>" + getLogoStartBigNumString(logoNum) + "￥" + getLogoEndBigNumString(logoNum) +
                getInt_PartStartBigNumString(int_partNum) + moneyArray[0] + getInt_PartEndBigNumString(int_partNum) +
                "</font><font>.</font><font>" +
                getFloatStartBigNumString(float_partNum) + (moneyArray.length > 1 ? moneyArray[1] : "00") + getFloatEndBigNumString(float_partNum) +
                "</font> ");
    }

    /**
     * Each start helper emits n + 1 opening tags (n = 0 gives one, n = 2 gives three), and its end
     * helper emits the same count, so the tags balance.
     */
    public static String getInt_PartStartBigNumString(int int_partNum) {
        StringBuilder sb = new StringBuilder("<big>");
        for (int i = 0; i < int_partNum; i++) {
            sb.append("<big>");
        }
        return sb.toString();
    }

    public static String getInt_PartEndBigNumString(int int_partNum) {
        StringBuilder sb = new StringBuilder("</big>");
        for (int i = 0; i < int_partNum; i++) {
            sb.append("</big>");
        }
        return sb.toString();
    }

    public static String getLogoStartBigNumString(int logoNum) {
        StringBuilder sb = new StringBuilder("<big>");
        for (int i = 0; i < logoNum; i++) {
            sb.append("<big>");
        }
        return sb.toString();
    }

    public static String getLogoEndBigNumString(int logoNum) {
        StringBuilder sb = new StringBuilder("</big>");
        for (int i = 0; i < logoNum; i++) {
            sb.append("</big>");
        }
        return sb.toString();
    }

    public static String getFloatStartBigNumString(int float_partNum) {
        StringBuilder sb = new StringBuilder("<big>");
        for (int i = 0; i < float_partNum; i++) {
            sb.append("<big>");
        }
        return sb.toString();
    }

    public static String getFloatEndBigNumString(int float_partNum) {
        StringBuilder sb = new StringBuilder("</big>");
        for (int i = 0; i < float_partNum; i++) {
            sb.append("</big>");
        }
        return sb.toString();
    }
}
