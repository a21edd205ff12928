package com.fr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 公用方法.
 */
public class Utils {

    private Utils() {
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
        out.flush();
    }
}
