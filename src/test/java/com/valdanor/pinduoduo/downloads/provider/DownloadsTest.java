package com.valdanor.pinduoduo.downloads.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri base = Downloads.Impl.getContentUri(app);

    /**
     * FileProvider keeps its roots in a static cache, which would hold an earlier test's files dir.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Uri insert(String url, String data, String mimetype, String tag, int status, int total, String description) {
        ContentValues values = new ContentValues();
        values.put("uri", url);
        values.put("_data", data);
        values.put("mimetype", mimetype);
        values.put("app_tag", tag);
        values.put("status", status);
        values.put("visibility", 1);
        values.put("total_bytes", total);
        values.put("description", description);
        return app.getContentResolver().insert(base, values);
    }

    private int column(Uri row, String name) {
        try (Cursor cursor = app.getContentResolver().query(row, new String[]{name}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private String file(String name, String content) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file.getPath();
    }

    /**
     * Robolectric registers a manifest receiver without its data schemes, so an intent with data
     * is handed to the receiver as the system would deliver it.
     */
    private void send(String action, Uri data) {
        new DownloadReceiver().onReceive(app, new Intent(action, data));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent connectivity(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        return new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", info);
    }

    @Test
    public void systemBroadcastsStartTheDownloadService() {
        send(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent[] starts = {new Intent(Intent.ACTION_BOOT_COMPLETED), connectivity(true),
                new Intent("android.intent.action.DOWNLOAD_WAKEUP")};
        for (Intent intent : starts) {
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(intent.getAction(), DownloadService.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        app.sendBroadcast(connectivity(false));
        shadowOf(Looper.getMainLooper()).idle();
        new DownloadReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void openShowsTheFileAndResetsTheNotification() throws IOException {
        String text = file("a.txt", "hello");
        Uri row = insert("http://localhost/a.txt", text, "text/plain", "t", 200, 5, null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify((int) ContentUris.parseId(row), new Notification());
        send("android.intent.action.DOWNLOAD_OPEN", row);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(row, viewer.getData());
        assertEquals("text/plain", viewer.getType());
        assertEquals(0, column(row, "visibility"));
        assertEquals(0, notifications.getActiveNotifications().length);

        Uri apk = insert("http://localhost/u.apk", file("u.apk", "apk"), null, "t", 200, 3, null);
        send("android.intent.action.DOWNLOAD_OPEN", apk);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.valdanor.qunmaimai.fileprovider", installer.getData().getAuthority());

        Uri noPath = insert("http://localhost/b", "", null, "t", 200, 0, null);
        send("android.intent.action.DOWNLOAD_OPEN", noPath);
        assertEquals(app.getString(com.valdanor.pinduoduo.downloads.R.string.download_invalid_file_name),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, column(noPath, "deleted"));
        assertEquals(0, column(noPath, "visibility"));

        Uri shortFile = insert("http://localhost/c", file("c.txt", "abc"), "text/plain", "t", 200, 100, null);
        send("android.intent.action.DOWNLOAD_OPEN", shortFile);
        assertEquals(1, column(shortFile, "deleted"));
        assertNull(shadowOf(app).getNextStartedActivity());

        send("android.intent.action.DOWNLOAD_OPEN", Uri.parse("content://other.downloads/my_downloads/" + ContentUris.parseId(row)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listHideAndContinueActOnTheRow() {
        Uri row = insert("http://localhost/a", null, null, "t", 200, 0, null);
        send("android.intent.action.DOWNLOAD_LIST", row);
        new DownloadReceiver().onReceive(app, new Intent("android.intent.action.DOWNLOAD_LIST", row).putExtra("multiple", true));
        long[] ids = null;
        int clicks = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(intent.getAction())) {
                ids = clicks++ == 0 ? intent.getLongArrayExtra("extra_click_download_ids") : ids;
                assertTrue(clicks == 1 || !intent.hasExtra("extra_click_download_ids"));
            }
        }
        assertEquals(2, clicks);
        assertArrayEquals(new long[]{ContentUris.parseId(row)}, ids);

        send("android.intent.action.DOWNLOAD_HIDE", row);
        assertEquals(0, column(row, "visibility"));

        Uri paused = insert("http://localhost/b", null, null, "t", 193, 0, null);
        ContentValues values = new ContentValues();
        values.put("control", 1);
        app.getContentResolver().update(paused, values, null, null);
        send("android.intent.action.DOWNLOAD_HIDE", paused);
        assertEquals(1, column(paused, "visibility"));
        send("android.intent.action.DOWNLOAD_CONTINUE", paused);
        assertEquals(0, column(paused, "control"));
        assertEquals(192, column(paused, "status"));
    }

    @Test
    public void serviceAndJobDownloadThenTheUpgradeGoesToTheInstaller() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "apk-bytes".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".apk") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Uri row = insert(url + "/app.apk", null, null, "volantis", 190, 0,
                    "{\"app_id\":\"7\",\"version\":\"2.0\",\"build_no\":20}");
            DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
            await(() -> column(row, "status") == 200 && shadowOf(service).isStoppedBySelf());
            assertEquals(9, column(row, "current_bytes"));
            Intent complete = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals("android.intent.action.DOWNLOAD_COMPLETE", complete.getAction());
            assertEquals(ContentUris.parseId(row), complete.getLongExtra("extra_download_id", -1));
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent installer = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertTrue(installer.getData().getPath().endsWith("app.apk"));
            assertTrue(ShadowLog.getLogsForTag("Upgrade.Reporter").get(0).msg.startsWith("DownloadOk package=com.valdanor.qunmaimai app_id=7 version=2.0 build=20"));
            try (Cursor cursor = app.getContentResolver().query(row, new String[]{"_data"}, null, null, null)) {
                cursor.moveToFirst();
                assertEquals("apk-bytes", new String(Files.readAllBytes(new File(cursor.getString(0)).toPath())));
            }
            assertThrows(UnsupportedOperationException.class, () -> service.onBind(new Intent()));

            Uri failing = insert(url + "/broken", null, null, "t", 190, 0, null);
            assertTrue(new JobServiceDownloadRunner() {
                @Override
                public Context getApplicationContext() {
                    return app;
                }
            }.onStartJob(null));
            await(() -> column(failing, "status") == 500);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void upgradeReceiverReportsOnlyVolantisRows() throws Exception {
        Uri failed = insert("http://localhost/a.apk", null, null, "volantis", 500, 0, "{\"app_id\":\"7\"}");
        Uri other = insert("http://localhost/b.apk", null, null, "other", 200, 0, "{\"app_id\":\"8\"}");
        Uri patch = insert("http://localhost/c.apk", null, null, "volantis_patch", 200, 0, "{\"app_id\":\"9\"}");
        Uri broken = insert("http://localhost/d.apk", null, null, "volantis", 200, 0, "not json");
        for (Uri row : new Uri[]{failed, other, patch, broken}) {
            Cursor tag = app.getContentResolver().query(row, new String[]{"app_tag"}, null, null, null);
            tag.moveToFirst();
            app.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETE")
                    .putExtra("extra_download_id", ContentUris.parseId(row)).putExtra("extra_download_app_tag", tag.getString(0)));
            tag.close();
        }
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !ShadowLog.getLogsForTag("Foundation").isEmpty());
        Thread.sleep(200);
        assertEquals(1, ShadowLog.getLogsForTag("Upgrade.Reporter").size());
        assertTrue(ShadowLog.getLogsForTag("Upgrade.Reporter").get(0).msg.startsWith("DownloadFail package=com.valdanor.qunmaimai app_id=7"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void upgradeInfoSilenceAndManual() {
        Gson gson = new Gson();
        assertFalse(gson.fromJson("{}", AppUpgradeInfo.class).isSilence());
        assertTrue(gson.fromJson("{\"silence\":\"Wifi\"}", AppUpgradeInfo.class).isSilence());
        assertTrue(gson.fromJson("{\"silence\":\"always\"}", AppUpgradeInfo.class).isSilence());
        assertTrue(gson.fromJson("{\"silence\":null}", AppUpgradeInfo.class).isSilence());
        assertTrue(gson.fromJson("{\"upgrade_type\":\"MANUAL\"}", AppUpgradeInfo.class).isManual());
        assertFalse(gson.fromJson("{}", AppUpgradeInfo.class).isManual());
    }
}
