package com.fr.base.cache.store;

/**
 * 缓存满时移出元素的策略: 最近最少使用, 最不常用, 先进先出.
 */
public enum MemoryStoreEvictionPolicy {
    LRU, LFU, FIFO;

    /**
     * 按名字(不分大小写)取策略.
     * @param name 名字
     * @return 策略, 没有这个名字时为null
     */
    public static MemoryStoreEvictionPolicy fromString(String name) {
        MemoryStoreEvictionPolicy[] all = values();
        for (int i = 0; i < all.length; i++) {
            if (all[i].name().equalsIgnoreCase(name)) {
                return all[i];
            }
        }
        return null;
    }
}
