/*
 * Runs the app's update checks and downloads as a single shared instance. checkUpdate decides from
 * two time windows whether to do nothing, reuse the cached update JSON or fetch it again on a
 * thread and cache it. startCache then runs doUpdate, immediately for a manual check and after
 * START_DELAY on a thread otherwise; doUpdate reloads the cached info, applies the skipped version
 * and offers the update to the policy. startUpdate and stopUpdate send start and stop intents to
 * ServiceDownload. updateInfo, mIsManual and i_update_event are shared by these steps and are
 * overwritten by each call.
 */
package com.yj.homework.update;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;

class UpdateManagerImp {
    public final static String TAG = UpdateManagerImp.class.getSimpleName();

    private Context mContext;
    private static UpdateManagerImp instance = null;
    /**
     * One day in milliseconds: automatic checks within this time of the stored last check do
     * nothing.
     */
    public  static final Long UPDATE_DURATION = 86400000L;
    /**
     * Ten seconds in milliseconds: automatic checks this close to the last fetch use the cached
     * JSON.
     */
    public  static final Long UPDATE_REQUEST_DURATION = 10000L;
    /**
     * Starts at -1, so the first check in a process is never inside the ten-second window.
     */
    private Long mLastCheckTime = -1L;
    private RTUpdateInfo updateInfo;
    private boolean mIsManual = false;
    public  static final int START_DELAY =2000;

    private UpdateDefaultPolicy i_update_event;
    private DownloadEvent i_download_event;
    private MsgRender i_msg_render;
    private Thread mStartThread=null;

    private UpdateManagerImp(Context tContext) {
        mContext = tContext;
        this.i_msg_render = new MsgRender() {
            @Override
            public View onCreate(RTUpdateInfo info, ViewGroup root) {
                // With a non-null root the layout is attached to root and root itself is returned,
                // so findViewById searches root.
                View vRes=View.inflate(mContext,R.layout.default_download_content,root);
                TextView tv=vRes.findViewById(R.id.tv_msg);
                if(info!=null)
                    tv.setText(info.msg);
                return vRes;
            }
        };
        // Loads the cached info at creation, so getUpdateInfo can return data before any check has
        // run.
        loadUpdateInfo(tContext);
    }

