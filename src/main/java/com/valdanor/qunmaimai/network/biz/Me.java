/*
 * Each call pairs a request class, serialised as the POST body, with a response class that
 * ApiClient decodes from the reply's result field. A request class with no fields goes out as an
 * empty JSON object.
 */
package com.valdanor.qunmaimai.network.biz;

/**
 * Requests and results of the personal page's API calls; JSON keys are the names in snake case.
 */
public final class Me {

    public static class WithdrawRequest {
    }

    public static class WithdrawResponse {
        public boolean disableWithdraw;
        public int disableReason;
        public int auditStatus;
        public String toastMsg;
    }

    public static class OverallRequest {
    }

    public static class OverallResponse {
        public long salesmanId;
        public String nickName;
        public String userAvatar;
        public String level;
        public int canCarryAmount;
    }

    public static class FinanceTicketRequest {
        public int scope;
    }

    public static class FinanceTicketResponse {
        public String ticket;
    }
}
