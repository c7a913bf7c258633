/*
 * Checks the app's validators, trimming, Chinese numerals, money formatting and subject names
 * against fixed inputs, each with one exact expected result. A validator must match the whole
 * input, so one extra digit fails. When a validator fails it leaves a message resource, which
 * getLastError returns, so each getLastError check must follow the failing call it belongs to.
 */
package com.lormetec.wrongbook.utils;

import android.content.Context;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.lormetec.wrongbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

    @Test
    public void checksMatchWholeInputAndRememberTheirMessage() {
        assertTrue(StringUtil.checkVerificationCode("0123"));
        assertFalse(StringUtil.checkVerificationCode("12345"));
        assertEquals(R.string.msg_bad_verfi_code, StringUtil.getLastError());
        assertTrue(StringUtil.checkPhoneNumber("13812345678"));
        assertFalse(StringUtil.checkPhoneNumber("138123456789"));
        assertEquals(R.string.msg_bad_phone_number, StringUtil.getLastError());
        assertTrue(StringUtil.checkPassWord("abc123"));
        assertFalse(StringUtil.checkPassWord("abc 123"));
        assertTrue(StringUtil.checkUserName("张三"));
        assertTrue(StringUtil.checkUserName("Tom"));
        assertFalse(StringUtil.checkUserName("Tom张"));
        assertEquals(R.string.msg_bad_username, StringUtil.getLastError());
        // An empty string counts as numeric, while a comment of only blanks is rejected.
        assertTrue(StringUtil.isNumeric(""));
        assertFalse(StringUtil.isNumeric("1a"));
        assertTrue(StringUtil.checkComment("a b"));
        assertFalse(StringUtil.checkComment("   "));
        // The expected result is the last character: "abc" gives "c", and null gives an empty
        // string rather than an exception.
        assertEquals("c", StringUtil.getFromDetailUrl("abc"));
        assertEquals("", StringUtil.getFromDetailUrl(null));
    }

    @Test
    public void trimStripsBlanksAtBothEndsOnly() {
        assertEquals("a b", StringUtil.trim("\u3000 a b\t"));
        assertEquals("", StringUtil.trim(" \t "));
        String untouched = "ab";
        // assertSame requires that an input with nothing to strip comes back as the very same
        // instance.
        assertSame(untouched, StringUtil.trim(untouched));
    }

    @Test
    public void numeralsReadInChinese() {
        // Zero reads as an empty string. From 10 to 19 no leading one is written, so 11 reads 十一.
        // From 20 up, the tens digit comes before 十.
        assertEquals("", StringUtil.num2ch(0));
        assertEquals("七", StringUtil.num2ch(7));
        assertEquals("十", StringUtil.num2ch(10));
        assertEquals("十一", StringUtil.num2ch(11));
        assertEquals("二十", StringUtil.num2ch(20));
        assertEquals("二十一", StringUtil.num2ch(21));
        assertEquals("九十九", StringUtil.num2ch(99));
    }

    @Test
    public void moneyConvertsAndStylesAmount() {
        // 1234 cents gives 123 dimes, so the remainder is dropped. cent2Yuan with true also drops
        // the cents (1299 gives 12), and with false it keeps two decimals.
        assertEquals("123", MoneyFormatUtils.cent2Dime(1234));
        assertEquals("12", MoneyFormatUtils.cent2Yuan(1299, true));
        assertEquals("12.99", MoneyFormatUtils.cent2Yuan(1299, false));
        assertEquals("1234567.89", MoneyFormatUtils.cent2Yuan(123456789, false));
        assertEquals("300", MoneyFormatUtils.yuan2Cent(3));
        assertEquals("30", MoneyFormatUtils.yuan2Dime(3));

        Spanned money = MoneyFormatUtils.getmoney("12.99", 0, 1, 0);
        assertEquals("￥12.99", money.toString().trim());
        // Four RelativeSizeSpans are expected over ￥12.99, and a whole-yuan amount such as 12
        // gains ".00".
        assertEquals(4, money.getSpans(0, money.length(), RelativeSizeSpan.class).length);
        assertEquals("￥12.00", MoneyFormatUtils.getmoney(MoneyFormatUtils.cent2Yuan(1299, true), 0, 1, 0).toString().trim());
    }

    @Test
    public void subjectNamesByCode() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("数学", SubjectUtil.getNameFromType(2, context));
        assertEquals("科学", SubjectUtil.getNameFromType(11, context));
        assertEquals("未知科目", SubjectUtil.getNameFromType(100, context));
        assertEquals("未知", SubjectUtil.getNameFromType(12, context));
    }
}
