/*
 * Keeps one SQLiteOpenHelper per application context over the ad_log table in adsdk.db. log
 * inserts an impression or click row with a millisecond timestamp and an unsent flag.
 * checkHasTranslog reports whether unsent rows exist. queryLog exports the unsent rows up to a
 * given time as a JSON array and then flags the rows it read as sent.
 */
package com.dordavik.android.ad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the ad impression and click logs until they are sent to the ad server. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "ad_log";
    private static DatabaseHelper helper;
    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, "adsdk.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // The cached helper is reused only for the same application context, compared by
        // reference; any other context replaces it.
        if (helper == null || helper.appContext != appContext) {
            helper = new DatabaseHelper(appContext);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sent starts at 0, so every inserted row counts as unsent until queryLog marks it. time
        // holds epoch milliseconds.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL,"
                + " campaign_id TEXT, time INTEGER NOT NULL, sent INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void log(String type, String campaignId) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("campaign_id", campaignId);
        values.put("time", UtilTools.getTimestamp());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void impressionLog(String campaignId, Context context) {
        log("impression", campaignId);
    }

    public void clickLog(String campaignId) {
        log("click", campaignId);
    }

    public boolean checkHasTranslog() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "sent = 0") > 0;
    }

    /** Hands over the logs not yet sent up to that time, as JSON, and marks them sent. */
    public synchronized String queryLog(long time) {
        SQLiteDatabase db = getWritableDatabase();
        JSONArray logs = new JSONArray();
        // Because rows come back in _id order, lastId ends as the highest exported _id. With no
        // match it stays 0, and the update below touches no rows.
        long lastId = 0;
        try (Cursor c = db.query(TABLE, new String[]{"_id", "type", "campaign_id", "time"},
                "sent = 0 AND time <= ?", new String[]{String.valueOf(time)}, null, null, "_id")) {
            while (c.moveToNext()) {
                lastId = c.getLong(0);
                logs.put(new JSONObject().put("type", c.getString(1))
                        .put("campaignId", c.getString(2)).put("time", c.getLong(3)));
            }
        } catch (JSONException e) {
            UtilTools.errorLog("AD_DB", e.toString());
        }
        ContentValues sent = new ContentValues();
        sent.put("sent", 1);
        // Bounding the update by lastId keeps rows inserted after the query unsent. For example,
        // if rows 5 to 7 were read and row 8 arrives before this update, only rows 5 to 7 are
        // flagged.
        db.update(TABLE, sent, "sent = 0 AND time <= ? AND _id <= ?",
                new String[]{String.valueOf(time), String.valueOf(lastId)});
        return logs.toString();
    }
}