    /**
     * 从本地缓存的json加载更新信息
     */
    public boolean loadUpdateInfo(Context tContext) {
        String strJson = UpStorage.getInstance(tContext).getJsonInfo();
        if (!TextUtils.isEmpty(strJson)) {
            Log.e(TAG, "find json:" + strJson);
            try {
                // If parsing fails, false is returned and updateInfo keeps its earlier value.
                updateInfo = RTUpdateInfo.parceFromjObj(new JSONObject(strJson));
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only the first context creates the instance; contexts passed on later calls are ignored.
     */
    static UpdateManagerImp getInstance(Context tContext){
        if (instance != null) {
            return instance;
        }
        synchronized (UpdateManagerImp.class) {
            if (instance == null) {
                Log.e(TAG, "new UpdateManagerImp");
                instance = new UpdateManagerImp(tContext);
            }
        }
        return instance;
    }



    /**提示无更新
     */
    private void onNoUpdate() {
        if (i_update_event != null) {
            i_update_event.onNoUpgrade();
        }
    }

    private synchronized boolean doUpdate(){
        if(loadUpdateInfo(mContext)) {
            //判断skipCode
            try {
                Long skipVersion = UpStorage.getInstance(mContext).getSkipVersionCode();
                // A versioncode that is not a number throws here and ends in the catch below with
                // false; a null skip code never matches.
                boolean skipThis=Long.valueOf(updateInfo.versioncode).equals(skipVersion);
                //如果skipCode相等，判断一下是否是手动检测的，如果是需要提示更新：如果非手动检测则无需更新
                if(i_update_event!=null&&(mIsManual||(!skipThis)))
                    return i_update_event.onNewUpdate(updateInfo, null);
            }catch (Exception e){
                Log.e("XXX","Wrong Formation for VersionUpdate");
            }
        }
        return false;
    }

    /**
     * 这里开启线程用来在一定时间再次探测是否有更新
     */
    private synchronized void startCache() {
        // While a delayed automatic check is pending, later calls do nothing, manual ones
        // included.
        if(mStartThread==null) {
            if (mIsManual) {
                // A manual check runs on the calling thread, which is the fetch thread when
                // reached from checkUpdate.
                if (!doUpdate()) {
                    onNoUpdate();
                }
            } else {
                mStartThread=new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(START_DELAY);
                            doUpdate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Done: a later check may start its own.
                        mStartThread = null;
                    }
                };
                mStartThread.start();
            }
        }
    }

    /**
     * 首次运行检测
     */
    void checkFirstRun(final UpdateManager.VersionEvent handler) {
        new NewVersionDefaultPolicy(mContext,handler).doNewVersionTest();
    }

    /**检测是否有更新
     * @param isManual 是否手动检测更新
     */
    void checkUpdate(final boolean isManual, UpdateManager.UpdateEvent handler) {
        mIsManual=isManual;
        //初始化事件
        i_update_event = new UpdateDefaultPolicy(mContext,handler);
        Long lastTime = UpStorage.getInstance(mContext).getCacheLastCheckTime();
        Long currTime = System.currentTimeMillis();
        Long sinceTime = currTime - lastTime;
        Log.e(TAG, "since last check time " + (sinceTime / 1000));
        // Math.abs also keeps an automatic check idle when the stored time lies ahead of the
        // clock: a stored time one hour ahead gives -3600000, whose absolute value is under
        // 86400000.
        if (Math.abs(sinceTime) < UPDATE_DURATION && (!isManual)) {
            Log.e(TAG, String.format("is manual check %b,is request null %b", isManual, ""));
        } else if (System.currentTimeMillis() - mLastCheckTime < UPDATE_REQUEST_DURATION&&(!isManual)) {
            //10秒只请求一次JSON(两次checkUpdate调用时间间隔小于10秒且非手动)
            startCache();
        } else {
            // Stamped before the fetch starts, so automatic calls in the next ten seconds use the
            // cache even while this fetch is still running.
            mLastCheckTime = System.currentTimeMillis();
            //间隔大于10秒时重新探测更新
            new Thread() {
                @Override
                public void run() {
                    // A null result, such as a failed request, is reported as no update.
                    JSONObject jObj = UpdateManager.getInstance(mContext).getUpdateConfig().getUpdateInfo(mContext);
                    if (jObj != null) {
                        UpStorage.getInstance(mContext).cacheJsonInfo(jObj.toString());
                        startCache();
                    } else {
                        onNoUpdate();
                    }
                }
            }.start();
        }
    }

    void startUpdate(DownloadEvent handler) {
        i_download_event = handler;
        // Requires update info to have been cached and parsed at least once; otherwise updateInfo
        // is null when it is read below.
        loadUpdateInfo(mContext);

        //发起后台下载请求
        Intent it = new Intent(mContext, ServiceDownload.class);
        it.setAction(ServiceDownload.ACT_START);
        it.putExtra(ServiceDownload.PAR_MD5_VALUE, updateInfo.md5string);
        it.putExtra(ServiceDownload.PAR_REMOTE_PATH, updateInfo.downloadurl);
        // Building this path also deletes older files in the apkcache folder.
        it.putExtra(ServiceDownload.PAR_LOCAL_PATH, generateInnerTargetPath());
        mContext.startService(it);
    }

    /**
     * 记住要跳过的版本
     */
    public void skipThisVersion() {
        // Stores the version of the currently loaded info, which doUpdate then passes over for
        // automatic checks.
        UpStorage.getInstance(mContext).cacheSkipVersionCode(Long.valueOf(updateInfo.versioncode));
    }

    public void stopUpdate() {
        Intent it = new Intent(mContext, ServiceDownload.class);
        it.setAction(ServiceDownload.ACT_STOP);
        mContext.startService(it);
    }

    public DownloadEvent getDownloadEvent() {
        return i_download_event;
    }

    /**
     * RES_OK is 0 and each failure is a negative code; these are the values given to
     * onApkDownloadEnd.
     */
    public interface DownloadEvent {
        /**
         * 没错
         */
        int RES_OK = 0;
        /**
         * 其他异常
         */
        int RES_IO_ERROR = -1;
        /**
         * 网络异常
         */
        int RES_NET_ERROR = -2;
        /**
         * 系统异常
         */
        int RES_SYS_ERROR = -3;
        /**
         * 取消下载
         */
        int RES_CANCELED = -4;
        /**
         * 下载的完整性检验错误
         */
        int RES_CHECK_FAIL = -5;

        /**
         * 开始下载
         */
        void onApkDownloadStart();

        /**
         * 下载进度
         */
        void onApkDownloading(float percent);

        /**
         * 下载结束接口
         */
        void onApkDownloadEnd(int result);
    }


    /**获取外部存储目录
     */
    private File getDownloadDir() {
        // Tries the app's external files folder, then shared external storage, then the internal
        // cache, then the download cache, taking the first that is non-null.
        File retDir = null;
        //1 context.getExternalFilesDir()
        retDir = mContext.getExternalFilesDir(null);
        if (null == retDir) {
            //2 Environment.getExternalStorageDirectory()
            retDir = Environment.getExternalStorageDirectory();
        }
        if (null == retDir) {
            //3 context.getCacheDir()
            retDir = mContext.getCacheDir();
        }
        if (null == retDir) {
            //4 Environment.getDownloadCacheDirectory()
            retDir = Environment.getDownloadCacheDirectory();
        }
        return retDir;
    }

    public String getTargetPath() {
        File fTar = getDownloadDir();
        // Stays empty when no folder can be found.
        String savePath = "";
        if (null == fTar) {
            Log.e(TAG, "find download dir fail.");
        } else {
            savePath = fTar.getAbsolutePath() + File.separator + "___YJHomework___.apk";
        }
        return savePath;
    }

    private final static String SUBDIR="apkcache";
    private String generateInnerTargetPath(){
        String savePath = "";
        File fTar = getDownloadDir();
        if (null != fTar){
            File subRoot=new File(fTar,SUBDIR);
            if(!subRoot.exists())
                subRoot.mkdir();
            savePath=subRoot.getAbsolutePath();
            // For versioncode 25 the path ends in apkcache/inner_25.
            String targetName = "inner_"+updateInfo.versioncode;
            savePath = savePath + File.separator + targetName;
            //清空目录，只留下一个最新的
            File[] apks=subRoot.listFiles();
            if(apks!=null){
                for(File f:apks){
                    // Only the entry whose name equals the current target is kept, so older
                    // downloads are removed.
                    if(!f.getName().equals(targetName)){
                        f.delete();
                    }
                }
            }
        }else{
            Log.e(TAG, "find download dir fail.");
        }
        return savePath;
    }

    public MsgRender getMsgRender() {
        return i_msg_render;
    }
    public void setMsgRender(MsgRender i_msg_render) {
        this.i_msg_render = i_msg_render;
    }

    public RTUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * 用于渲染ContentView
     */
    public static interface MsgRender{
         /**
          * Builds the body of the update message; the default set in the constructor inflates a
          * layout and shows info.msg.
          */
         View onCreate(RTUpdateInfo info, ViewGroup root);
    }
}
