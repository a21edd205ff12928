/*
 * Static helpers for parsing numbers, formatting numbers and copying streams; the private
 * constructor keeps the class from being instantiated.
 */
package com.fr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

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
            // A long that survives the int cast is returned as an Integer: "42" gives Integer 42,
            // while "3000000000" gives a Long.
            return l == (int) l ? (Number) new Integer((int) l) : new Long(l);
        } catch (NumberFormatException e) {
            // 不是整数
        }
        try {
            // Non-integers such as "1.5" or "1e3" become a Double; Double.valueOf also accepts
            // "NaN" and "Infinity".
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 数字的文字, 不带多余的0: 80.0为"80", 80.50为"80.5".
     */
    public static String doubleToString(double d) {
        // Going through Double.toString avoids the binary expansion of BigDecimal(double), so 0.1
        // stays "0.1", and toPlainString turns 1.0E10 into "10000000000". NaN and Infinity throw
        // NumberFormatException.
        return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
    }

    /**
     * 把输入流的所有字节写到输出流, 不关闭两个流.
     * @param in 输入流
     * @param out 输出流
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The flush pushes out buffered bytes, since the caller keeps the stream open.
        out.flush();
    }
}
