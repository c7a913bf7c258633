/*
 * Receives JPush broadcasts and routes each by its action: the registration id and custom-message
 * fields are only logged, a received notification reads its extras, and an opened notification
 * decides where to send the user. For an opened notification, the extras JSON may hold a "url"; a
 * value starting with "http" is opened with ACTION_VIEW, and every other case, including missing
 * extras, unparsable JSON or an empty url, opens ActivitySplash. Actions other than the four
 * checked are ignored.
 */
package com.lormetec.wrongbook.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lormetec.wrongbook.activity.ActivitySplash;
import com.lormetec.wrongbook.utils.MyDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于解析极光推送信息
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        Bundle bundle = intent.getExtras();

        // TextUtils.equals accepts a null action, which matches none of the branches.
        if (TextUtils.equals(act, JPushInterface.ACTION_REGISTRATION_ID)) {
            processRegistration(context, bundle);
        } else if (TextUtils.equals(act, JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            processCusMsg(context, bundle);
        } else if (TextUtils.equals(act, JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
            processNoti(context, bundle);
        } else if (TextUtils.equals(act, JPushInterface.ACTION_NOTIFICATION_OPENED)) {
            processNotiOpen(context, bundle);
        }
    }

    /**
     * 获取注册编码
     */
    private void processRegistration(Context context, Bundle bundle) {
        String regID = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        MyDebug.e("---"+ regID);
    }


    /**
     * 接收广播消息
     */
    private void processCusMsg(Context context, Bundle bundle) {
        // Every field is read only so that it can be logged.
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String file = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
        String msgID = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        MyDebug.i(String.format("processCusMsg->title:%s | message:%s |  type:%s | extras:%s | file:%s |  msgID:%s",
                title, message, type, extra, file, msgID));
        MyDebug.e("----------extra---:" + extra);
    }

    /**
     * 通知栏消息
     */
    private void processNoti(Context context, Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
    }

    /**
     * 当用户打开通知栏消息时，跳转到指定的地址
     */
    private void processNotiOpen(Context context, Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String url = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                // optString returns an empty string when "url" is absent, which sends the user to
                // the splash screen below.
                url = jsonObject.optString("url");
            } catch (JSONException e) {
                // Malformed JSON leaves url null, and the final branch then opens the splash
                // screen.
                e.printStackTrace();
            }
        }

        // Outcomes: no extras goes to splash; a url starting with "http" opens in a viewer; any
        // other url or none at all goes to splash.
        if (TextUtils.isEmpty(extra)) {
            Intent intent = new Intent(context, ActivitySplash.class);
            // A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
            // to start one from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(url)) {
            // Any value starting with "http", which includes "https", is handed to whatever app
            // handles ACTION_VIEW for that Uri.
            if (url.startsWith("http") || url.startsWith("https")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置新的任务
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ActivitySplash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, ActivitySplash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
