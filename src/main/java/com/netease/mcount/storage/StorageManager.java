/*
 * Keeps a queue of serialized events in an SQLite table, one database per storage name, with one
 * helper per name held in a static map. init must run for a name before get returns anything for
 * it. Rows are read oldest first by their autoincrement _id. Deleting up to an id removes a sent
 * batch, and deleting by event_key drops blocked events.
 */
package com.netease.mcount.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stored events waiting for upload, one SQLite database per agent's storage name.
 */
public class StorageManager extends SQLiteOpenHelper {

    /**
     * Keyed by database name, so agents that share a storage name share one helper.
     */
    private static final Map<String, StorageManager> stores = new ConcurrentHashMap<String, StorageManager>();

    private StorageManager(Context context, String name) {
        // The application context is used because the helper lives in a static map; schema version
        // 1.
        super(context.getApplicationContext(), name, null, 1);
    }

    public static synchronized void init(Context context, String name) {
        // A repeated init with the same name keeps the first helper; the method is synchronized so
        // that concurrent calls create only one.
        if (!stores.containsKey(name)) {
            stores.put(name, new StorageManager(context, name));
        }
    }

    public static StorageManager get(String name) {
        // Null when init was never called for this name.
        return stores.get(name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, even after deletes, so _id order is save order and new
        // rows always get ids above any deleted batch.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_key TEXT, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveEvent(String eventKey, String body) {
        ContentValues values = new ContentValues();
        values.put("event_key", eventKey);
        values.put("body", body);
        getWritableDatabase().insert("events", null, values);
    }

    /**
     * The oldest stored events, id to body, in the order they were saved.
     */
    public Map<Long, String> oldestEvents(int limit) {
        // A LinkedHashMap keeps the cursor's order, which EventSender uses to take the last key as
        // the highest id.
        Map<Long, String> events = new LinkedHashMap<Long, String>();
        // Ordered by _id ascending, with the limit passed as text; limit 50 yields up to the 50
        // oldest rows.
        Cursor c = getReadableDatabase().query("events", new String[]{"_id", "body"}, null, null, null, null, "_id", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                events.put(c.getLong(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return events;
    }

    public void deleteEventsUpTo(long id) {
        // Because ids only grow, this removes the rows of a batch whose highest id was id, and no
        // newer row.
        getWritableDatabase().delete("events", "_id <= ?", new String[]{String.valueOf(id)});
    }

    public void deleteEventsWithKeys(Collection<String> eventKeys) {
        for (String key : eventKeys) {
            // One delete per key; an empty collection deletes nothing.
            getWritableDatabase().delete("events", "event_key = ?", new String[]{key});
        }
    }
}
