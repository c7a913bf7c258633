package com.lormetec.wrongbook.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lormetec.wrongbook.utils.UmengUtils;

/**
 * Base of the app's screens: reports each screen to analytics and takes the clicks of its views.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public void onClick(View v) {
    }
}
