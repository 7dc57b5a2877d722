/*
 * Reads the id of the stored account for each integer account type from the "accounts"
 * preferences, through one shared instance held in Holder.
 */
package com.valdanor.qunmaimai.chat.init.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in accounts by type, as stored.
 */
public final class AccountRegistry {

    public static final class Holder {
        /**
         * Built when Holder is first used, so getInstance always returns the same registry.
         */
        private static final AccountRegistry INSTANCE = new AccountRegistry();

        public static AccountRegistry getInstance() {
            return INSTANCE;
        }
    }

    public static final class Account {
        private final String uniqueId;

        Account(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public String getUniqueId() {
            return uniqueId;
        }
    }

    private SharedPreferences prefs;

    /**
     * Must run before getAccount, which reads prefs without checking it.
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    public Account getAccount(int type) {
        // Type 2 reads key "unique_id_2"; with no stored value the result is null rather than an
        // Account.
        String uniqueId = prefs.getString("unique_id_" + type, null);
        return uniqueId == null ? null : new Account(uniqueId);
    }
}
