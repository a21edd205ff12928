/*
 * Abstract XMLReadable holding one changeable object, so a nested reader can carry an outside
 * value in or out.
 */
package com.fr.base.xml;

/**
 * 带一个对象的XMLReadable, 用于把外部的值带进嵌套的读取器.
 */
public abstract class XMLObject implements XMLReadable {
    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }
}
