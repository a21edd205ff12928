/*
 * Holds fixed server settings such as the offered charset names.
 */
package com.fr.web.core;

/**
 * 服务器的常量.
 */
public class ServerConstants {

    /**
     * 服务器字符集可选的编码.
     */
    public static final String[] ENCODING_ARRAY = {
            "UTF-8", "GBK", "GB2312", "GB18030", "BIG5", "EUC_JP", "EUC_KR", "ISO-8859-1"
    };

    private ServerConstants() {
    }
}
