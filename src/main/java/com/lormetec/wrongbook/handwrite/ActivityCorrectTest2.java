/*
 * Second test screen that only shows its layout and keeps a reference to its HandWriteEditorView,
 * which gets no further setup here.
 */
package com.lormetec.wrongbook.handwrite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lormetec.common.handwrite.HandWriteEditorView;
import com.lormetec.wrongbook.R;

public class ActivityCorrectTest2 extends AppCompatActivity{

    private HandWriteEditorView handWriteEditorView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_test2);
        handWriteEditorView = findViewById(R.id.hw_editor);
    }
}
