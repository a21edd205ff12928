/*
 * Writes analysis definitions and results as UTF-8 files under the environment's analysis folder
 * and registers them in the platform's folder tree. saveDefinition and saveResult first check that
 * the named ad-hoc dataset exists, then go through write, which picks a free file name and returns
 * the relative path. That path is then passed to saveDefinitionFileEntry or saveResultFileEntry to
 * create the FileEntry under a parent folder id.
 */
package com.fr.web.core.analysis;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.schedule.ScheduleContext;
import com.fr.web.platform.entry.FileEntry;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 保存分析定义和分析结果: 文件写在环境的analysis/下, 并在管理平台的目录中加上它的FileEntry.
 * 没有分析会话, 所以sessionID不用.
 */
public class AnalysisPortUtil {
    public static final String FOLDER = "analysis";
    public static final String DEFINITION_SUFFIX = ".ad";
    public static final String RESULT_SUFFIX = ".adr";

    private AnalysisPortUtil() {
    }

    /**
     * 把分析定义的JSON写到analysis/&lt;title&gt;.ad(重名时加_1, _2...).
     * @return 文件相对环境的路径; 没有这个即席查询数据集时为null
     */
    public static String saveDefinition(String viewName, String title, JSONObject json, String sessionID) throws Exception {
        // The dataset is only checked for existence; the JSON is saved unchanged.
        if (FRContext.getDatasourceManager().getADHOC(viewName) == null) {
            return null;
        }
        return write(title, DEFINITION_SUFFIX, json.toString());
    }

    /**
     * 把数据集现在的数据写到analysis/&lt;title&gt;.adr: {"viewname", "title", "columns": [列名], "rows": [[值]]}.
     * @return 文件相对环境的路径; 没有这个即席查询数据集时为null
     */
    public static String saveResult(String viewName, String title, String sessionID) throws Exception {
        TableData tableData = FRContext.getDatasourceManager().getADHOC(viewName);
        if (tableData == null) {
            return null;
        }
        DataModel dataModel = tableData.createDataModel(null);
        JSONArray columns = new JSONArray();
        JSONArray rows = new JSONArray();
        for (int col = 0; col < dataModel.getColumnCount(); col++) {
            columns.put(dataModel.getColumnName(col));
        }
        // Every row is collected in memory and written as one JSON document, so the file size
        // follows the dataset size.
        for (int row = 0; row < dataModel.getRowCount(); row++) {
            JSONArray values = new JSONArray();
            for (int col = 0; col < dataModel.getColumnCount(); col++) {
                // Values go in column order, so each row array lines up with the columns array.
                values.put(dataModel.getValueAt(row, col));
            }
            rows.put(values);
        }
        dataModel.release();
        JSONObject result = new JSONObject().put("viewname", viewName).put("title", title)
                .put("columns", columns).put("rows", rows);
        return write(title, RESULT_SUFFIX, result.toString());
    }

    /**
     * 在目录fid下加上分析定义文件的FileEntry, 名字是fname加.ad(没有fname时用文件名).
     */
    public static void saveDefinitionFileEntry(long fid, String fname, String description, String path) {
        saveFileEntry(fid, fname, description, path, DEFINITION_SUFFIX);
    }

    /**
     * 在目录fid下加上分析结果文件的FileEntry, 名字是fname加.adr(没有fname时用文件名).
     */
    public static void saveResultFileEntry(long fid, String fname, String description, String path) {
        saveFileEntry(fid, fname, description, path, RESULT_SUFFIX);
    }

    private static void saveFileEntry(long fid, String fname, String description, String path, String suffix) {
        // With fname blank and path "analysis/sales_1.ad", the name is "sales_1.ad"; "Q1" becomes
        // "Q1.ad", and "Q1.ad" is kept as it is.
        String name = StringUtils.isBlank(fname) ? path.substring(path.lastIndexOf('/') + 1)
                : fname.endsWith(suffix) ? fname : fname + suffix;
        FileEntry entry = new FileEntry(name, description, path);
        entry.setParentId(fid);
        // The entry is saved through the schedule DAO under parent folder fid.
        ScheduleContext.getJdbcDaoManager().saveOrUpdate(entry);
    }

    private static String write(String title, String suffix, String text) throws Exception {
        File dir = new File(FRContext.getCurrentEnv().getPath(), FOLDER);
        // If the folder cannot be made, opening the file below fails with an exception.
        dir.mkdirs();
        // 标题中不能出现在文件名里的字符换成_
        String base = StringUtils.isBlank(title) ? FOLDER : title.replaceAll("[\\\\/:*?\"<>|]", "_");
        File file = new File(dir, base + suffix);
        // Existing files are never overwritten: if Sales.ad exists, Sales_1.ad is tried, then
        // Sales_2.ad, and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + suffix);
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            // The writer is closed even when writing fails.
            writer.close();
        }
        // The returned path always uses "/" whatever the platform separator.
        return FOLDER + "/" + file.getName();
    }
}
