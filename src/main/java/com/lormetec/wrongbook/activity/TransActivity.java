package com.lormetec.wrongbook.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.lormetec.wrongbook.utils.ImagePicker;

/**
 * Asks for the storage permission that ImagePicker needs to read the picked image, hands the
 * answer to ImagePicker and closes.
 */
public class TransActivity extends Activity {
    public static final int REQUEST_READ_STORAGE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ImagePicker.permissionResultCheck(requestCode, grantResults);
        finish();
    }
}
