/*
 * Keeps the share task history in memory and as JSON in preferences, adding new tasks at the front
 * and pushing copies of the list to listeners on the main thread. init must run first, since the
 * other calls use prefs. Methods that touch the list are synchronized.
 */
package com.valdanor.qunmaimai.personal.share.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.basekit.thread.infra.HandlerPool;
import com.valdanor.qunmaimai.personal.share.history.ShareTaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored history of share tasks, newest first, and the target group names.
 */
public final class ShareTaskManager {

    public interface ListListener<T> {
        void onListChanged(List<T> list);
    }

    private static final ShareTaskManager INSTANCE = new ShareTaskManager();

    private final Gson gson = new Gson();
    /**
     * A copy-on-write list lets a posted notification loop over listeners while others are added
     * or removed.
     */
    private final List<ListListener<ShareTaskBean>> listeners = new CopyOnWriteArrayList<>();
    private SharedPreferences prefs;
    private List<ShareTaskBean> tasks = new ArrayList<>();

    public static ShareTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * A missing or null stored history yields an empty list instead of null.
     */
    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences("share_task", Context.MODE_PRIVATE);
        List<ShareTaskBean> stored = gson.fromJson(prefs.getString("history", null), new TypeToken<List<ShareTaskBean>>() {
        }.getType());
        tasks = stored != null ? stored : new ArrayList<>();
    }

    /**
     * The listener gets the current list at once, and each change after on the main thread.
     */
    public synchronized void addListener(ListListener<ShareTaskBean> listener) {
        listeners.add(listener);
        // This first call runs on the caller's thread with a copy, so a listener that changes its
        // list leaves the history untouched.
        listener.onListChanged(new ArrayList<>(tasks));
    }

    public void removeListener(ListListener<ShareTaskBean> listener) {
        listeners.remove(listener);
    }

    /**
     * Read from preferences on every call; a missing value gives an empty list.
     */
    public List<String> getTargetGroupNames() {
        List<String> names = gson.fromJson(prefs.getString("target_group_names", null), new TypeToken<List<String>>() {
        }.getType());
        return names != null ? names : new ArrayList<>();
    }

    public synchronized void addTask(ShareTaskBean task) {
        // Inserting at index 0 keeps the newest task first, and the whole list is rewritten as
        // JSON.
        tasks.add(0, task);
        prefs.edit().putString("history", gson.toJson(tasks)).apply();
        // The copy is taken under the lock, so the posted notification reports the list as it was
        // after this add, even if another add happens before it runs.
        List<ShareTaskBean> list = new ArrayList<>(tasks);
        HandlerPool.getMainHandler().post(() -> {
            for (ListListener<ShareTaskBean> listener : listeners) {
                listener.onListChanged(list);
            }
        });
    }
}
