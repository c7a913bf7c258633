/*
 * Full-screen guide with the title and both buttons hidden; a tap anywhere on its content calls
 * dismiss directly, so no BaseDialogDismissListener is consulted.
 */
package com.lormetec.wrongbook.dialog;

import android.content.Context;
import android.view.View;

import com.lormetec.wrongbook.R;

public class DialogPrintGuide extends DialogBase {

	public DialogPrintGuide(Context context) {
		super(context);
	}

	@Override
	protected boolean shouldShowButtonCancel() {
		return false;
	}

	@Override
	protected boolean shouldShowButtonOk() {
		return false;
	}

	@Override
	protected boolean shouldShowTitle() {
		return false;
	}

	@Override
	protected View getContentView() {
		View vRes = getLayoutInflater().inflate(R.layout.dialog_print_guide, null);
		vRes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return vRes;
	}

}
