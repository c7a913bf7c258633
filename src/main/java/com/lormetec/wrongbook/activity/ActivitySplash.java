/*
 * Shows nothing itself: on create it fires a non-manual update check with no listener, starts the
 * handwriting activity and finishes.
 */
package com.lormetec.wrongbook.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lormetec.wrongbook.handwrite.ActivityCorrectTest;
import com.yj.homework.update.UpdateManager;

/**
 * Launcher: starts the automatic update check and opens the handwriting screen.
 */
public class ActivitySplash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateManager.getInstance(this).checkUpdate(false, null);
        startActivity(new Intent(this, ActivityCorrectTest.class));
        // Finishing drops the splash from the back stack, so Back on the handwriting screen does
        // not return here.
        finish();
    }
}
