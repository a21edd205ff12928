package com.fr.data.impl;

import com.fr.base.xml.XMLable;

/**
 * 数据连接.
 */
public interface Connection extends XMLable {
}
