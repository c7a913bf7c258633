/*
 * Dialog that shows a single text field in the base layout and, when OK is pressed, hands the
 * typed text to an OnInputListener; both buttons close it.
 */
package com.lormetec.wrongbook.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.utils.KeyBoardUtils;

public class DialogInput extends DialogBase {

	private EditText et_content;
	private OnInputListener mListener;
	/**
	 * Hint string resource; 0, as left by the one-argument constructor, means no hint is applied.
	 */
	private int mResIdHint;

	public DialogInput(Context context) {
		super(context);
	}

	public DialogInput(Context context, int resIdHint) {
		super(context);
		mResIdHint = resIdHint;
	}

	public void setOnInputListener(OnInputListener listener) {
		mListener = listener;
	}

	@Override
	protected View getContentView() {
		View vRes = getLayoutInflater().inflate(R.layout.dialog_input, null);

		et_content = vRes.findViewById(R.id.et_content);

		// Registered at creation, so it replaces any dismiss listener set on this dialog before it
		// was shown.
		setBaseDialogDismissListener(new BaseDialogDismissListener() {
			@Override
			public boolean onDialogDismiss(boolean isOkButton) {
				if (isOkButton) {
					if (mListener != null) {
						mListener.onInputOver(et_content.getText().toString());
					}
				}
				return true;
			}
		});

		if (mResIdHint != 0) {
			et_content.setHint(mResIdHint);
		}
		KeyBoardUtils.openKeyboard(et_content, getContext());
		return vRes;
	}

	public interface OnInputListener {
		void onInputOver(String text);
	}

}
