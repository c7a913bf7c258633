/*
 * Shows one image full screen in a zoomable PhotoView, loading it by the URL passed in the
 * launching intent and playing an open animation on entry. The back key, the nav button and a tap
 * on the photo all run the same close animation, and the activity finishes only when that
 * animation ends. actionStart builds the intent and puts the URL under IMG_URL.
 */
package com.lormetec.wrongbook.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.activity.BaseActivity;
import com.lormetec.wrongbook.application.YJApplication;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityCommonImg extends BaseActivity {

    /**
     * Intent extra key for the image URL; actionStart writes it and onCreate reads it.
     */
    public static final String IMG_URL = "img_url";

    private String mUrl;

    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, ActivityCommonImg.class);
        intent.putExtra(IMG_URL, url);
        context.startActivity(intent);
    }

    private TextView tv_title;
    private PhotoView iv_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_img);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        mUrl = getIntent().getStringExtra(IMG_URL);

        findViewById(R.id.iv_nav).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.yauntu);
        iv_content = findViewById(R.id.iv_content);
        // Glide is given the application object, so this load follows the application's lifecycle
        // rather than this activity's.
        Glide.with(YJApplication.getInstance()).load(mUrl).into(iv_content);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_open_view);
        iv_content.startAnimation(animation);
        iv_content.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                closePhotoAnim();
            }
        });

    }

    @Override
    public void onBackPressed() {
        closePhotoAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav:
                onBackPressed();
                break;
        }
    }

    /**
     * finish is called from onAnimationEnd so the close animation plays fully before the activity
     * goes away.
     */
    private void closePhotoAnim() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_close_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_content.startAnimation(animation);
    }

}
