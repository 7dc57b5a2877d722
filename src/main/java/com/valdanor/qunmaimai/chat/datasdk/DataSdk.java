/*
 * Caches one DataSdk per account id, each opening its own SQLite file and sharing that store
 * between a MessageService and a UserService. init must run before the first get, because the
 * constructor opens the store with the saved application context.
 */
package com.valdanor.qunmaimai.chat.datasdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdanor.qunmaimai.chat.datasdk.service.ISDKOpenPointService;
import com.valdanor.qunmaimai.chat.datasdk.service.MessageService;
import com.valdanor.qunmaimai.chat.datasdk.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * Each account's messages and users, in its own local SQLite store. The IM server that fills the
 * stores is not in this code.
 */
public final class DataSdk {

    /**
     * Keyed by account id, so repeated get calls for the same id share one store and one pair of
     * services.
     */
    private static final Map<String, DataSdk> instances = new HashMap<>();
    private static Context appContext;

    private final MessageService messageService;
    private final UserService userService;

    private DataSdk(String uniqueId) {
        // The file name embeds the id, so id "42" opens datasdk_42.db; at version 1, onCreate
        // builds both tables only when the file is first created.
        SQLiteOpenHelper store = new SQLiteOpenHelper(appContext, "datasdk_" + uniqueId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE message (msg_id TEXT PRIMARY KEY, from_unique_id TEXT, content TEXT, time INTEGER)");
                db.execSQL("CREATE TABLE user (unique_id TEXT PRIMARY KEY, nickname TEXT, avatar TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        messageService = new MessageService(store);
        userService = new UserService(store);
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        // Dropping the cached instances makes later get calls build new stores with the new
        // context.
        instances.clear();
    }

    public static synchronized DataSdk get(String uniqueId) {
        DataSdk sdk = instances.get(uniqueId);
        if (sdk == null) {
            sdk = new DataSdk(uniqueId);
            instances.put(uniqueId, sdk);
        }
        return sdk;
    }

    public static ISDKOpenPointService getOpenPointService() {
        // The lambda calls get on each use, so asking for a user service creates or reuses that
        // account's DataSdk at that moment.
        return uniqueId -> get(uniqueId).userService;
    }

    public MessageService getMessageService() {
        return messageService;
    }
}
