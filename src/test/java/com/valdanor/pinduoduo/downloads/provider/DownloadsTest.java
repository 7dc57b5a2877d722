/*
 * Runs the download receiver, service, job runner and upgrade handling under Robolectric against
 * the downloads content provider, checking row columns, broadcasts, started services and
 * activities, notifications and logs. Rows are inserted through helpers, and a local HTTP server
 * plays the download host. Background work is awaited by polling while the main looper is idled.
 */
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
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Uri insert(Object... pairs) {
        ContentValues values = new ContentValues();
        // Every row starts visible with value 1; later pairs can override it, and all values are
        // stored as strings.
        values.put("visibility", 1);
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return app.getContentResolver().insert(Downloads.Impl.getContentUri(app), values);
    }

    /**
     * Reads one column of one row as a string, which is why the assertions compare against "0",
     * "200" and so on.
     */
    private String column(Uri row, String name) {
        try (Cursor cursor = app.getContentResolver().query(row, new String[]{name}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private String file(String name, String content) throws Exception {
        // Writes a real file under the app's files directory and returns its path, for use as a
        // row's _data.
        return Files.write(new File(app.getFilesDir(), name).toPath(), content.getBytes()).toString();
    }

    /** Robolectric registers manifest receivers without their data schemes: these go to the receiver. */
    private void send(String action, Uri data) {
        new DownloadReceiver().onReceive(app, new Intent(action, data));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted
        // callbacks can run while the condition is still false.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent connectivity(NetworkInfo.DetailedState state) {
        // Only a CONNECTED state marks the network info as connected.
        return new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(state, 1, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    @Test
    public void systemBroadcastsStartTheDownloadService() {
        // Media mounted, boot completed, connectivity connected and download wakeup each start
        // DownloadService.
        send(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_BOOT_COMPLETED), connectivity(NetworkInfo.DetailedState.CONNECTED),
                new Intent("android.intent.action.DOWNLOAD_WAKEUP")}) {
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // A disconnected network and a null action start no service.
        app.sendBroadcast(connectivity(NetworkInfo.DetailedState.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        send(null, null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void openShowsTheFileAndResetsTheNotification() throws Exception {
        // total_bytes 5 matches the five bytes of "hello", so the file counts as complete.
        Uri row = insert("_data", file("a.txt", "hello"), "mimetype", "text/plain", "status", 200, "total_bytes", 5);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the row id, so the open action can cancel it.
        notifications.notify((int) ContentUris.parseId(row), new Notification());
        send("android.intent.action.DOWNLOAD_OPEN", row);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(row, viewer.getData());
        assertEquals("text/plain", viewer.getType());
        // Opening also hides the row and clears its notification.
        assertEquals("0", column(row, "visibility"));
        assertEquals(0, notifications.getActiveNotifications().length);

        // A row without a usable path shows the invalid-file-name toast and is marked deleted.
        Uri noPath = insert("_data", "", "status", 200);
        send("android.intent.action.DOWNLOAD_OPEN", noPath);
        assertEquals(app.getString(com.valdanor.pinduoduo.downloads.R.string.download_invalid_file_name), ShadowToast.getTextOfLatestToast());
        assertEquals("1", column(noPath, "deleted"));
        // A 3-byte file for a row expecting 100 bytes is also marked deleted.
        Uri shortFile = insert("_data", file("c.txt", "abc"), "status", 200, "total_bytes", 100);
        send("android.intent.action.DOWNLOAD_OPEN", shortFile);
        assertEquals("1", column(shortFile, "deleted"));
        // A URI with another authority starts no activity.
        send("android.intent.action.DOWNLOAD_OPEN", Uri.parse("content://other/my_downloads/" + ContentUris.parseId(row)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listHideAndContinueActOnTheRow() {
        Uri row = insert("status", 200);
        send("android.intent.action.DOWNLOAD_LIST", row);
        // With the multiple extra, the clicked broadcast carries no ids, while a single list
        // action carries the row's id.
        new DownloadReceiver().onReceive(app, new Intent("android.intent.action.DOWNLOAD_LIST", row).putExtra("multiple", true));
        Intent one = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED", one.getAction());
        assertArrayEquals(new long[]{ContentUris.parseId(row)}, one.getLongArrayExtra("extra_click_download_ids"));
        assertFalse(shadowOf(app).getBroadcastIntents().get(1).hasExtra("extra_click_download_ids"));
        // Hiding a row with status 200 sets visibility to 0.
        send("android.intent.action.DOWNLOAD_HIDE", row);
        assertEquals("0", column(row, "visibility"));

        Uri paused = insert("status", 193, "control", 1);
        // A row with status 193 and control 1 keeps visibility 1 after hide, and continue sets
        // control 0 and status 192.
        send("android.intent.action.DOWNLOAD_HIDE", paused);
        assertEquals("1", column(paused, "visibility"));
        send("android.intent.action.DOWNLOAD_CONTINUE", paused);
        assertEquals("0", column(paused, "control"));
        assertEquals("192", column(paused, "status"));
    }

    @Test
    public void serviceAndJobDownloadThenTheUpgradeGoesToTheInstaller() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .apk get 200 and nine bytes; any other path gets 500.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".apk") ? 200 : 500, 9);
            exchange.getResponseBody().write("apk-bytes".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The volantis tag and JSON description mark the row as an app upgrade; the report checks
        // the app id, version and build taken from it.
        Uri row = insert("uri", url + "/app.apk", "app_tag", "volantis", "description", "{\"app_id\":\"7\",\"version\":\"2.0\",\"build_no\":20}");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        // Waits until the row completes and the service has stopped itself.
        await(() -> "200".equals(column(row, "status")) && shadowOf(service).isStoppedBySelf());
        assertEquals("apk-bytes", new String(Files.readAllBytes(new File(column(row, "_data")).toPath())));
        assertEquals("9", column(row, "current_bytes"));
        Intent complete = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.DOWNLOAD_COMPLETE", complete.getAction());
        assertEquals(ContentUris.parseId(row), complete.getLongExtra("extra_download_id", -1));
        // The installer starts after the completion broadcast, so it is awaited separately.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a file-provider URI of the app, not the file path.
        assertEquals("com.valdanor.qunmaimai.fileprovider", installer.getData().getAuthority());
        assertTrue(ShadowLog.getLogsForTag("Upgrade.Reporter").get(0).msg.startsWith("DownloadOk package=com.valdanor.qunmaimai app_id=7 version=2.0 build=20"));
        // The service refuses binding.
        assertThrows(UnsupportedOperationException.class, () -> service.onBind(new Intent()));
        send("android.intent.action.DOWNLOAD_OPEN", row);
        // Opening the finished row later starts the installer on the same URI.
        assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());

        Uri failing = insert("uri", url + "/broken");
        // The job runner is given the test application as its context; onStartJob returns true and
        // downloads the failing row, which ends with status 500.
        assertTrue(new JobServiceDownloadRunner() {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        }.onStartJob(null));
        await(() -> "500".equals(column(failing, "status")));
        server.stop(0);
    }

    @Test
    public void upgradeReceiverReportsOnlyVolantisRows() throws Exception {
        // Only the first row should be reported: an upgrade tag with an app id; the other tag, the
        // patch tag and the non-JSON description produce no report.
        String[][] rows = {{"volantis", "500", "{\"app_id\":\"7\"}"}, {"other", "200", "{}"}, {"volantis_patch", "200", "{}"},
                {"volantis", "200", "not json"}};
        for (String[] tagStatusDescription : rows) {
            Uri row = insert("app_tag", tagStatusDescription[0], "status", tagStatusDescription[1], "description", tagStatusDescription[2]);
            app.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETE").putExtra("extra_download_id", ContentUris.parseId(row))
                    .putExtra("extra_download_app_tag", tagStatusDescription[0]));
        }
        await(() -> !ShadowLog.getLogsForTag("Foundation").isEmpty());
        // The extra wait gives any late report time to appear before the count is checked.
        Thread.sleep(200);
        assertEquals(1, ShadowLog.getLogsForTag("Upgrade.Reporter").size());
        assertTrue(ShadowLog.getLogsForTag("Upgrade.Reporter").get(0).msg.startsWith("DownloadFail package=com.valdanor.qunmaimai app_id=7"));
        // A failed upgrade starts no installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void upgradeInfoSilenceAndManual() {
        Gson gson = new Gson();
        // An absent silence field means not silent, while "Wifi", "always" and an explicit null
        // are all silent.
        assertFalse(gson.fromJson("{}", AppUpgradeInfo.class).isSilence());
        for (String silence : new String[]{"\"Wifi\"", "\"always\"", "null"}) {
            assertTrue(gson.fromJson("{\"silence\":" + silence + "}", AppUpgradeInfo.class).isSilence());
        }
        // Only an upgrade_type of MANUAL marks the upgrade manual; an empty object does not.
        assertTrue(gson.fromJson("{\"upgrade_type\":\"MANUAL\"}", AppUpgradeInfo.class).isManual());
        assertFalse(gson.fromJson("{}", AppUpgradeInfo.class).isManual());
    }
}
