/*
 * Row widget that inflates a text label and a radio button into itself and exposes the radio's
 * state through Checkable, so setChecked, isChecked and toggle all act on that one button.
 */
package com.lormetec.wrongbook.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormetec.wrongbook.R;

public class SingleChoiceView extends FrameLayout implements Checkable {
    public SingleChoiceView(Context context) {
        this(context, null);
    }

    public SingleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view as its child, which is why both widgets can be
        // looked up right after.
        inflate(context, R.layout.single_choice_view_new, this);
        tv_content = findViewById(R.id.tv_content);
        rb_check = findViewById(R.id.rb_check);
    }
    public void setText(String text) {
        tv_content.setText(text);

    }

    private TextView tv_content;
    private RadioButton rb_check;
    @Override
    public void setChecked(boolean checked) {
        rb_check.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return rb_check.isChecked();
    }

    @Override
    public void toggle() {
        rb_check.toggle();
    }
}
