/*
 * 平台的替身（stand-in）：页面缓存，随页面存活的字符串键值。
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    /** 放入 null 即移除 */
    void put(String key, String value);

    void remove(String key);
}
