/*
 * Runs the app-update flow against a local UpdateServer whose API root is placed in a system
 * property. The flow goes from the version check, through the download screen and download
 * service, to the install intent. Each test serves a generated file, resets the singletons and
 * then drives the check. It waits in real time, because the check and the download finish on other
 * threads. tearDown stops the server and restores the property value from before the test, so a
 * test that never calls serve finds no server.
 */
package com.yj.homework.update;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.lormetec.ctb.gen.Engine;
import com.lormetec.wrongbook.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import updateserver.UpdateServer;

import static com.lormetec.wrongbook.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String noServer = System.getProperty(Engine.API_ROOT_PROPERTY);
    private UpdateServer server;
    private byte[] apk;
    private File apkFile;

    /**
     * The server offers that versionCode (the app is at 1) of a random file whose MD5 starts with
     * a 0, which a check that drops leading zeros gets wrong.
     */
    private void serve(int versionCode, int isForce) throws Exception {
        apk = new byte[50000];
        // Seeding with the version code gives the same bytes on every run. Each bump of the first
        // byte re-rolls the digest, and about one digest in sixteen has a first byte below 0x10.
        new Random(versionCode).nextBytes(apk);
        while ((MessageDigest.getInstance("MD5").digest(apk)[0] & 0xff) >= 0x10) {
            apk[0]++;
        }
        apkFile = new File(app.getCacheDir(), "release.apk");
        Files.write(apkFile.toPath(), apk);
        server = new UpdateServer(apkFile, versionCode, "版本" + versionCode, isForce, 0);
        System.setProperty(Engine.API_ROOT_PROPERTY, server.apiRoot());
        // The singletons are cleared after the property changes, so one made in an earlier test is
        // not reused.
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.setProperty(Engine.API_ROOT_PROPERTY, noServer);
    }

    private static class Events implements UpdateManager.UpdateEvent {
        final List<String> heard = new ArrayList<>();

        @Override
        public boolean onNewUpdate(RTUpdateInfo updateInfo, PackageInfo pinfo) {
            heard.add("new " + updateInfo.versioncode);
            return false;
        }

        @Override
        public void onNoUpgrade() {
            heard.add("none");
        }
    }

    private Intent check(boolean manual, Events events) throws Exception {
        UpdateManager.getInstance(app).checkUpdate(manual, events);
        // Polls until an activity starts, the handler hears something, or START_DELAY plus four
        // seconds pass. A null result at the deadline means nothing was offered.
        long end = System.currentTimeMillis() + UpdateManagerImp.START_DELAY + 4000;
        while (shadowOf(app).peekNextStartedActivity() == null && events.heard.isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // the handler hears of the update just before the offer starts
        Thread.sleep(100);
        return shadowOf(app).getNextStartedActivity();
    }

    private DownloadActivity openDownload() throws Exception {
        Intent intent = check(false, new Events());
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /**
     * remote, when given, replaces the offered download address.
     */
    private void download(DownloadActivity activity, String remote) throws Exception {
        activity.findViewById(R.id.bt_download).performClick();
        // Under Robolectric the click only records the service intent, so the service is built and
        // started here by hand. The wait ends when the download screen finishes.
        Intent service = shadowOf(app).getNextStartedService();
        if (remote != null) service.putExtra(ServiceDownload.PAR_REMOTE_PATH, remote);
        Robolectric.buildService(ServiceDownload.class, service).create().startCommand(0, 1);
        waitUntil(activity::isFinishing);
    }

    private File target() {
        return new File(UpdateManagerImp.getInstance(app).getTargetPath());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadChecksMd5AndStartsInstall() throws Exception {
        serve(2, 0);
        DownloadActivity activity = openDownload();
        assertEquals("版本2", ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());
        for (int id : new int[]{R.id.bt_cancel, R.id.bt_ignore, R.id.bt_download}) {
            Button label = activity.findViewById(id);
            assertEquals(label.getText() + " wraps", 1, label.getLineCount());
            assertEquals(label.getText() + " is pushed down", 0, label.getTop());
        }
        download(activity, null);

        assertArrayEquals(apk, Files.readAllBytes(target().toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target().getAbsolutePath(), install.getData().getPath());
        // The notification with id 1 must end with the completion text, and the toast must show
        // the first entry of update_result.
        assertEquals(app.getString(R.string.update_download_complate),
                shadowOf(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(1))
                        .getContentText());
        assertEquals(app.getResources().getStringArray(R.array.update_result)[0], ShadowToast.getTextOfLatestToast());
    }

    /**
     * A shorter file resumes, also from a server that answers the range with the whole file; a
     * longer one is downloaded again.
     */
    @Test
    public void partlyDownloadedFileResumesOrStartsAgain() throws Exception {
        serve(2, 0);
        HttpServer noRanges = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noRanges.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        noRanges.start();
        File part = new File(app.getExternalFilesDir(null), "apkcache/inner_2");
        part.getParentFile().mkdirs();
        // The second round points the service at noRanges, which ignores any Range header and
        // answers 200 with the whole file. Resuming must therefore cope with receiving the full
        // body.
        String[] remotes = {null, "http://127.0.0.1:" + noRanges.getAddress().getPort() + "/apk", null};
        // Arrays.copyOf pads the 60000-byte prefix of the 50000-byte file with zeros. That file
        // can only come out right if the download starts over, while 20000 bytes must be resumed.
        int[] sizes = {20000, 20000, 60000};
        try {
            for (int i = 0; i < sizes.length; i++) {
                Files.write(part.toPath(), Arrays.copyOf(apk, sizes[i]));
                target().delete();
                shadowOf(app).clearNextStartedActivities();
                download(openDownload(), remotes[i]);
                assertArrayEquals("file of " + sizes[i], apk, Files.readAllBytes(target().toPath()));
            }
        } finally {
            noRanges.stop(0);
        }
    }

    @Test
    public void wrongMd5EndsInFailureAndRemovesFile() throws Exception {
        serve(2, 0);
        DownloadActivity activity = openDownload();
        // The test relies on the offer's MD5 having been read before this change, so the
        // downloaded bytes no longer match it.
        apk[0]++;
        Files.write(apkFile.toPath(), apk);
        activity.findViewById(R.id.bt_download).performClick();
        Robolectric.buildService(ServiceDownload.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On failure, update_result[2] is expected as the dialog title and the partial file must
        // be gone. Confirming the dialog closes the screen.
        assertEquals(app.getResources().getStringArray(R.array.update_result)[2], shadowOf(dialog).getTitle().toString());
        assertFalse(new File(app.getExternalFilesDir(null), "apkcache/inner_2").exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
    }

    @Test
    public void backDuringTheDownloadAsksBeforeLeaving() throws Exception {
        serve(2, 0);
        DownloadActivity activity = openDownload();
        activity.findViewById(R.id.bt_download).performClick();
        // Back arrives as a down event and an up event. During a download it must open a confirm
        // dialog instead of closing the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("是否退出下载?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelSilencesAutomaticChecksForADay() throws Exception {
        serve(2, 0);
        DownloadActivity activity = openDownload();
        activity.findViewById(R.id.bt_cancel).performClick();
        assertTrue(activity.isFinishing());
        Events events = new Events();
        // With automatic checks silenced, check only returns at its deadline, so this step takes
        // more than START_DELAY plus four seconds.
        assertNull(check(false, events));
        assertTrue(events.heard.isEmpty());
    }

    @Test
    public void ignoredVersionIsOfferedOnlyOnManualCheck() throws Exception {
        serve(2, 0);
        openDownload().findViewById(R.id.bt_ignore).performClick();
        // The ignore must outlast fresh manager instances, so an automatic check stays silent
        // while a manual one still offers version 2.
        TestSupport.resetSingletons();
        Events events = new Events();
        assertNull(check(false, events));
        assertTrue(events.heard.isEmpty());

        Intent offered = check(true, events);
        assertNotNull(offered);
        assertEquals(Arrays.asList("new 2"), events.heard);
    }

    @Test
    public void forcedUpdateCanNotBeCancelledIgnoredOrLeft() throws Exception {
        serve(2, 1);
        DownloadActivity activity = openDownload();
        Button cancel = activity.findViewById(R.id.bt_cancel);
        assertFalse(cancel.isClickable());
        // 0xFFCCCCCC is opaque grey, which the forced offer gives the cancel button it disables.
        assertEquals(0xFFCCCCCC, cancel.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.bt_ignore).isClickable());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void manualCheckHearsNoUpgradeWithoutNewerVersionOrAnswer() throws Exception {
        // Before serve there is no server behind the API root, yet a manual check must still end
        // in onNoUpgrade. Serving version 1, equal to the app's, gives the same answer.
        Events events = new Events();
        assertNull(check(true, events));
        assertEquals(Arrays.asList("none"), events.heard);

        serve(1, 0);
        events = new Events();
        assertNull(check(true, events));
        assertEquals(Arrays.asList("none"), events.heard);
    }

    @Test
    public void firstRunIsHeardOncePerVersion() {
        List<String> heard = new ArrayList<>();
        UpdateManager manager = UpdateManager.getInstance(app);
        UpdateManager.VersionEvent handler = (last, now) -> heard.add(last + ">" + now);
        manager.checkFirstRun(handler);
        manager.checkFirstRun(handler);
        // Raising versionCode to 2 makes the next call report 1>2. -1 is what the first call ever
        // reports as the last version, and a repeat call at the same version reports nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        manager.checkFirstRun(handler);
        manager.checkFirstRun(handler);
        assertEquals(Arrays.asList("-1>1", "1>2"), heard);
    }
}
