/*
 * Opens or creates the cache database file at schema version 1, and creates the table from the
 * shared DDL on first open.
 */
package com.evtavik.http.httpcahe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtavik.utils.LogUtil;

/**
 * 初始化创建数据库的方法 和升级数据库方法等.
 *
 */
public class HttpCaheDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = HttpCaheDatabaseHelper.class.getSimpleName();
    
    // 初始数据库版本
    private static final int INIT_VERSION = 1;
    
    // 数据库名称
    private static final String DATABASE_NAME = "http_cahce.db";
    private Context context;
    /**
     * The version passed here decides when onUpgrade runs; raising it wipes the table.
     */
    public HttpCaheDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, INIT_VERSION);
        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "开始创建数据库");
        db.execSQL(HttpCaheDbConstants.CREATE_HTTP_CACHE_TABLE_SQL
                .toString());
    }
    /**
     * Drops the table and recreates it, so any version change discards all cached responses
     * instead of migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "版本更新");
        db.execSQL("DROP TABLE IF EXISTS " + HttpCaheDbConstants.TABLE_NAME);
        onCreate(db);
    }
}
