package com.fr.base.core;

/**
 * STAND-IN for the licence holder: the real class gives the env's licence bytes. This project has no
 * licence, so getBytes() gives none (an empty array) and the checks that read it stay in force.
 */
public class FRCoreContext {

    private FRCoreContext() {
    }

    /**
     * 环境的licence字节, 这里没有licence.
     * @return 空数组
     */
    public static byte[] getBytes() {
        return new byte[0];
    }
}
