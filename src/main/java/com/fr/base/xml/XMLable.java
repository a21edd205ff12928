package com.fr.base.xml;

/**
 * 可以读写xml的对象.
 */
public interface XMLable extends XMLReadable, XMLWriter {
}
