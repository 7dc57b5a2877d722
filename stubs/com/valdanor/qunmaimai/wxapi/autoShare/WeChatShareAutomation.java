// Stand-in for the WeChat share automation, which drives the WeChat app; these machines have no
// WeChat, so no group is ever found.
package com.valdanor.qunmaimai.wxapi.autoShare;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class WeChatShareAutomation {

    /**
     * Shares the messages to the groups: with no WeChat, every group fails to be found.
     */
    public static TaskResult share(List<String> msgIds, List<String> groupNames) {
        return new TaskResult(TaskResult.ErrorCode.FIND_GROUP_FAIL, "未找到群：" + TextUtils.join("、", groupNames),
                new ArrayList<>(), new ArrayList<>(groupNames));
    }
}
