/*
 * Stores upload-chunk records in one SQLite table and reads them back as UploadLogBean objects.
 * Every public method is synchronized on the class, opens a new writable database through
 * OpenHelper and closes it with try-with-resources, so calls do not share a connection.
 * clearExpiresLog deletes rows by age. The two list methods pass a WHERE clause to query.
 * addOrUpdateUploadLogToDatabase decides between insert and update by the bean's id.
 */
package com.ai.addxbase.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ai.addxbase.contentprovider.MyApp;
import com.ai.addxbase.database.daoEntity.UploadLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of log chunk uploads (FileLogUpload), kept in the app's database "upload_log.db" so
 * that chunks a former run left unsent are sent at the next start.
 */
public final class uploadLogDbHelper {
    private static final String TABLE = "upload_log";
    /** Records older than this are dropped at start. */
    private static final long EXPIRES_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private uploadLogDbHelper() {
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, "upload_log.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here matches neither the SELECT in query nor the bean constructor;
            // only the names are shared, so renaming a column means changing all three places.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, create_time INTEGER,"
                    + " cut_index INTEGER, ret INTEGER, file_name TEXT, position INTEGER, length INTEGER,"
                    + " start_time INTEGER, end_time INTEGER, update_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase open() {
        // The table is created on the first getWritableDatabase call, which runs onCreate.
        return new OpenHelper(MyApp.AppHolder.getInstance()).getWritableDatabase();
    }

    public static synchronized void clearExpiresLog() {
        try (SQLiteDatabase db = open()) {
            // The cutoff is now minus 604,800,000 ms. Rows whose create_time is below it are
            // removed whatever their ret.
            db.delete(TABLE, "create_time < ?", new String[]{String.valueOf(System.currentTimeMillis() - EXPIRES_MILLIS)});
        }
    }

    /** The chunks not yet taken by the cloud, by file and index. */
    public static synchronized List<UploadLogBean> getUploadLogUndoList() {
        // A ret of 0 marks a chunk as unsent. ORDER BY rides inside the clause because query
        // appends it unchanged after WHERE.
        return query("ret = 0 ORDER BY file_name, cut_index");
    }

    /** For each file, its unsent chunk at the highest offset. */
    public static synchronized List<UploadLogBean> getUploadLogMaxPostionUndoList() {
        // The correlated subquery picks, per file_name, the largest position among unsent rows. If
        // two unsent rows of one file tie at that position, both are returned.
        return query("ret = 0 AND position = (SELECT MAX(position) FROM " + TABLE
                + " m WHERE m.file_name = " + TABLE + ".file_name AND m.ret = 0)");
    }

    /** Stores a new record (id -1, which then gets its id) or updates the stored one. */
    public static synchronized void addOrUpdateUploadLogToDatabase(UploadLogBean bean) {
        // The update time is stamped on the bean first, so the bean and the stored row carry the
        // same value.
        bean.setUpdateTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("create_time", bean.getCreateTime());
        values.put("cut_index", bean.getCutIndex());
        values.put("ret", bean.getRet());
        values.put("file_name", bean.getFileName());
        values.put("position", bean.getPosition());
        values.put("length", bean.getLength());
        values.put("start_time", bean.getStartTime());
        values.put("end_time", bean.getEndTime());
        values.put("update_time", bean.getUpdateTime());
        try (SQLiteDatabase db = open()) {
            if (bean.getId() == null || bean.getId() < 0) {
                // insert returns -1 on failure, so the bean keeps a negative id and the next call
                // tries to insert again.
                bean.setId(db.insert(TABLE, null, values));
            } else {
                db.update(TABLE, values, "id = ?", new String[]{String.valueOf(bean.getId())});
            }
        }
    }

    private static List<UploadLogBean> query(String where) {
        List<UploadLogBean> list = new ArrayList<>();
        try (SQLiteDatabase db = open();
             Cursor c = db.rawQuery("SELECT id, create_time, cut_index, ret, file_name, position, length, start_time,"
                     + " end_time, update_time FROM " + TABLE + " WHERE " + where, null)) {
            while (c.moveToNext()) {
                // Column indexes follow the SELECT list in query. For example, index 3 is ret,
                // read as a short.
                list.add(new UploadLogBean(c.getLong(0), c.getLong(1), c.getInt(2), c.getShort(3), c.getString(4),
                        c.getLong(5), c.getLong(6), c.getLong(7), c.getLong(8), c.getLong(9)));
            }
        }
        return list;
    }
}
