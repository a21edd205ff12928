/*
 * Turns a saved analysis definition file into an AnalyDef that wraps its JSON. Each createAnalyDef
 * call reads the file anew.
 */
package com.fr.web.core.analysis;

import com.fr.web.HttpServletReportletRequest;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * 由保存的分析定义文件(.ad, 内容是分析页面保存的JSON)生成分析定义.
 */
public class AnalyDefCreator {
    private File file;

    public AnalyDefCreator(File file) {
        this.file = file;
    }

    /**
     * 读取定义文件现在的内容. 定义文件没有参数, 所以请求不改变定义.
     */
    public AnalyDef createAnalyDef(HttpServletReportletRequest request) throws Exception {
        // Read fresh each time and decoded as UTF-8; a missing file or invalid JSON throws to the
        // caller.
        return new AnalyDef(new AnalyReport(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))));
    }

    /**
     * 分析定义.
     */
    public static class AnalyDef {
        private AnalyReport report;

        public AnalyDef(AnalyReport report) {
            this.report = report;
        }

        public AnalyReport getReport() {
            return report;
        }
    }

    /**
     * 分析定义中的报表: 数据集(viewname), 标题和分析的设置.
     */
    public static class AnalyReport {
        private JSONObject config;

        public AnalyReport(JSONObject config) {
            this.config = config;
        }

        /**
         * 报表设置的JSON(一份拷贝).
         */
        public JSONObject createJSON() {
            // The copy is made by a string round trip, so changes to the returned object never
            // reach the stored config.
            return new JSONObject(config.toString());
        }
    }
}
