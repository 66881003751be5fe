/*
 * Single shared BaseCache that ExecuteSqlTag uses to hold query results under the main key
 * exe_sql, each entry living 30 minutes (1800 seconds).
 */
package net.calnevik.core.base.taglib;

import net.calnevik.core.base.cache.BaseCache;

/**
 * 标签ExecuteSqlTag缓存机制实现
 * 按照Sql标签的key、参数、分页及数据类型做为缓存的key
 * 查询结果作为缓存的value
 * 集合和其他对象统一对象形式缓存
 */
class ExecuteSqlCache extends BaseCache {
    /**
     * 单例实例
     */
    private static ExecuteSqlCache executeSqlCache = null;

    /**
     * 构造器.<br>
     */
    private ExecuteSqlCache() {
    }

    /**
     * 缓存对象名称key
     */
    @Override
    public String mainKey() {
        return "exe_sql";
    }

    /**
     * 缓存时间
     * 
     * @return 秒
     */
    @Override
    public int timeToLiveSeconds() {
        return 30 * 60;
    }

    /**
     * 获取对象方法
     * 
     * @return ExecuteSqlCache实例
     */
    public static synchronized ExecuteSqlCache getInstance() {
        // Synchronized so concurrent first calls cannot create two instances; the constructor is
        // private, so this is the only way to obtain one.
        if (executeSqlCache == null) {
            executeSqlCache = new ExecuteSqlCache();
        }
        return executeSqlCache;
    }
}
