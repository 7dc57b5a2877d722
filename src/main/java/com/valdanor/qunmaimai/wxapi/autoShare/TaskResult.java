/*
 * The outcome of one share task: a code, a text for the user and the names of the groups where
 * sending worked or failed.
 */
package com.valdanor.qunmaimai.wxapi.autoShare;

import java.util.List;

/**
 * The outcome of one share task: its code, a text for the user and the groups on each side.
 */
public class TaskResult {

    public enum ErrorCode {
        CODE_SUCCESS(0),
        FIND_GROUP_FAIL(1),
        SEND_MESSAGE_FAIL(2);

        /**
         * The numeric form of each code; success is 0.
         */
        public final int code;

        ErrorCode(int code) {
            this.code = code;
        }
    }

    public final ErrorCode errorCode;
    public final String text;
    /**
     * Both lists are held as given, not copied.
     */
    public final List<String> successGroupNames;
    public final List<String> failedGroupNames;

    public TaskResult(ErrorCode errorCode, String text, List<String> successGroupNames, List<String> failedGroupNames) {
        this.errorCode = errorCode;
        this.text = text;
        this.successGroupNames = successGroupNames;
        this.failedGroupNames = failedGroupNames;
    }
}
