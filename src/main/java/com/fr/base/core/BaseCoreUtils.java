package com.fr.base.core;

/**
 * 基础工具方法.
 */
public class BaseCoreUtils {

    private BaseCoreUtils() {
    }

    /**
     * 用分隔符连接数组的元素.
     * @param array 数组
     * @param separator 分隔符
     * @return 连接成的字符串, 空数组为""
     */
    public static String join(Object[] array, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
