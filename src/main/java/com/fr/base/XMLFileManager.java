package com.fr.base;

import com.fr.base.xml.XMLable;

/**
 * 保存在env的resources目录下的xml文件.
 */
public abstract class XMLFileManager implements XMLable {

    /**
     * 文件名.
     * @return 文件名
     */
    public abstract String fileName();
}
