/*
 * Process-wide singleton that hands out one ReportEntry per reportlet path, so repeated requests
 * share a loaded template. The whole cache is dropped whenever the current environment object
 * changes.
 */
package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;

import java.util.HashMap;
import java.util.Map;

/**
 * 模板的缓存: 每个reportlet路径一个ReportEntry, 模板从当前环境读取后保存.
 */
public class ReportManager {
    private static ReportManager manager = new ReportManager();

    private Env env = null;
    private Map entryMap = new HashMap();

    public static ReportManager getInstance() {
        return manager;
    }

    private ReportManager() {
    }

    /**
     * 路径对应的ReportEntry. 当前环境换了时, 之前的都不再用.
     * @param reportletPath reportlets/下的模板路径
     * @return ReportEntry
     */
    public synchronized ReportEntry getReportEntry(String reportletPath) {
        // Compared by identity, so any different Env instance, even one describing the same place,
        // empties the cache and all templates are read again.
        if (env != FRContext.getCurrentEnv()) {
            env = FRContext.getCurrentEnv();
            entryMap.clear();
        }
        // A HashMap accepts a null key, so a null path gets its own entry like any other.
        ReportEntry entry = (ReportEntry) entryMap.get(reportletPath);
        if (entry == null) {
            entry = new ReportEntry(reportletPath);
            entryMap.put(reportletPath, entry);
        }
        return entry;
    }
}
