/*
 * Reads single messages from an account's SQLite store, which it shares with that account's
 * UserService.
 */
package com.valdanor.qunmaimai.chat.datasdk.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdanor.qunmaimai.chat.datasdk.model.Message;

public class MessageService {

    private final SQLiteOpenHelper store;

    public MessageService(SQLiteOpenHelper store) {
        this.store = store;
    }

    /**
     * The stored message with that id, or null.
     */
    public Message getMessage(String msgId) {
        // The id is bound as a query argument, and try-with-resources closes the cursor whether or
        // not a row matches; only the sender column is read.
        try (Cursor cursor = store.getReadableDatabase().rawQuery(
                "SELECT from_unique_id FROM message WHERE msg_id = ?", new String[]{msgId})) {
            return cursor.moveToFirst() ? new Message(cursor.getString(0)) : null;
        }
    }
}
