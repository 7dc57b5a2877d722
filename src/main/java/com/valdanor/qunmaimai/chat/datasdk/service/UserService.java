/*
 * Looks up users by id in an account's SQLite store and reports the result through a DataCallback
 * on the calling thread.
 */
package com.valdanor.qunmaimai.chat.datasdk.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdanor.qunmaimai.chat.datasdk.base.DataCallback;
import com.valdanor.qunmaimai.chat.datasdk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {

    private final SQLiteOpenHelper store;

    public UserService(SQLiteOpenHelper store) {
        this.store = store;
    }

    /**
     * Hands the stored users among those ids to the callback, or the store's error.
     */
    public void getUserInfoList(List<String> uniqueIds, DataCallback callback) {
        // Results follow the order of uniqueIds; an empty id list yields an empty loaded list.
        List<UserInfo> users = new ArrayList<>();
        try {
            // One query runs per id, and an id with no row is skipped, so ids "a", "x", "b" with
            // no row for "x" give two users; a repeated id is added once for each time it appears.
            for (String uniqueId : uniqueIds) {
                try (Cursor cursor = store.getReadableDatabase().rawQuery(
                        "SELECT unique_id, avatar FROM user WHERE unique_id = ?", new String[]{uniqueId})) {
                    if (cursor.moveToFirst()) {
                        users.add(new UserInfo(cursor.getString(0), cursor.getString(1)));
                    }
                }
            }
        } catch (SQLiteException e) {
            callback.onUserListError(e.getMessage(), null);
            return;
        }
        callback.onUserListLoaded(users);
    }
}
