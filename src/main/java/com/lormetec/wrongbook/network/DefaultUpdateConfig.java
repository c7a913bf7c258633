/*
 * Supplies the update library's IUpdateConfig: the launcher icon and the server's upgrade
 * information. getUpdateInfo POSTs the app's platform, version code, app type and package name as
 * form fields to targetUrl, reads the whole reply as text and returns its "Data" object when
 * "Code" is 0. It does blocking network I/O on the calling thread, and Android rejects network
 * calls made on the main thread. Every network or parse failure ends in a null return rather than
 * an exception.
 */
package com.lormetec.wrongbook.network;

import android.content.Context;

import com.yj.homework.update.IUpdateConfig;
import com.lormetec.ctb.gen.Engine;
import com.lormetec.wrongbook.R;
import com.lormetec.wrongbook.application.YJApplication;
import com.lormetec.wrongbook.utils.DeviceInfoUtil;
import com.lormetec.wrongbook.utils.MyDebug;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultUpdateConfig implements IUpdateConfig {
    public static final String TEST_URL = "https://test-api.example/api/BasicServices/APP/App_UpgradeAPP";
    public static final String RELEASE_URL = "https://api.example/api/BasicServices/APP/App_UpgradeAPP";
    public static final String MOCK_URL = "http://mock-api.example/MockAPI/BasicServices/APP/App_UpgradeAPP";
    /**
     * Address getUpdateInfo posts to: the base returned by Engine.debugGetUrl(1) with the upgrade
     * path appended.
     */
    private String targetUrl = Engine.debugGetUrl(1) + "BasicServices/APP/App_UpgradeAPP";

    @Override
    public int launcherIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public JSONObject getUpdateInfo(Context ctx) {
        String resultData = "";
        HttpURLConnection conn = null;
        try {
            MyDebug.e("TARGET_URL_UPDATE : " + targetUrl);
            URL url = new URL(targetUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Charset", "UTF-8");
            // 30 * 1000 ms is a 30-second limit each for connecting and for reading.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.connect();

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // With version code 12 the body is "APPPlant=1&APPVersion=12&Mobile=&AppType=4&PKG="
            // plus the package name; Mobile is always sent empty.
            String content = "APPPlant=" + String.valueOf(1)
                    + "&APPVersion=" + String.valueOf(DeviceInfoUtil.getVersionCode(ctx))
                    + "&Mobile=&AppType=" + String.valueOf(4) + "&PKG=" + YJApplication.getInstance().getPackageName();
            MyDebug.e("request info : " +content);
            // writeBytes writes only the low byte of each char, so the body must stay ASCII.
            out.writeBytes(content);

            out.flush();
            out.close();
            // 读取返回的结果
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(isr);
            String inputline = null;
            // readLine drops line breaks, so a multi-line reply is joined into one string, which
            // JSON parsing tolerates.
            while ((inputline = bufferedReader.readLine()) != null) {
                resultData += inputline;

            }
            isr.close();

        } catch (Exception e) {
            // This placeholder text is not JSON, so the parse below throws and the method returns
            // null.
            resultData = "连接超时";
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        MyDebug.e("update info ："+resultData );

        // 解析数据
        try {
            JSONObject jObj = new JSONObject(resultData);
            // optInt gives 0 when "Code" is missing or not numeric, so such a reply is treated as
            // success.
            int resCode = jObj.optInt("Code");
            if (resCode == 0) {
                // optJSONObject gives null if "Data" is absent or not an object.
                return jObj.optJSONObject("Data");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
