/*
 * Holds one cache's settings and moves them between JSON (parseJSON) and XML attributes (readXML,
 * writeXML). Defaults are 10000 elements, LRU eviction and 0 for both time limits.
 */
package com.fr.base.cache;

import com.fr.base.cache.store.MemoryStoreEvictionPolicy;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个缓存的设置: 内存中最多的元素数, 移出策略, 空闲和存活的秒数(0为不限).
 */
public class CacheConfig implements XMLable {
    private int maxElementsInMemory = 10000;
    private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
    private long timeToIdleSeconds = 0;
    private long timeToLiveSeconds = 0;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    /**
     * 读取fr_server_getcacheinfo写出的键; 有错时不改变任何值.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // Every value is read and checked into locals before any field is set, so a missing key or
        // unknown policy throws with the old settings intact.
        int max = jo.getInt("maxElementsInMemory");
        String policyName = jo.getString("memoryStoreEvictionPolicy");
        // fromString matches names ignoring case and gives null for anything else, including a
        // null name.
        MemoryStoreEvictionPolicy policy = MemoryStoreEvictionPolicy.fromString(policyName);
        if (policy == null) {
            throw new JSONException("Unknown memoryStoreEvictionPolicy: " + policyName);
        }
        long tti = jo.getLong("timeToIdleSeconds");
        long ttl = jo.getLong("timeToLiveSeconds");
        maxElementsInMemory = max;
        memoryStoreEvictionPolicy = policy;
        timeToIdleSeconds = tti;
        timeToLiveSeconds = ttl;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Each attribute falls back to the current value, so an attribute absent from the XML
            // leaves that setting unchanged. An unrecognised policy name is ignored the same way.
            maxElementsInMemory = reader.getAttrAsInt("maxElementsInMemory", maxElementsInMemory);
            MemoryStoreEvictionPolicy policy = MemoryStoreEvictionPolicy.fromString(
                    reader.getAttrAsString("memoryStoreEvictionPolicy", null));
            if (policy != null) {
                memoryStoreEvictionPolicy = policy;
            }
            timeToIdleSeconds = reader.getAttrAsLong("timeToIdleSeconds", timeToIdleSeconds);
            timeToLiveSeconds = reader.getAttrAsLong("timeToLiveSeconds", timeToLiveSeconds);
        }
    }

    /**
     * 写出属性, 标签由调用者开始和结束.
     */
    public void writeXML(XMLPrintWriter writer) {
        // name() writes the upper-case constant, e.g. LRU, which fromString reads back, so
        // writeXML and readXML round-trip.
        writer.attr("maxElementsInMemory", maxElementsInMemory)
                .attr("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy.name())
                .attr("timeToIdleSeconds", timeToIdleSeconds)
                .attr("timeToLiveSeconds", timeToLiveSeconds);
    }
}
