/*
 * Provides a single process-wide cache whose constructor opens the writable database once and
 * keeps it, with one DAO, for all calls. put stores a response for a URL and request: it updates
 * the newest matching row or inserts a new one, then trims the table to the newest
 * NET_CACHE_MAX_NUM rows by respTime. get returns the newest matching response only while it is
 * younger than the URL's configured lifetime. Both return early for URLs with no configured
 * lifetime.
 */
package com.evtavik.http.httpcahe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtavik.utils.LogUtil;

/**
 * SQLiteOpenHelper构造
 * 调用getReadableDatabase() / getWritableDatabase() 创建、升级数据库.
 * 调用SQLiteDatabase构造CRUD.
 *
 */
public class HttpCaheManager {

    private static final String TAG = HttpCaheManager.class.getSimpleName();
    private SQLiteDatabase db;
    private HttpCaheDao dao;

    private static volatile HttpCaheManager instance;

    private Context context;
    private HttpCaheManager(Context context) {
        HttpCaheDatabaseHelper helper = new HttpCaheDatabaseHelper(context);
        db = helper.getWritableDatabase();
        dao = new HttpCaheDao();
    }

    /**
     * 获取 HttpCaheManager 实例
     *
     * DCL 双重校验锁实现.
     */
    public static HttpCaheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpCaheManager.class) {
                if (instance == null) {
                    instance = new HttpCaheManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * 缓存存储 网络请求
     * 1 如果缓存过了，那么去更新操作
     * 2 如果还没缓存过，就进行插入操作
     */
    public synchronized void put(String url, String req, long reqTime,String resp, long respTime){
        if(HttpCaheConfig.getCacheConfig(url) == 0){
            LogUtil.d(TAG, "url = ", url, ", 配置不需要缓存，直接return");
            return;
        }

        Cursor c = null;
        Cursor cAll = null;
        try {
            HttpCaheEntity vo = new HttpCaheEntity();
            vo.url = url;
            vo.req = req;
            vo.reqTime = reqTime;
            vo.resp = resp;
            vo.respTime = respTime;

            // The lookup matches on url and req only, since vo.id is still null here; the ordering
            // makes the first row the newest.
            c = dao.query(vo, db);
            if (c.moveToFirst()) { // 只更新最新一条缓存
                vo.id = dao.getEntityFromCursor(c).id;
                LogUtil.d(TAG, "已经缓存过，做更新操作: ", vo.toString());
                dao.update(vo, db);
            } else {
                LogUtil.d(TAG, "还未缓存过，做插入操作: ", vo.toString());
                dao.insert(vo, db);
            }

            cAll = dao.query(null, db);
            int count = cAll.getCount();
            LogUtil.d(TAG, "缓存条数为: " + count);
            // Example with the limit of 100 and 102 rows: moveToPosition(99) lands on the 100th
            // newest row, and the loop deletes positions 100 and 101, leaving the newest 100.
            if (count > HttpCaheConfig.NET_CACHE_MAX_NUM) {
                LogUtil.d(TAG, "缓存条数超过最大允许数：" + HttpCaheConfig.NET_CACHE_MAX_NUM,
                        "，需要做删除操作");
                if (cAll.moveToPosition(HttpCaheConfig.NET_CACHE_MAX_NUM - 1)) {
                    while (cAll.moveToNext()) {
                        HttpCaheEntity toRemoveVo = dao.getEntityFromCursor(cAll);
                        dao.delete(toRemoveVo, db);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged; put has no return value, so a failed store is silent to
            // callers.
            LogUtil.e(TAG, e, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            if (cAll != null) {
                cAll.close();
            }
        }
    }


    /**
     * 通过 指定缓存过期时间{@link HttpCaheConfig} 查找是否存在#http网络缓存
     * @param url 请求的url
     * @param request 请求参数
     * @return resp  无数据返回null
     */
    public String get(String url,String request){
        if(HttpCaheConfig.getCacheConfig(url) == 0){
            LogUtil.d(TAG, "url=", url, ", 配置不需要缓存，直接return");
            return null;
        }

        Cursor c = null;
        String resp = null;
        try {
            HttpCaheEntity vo = new HttpCaheEntity();
            vo.url = url;
            vo.req = request;
            // 按respTime降序查询，取最新的一条记录
            c = dao.query(vo, db);
            HttpCaheEntity voFind = null;
            if (c.moveToFirst()) {
                voFind = dao.getEntityFromCursor(c);
            }
            if (voFind != null) {
                LogUtil.d(TAG, "查询到缓存: ", voFind.toString());
                // Example with a 300000 ms lifetime: a response stored 200000 ms ago is returned,
                // while one stored 300000 ms or more ago is not. A null respTime throws on
                // unboxing, and the catch turns that into a null result.
                if (System.currentTimeMillis() - voFind.respTime < HttpCaheConfig.getCacheConfig(url)) {
                    resp = voFind.resp;
                } else {
                    LogUtil.d(TAG, "缓存已过期， 不再使用");
                    resp = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return resp;
    }

}
