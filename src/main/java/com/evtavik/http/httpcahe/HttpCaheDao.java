/*
 * Runs the SQLite reads and writes for the HTTP cache table. query builds an AND-joined equality
 * filter from whichever of id, url and req are set, and always sorts the newest respTime first.
 * getEntityFromCursor turns a row from such a cursor into an entity by column position. insert,
 * update and delete report failure through their return values and log exceptions instead of
 * throwing. Callers pass in an open database and must close any cursor they get back.
 */
package com.evtavik.http.httpcahe;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtavik.utils.LogUtil;

import java.util.ArrayList;

/**
 * 在SQLiteDatabase上做CRUD的实现方法.
 *
 */
public class HttpCaheDao {
    private static final String TAG = HttpCaheDao.class.getSimpleName();
    /**
     * Returns a cursor the caller must close. Example: with url and req set and id null, the
     * selection is "url = ? and req = ?" with args [url, req]. A null entity, or one with all
     * three unset, gives no selection, so every row comes back.
     */
    public Cursor query(HttpCaheEntity httpCaheVo, SQLiteDatabase db) {
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = "respTime desc";
        String limit = null;
        if (httpCaheVo != null) {
            StringBuilder selectionSb = new StringBuilder();
            String and = " and ";
            ArrayList<String> selectArgList = new ArrayList<String>();
            if (httpCaheVo.id != null) {
                selectionSb.append(HttpCaheDbConstants.COLUMN_ID)
                        .append(" = ?").append(and);
                selectArgList.add(httpCaheVo.id.toString());
            }
            if (httpCaheVo.url != null) {
                selectionSb.append(HttpCaheDbConstants.COLUMN_URL)
                        .append(" = ?").append(and);
                selectArgList.add(httpCaheVo.url);
            }
            if (httpCaheVo.req != null) {
                selectionSb.append(HttpCaheDbConstants.COLUMN_REQ)
                        .append(" = ?").append(and);
                selectArgList.add(httpCaheVo.req);
            }
            // The trailing " and " is cut only when at least one condition was added; otherwise
            // selection stays null.
            if (selectArgList.size() > 0) {
                selectionSb.delete(selectionSb.length() - and.length(),
                        selectionSb.length());
                selection = selectionSb.toString();
                selectionArgs = selectArgList.toArray(new String[selectArgList
                        .size()]);
            }
        }
        return db.query(HttpCaheDbConstants.TABLE_NAME, null, selection,
                selectionArgs, null, null, orderBy, limit);
    }
    /**
     * Always writes all five non-id columns, nulls included. Returns the new row id, or -1 when
     * the insert fails or throws.
     */
    public long insert(HttpCaheEntity httpCaheVo, SQLiteDatabase db) {
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(HttpCaheDbConstants.COLUMN_URL, httpCaheVo.url);
            values.put(HttpCaheDbConstants.COLUMN_REQ, httpCaheVo.req);
            values.put(HttpCaheDbConstants.COLUMN_REQTIME, httpCaheVo.reqTime);
            values.put(HttpCaheDbConstants.COLUMN_RESP, httpCaheVo.resp);
            values.put(HttpCaheDbConstants.COLUMN_RESPTIME, httpCaheVo.respTime);
            id = db.insert(HttpCaheDbConstants.TABLE_NAME, null, values);
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return id;
    }
    /**
     * Changes only the reqTime, resp and respTime values that are non-null; url and req stay as
     * stored. Returns false when id is null or an exception occurs, and true otherwise, even if no
     * row has that id.
     */
    public boolean update(HttpCaheEntity httpCaheVo, SQLiteDatabase db) {
        boolean ret = false;
        try {
            if (httpCaheVo.id != null) {
                String whereClause = HttpCaheDbConstants.COLUMN_ID + "=?";
                String[] whereArgs = new String[] { httpCaheVo.id.toString() };
                ContentValues values = new ContentValues();
                if (httpCaheVo.reqTime != null) {
                    values.put(HttpCaheDbConstants.COLUMN_REQTIME,
                            httpCaheVo.reqTime);
                }
                if (httpCaheVo.resp != null) {
                    values.put(HttpCaheDbConstants.COLUMN_RESP, httpCaheVo.resp);
                }
                if (httpCaheVo.respTime != null) {
                    values.put(HttpCaheDbConstants.COLUMN_RESPTIME,
                            httpCaheVo.respTime);
                }
                db.update(HttpCaheDbConstants.TABLE_NAME, values, whereClause,
                        whereArgs);
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return ret;
    }
    /**
     * With a null id the where clause stays null, which makes SQLiteDatabase.delete remove every
     * row in the table.
     */
    public boolean delete(HttpCaheEntity httpCaheVo, SQLiteDatabase db) {
        boolean ret = false;
        try {
            String whereClause = null;
            String[] whereArgs = null;
            if (httpCaheVo.id != null) {
                whereClause = HttpCaheDbConstants.COLUMN_ID + "=?";
                whereArgs = new String[] { httpCaheVo.id.toString() };
            }
            db.delete(HttpCaheDbConstants.TABLE_NAME, whereClause, whereArgs);
            ret = true;
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return ret;
    }
    /**
     * Reads by fixed index, so it depends on the cursor holding all columns in the table's
     * creation order (_id, url, req, reqTime, resp, respTime), as query's null projection gives.
     * Null columns leave the matching field null.
     */
    public HttpCaheEntity getEntityFromCursor(Cursor c) {
        HttpCaheEntity httpCaheVo = new HttpCaheEntity();
        httpCaheVo.id = c.getLong(0);
        if (!c.isNull(1)) {
            httpCaheVo.url = c.getString(1);
        }
        if (!c.isNull(2)) {
            httpCaheVo.req = c.getString(2);
        }
        if (!c.isNull(3)) {
            httpCaheVo.reqTime = c.getLong(3);
        }
        if (!c.isNull(4)) {
            httpCaheVo.resp = c.getString(4);
        }
        if (!c.isNull(5)) {
            httpCaheVo.respTime = c.getLong(5);
        }
        return httpCaheVo;
    }
    /**
     * Returns null when no row has this id; the cursor is closed before returning.
     */
    public HttpCaheEntity getEntityById(long id, SQLiteDatabase db) {
        Cursor c = null;
        HttpCaheEntity httpCaheVo = null;
        HttpCaheEntity httpCaheVoTmp = new HttpCaheEntity();
        httpCaheVoTmp.id = id;
        c = query(httpCaheVoTmp, db);
        if (c.moveToFirst()) {
            httpCaheVo = getEntityFromCursor(c);
        }
        c.close();
        return httpCaheVo;
    }
}
