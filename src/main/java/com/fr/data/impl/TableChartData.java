/*
 * Builds chart data by grouping the rows of a TableData. Rows with equal values in the change
 * columns form one group, and each group becomes a category. Groups are sorted by the per-column
 * sort orders. Each summary column becomes a series whose value per group is what its DataFunction
 * returns after being fed that group's rows. The data model is created and released inside the
 * constructor, and any failure leaves empty arrays.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.DataFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 由表数据汇总成的图表数据: 按变化列分组, 组按各列的排序排列(ORIGINAL保持出现顺序),
 * 每个分组是一个分类; 每个汇总列是一个系列, 值是该列在组内各行经其函数汇总的结果.
 * 多个变化列时分类名是各值以"-"连起来的文字.
 */
public class TableChartData extends ReportChartData {

    public TableChartData(TableData tableData, int[] changeIndex, SortOrder[] sortOrders,
                          int[] summaryIndex, DataFunction[] functions) {
        // Empty arrays are set first, so a failed build still gives zero categories and zero
        // series instead of null arrays.
        super(new Object[0], new String[0], new Object[0][]);
        try {
            DataModel model = tableData.createDataModel(null);
            try {
                build(model, changeIndex, sortOrders, summaryIndex, functions);
            } finally {
                // The model is released in finally, whether or not build succeeds.
                model.release();
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    private void build(DataModel model, int[] changeIndex, final SortOrder[] sortOrders,
                       int[] summaryIndex, DataFunction[] functions) throws Exception {
        List keys = new ArrayList();
        // Keys are Lists, which compare by element values, so rows with equal change-column values
        // map to the same group.
        Map groups = new HashMap();
        for (int r = 0, rowCount = model.getRowCount(); r < rowCount; r++) {
            List key = new ArrayList();
            for (int i = 0; i < changeIndex.length; i++) {
                key.add(model.getValueAt(r, changeIndex[i]));
            }
            List rows = (List) groups.get(key);
            if (rows == null) {
                rows = new ArrayList();
                groups.put(key, rows);
                // keys holds groups in first-appearance order, since the HashMap keeps no order.
                keys.add(key);
            }
            rows.add(new Integer(r));
        }
        // Collections.sort is stable, so groups that tie, for example under ORIGINAL, keep their
        // first-appearance order.
        Collections.sort(keys, new Comparator() {
            public int compare(Object o1, Object o2) {
                // sortOrders[i] applies to the i-th change column of the key. A null order counts
                // as ORIGINAL and never separates two keys.
                for (int i = 0; i < sortOrders.length; i++) {
                    int order = sortOrders[i] == null ? SortOrder.ORIGINAL : sortOrders[i].getOrder();
                    int c = order == SortOrder.ORIGINAL ? 0 : compareValue(((List) o1).get(i), ((List) o2).get(i));
                    if (c != 0) {
                        // The first column that differs decides the order, and DESC reverses that
                        // comparison.
                        return order == SortOrder.DESC ? -c : c;
                    }
                }
                return 0;
            }
        });

        String[] series = new String[summaryIndex.length];
        Object[][] vs = new Object[series.length][keys.size()];
        for (int s = 0; s < series.length; s++) {
            // A series label is the summary column's name in the model.
            series[s] = model.getColumnName(summaryIndex[s]);
            for (int k = 0; k < keys.size(); k++) {
                List rows = (List) groups.get(keys.get(k));
                for (int i = 0; i < rows.size(); i++) {
                    functions[s].addData(model.getValueAt(((Integer) rows.get(i)).intValue(), summaryIndex[s]));
                }
                // Example: rows (East, 10), (West, 5), (East, 3) with a sum give East = 13 and
                // West = 5. reset clears the function so the next group starts from empty.
                vs[s][k] = functions[s].getResult();
                functions[s].reset();
            }
        }
        Object[] categories = new Object[keys.size()];
        for (int k = 0; k < categories.length; k++) {
            List key = (List) keys.get(k);
            // With one change column the raw value is the label. Several columns give text such as
            // East-Q1.
            if (key.size() == 1) {
                categories[k] = key.get(0);
            } else {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < key.size(); i++) {
                    sb.append(i == 0 ? "" : "-").append(key.get(i));
                }
                categories[k] = sb.toString();
            }
        }
        this.categoryLabels = categories;
        this.seriesLabels = series;
        this.values = vs;
    }

    /**
     * null在前, 数字按大小, 同类可比较的值按compareTo, 其余按文字.
     */
    private static int compareValue(Object a, Object b) {
        // null sorts before any value, and two nulls are equal.
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers of different types are compared as doubles, so Integer 2 and Double 2.0 are
            // equal.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        // Mixed types that are not both numbers are compared by their toString text.
        return a.toString().compareTo(b.toString());
    }
}
