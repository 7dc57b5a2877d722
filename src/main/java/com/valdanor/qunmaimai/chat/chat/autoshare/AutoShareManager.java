/*
 * Runs share retries through WeChatShareAutomation and stores one history record per task through
 * ShareTaskManager, stamped with local time. A single retry shares one message list once. A batch
 * retry shares its lists in turn with the same group names.
 */
package com.valdanor.qunmaimai.chat.chat.autoshare;

import com.valdanor.pinduoduo.basekit.util.TimeStamp;
import com.valdanor.qunmaimai.personal.share.history.ShareTaskBean;
import com.valdanor.qunmaimai.personal.share.manager.ShareTaskManager;
import com.valdanor.qunmaimai.wxapi.autoShare.TaskResult;
import com.valdanor.qunmaimai.wxapi.autoShare.WeChatShareAutomation;

import java.util.List;

/**
 * Hands share tasks to the WeChat share automation and records each result in the history.
 */
public final class AutoShareManager {

    private static final AutoShareManager INSTANCE = new AutoShareManager();

    public static AutoShareManager getInstance() {
        return INSTANCE;
    }

    public void retryTask(String clientTaskId, List<String> msgIds, List<String> groupNames) {
        record(clientTaskId, msgIds, null, WeChatShareAutomation.share(msgIds, groupNames));
    }

    public void retryBatchTask(String clientTaskId, List<List<String>> batches, List<String> groupNames) {
        // Batches run in order and stop at the first result that is not a success. The record then
        // carries that failing result, or the last batch's when all succeed. Callers must pass at
        // least one batch, because record reads fields of the result.
        TaskResult result = null;
        for (List<String> batch : batches) {
            result = WeChatShareAutomation.share(batch, groupNames);
            if (result.errorCode != TaskResult.ErrorCode.CODE_SUCCESS) {
                break;
            }
        }
        record(clientTaskId, null, batches, result);
    }

    /**
     * Copies the result's code, text and group name lists into a new ShareTaskBean, along with
     * whichever message id form the caller used; the other form stays null.
     */
    private static void record(String clientTaskId, List<String> msgIds, List<List<String>> batches, TaskResult result) {
        ShareTaskBean bean = new ShareTaskBean();
        bean.code = result.errorCode.code;
        bean.text = result.text;
        bean.timeStamp = TimeStamp.getRealLocalTime();
        bean.successGroupNames = result.successGroupNames;
        bean.failedGroupNames = result.failedGroupNames;
        bean.msgIdList = msgIds;
        bean.batchMsgIdList = batches;
        bean.clientTaskId = clientTaskId;
        ShareTaskManager.getInstance().addTask(bean);
    }
}
