/*
 * Base for the app's dialogs: it puts a title, a content area and OK and Cancel buttons into one
 * shared layout, and subclasses fill the content and hide parts by overriding hook methods. Texts
 * given to the setters before the dialog is created are stored, and onCreate applies them after it
 * finds the widgets. The content view comes from getContentView during that step and is stretched
 * to fill the content area. Either button goes through callDismiss, where an optional listener can
 * keep the dialog open.
 */
package com.lormetec.wrongbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormetec.wrongbook.R;

public class DialogBase extends Dialog implements View.OnClickListener {

	private LinearLayout ll_content;

	private Button bt_ok;
	private Button bt_cancel;

	/**
	 * Resource ids for the three texts, with -1 meaning none set; onCreate shows a part only when
	 * its id is positive and its hook allows it.
	 */
	private int mTitleResId = -1;
	private int mButtonOkResId = -1;
	private int mButtonCancelResId = -1;

	public DialogBase(Context context) {
		super(context, R.style.DialogBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_base);
		initBaseWidgets();
		configBaseWidgets();
	}

	private void initBaseWidgets() {
		tv_title = findViewById(R.id.tv_title);
		ll_content = findViewById(R.id.ll_content);
		bt_ok = findViewById(R.id.bt_ok);
		bt_cancel = findViewById(R.id.bt_cancel);

		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
	}

	private void configBaseWidgets() {

		if (!shouldShowTitle()) {
			tv_title.setVisibility(View.GONE);
		} else {
			if (mTitleResId > 0) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(mTitleResId);
			} else {
				tv_title.setVisibility(View.GONE);
			}
		}

		if (!shouldShowButtonOk()) {
			bt_ok.setVisibility(View.GONE);
		} else {
			if (mButtonOkResId > 0) {
				bt_ok.setVisibility(View.VISIBLE);
				bt_ok.setText(mButtonOkResId);
			} else {
				bt_ok.setVisibility(View.GONE);
			}
		}

		if (!shouldShowButtonCancel()) {
			bt_cancel.setVisibility(View.GONE);
		} else {
			if (mButtonCancelResId > 0) {
				bt_cancel.setVisibility(View.VISIBLE);
				bt_cancel.setText(mButtonCancelResId);
			} else {
				bt_cancel.setVisibility(View.GONE);
			}
		}

		// getContentView runs only after the base widgets exist, so subclasses can register a
		// dismiss listener from it; a null result leaves the content area empty.
		View content = getContentView();
		if (content != null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ll_content.addView(content, params);

		}

	}

	/**
	 * Before onCreate the widget is still null, so only the id is stored and configBaseWidgets
	 * applies it later; afterwards the title updates at once, and a negative id or a false
	 * shouldShowTitle hides it.
	 */
	public void setTitleText(int titleResId) {
		mTitleResId = titleResId;
		if (tv_title != null) {
			if (mTitleResId < 0 || !shouldShowTitle()) {
				tv_title.setVisibility(View.GONE);
			} else {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(mTitleResId);
			}
		}
	}

	/**
	 * Same pattern as setTitleText, for the OK button and shouldShowButtonOk.
	 */
	public void setBtOkText(int btOkResId) {
		mButtonOkResId = btOkResId;
		if (bt_ok != null) {
			if (mButtonOkResId < 0 || !shouldShowButtonOk()) {
				bt_ok.setVisibility(View.GONE);
			} else {
				bt_ok.setVisibility(View.VISIBLE);
				bt_ok.setText(mButtonOkResId);
			}
		}
	}

	public void setBtCancelText(int btCancelResId) {
		mButtonCancelResId = btCancelResId;
		if (bt_cancel != null) {
			if (mButtonCancelResId < 0 || !shouldShowButtonCancel()) {
				bt_cancel.setVisibility(View.GONE);
			} else {
				bt_cancel.setVisibility(View.VISIBLE);
				bt_cancel.setText(mButtonCancelResId);
			}
		}
	}

	private TextView tv_title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			callDismiss(true);
			break;

		case R.id.bt_cancel:
			callDismiss(false);
			break;
		}
	}

	protected View getContentView() {
		return null;
	}

	protected boolean shouldShowTitle() {
		return true;
	}

	protected boolean shouldShowButtonCancel() {
		return true;
	}

	protected boolean shouldShowButtonOk() {
		return true;
	}

	private BaseDialogDismissListener mDismissListener;

	public void setBaseDialogDismissListener(BaseDialogDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * With no listener the dialog closes on either button; a listener that returns false, for
	 * example for the OK button, keeps it open after the tap.
	 */
	protected void callDismiss(boolean isOKButton) {
		boolean shouldDismiss = true;
		if (mDismissListener != null) {
			shouldDismiss = mDismissListener.onDialogDismiss(isOKButton);
		}
		if (shouldDismiss) {
			dismiss();
		}
	}

	public interface BaseDialogDismissListener {
		/**
		 * @return whether the dialog should be dismissed
		 */
		boolean onDialogDismiss(boolean isOkButton);
	}
}
