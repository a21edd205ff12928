/*
 * Keeps one instance per thread, created on first access, so each reading thread records its own
 * XML version through setXmlVersionByString.
 */
package com.fr.report.io.xml;

/**
 * 读取中的xml文件的版本, 当前线程共享.
 */
public class SynchronizedVersion {
    private static ThreadLocal current = new ThreadLocal() {
        protected Object initialValue() {
            return new SynchronizedVersion();
        }
    };

    private String xmlVersion;

    public static SynchronizedVersion getSynchronizedVersion() {
        return (SynchronizedVersion) current.get();
    }

    public void setXmlVersionByString(String version) {
        this.xmlVersion = version;
    }
}
