/*
 * Tests the share history page, which lists stored share tasks from ShareTaskManager. Each test
 * writes the history as JSON into preferences, initialises the manager and registers a listener
 * that captures the latest list. It then adds ShareHistoryFragment to a bare FragmentActivity.
 * Rows are found by title, clicked, and the main looper is advanced in fixed steps, because
 * retries and detail loading are delivered through it. The tests cover success/failure icons,
 * retry rules, the detail intent built from the local message database, and the dialog for cut
 * titles.
 */
package com.valdanor.qunmaimai.personal.share.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valdanor.qunmaimai.R;
import com.valdanor.qunmaimai.chat.datasdk.DataSdk;
import com.valdanor.qunmaimai.personal.share.manager.ShareTaskManager;
import com.valdanor.qunmaimai.wxapi.autoShare.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A 2000dp-tall screen lets every row lay out, so list.getChildCount() equals the number of tasks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class ShareHistoryFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private RecyclerView list;
    /**
     * The latest list passed to the manager's listener; index 0 is the newest task.
     */
    private List<ShareTaskBean> history;

    /**
     * Every task is dated five minutes back, which the rows show as "5分钟前". No message IDs gives a
     * null list, and the client task ID is "client-" plus the text.
     */
    private static ShareTaskBean task(TaskResult.ErrorCode code, String text, List<String> failedGroupNames, String... msgIds) {
        ShareTaskBean bean = new ShareTaskBean();
        bean.code = code.code;
        bean.text = text;
        bean.timeStamp = System.currentTimeMillis() - 5 * 60_000;
        bean.failedGroupNames = failedGroupNames;
        bean.msgIdList = msgIds.length == 0 ? null : Arrays.asList(msgIds);
        bean.clientTaskId = "client-" + text;
        return bean;
    }

    /** Stores the history, starts the manager as the app does and opens the page in an activity. */
    private void open(ShareTaskBean... tasks) {
        app.getSharedPreferences("share_task", Context.MODE_PRIVATE).edit().putString("history", new Gson().toJson(tasks))
                .putString("target_group_names", "[\"目标群\"]").commit();
        ShareTaskManager.getInstance().init(app);
        ShareTaskManager.getInstance().addListener(list -> history = list);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShareHistoryFragment()).commitNow();
        // Reassigned on every open(), so later checks look at the newest page.
        list = activity.findViewById(R.id.rv_list);
        settle();
    }

    /**
     * Advances the main looper clock by 50 ms so posted UI updates run.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Only rows currently laid out are searched; a missing title fails the test.
     */
    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void showsTheHistoryOrTheEmptyView() {
        open(task(TaskResult.ErrorCode.CODE_SUCCESS, "已转发", null), task(TaskResult.ErrorCode.FIND_GROUP_FAIL, "未找到群", null));
        assertEquals(2, list.getChildCount());
        View success = row("已转发");
        View fail = row("未找到群");
        assertEquals(R.drawable.ic_share_history_success, shadowOf(((ImageView) success.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_share_history_fail, shadowOf(((ImageView) fail.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, success.findViewById(R.id.tv_retry).getVisibility());
        assertEquals(View.VISIBLE, fail.findViewById(R.id.tv_retry).getVisibility());
        assertEquals("5分钟前", ((TextView) fail.findViewById(R.id.tv_time)).getText().toString());

        ShareTaskManager.getInstance().addTask(task(TaskResult.ErrorCode.CODE_SUCCESS, "新任务", null));
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        // After the fragment is removed, a new task no longer reaches the adapter: the count stays
        // at 3.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
        ShareTaskManager.getInstance().addTask(task(TaskResult.ErrorCode.CODE_SUCCESS, "之后", null));
        settle();
        assertEquals(3, list.getAdapter().getItemCount());

        // An empty history hides both the list and the header description.
        open();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_header_description).getVisibility());
    }

    @Test
    public void retrySharesAgainToTheRightGroups() {
        ShareTaskBean batch = task(TaskResult.ErrorCode.SEND_MESSAGE_FAIL, "批量", null);
        batch.batchMsgIdList = Arrays.asList(Arrays.asList("m1", "m2"), Collections.singletonList("m3"));
        open(task(TaskResult.ErrorCode.FIND_GROUP_FAIL, "找群失败", Arrays.asList("A", "B"), "m1"),
                task(TaskResult.ErrorCode.SEND_MESSAGE_FAIL, "发送失败", null, "m2"), batch,
                task(TaskResult.ErrorCode.FIND_GROUP_FAIL, "无群名", null, "m4"));
        // A find-group failure is retried to its own failed groups with the same message IDs and
        // client task ID. The new task goes first, so 4 tasks become 5.
        row("找群失败").findViewById(R.id.tv_retry).performClick();
        settle();
        assertEquals("[A, B] [m1] client-找群失败 5", history.get(0).failedGroupNames + " " + history.get(0).msgIdList + " "
                + history.get(0).clientTaskId + " " + list.getAdapter().getItemCount());

        // A second retry right after the first adds nothing; size stays 5. After 2 seconds of
        // looper time a retry works again.
        row("发送失败").findViewById(R.id.tv_retry).performClick();
        settle();
        assertEquals(5, history.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row("发送失败").findViewById(R.id.tv_retry).performClick();
        settle();
        // A send failure without failed groups is retried to the stored target group instead.
        assertEquals(Collections.singletonList("目标群"), history.get(0).failedGroupNames);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row("批量").findViewById(R.id.tv_retry).performClick();
        settle();
        // A batch task keeps its nested message ID lists on retry.
        assertEquals(batch.batchMsgIdList, history.get(0).batchMsgIdList);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row("无群名").findViewById(R.id.tv_retry).performClick();
        settle();
        // Count: 4, then 5, then 6 after the send retry, then 7 after the batch. A find-group
        // failure with no group names adds no task, so the count stays at 7.
        assertEquals(7, history.size());
    }

    @Test
    public void itemTapOpensTheTaskDetail() throws Exception {
        // Makes "me" the current account, which names the database datasdk_me.db.
        app.getSharedPreferences("accounts", Context.MODE_PRIVATE).edit().putString("unique_id_1", "me").commit();
        assertNull(DataSdk.get("me").getMessageService().getMessage("m1"));
        // Flag 0 opens read-write without creating the file, so the file must already exist when
        // this runs.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("datasdk_me.db").getPath(), null, 0)) {
            ContentValues values = new ContentValues();
            values.put("msg_id", "m1");
            values.put("from_unique_id", "u1");
            db.insert("message", null, values);
            values.clear();
            values.put("unique_id", "u1");
            values.put("avatar", "http://127.0.0.1:1/u1.png");
            db.insert("user", null, values);
        }
        // The avatar field is static, so it is reset before the page opens.
        ShareHistoryFragment.avatar = "";
        open(task(TaskResult.ErrorCode.CODE_SUCCESS, "有消息", null, "m1"), task(TaskResult.ErrorCode.CODE_SUCCESS, "无此消息", null, "m9"),
                task(TaskResult.ErrorCode.CODE_SUCCESS, "无消息", null));
        // An unknown message ID or no IDs at all closes the loading dialog and starts nothing.
        for (String title : new String[]{"无此消息", "无消息"}) {
            row(title).performClick();
            Thread.sleep(300);
            settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        row("有消息").performClick();
        // Polls with 50 ms looper steps, for up to 5 seconds, until the detail activity starts.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(activity).peekNextStartedActivity() == null; settle()) {
            assertTrue(System.currentTimeMillis() < end);
        }
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The sender's unique ID and avatar come from the inserted message and user rows.
        assertEquals("auto_share_task_detail http://127.0.0.1:1/u1.png u1 [m1]", detail.getStringExtra("type") + " "
                + detail.getStringExtra("avatar") + " " + detail.getStringExtra("uniqueId") + " " + detail.getStringArrayListExtra("msg_id_list"));
        Thread.sleep(100);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCutTitleShowsTheDetailDialog() {
        // Forty copies of the sentence make the title long enough to be cut. The short title shows
        // no detail link, and the dialog's first text view holds the full text.
        String longText = String.join("", Collections.nCopies(40, "转发到群失败，请检查微信。"));
        open(task(TaskResult.ErrorCode.FIND_GROUP_FAIL, longText, null), task(TaskResult.ErrorCode.FIND_GROUP_FAIL, "短", null));
        assertEquals(View.GONE, row("短").findViewById(R.id.tv_check_detail).getVisibility());
        View detail = row(longText).findViewById(R.id.tv_check_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(longText, ((TextView) content.getChildAt(0)).getText().toString());
    }
}
