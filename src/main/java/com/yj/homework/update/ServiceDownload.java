/*
 * Downloads an update file in the background with resume support. An ACT_START intent starts one
 * DownloadThread, kept in the static thread field, that runs doDownload: it fetches the remote
 * path into the local path, continues a partial file with a Range request, and reports start,
 * progress and end through the DownloadEvent held by UpdateManagerImp. It then copies the result
 * to the target path while checking its MD5. An ACT_STOP intent raises the thread's stop flag and
 * waits for it; the static field is cleared both by doDownload on exit and by the stop handler,
 * and a start is ignored while it is set.
 */
package com.yj.homework.update;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ServiceDownload extends IntentService {

    public final static String TAG = ServiceDownload.class.getSimpleName();
    public final static String ACT_START = "start";
    public final static String ACT_STOP = "stop";
    public final static String PAR_REMOTE_PATH = "remote_path";
    public final static String PAR_LOCAL_PATH = "local_path";
    public final static String PAR_MD5_VALUE = "md5_value";

    /**
     * Read buffer size shared by the download and copy loops; the timeouts below are in
     * milliseconds.
     */
    public final static int BUFFER_SIZE = 4096;
    public final static int CONN_TIMEOUT = 20 * 1000;
    public final static int READ_TIMEOUT = 10 * 1000;
    /**
     * Smallest rise in the 0 to 1 fraction that triggers another progress callback, giving about
     * 200 callbacks over a full download.
     */
    public final static float MIN_STEP = 0.005f;

    public ServiceDownload() {
        super("ServiceUpdate");
    }

    /**
     * Copies the downloaded file to newPath and, when md5Value is non-empty, hashes the bytes as
     * they pass. Returns true at once when both paths are the same, without hashing, and false on
     * any exception; otherwise true when no MD5 was given or the hex digest equals md5Value
     * exactly, so the expected value must be lowercase hex. A missing oldFile leaves the digest
     * empty, which passes only without an MD5.
     */
    private boolean copyAndCheckFile(File oldFile, String newPath, String md5Value) {
        String calculateValue = "";
        byte[] dataBuf = new byte[BUFFER_SIZE];
        MessageDigest digest = null;

        // 有可能 digest 为 null
        try{
            if(!TextUtils.isEmpty(md5Value))
                digest = MessageDigest.getInstance("MD5");
        }catch(NoSuchAlgorithmException | NullPointerException e){
            e.printStackTrace();
            // Clearing md5Value turns checking off, which also keeps the null digest from being
            // used below.
            md5Value = null;
        }

        try {
            if (oldFile.getAbsolutePath().equals(newPath))
                return true; //same pathname

            File newFile = new File(newPath);
            if (newFile.exists()) newFile.delete(); //delete old file

            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldFile); //读入原文件
                FileOutputStream fs = new FileOutputStream(newFile);
                int byteRead = 0;

                try {
                    while ((byteRead = inStream.read(dataBuf)) != -1) {
                        fs.write(dataBuf, 0, byteRead);
                        if (!TextUtils.isEmpty(md5Value)) {
                            digest.update(dataBuf, 0, byteRead);
                        }
                    }
                } finally {
                    inStream.close();
                    fs.close();
                }

                if (!TextUtils.isEmpty(md5Value))
                    calculateValue = String.format("%032x", new BigInteger(1, digest.digest()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return TextUtils.isEmpty(md5Value) || TextUtils.equals(md5Value, calculateValue);
    }

    /**
     * Reads the MD5, remote and local paths from the intent extras; the local file keeps bytes
     * from an earlier cancelled run, and its length is the offset to resume from.
     */
    private void doDownload(Intent intent) {
        String localPath, md5value, remotePath;
        UpdateManagerImp.DownloadEvent event = UpdateManagerImp.getInstance(this).getDownloadEvent();
        int errorCode = UpdateManagerImp.DownloadEvent.RES_OK;

        md5value = intent.getStringExtra(PAR_MD5_VALUE);
        remotePath = intent.getStringExtra(PAR_REMOTE_PATH);
        localPath = intent.getStringExtra(PAR_LOCAL_PATH);

        File file = new File(localPath);
        System.setProperty("http.keepAlive", "false"); //http连接不保持
        try{
            event.onApkDownloadStart();
            RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
            long fileLength = accessFile.length();
            HttpURLConnection conn;

            URL url = new URL(remotePath);

            // Loops only to follow a 301 redirect to the Location header; every other path leaves
            // through break or an exception.
            while (true) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(CONN_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestProperty("Connection", "Keep_Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                conn.setRequestMethod("GET");
                conn.connect();

                int contentLength = conn.getContentLength();
                if(conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM){
                    remotePath = conn.getHeaderField("Location");
                    url = new URL(remotePath);
                    conn.disconnect();
                    Log.e("XXX","Redirect to:" + remotePath);
                    continue;
                }

                // A missing or zero length counts as a network error because the completeness
                // check below needs the full size.
                if( (conn.getResponseCode() != HttpURLConnection.HTTP_OK ) || (contentLength <= 0) ){
                    Log.e("XXX", "GET method error bad content length " + contentLength + " response code:"
                            + conn.getResponseCode());
                    errorCode = UpdateManagerImp.DownloadEvent.RES_NET_ERROR;
                    break;
                }
                // An empty local file, or one larger than the remote file, is truncated and filled
                // from this first response; a shorter one is resumed with a second request; an
                // equal one is already complete and its connection is closed unread.
                if(fileLength == 0 || fileLength > contentLength) {
                    fileLength = 0;
                    accessFile.setLength(0);
                } else if(fileLength < contentLength) {
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(remotePath).openConnection();
                    conn.setConnectTimeout(CONN_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setRequestProperty("Connection", "Keep_Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                    conn.setRequestMethod("GET");
                    // Example: with 3000 bytes local and contentLength 10000, this asks for
                    // bytes=3000-, writing resumes at offset 3000 and the byte count starts at
                    // 3000.
                    conn.setRequestProperty("Range", String.format("bytes=%d-", fileLength));
                    conn.connect();
                    if( (conn.getResponseCode() != HttpURLConnection.HTTP_OK ) &&
                            (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) ) {
                        Log.e("XXX", "GET2 method error bad content length " + contentLength + " response code:"
                                + conn.getResponseCode());
                        errorCode = UpdateManagerImp.DownloadEvent.RES_NET_ERROR;
                        break;
                    }
                    // A server that ignores the range sends the whole file again.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) fileLength = 0;
                } else {
                    conn.disconnect();
                }

                Log.e("XXX", String.format("ContentLen: %d,Local Size %d", contentLength, fileLength));
                if(fileLength < contentLength) {
                    accessFile.seek(fileLength);
                    long readSumLen = fileLength;
                    InputStream streamIn = conn.getInputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = -1;
                    float percentLast = -1, percent;
                    // Stops at end of stream or as soon as the stop flag is seen; percentLast
                    // starts at -1, so the first chunk is always reported, and a fraction of
                    // exactly 1 is always reported.
                    while ((len = streamIn.read(buffer)) > 0 && !thread.isStopping()) {
                        accessFile.write(buffer, 0, len);
                        readSumLen += len;
                        // Progress is measured against the full-file contentLength from the first
                        // request, so resumed bytes count toward it.
                        percent = (readSumLen * 1f) / contentLength;
                        if ((percent - percentLast >= MIN_STEP) || percent == 1) {
                            percentLast = percent;
                            event.onApkDownloading(percentLast);
                        }
                    }
                    accessFile.close();
                    streamIn.close();
                    conn.disconnect();
                    Log.e("XXX", String.format("Download file quit sum read %d,content length %d", readSumLen, contentLength));
                }

                String targetPath = UpdateManagerImp.getInstance(getApplication()).getTargetPath();
                // Only a file whose length equals contentLength is copied and checked; a cancel
                // maps to RES_CANCELED and any other shortfall to RES_IO_ERROR.
                if (!thread.isStopping() && file.length() == contentLength) {
                    boolean rc = copyAndCheckFile(file, targetPath, md5value);
                    errorCode = rc ? UpdateManagerImp.DownloadEvent.RES_OK : UpdateManagerImp.DownloadEvent.RES_CHECK_FAIL;
                } else if (thread.isStopping())
                    errorCode = UpdateManagerImp.DownloadEvent.RES_CANCELED;
                else
                    errorCode = UpdateManagerImp.DownloadEvent.RES_IO_ERROR; // the stream ended short
                break;
            }
        } catch (IOException e) {
            errorCode = UpdateManagerImp.DownloadEvent.RES_IO_ERROR;
            e.printStackTrace();
        } catch(Exception e){
            errorCode = UpdateManagerImp.DownloadEvent.RES_SYS_ERROR;
            e.printStackTrace();
        } finally {
            // A stop request overrides whatever code was reached. Failed downloads are deleted so
            // the next attempt starts from zero, while cancelled ones keep their bytes for a later
            // resume.
            if(thread.isStopping()) errorCode = UpdateManagerImp.DownloadEvent.RES_CANCELED;
            if(errorCode < 0 && errorCode != UpdateManagerImp.DownloadEvent.RES_CANCELED)
                file.delete();
            event.onApkDownloadEnd(errorCode);
            // Clearing the static field lets the next ACT_START launch a new thread.
            thread = null;
        }
    }

    /**
     * Runs doDownload on its own thread, so onHandleIntent returns and can take the stop intent
     * while the transfer continues.
     */
    private class DownloadThread extends Thread{
        private Intent intent;
        private boolean isStopping = false;

        public DownloadThread(Intent intent) {
            super();
            this.intent = intent;
        }

        /**
         * Synchronized so the flag set from the service's worker thread is seen by the download
         * thread.
         */
        public synchronized void setStopping() {
            isStopping = true;
        }

        public synchronized boolean isStopping() {
            return isStopping;
        }

        @Override
        public void run() {
            doDownload(intent);
        }
    }

    /**
     * Static so it outlives each IntentService instance; non-null means a download is running.
     */
    private static DownloadThread thread;

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent.getAction() == ACT_START){
            if(thread != null)
                Log.w(TAG,"still downloading.");
            else {
                thread = new DownloadThread(intent);
                thread.start();
            }
        }
        else if(intent.getAction() == ACT_STOP){
            DownloadThread stopping = thread;
            if(stopping != null) {
                stopping.setStopping();
                try {
                    // Blocks the service's worker until the read loop sees the flag; a read
                    // waiting on the network can hold it for up to READ_TIMEOUT.
                    stopping.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "error while stopping download thread.");
                } finally {
                    thread = null;
                }
            }
        }else{
            Log.e(TAG, "not implement aciton " + intent.getAction());
        }
    }
}
