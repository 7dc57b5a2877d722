/*
 * Shows the list of recent auto-share tasks and handles taps on its rows. createView builds the
 * list and registers with ShareTaskManager, whose onListChanged either fills the adapter or swaps
 * in an empty view that is created on first use; onDestroyView unregisters. Row events come back
 * through onItemEvent. A retry sends the task back to AutoShareManager with a chosen set of group
 * names. A row tap loads the task's first message on a background thread, finds the sender's
 * avatar from a static cache or from UserService, and then opens the task detail page on the main
 * thread.
 */
package com.valdanor.qunmaimai.personal.share.history;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mars.xlog.PLog;
import com.valdanor.pinduoduo.basekit.thread.infra.HandlerPool;
import com.valdanor.qunmaimai.R;
import com.valdanor.qunmaimai.activity.QMMNewPageActivity;
import com.valdanor.qunmaimai.chat.chat.autoshare.AutoShareManager;
import com.valdanor.qunmaimai.chat.datasdk.DataSdk;
import com.valdanor.qunmaimai.chat.datasdk.base.DataCallback;
import com.valdanor.qunmaimai.chat.datasdk.model.Message;
import com.valdanor.qunmaimai.chat.datasdk.model.UserInfo;
import com.valdanor.qunmaimai.chat.datasdk.service.UserService;
import com.valdanor.qunmaimai.chat.init.account.AccountRegistry;
import com.valdanor.qunmaimai.common.Optionals;
import com.valdanor.qunmaimai.common.executor.BackgroundExecutor;
import com.valdanor.qunmaimai.common.function.Consumer;
import com.valdanor.qunmaimai.personal.share.base.BaseShareFragment;
import com.valdanor.qunmaimai.personal.share.manager.ShareTaskManager;
import com.valdanor.qunmaimai.personal.share.widget.EmptyViewFactory;
import com.valdanor.qunmaimai.util.CollectionUtils;
import com.valdanor.qunmaimai.wxapi.autoShare.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareHistoryFragment extends BaseShareFragment implements ShareTaskManager.ListListener<ShareTaskBean> {
    /**
     * The root of the inflated layout, kept so that the empty view can be added to it later.
     */
    private ViewGroup container;
    private RecyclerView recyclerView;
    private ShareHistoryAdapter adapter;
    /**
     * Null until the first empty list arrives; after that the same view is reused and only its
     * visibility changes.
     */
    private View emptyView;
    /**
     * The header block, which is shown or hidden together with the list.
     */
    private View descriptionLayout;
    // Avatar of the task sender, cached across fragment instances
    static String avatar = "";
    // Sender whose avatar is cached
    static String avatarUniqueId;

    @Override
    public String getTitle() {
        return "最近转发记录";
    }

    @Override
    public View createView(ViewGroup container) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_share_content_list, container, false);
        this.container = view;
        this.descriptionLayout = view.findViewById(R.id.ll_header_description);
        // The header title, description and operate views are all hidden, but tv_operate still
        // serves as the bottom anchor for the empty view.
        TextView t = view.findViewById(R.id.tv_header_title);
        t.setVisibility(View.GONE);
        t = view.findViewById(R.id.tv_desc);
        t.setVisibility(View.GONE);
        t = view.findViewById(R.id.tv_operate);
        t.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rv_list);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Holders report clicks here as a key string plus the clicked bean.
        adapter = new ShareHistoryAdapter(this::onItemEvent);
        recyclerView.setAdapter(adapter);
        // This registration must be undone in onDestroyView; until then, list updates arrive
        // through onListChanged.
        ShareTaskManager.getInstance().addListener(this);
        return view;
    }

    /**
     * Dispatches row events by key. Only the retry and row-click keys are handled, and any payload
     * that is not a ShareTaskBean is ignored.
     */
    private void onItemEvent(String key, Object obj) {
        if (TextUtils.equals(key, "click_forward_history_retry")) {
            if (obj instanceof ShareTaskBean) {
                ShareTaskBean bean = (ShareTaskBean) obj;
                List<String> nameList = new ArrayList<>();
                // A task that failed to find its groups is retried only on its own failed group
                // names; any other failure is retried on the manager's current target groups. For
                // example, FIND_GROUP_FAIL with failedGroupNames [A, B] retries just A and B.
                if (bean.code == TaskResult.ErrorCode.FIND_GROUP_FAIL.code) {
                    if (bean.failedGroupNames != null) {
                        nameList.addAll(bean.failedGroupNames);
                    }
                } else {
                    nameList.addAll(ShareTaskManager.getInstance().getTargetGroupNames());
                }
                // When no group names are left, the retry is only logged and nothing reaches
                // AutoShareManager.
                if (nameList.size() <= 0) {
                    PLog.i("auto-share", "targetGroupNameList is empty");
                    return;
                } else {
                    // Joins the names for the log line only, with a comma after each name, for
                    // example "A,B,".
                    StringBuilder sb = new StringBuilder();
                    for (String name : nameList) {
                        sb.append(name);
                        sb.append(",");
                    }
                    PLog.i("auto-share", "retry task, group:%s", sb.toString());
                }
                // A non-empty batch id list takes the batch retry path; otherwise the flat
                // msgIdList is retried.
                if (bean.batchMsgIdList != null && bean.batchMsgIdList.size() > 0) {
                    PLog.i("auto-share", "retry task, batch msg id, clientTaskId: %s", bean.clientTaskId);
                    AutoShareManager.getInstance().retryBatchTask(bean.clientTaskId, bean.batchMsgIdList, nameList);
                } else {
                    AutoShareManager.getInstance().retryTask(bean.clientTaskId, bean.msgIdList, nameList);
                }
            }
        } else if (TextUtils.equals(key, "click_forward_history_item")) {
            if (obj instanceof ShareTaskBean) {
                final ShareTaskBean bean = (ShareTaskBean) obj;
                // The loading indicator must be shown on the main thread, so it is posted when
                // this runs on another thread and shown directly otherwise.
                if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                    HandlerPool.getMainHandler().post(this::showLoadingIndicator);
                } else {
                    showLoading("");
                }
                // The message lookup and the user lookup run off the main thread. Every path
                // through this task ends by hiding the loading indicator, either directly or
                // through onUserResolved.
                BackgroundExecutor.getInstance().execute(() -> {
                    String msgId = null;
                    // Only the first message id is used to find the sender; an empty list leaves
                    // msgId null and ends the task.
                    if (!CollectionUtils.isEmpty(bean.msgIdList)) {
                        msgId = bean.msgIdList.get(0);
                    }
                    if (TextUtils.isEmpty(msgId)) {
                        hideLoading();
                        return;
                    }
                    // The unique id of the account taken from AccountRegistry selects which
                    // DataSdk message store is read.
                    String myUniqueId = AccountRegistry.Holder.getInstance().getAccount(1).getUniqueId();
                    Message message = DataSdk.get(myUniqueId).getMessageService().getMessage(msgId);
                    if (message == null) {
                        hideLoading();
                        return;
                    }
                    String senderUniqueId = message.getFromUniqueId();
                    // callBack receives the resolved avatar, and onUserResolved opens the detail
                    // page only when that avatar is non-empty.
                    Consumer<String> callBack = avatar -> onUserResolved(message, bean, avatar);
                    // The static cache is reused only when it holds a non-empty avatar for this
                    // same sender; otherwise it is cleared and fetched again. For example, with an
                    // avatar cached for sender X, tapping a task from sender Y triggers a lookup.
                    if (!TextUtils.isEmpty(avatar) && TextUtils.equals(avatarUniqueId, senderUniqueId)) {
                        Optionals.ifPresent(callBack, ShareHistoryFragment::notifyAvatar);
                    } else {
                        avatar = "";
                        DataSdk.get(myUniqueId);
                        // If this chain yields no UserService, the loading indicator is hidden and
                        // no page opens.
                        UserService userService = Optionals.Chain.of(DataSdk.getOpenPointService())
                                .map(i -> i.getUserService(myUniqueId))
                                .get();
                        if (userService != null) {
                            // Asks for exactly one user: the sender.
                            userService.getUserInfoList(
                                    Collections.singletonList(senderUniqueId),
                                    new DataCallback() {

                                        @Override
                                        public void onUserListLoaded(Object o) {
                                            List<UserInfo> userInfoList = (List<UserInfo>) o;
                                            if (userInfoList != null && userInfoList.size() > 0) {
                                                PLog.i("auto-share_ShareHistoryFragment", "userInfoList  " + userInfoList.size());
                                                // Only an entry whose unique id matches the sender
                                                // fills the cache. If no entry matches, avatar stays
                                                // empty from the reset above, so the detail page is
                                                // not opened.
                                                Optionals.Chain.of(userInfoList).forEach(info -> {
                                                    if (TextUtils.equals(senderUniqueId, info.getUniqueId())) {
                                                        avatar = info.getAvatar();
                                                        avatarUniqueId = senderUniqueId;
                                                    }
                                                });
                                                Optionals.ifPresent(callBack, ShareHistoryFragment::notifyAvatar);
                                            } else {
                                                // A null or empty result delivers an empty avatar,
                                                // which only hides the loading indicator.
                                                Optionals.ifPresent(callBack, ShareHistoryFragment::notifyEmptyAvatar);
                                            }
                                        }

                                        @Override
                                        public void onUserListError(String s, Object o) {
                                            // A failed lookup is treated like an empty result:
                                            // loading is hidden and nothing opens.
                                            Optionals.ifPresent(callBack, ShareHistoryFragment::notifyEmptyAvatar);
                                        }
                                    });
                        } else {
                            hideLoading();
                        }
                    }
                });
            }
        }

    }

    /**
     * Used for failed or empty lookups, so that onUserResolved only hides the loading indicator.
     */
    private static void notifyEmptyAvatar(Consumer<String> c) {
        c.accept("");
    }

    /**
     * Passes on the current static cache value, whether it was filled earlier or by the lookup
     * that just finished.
     */
    private static void notifyAvatar(Consumer<String> c) {
        c.accept(avatar);
    }


    private void showLoadingIndicator() {
        showLoading("");
    }

    /**
     * This can be reached from the background task, so opening the page is posted to the main
     * handler.
     */
    private void onUserResolved(Message message, ShareTaskBean bean, String avatar) {
        hideLoading();
        if (!TextUtils.isEmpty(avatar)) {
            HandlerPool.getMainHandler().post(() -> openTaskDetail(message, bean));
        }
    }

    /**
     * The intent carries the statically cached avatar, the sender id and the task's message ids.
     * The cast to ArrayList throws if msgIdList is some other List type.
     */
    private void openTaskDetail(Message message, ShareTaskBean bean) {
        Intent intent = new Intent(getContext(), QMMNewPageActivity.class);
        intent.putExtra("type", "auto_share_task_detail");
        intent.putExtra("avatar", avatar);
        intent.putExtra("nickname", "转发任务详情");
        intent.putExtra("uniqueId", message.getFromUniqueId());
        intent.putStringArrayListExtra("msg_id_list", (ArrayList<String>) bean.msgIdList);
        // The activity is started only while the fragment still has a context.
        Optionals.ifPresent(getContext(), context -> context.startActivity(intent));
    }


    /**
     * A non-empty list shows the rows and the header; a null or empty list shows the empty view
     * instead.
     */
    @Override
    public void onListChanged(List<ShareTaskBean> list) {
        if (list != null && list.size() > 0) {
            if (adapter != null) {
                adapter.setList(list);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            if (emptyView == null) {
                emptyView = EmptyViewFactory.create(getContext(),
                        R.mipmap.ic_empty_forward_history,
                        "");
                // A height of 0 with top and bottom constraints stretches the empty view from the
                // parent's top down to the top of tv_operate.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                // anchor the empty view to the parent and to tv_operate
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToTop = R.id.tv_operate;
                // Without a container, the empty view is still kept and toggled later but is never
                // attached.
                if (container != null) {
                    container.addView(emptyView, params);
                }
            }
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops list updates from reaching views that no longer exist.
        ShareTaskManager.getInstance().removeListener(this);
    }
}
