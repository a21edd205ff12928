package com.fr.base.core;

import java.io.OutputStream;

/**
 * STAND-IN for the licence decoder: it decodes nothing and always throws, so no licence is ever
 * read and the checks behind it stay in force. There is no key and no way around it.
 */
public class RSADecode {

    private RSADecode() {
    }

    /**
     * 不解码, 总是抛出异常.
     * @param bytes licence字节
     * @param out 输出
     */
    public static void decode(byte[] bytes, OutputStream out) throws Exception {
        throw new Exception("No licence decoder in this build.");
    }
}
