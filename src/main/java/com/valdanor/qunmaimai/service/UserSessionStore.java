/*
 * Rebuilds the stored salesman once at construction and exposes the preferences for writing
 * through Prefs; clear wipes both the stored keys and the cached profile.
 */
package com.valdanor.qunmaimai.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdanor.qunmaimai.model.SalesmanInfo;

/**
 * The logged-in salesman, as stored. No login screen is in this code: a session is what is stored.
 */
public class UserSessionStore {

    /**
     * Public so callers write session fields through Prefs.
     */
    public final Prefs prefs;
    private SalesmanInfo salesmanInfo;

    public UserSessionStore(Context context) {
        prefs = new Prefs(context.getSharedPreferences("user_session", Context.MODE_PRIVATE));
        SharedPreferences stored = prefs.preferences;
        // Only the presence of salesman_id decides a session; the other fields fall back to null
        // or 0.
        if (stored.contains("salesman_id")) {
            salesmanInfo = new SalesmanInfo(stored.getLong("salesman_id", 0), stored.getString("nickname", null),
                    stored.getString("avatar", null), stored.getString("level", null), stored.getInt("can_carry_amount", 0));
        }
    }

    /**
     * The profile read at construction or null after clear; later puts through prefs do not change
     * it.
     */
    public SalesmanInfo getSalesmanInfo() {
        return salesmanInfo;
    }

    public boolean isLoggedIn() {
        // Reads the store on every call, so it reflects puts and clears made since construction.
        return prefs.preferences.contains("salesman_id");
    }

    public void clear() {
        // Removes every key in the session file, not just the salesman fields.
        prefs.preferences.edit().clear().apply();
        salesmanInfo = null;
    }

    /**
     * Each put is written at once.
     */
    public static final class Prefs {

        final SharedPreferences preferences;

        Prefs(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * Each put opens its own editor and applies it, so several puts mean several separate
         * writes.
         */
        public void putLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
        }

        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        public void putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }
    }
}
