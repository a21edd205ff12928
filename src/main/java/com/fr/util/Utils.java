package com.fr.util;

/**
 * 通用工具.
 */
public class Utils {

    private Utils() {
    }

    /**
     * 把文字转为数字: 整数为Integer或Long, 其余为Double; 不是数字(或为null)时返回null.
     */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        try {
            long l = Long.parseLong(s);
            return l == (int) l ? (Number) new Integer((int) l) : new Long(l);
        } catch (NumberFormatException e) {
            // 不是整数
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
