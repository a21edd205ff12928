package com.fr.data.core;

import java.util.List;

/**
 * 表数据的工具.
 */
public class DataUtils {

    private DataUtils() {
    }

    /**
     * 在已有的列名中取一个不重复的名字: 没有重复时就是name, 否则是name后跟最小的不重复序号(name1, name2, ...).
     * @param nameList 已有的列名
     * @param name 列名
     * @return 不重复的列名
     */
    public static String getOnlyColumnName(List nameList, String name) {
        if (!nameList.contains(name)) {
            return name;
        }
        int i = 1;
        while (nameList.contains(name + i)) {
            i++;
        }
        return name + i;
    }
}
