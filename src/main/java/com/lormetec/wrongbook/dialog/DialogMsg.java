/*
 * Message dialog with only the OK button: the resource given to setMsgRes fills the content area,
 * and touches outside the dialog do not cancel it.
 */
package com.lormetec.wrongbook.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lormetec.wrongbook.R;

public class DialogMsg extends DialogBase {
	private TextView tv_msg;

	private int mMsgResId = -1;

	public DialogMsg(Context context) {
		super(context);
	}

	@Override
	protected View getContentView() {
		View vRes = getLayoutInflater().inflate(R.layout.dialog_msg, null);
		tv_msg = vRes.findViewById(R.id.tv_msg);
		// Ids of zero or less, including the default -1, leave the text as the layout defines it.
		if (mMsgResId > 0) {
			tv_msg.setText(mMsgResId);
		}
		setCanceledOnTouchOutside(false);
		return vRes;
	}

	@Override
	protected boolean shouldShowButtonCancel() {
		return false;
	}

	public void setMsgRes(int resId) {
		mMsgResId = resId;
		if (tv_msg != null) {
			tv_msg.setText(mMsgResId);
		}
	}

}
