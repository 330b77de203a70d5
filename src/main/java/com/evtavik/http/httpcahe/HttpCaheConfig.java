/*
 * Maps exact URL strings to a cache lifetime in milliseconds; a URL with no entry gets 0, which
 * the cache manager treats as "do not cache".
 */
package com.evtavik.http.httpcahe;

import java.util.HashMap;

/**
 * Http 缓存处理的配置类
 *
 */
public class HttpCaheConfig {

    // 保存最多的缓存记录条数
    public static final int NET_CACHE_MAX_NUM = 100;
    
    /**
     * Returns 0 both for unknown URLs and for a null stored value.
     */
    public static long getCacheConfig(String url){
        long ret = 0;
        if(cacheConfig.containsKey(url)){
            Long time = cacheConfig.get(url);
            ret = time == null ? 0 : time;
        }
        return ret;
    }
    
    
    private static HashMap<String, Long> cacheConfig = new HashMap<String, Long>();
    static{
        // 配置url对应的有效期时间，单位：毫秒
        cacheConfig.put("url_path", 300000l);  // 5分钟
    }
}
