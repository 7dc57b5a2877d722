/*
 * Holds one auto-share task record as mapped by Gson: the result code and the text shown in its
 * row, its timestamp, the succeeded and failed group names, and the message ids used for the
 * detail page and for retries.
 */
package com.valdanor.qunmaimai.personal.share.history;

import com.google.gson.annotations.SerializedName;
import com.valdanor.qunmaimai.personal.share.base.BaseShareBean;

import java.util.List;

public class ShareTaskBean extends BaseShareBean {
    public int code;
    public String text;
    @SerializedName("timestamp")
    public long timeStamp;
    @SerializedName("success_group_names")
    public List<String> successGroupNames;
    @SerializedName("failed_group_names")
    public List<String> failedGroupNames;
    @SerializedName("msg_id_list")
    public List<String> msgIdList;
    @SerializedName("batch_msg_id")
    public List<List<String>> batchMsgIdList;
    @SerializedName("client_task_id")
    public String clientTaskId;
}
