package com.fr.data;

/**
 * 图表数据: 分类, 系列和每个系列在每个分类上的值.
 */
public interface ChartData {

    public int getCategoryLabelCount();

    public Object getCategoryLabel(int index);

    public int getSeriesCount();

    public Object getSeriesLabel(int index);

    /**
     * @param series 系列
     * @param category 分类
     * @return 值
     */
    public Object getValueAt(int series, int category);
}
