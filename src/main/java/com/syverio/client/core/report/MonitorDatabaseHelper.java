/*
 * Opens the monitor's SQLite database, xgmonitor.db, and creates its one table of cached events on
 * first use.
 */
package com.syverio.client.core.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The monitor's event cache: table xgmonitor_cache.
 */
final class MonitorDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "xgmonitor.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int DB_VERSION = 1;

    MonitorDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row keeps an id, the event as text, and its creation time as an integer.
        db.execSQL("CREATE TABLE xgmonitor_cache (msgid TEXT, monitorEventString TEXT, createTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
