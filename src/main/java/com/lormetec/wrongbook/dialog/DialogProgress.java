package com.lormetec.wrongbook.dialog;

import android.content.Context;
import android.view.View;

import com.lormetec.wrongbook.R;

/**
 * A waiting dialog: a spinner and a loading text, with no title or buttons. Only the code that
 * showed it hides it.
 */
public class DialogProgress extends DialogBase {

    public DialogProgress(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dialog_progress, null);
    }

    @Override
    protected boolean shouldShowTitle() {
        return false;
    }

    @Override
    protected boolean shouldShowButtonOk() {
        return false;
    }

    @Override
    protected boolean shouldShowButtonCancel() {
        return false;
    }
}
