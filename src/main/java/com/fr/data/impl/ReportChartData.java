/*
 * Chart data held in arrays: one label per category, one label per series, and values indexed by
 * series first, then category. The fields are protected so a subclass can fill them in after
 * construction.
 */
package com.fr.data.impl;

import com.fr.data.ChartData;

/**
 * 由数组给出的图表数据: values[系列][分类].
 */
public class ReportChartData implements ChartData {
    protected Object[] categoryLabels;
    protected Object[] seriesLabels;
    protected Object[][] values;

    public ReportChartData(Object[] categoryLabels, String[] seriesLabels, Object[][] values) {
        // The given arrays are stored directly, so later changes to them show through.
        this.categoryLabels = categoryLabels;
        this.seriesLabels = seriesLabels;
        this.values = values;
    }

    public int getCategoryLabelCount() {
        return categoryLabels.length;
    }

    public Object getCategoryLabel(int index) {
        return categoryLabels[index];
    }

    public int getSeriesCount() {
        return seriesLabels.length;
    }

    public Object getSeriesLabel(int index) {
        return seriesLabels[index];
    }

    public Object getValueAt(int series, int category) {
        // The series index comes first. Out-of-range indexes throw ArrayIndexOutOfBoundsException.
        return values[series][category];
    }
}
