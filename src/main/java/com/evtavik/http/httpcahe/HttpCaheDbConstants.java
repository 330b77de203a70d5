/*
 * Holds the table and column names, and builds the table's CREATE statement once in a static
 * initializer for the helper to execute.
 */
package com.evtavik.http.httpcahe;

/**
 * 数据库的基础配置.
 *
 */
public class HttpCaheDbConstants {
    public static final String TABLE_NAME = "http_cache";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_REQ = "req";
    public static final String COLUMN_REQTIME = "reqTime";
    public static final String COLUMN_RESP = "resp";
    public static final String COLUMN_RESPTIME = "respTime";

    /**
     * IF NOT EXISTS lets the statement run without error on a table that already exists, as well
     * as after onUpgrade's drop.
     */
    public static StringBuilder CREATE_HTTP_CACHE_TABLE_SQL = new StringBuilder();
    static {
        CREATE_HTTP_CACHE_TABLE_SQL.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME);
        // Column order here fixes the indexes getEntityFromCursor reads. _id is an autoincrement
        // primary key, so each inserted row gets a new, increasing id.
        CREATE_HTTP_CACHE_TABLE_SQL.append(" (").append(COLUMN_ID).append("  integer primary key autoincrement,");
        CREATE_HTTP_CACHE_TABLE_SQL.append(COLUMN_URL).append(" text,");
        CREATE_HTTP_CACHE_TABLE_SQL.append(COLUMN_REQ).append(" text,");
        CREATE_HTTP_CACHE_TABLE_SQL.append(COLUMN_REQTIME).append(" integer,");
        CREATE_HTTP_CACHE_TABLE_SQL.append(COLUMN_RESP).append(" text,");
        CREATE_HTTP_CACHE_TABLE_SQL.append(COLUMN_RESPTIME).append(" integer);");
    }
        
}
