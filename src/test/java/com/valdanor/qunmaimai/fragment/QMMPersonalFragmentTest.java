/*
 * Tests the personal page as it runs inside QMMNewPageActivity. The page is checked against a
 * stored session, and a local HTTP server stands in for the backend. Each test first stores or
 * omits a session through open(), then opens the activity. It drives clicks and tab switches, then
 * checks views, toasts, dialogs, started intents and log lines. Background network replies reach
 * the UI only after the main looper is idled, so asynchronous checks go through await(). The
 * server is started before each test and stopped after it. The ApiClient registered in
 * ServiceLocator points at that server.
 */
package com.valdanor.qunmaimai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;
import com.valdanor.qunmaimai.R;
import com.valdanor.qunmaimai.activity.QMMNewPageActivity;
import com.valdanor.qunmaimai.core.ServiceLocator;
import com.valdanor.qunmaimai.service.ApiClient;
import com.valdanor.qunmaimai.service.UserSessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QMMPersonalFragmentTest {

    /**
     * Robolectric's application; its shared preferences are the ones the page reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Response bodies by path; each request's path is recorded. */
    private final Map<String, String> responses = new ConcurrentHashMap<>();
    /**
     * Paths are appended from the server thread and read from the test thread, hence the
     * concurrent list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private QMMNewPageActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back from getAddress()
        // when registering ApiClient.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // A path with no canned response gets status 500 and an empty body. An empty body is
            // sent with length -1, which tells HttpServer there is no body at all.
            byte[] body = responses.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(responses.containsKey(path) ? 200 : 500, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must run before open(), since the page looks up ApiClient when it starts loading data.
        ServiceLocator.register(ApiClient.class, new ApiClient("http://127.0.0.1:" + server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, so the next test can bind a new server.
        server.stop(0);
    }

    /** Stores a session and opens the app as it starts. */
    private void open(int amount) {
        // A negative amount skips writing the session, so the page opens logged out; 0 or more
        // writes a full session with that amount.
        if (amount >= 0) {
            app.getSharedPreferences("user_session", Context.MODE_PRIVATE).edit().putLong("salesman_id", 42)
                    .putString("nickname", "小明").putString("avatar", "http://127.0.0.1:1/a.png")
                    .putString("level", "金牌").putInt("can_carry_amount", amount).commit();
        }
        // The store is created after the preferences are committed and registered before the
        // activity is built, so the page sees this test's session.
        ServiceLocator.register(UserSessionStore.class, new UserSessionStore(app));
        activity = Robolectric.buildActivity(QMMNewPageActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Polls every 20 ms for up to 5 seconds. Each round idles the main looper so that callbacks
     * posted by background requests run before the condition is checked again.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Matches on a message prefix, so extra text after the expected part does not fail the check.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    /** Taps the button of that label in the dialog's row of buttons (its last child). */
    private static void tapDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resumeShowsTheStoredSession() {
        // Amount 1234 is shown as "12.34". A positive amount makes the withdraw button clickable
        // and red, and the avatar view's tag being a Glide Request shows an image load was
        // started.
        open(1234);
        assertEquals("小明 金牌 ID：42 12.34", text(R.id.personal_nickname) + " " + text(R.id.personal_identity_tag) + " "
                + text(R.id.personal_uid) + " " + text(R.id.personal_total_count_money));
        TextView withdraw = activity.findViewById(R.id.personal_withdrawal_button);
        assertTrue(withdraw.isClickable());
        assertEquals(Color.parseColor("#FF3B30"), withdraw.getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.personal_avatar).getTag() instanceof Request);
        assertTrue(logged("EventTracker", "page_show 96320"));

        // After clearing and reopening with no stored session, the nickname is empty.
        ServiceLocator.get(UserSessionStore.class).clear();
        open(-1);
        assertEquals("", text(R.id.personal_nickname));
    }

    @Test
    public void shownPageRefreshesTheOverview() throws Exception {
        // The overview reply replaces the stored session. Nickname, ID and amount 0 come from it,
        // amount 0 leaves withdraw unclickable, and salesman_id 7 is written back to preferences.
        responses.put("/api/brand-dyson/salesman/homepage/overall/draw/main/app", "{\"success\":true,\"result\":{\"salesman_id\":7,"
                + "\"nick_name\":\"小红\",\"user_avatar\":\"http://127.0.0.1:1/b.png\",\"level\":\"银牌\",\"can_carry_amount\":0}}");
        open(500);
        await(() -> "小红".equals(text(R.id.personal_nickname)));
        assertEquals("ID：7", text(R.id.personal_uid));
        assertFalse(activity.findViewById(R.id.personal_withdrawal_button).isClickable());
        assertEquals(7, app.getSharedPreferences("user_session", Context.MODE_PRIVATE).getLong("salesman_id", 0));

        // While the page is hidden no request goes out within 300 ms. Showing it again sends
        // exactly one overview request.
        requests.clear();
        switchTabAway();
        Thread.sleep(300);
        assertTrue(requests.isEmpty());
        switchTabBack();
        await(() -> requests.size() == 1);

        // With the session cleared, showing the page again sends nothing.
        ServiceLocator.get(UserSessionStore.class).clear();
        requests.clear();
        switchTabAway();
        switchTabBack();
        Thread.sleep(300);
        assertTrue(requests.isEmpty());
    }

    /**
     * Hides the first fragment synchronously with commitNow, which is how the test imitates
     * leaving the tab.
     */
    private void switchTabAway() {
        activity.getSupportFragmentManager().beginTransaction().hide(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
    }

    private void switchTabBack() {
        activity.getSupportFragmentManager().beginTransaction().show(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
    }

    /**
     * Walks the withdraw checks in order. Disabled notifications stop it before any network call,
     * then the server's status reply picks between a verification dialog, a toast and the cashier
     * page.
     */
    @Test
    public void withdrawChecksNotificationsStatusAndOpensTheCashier() throws Exception {
        String status = "/api/brand-dyson/salesman/homepage/app/withdraw/status";
        open(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        click(R.id.personal_withdrawal_button);
        assertEquals("需要对群买买APP开启通知权限后才可提现", ShadowToast.getTextOfLatestToast());
        // Gives any stray status request time to arrive before asserting that none was made.
        Thread.sleep(300);
        assertFalse(requests.contains(status));
        shadowOf(notifications).setNotificationsEnabled(true);

        // disable_reason 1 opens a dialog. Its button routes to
        // /employee/authIdentity/authIdentity when audit_status is 5, and to
        // employee/userVerifyTips/userVerifyTips when it is 2.
        responses.put(status, "{\"success\":true,\"result\":{\"disable_withdraw\":true,\"disable_reason\":1,\"audit_status\":5}}");
        click(R.id.personal_withdrawal_button);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(logged("EventTracker", "page_show 5045540"));
        tapDialogButton("去实名认证");
        assertTrue(logged("PathRouter", "navigate /employee/authIdentity/authIdentity"));
        responses.put(status, "{\"success\":true,\"result\":{\"disable_withdraw\":true,\"disable_reason\":1,\"audit_status\":2}}");
        click(R.id.personal_withdrawal_button);
        // The first dialog is already dismissed, so waiting on isShowing() rather than non-null
        // makes sure a new dialog has appeared.
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton("去实名认证");
        assertTrue(logged("PathRouter", "navigate employee/userVerifyTips/userVerifyTips"));
        click(R.id.personal_withdrawal_button);
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton("取消");
        assertTrue(logged("EventTracker", "click 5045541"));

        // disable_reason 2 shows the server's toast_msg instead of a dialog.
        responses.put(status, "{\"success\":true,\"result\":{\"disable_withdraw\":true,\"disable_reason\":2,\"toast_msg\":\"暂不可提现\"}}");
        click(R.id.personal_withdrawal_button);
        await(() -> "暂不可提现".equals(ShadowToast.getTextOfLatestToast()));

        // When withdrawal is allowed, a ticket is fetched and its value T1 is appended to the
        // cashier URL passed as the web_url extra.
        responses.put(status, "{\"success\":true,\"result\":{\"disable_withdraw\":false}}");
        responses.put("/api/brand-dyson/finance/ticket/v2", "{\"success\":true,\"result\":{\"ticket\":\"T1\"}}");
        click(R.id.personal_withdrawal_button);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://mcashier.pay.example/mobile-site/auth.html?ticket=T1", cashier.getStringExtra("web_url"));
        // Opening the started intent in QMMNewPageActivity shows a web page that loads exactly
        // that URL.
        QMMNewPageActivity page = Robolectric.buildActivity(QMMNewPageActivity.class, cashier).setup().get();
        WebView webView = page.findViewById(R.id.webview_fragment_webview);
        assertEquals(cashier.getStringExtra("web_url"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void entriesOpenTheirPages() {
        // Invite and about open web pages with fixed URLs. Feedback and avatar only log a route,
        // and "sent: false" is part of the expected log text.
        open(0);
        click(R.id.personal_invite_friend_container);
        assertEquals("http://mobile.shop.example/bmall_qmm_invite_be_staff.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));
        click(R.id.personal_about_container);
        assertEquals("http://mobile.shop.example/qmm_about.html", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));
        click(R.id.personal_feedback_container);
        assertTrue(logged("PathRouter", "navigate /cps-shop/commonFaq/commonFaq?faqType=guessQuestion sent: false"));
        click(R.id.personal_avatar);
        assertTrue(logged("PathRouter", "navigate /cps-shop/personal/personal sent: false"));
    }

    @Test
    public void logoutAsksThenClearsTheSession() {
        // Cancel logs click 5045652 and keeps the session. Confirm logs out and leaves no salesman
        // info.
        open(0);
        click(R.id.personal_logout_button);
        tapDialogButton("取消");
        assertTrue(logged("EventTracker", "click 5045652"));
        assertTrue(ServiceLocator.get(UserSessionStore.class).isLoggedIn());
        click(R.id.personal_logout_button);
        tapDialogButton("确定");
        assertFalse(ServiceLocator.get(UserSessionStore.class).isLoggedIn());
        assertNull(ServiceLocator.get(UserSessionStore.class).getSalesmanInfo());
    }

    @Test
    public void webPageLoadsItsUrlAndLinksInPlace() {
        Intent intent = new Intent(app, QMMNewPageActivity.class).putExtra("web_url", "http://127.0.0.1:1/a.html");
        WebView webView = Robolectric.buildActivity(QMMNewPageActivity.class, intent).setup().get().findViewById(R.id.webview_fragment_webview);
        assertEquals("http://127.0.0.1:1/a.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // The proxy answers every WebResourceRequest method with the same Uri, so the client gets
        // b.html whichever accessor it calls.
        WebResourceRequest link = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> android.net.Uri.parse("http://127.0.0.1:1/b.html"));
        // Returning true while the WebView's last loaded URL becomes b.html shows that links open
        // in the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals("http://127.0.0.1:1/b.html", shadowOf(webView).getLastLoadedUrl());

        // An empty web_url makes the page load nothing.
        intent.putExtra("web_url", "");
        webView = Robolectric.buildActivity(QMMNewPageActivity.class, intent).setup().get().findViewById(R.id.webview_fragment_webview);
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
