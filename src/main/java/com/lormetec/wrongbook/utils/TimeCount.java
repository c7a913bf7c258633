/*
 * Runs a countdown on a TextView: the view stays disabled and shows the remaining seconds with a
 * resource suffix, then gets its end label back and is re-enabled.
 */
package com.lormetec.wrongbook.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.lormetec.wrongbook.R;

public class TimeCount extends CountDownTimer {
    private TextView mTextView;
    private int endStrRid;

    public TimeCount(long millisInFuture, long countDownInterval, TextView mTextView, int endStrResId) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        this.mTextView = mTextView;
        this.endStrRid = endStrResId;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        mTextView.setText(endStrRid);
        mTextView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        mTextView.setEnabled(false);
        // Whole seconds are truncated, for example 59,800 ms shows as 59 followed by the suffix.
        mTextView.setText(millisUntilFinished / 1000 + mTextView.getContext().getString(R.string.reget_sms_code));
    }
}
