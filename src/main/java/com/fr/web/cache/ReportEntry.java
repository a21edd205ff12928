/*
 * Lazily loads and holds the template for one reportlet path, reading it through the current
 * environment on first use or on every call when the cache manager asks for constant reloading.
 */
package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.report.TemplateWorkBook;

import java.io.IOException;

/**
 * 一个reportlet路径的模板: 第一次用到时从当前环境读取并保存, CacheManager要求总是重新读取时每次都读.
 */
public class ReportEntry {
    private String reportletPath;
    private TemplateWorkBook workBook = null;

    public ReportEntry(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    /**
     * 模板.
     * @return 模板
     * @throws IOException 模板读不到时
     */
    public synchronized TemplateWorkBook getWorkBookTemplate() throws IOException {
        // Because the method is synchronized, concurrent first calls read the template once; when
        // always-reload is on, every call rereads it.
        if (workBook == null || FRContext.getCacheManager().isAlwaysReloadTpl()) {
            try {
                workBook = FRContext.getCurrentEnv().readTemplate(reportletPath);
            } catch (Exception e) {
                // Any exception, checked or not, is wrapped as IOException with the path; workBook
                // keeps its previous value, so after a failed first load it stays null and the
                // next call tries again.
                throw new IOException("Cannot read template " + reportletPath + ": " + e.getMessage(), e);
            }
        }
        return workBook;
    }
}
