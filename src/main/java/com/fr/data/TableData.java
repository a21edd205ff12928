package com.fr.data;

import com.fr.base.xml.XMLable;
import com.fr.report.script.Calculator;

/**
 * 表数据: 能生成一个DataModel, 读写时由DataXMLUtils按类名包在TableData标签里.
 */
public interface TableData extends XMLable {

    /**
     * 生成数据模型, 用完由调用者release.
     * @param calculator 算子, 可以为null
     * @return 数据模型
     * @throws TableDataException 取数失败时
     */
    public DataModel createDataModel(Calculator calculator) throws TableDataException;
}
