/*
 * Keeps monitor events in the SQLite table xgmonitor_cache so they can be read back in batches and
 * removed by msgid. init must run first, because it opens the database helper and starts the
 * xgMonitor handler thread with a delayed flush message. Before init, added events are dropped,
 * while reads and deletes expect the helper to exist. Each row stores the event's msgid, its full
 * JSON text and its insert time.
 */
package com.syverio.client.core.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.syverio.client.api.utils.XGLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Monitor Cache Manager.
 * 远程监控数据的缓存类，负责与DB的交互
 */

final class MonitorCacheManager {

    private MonitorDatabaseHelper helper = null;

    private MonitorCacheManager() {
    }

    /**
     * The holder class creates the single instance on first use and relies on class initialisation
     * for thread safety.
     */
    public static MonitorCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 进行初始化SQLite，初始化handler和相关参数.
     *
     * @param context context
     */
    synchronized void init(Context context) {
        // Repeat calls return here, so only one helper and one monitor thread are created;
        // synchronized stops two first calls from racing.
        if (helper != null) return;
        helper = new MonitorDatabaseHelper(context);

        // 启动监控线程
        HandlerThread monitorHandlerThread = new HandlerThread("xgMonitor");
        monitorHandlerThread.start();
        MonitorHandler monitorHandler = new MonitorHandler(monitorHandlerThread.getLooper());

        int WRITE_DELAY = 2 * 1000;
        // The first flush message fires 2000 ms after init.
        monitorHandler.sendEmptyMessageDelayed(MonitorHandler.MSG_FLUSH, WRITE_DELAY);
        XGLog.i("[XGTrace] MonitorCacheManager init success");
    }

    /**
     * 添加监控事件数据到DB.
     *
     * @param monitorEvent 监控事件
     */
    public void addEventToCacheDB(JSONObject monitorEvent) {
        // Before init the event is dropped silently, not queued.
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("msgid", monitorEvent.optString("msgid"));
            values.put("monitorEventString", monitorEvent.toString());
            values.put("createTime", System.currentTimeMillis());
            db.beginTransaction();

            // insert reports failure as -1 rather than throwing, so a failed insert is only logged
            // as success: false and the transaction still commits.
            long rowId = db.insert("xgmonitor_cache", null, values);
            boolean isCompleted = rowId != -1;
            db.setTransactionSuccessful();
            XGLog.i("[XGTrace] insert monitorEvent " + monitorEvent.optString("action") + " success: " + isCompleted);
        } catch (Exception e) {
            e.printStackTrace();
            XGLog.w("[XGTrace] insert monitorEvent error. Exception is " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 从DB读取监控事件数据，每次最多读取10条
     *
     * @return DB缓存的监控数据列表
     */
    public List<JSONObject> getEventsFromCacheDB() {

        // Unlike addEventToCacheDB, this uses helper without a null test, so it needs init to have
        // run.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor;
        List<JSONObject> events = new ArrayList<>();
        try {
            db.beginTransaction();
            int MAX_SIZE = 10;
            // There is no ORDER BY, so SQLite decides which 10 rows come back.
            cursor = db.rawQuery("SELECT * FROM xgmonitor_cache LIMIT " + MAX_SIZE, null);
            while (cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("monitorEventString");//索引从0开始

                if (idx < 0) {
                    continue;
                }
                String event = cursor.getString(idx);
                // A stored string that is not valid JSON throws here; the catch below ends the
                // read, and the events parsed so far are still returned.
                events.add(new JSONObject(event));
            }
            cursor.close();

            db.setTransactionSuccessful();
            if (events.size() > 0) {
                XGLog.i("[XGTrace] Get MonitorEvent success from db,length = " + events.size());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            XGLog.w("[XGTrace] exception to Get Monitor Event. error = " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return events;

    }

    /**
     * DB中事件数据删除
     *
     * @param monitorEvent 监控数据
     */
    public void deleteEventFromCacheDB(JSONObject monitorEvent) {

        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();

            // Every row with this msgid is deleted, so duplicates of one event are removed
            // together.
            db.delete("xgmonitor_cache", "msgid=?", new String[]{monitorEvent.optString("msgid")});
            db.setTransactionSuccessful();
        } catch (Exception e) {

            XGLog.w("[XGTrace] Delete Monitor Event error. Exception is " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private static final class InstanceHolder {

        static final MonitorCacheManager instance = new MonitorCacheManager();
    }
}
