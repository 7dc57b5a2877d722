/*
 * A salesman's profile, as UserSessionStore rebuilds it from stored preferences, with the carry
 * amount kept as an int.
 */
package com.valdanor.qunmaimai.model;

public class SalesmanInfo {

    public long salesmanId;
    public String nickname;
    public String avatar;
    public String level;
    /**
     * In cents.
     */
    public int canCarryAmount;

    public SalesmanInfo(long salesmanId, String nickname, String avatar, String level, int canCarryAmount) {
        this.salesmanId = salesmanId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.level = level;
        this.canCarryAmount = canCarryAmount;
    }
}
