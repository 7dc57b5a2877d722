/*
 * A user's id and avatar as UserService reads them from the user table; the stored nickname is not
 * carried.
 */
package com.valdanor.qunmaimai.chat.datasdk.model;

public class UserInfo {

    private final String uniqueId;
    private final String avatar;

    public UserInfo(String uniqueId, String avatar) {
        this.uniqueId = uniqueId;
        this.avatar = avatar;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getAvatar() {
        return avatar;
    }
}
