/*
 * Reads and writes table data and summary functions by class name. Writing wraps a TableData's own
 * XML in a TableData tag whose class attribute holds its runtime class. Reading instantiates that
 * class through its no-argument constructor and lets it read its own content.
 */
package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.util.function.DataFunction;

import java.util.logging.Level;

/**
 * 表数据和汇总函数的XML读写. 表数据写作&lt;TableData class="类名"&gt;内容&lt;/TableData&gt;.
 */
public class DataXMLUtils {

    private DataXMLUtils() {
    }

    /**
     * 按类名生成汇总函数.
     * @param className DataFunction子类的类名
     * @return 新的汇总函数
     * @throws Exception 类不存在或不是DataFunction时
     */
    public static DataFunction readXMLDataFunction(String className) throws Exception {
        // Needs a public no-argument constructor. A class that is not a DataFunction fails with
        // ClassCastException.
        return (DataFunction) Class.forName(className).getConstructor().newInstance();
    }

    /**
     * 读取reader所在的TableData标签, 类名不能用时记下警告并返回null.
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        try {
            // Any failure in the class lookup, instantiation or reading is caught below, so
            // callers get null instead of an exception.
            TableData tableData = (TableData) Class.forName(className).getConstructor().newInstance();
            reader.readXMLObject(tableData);
            return tableData;
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "Cannot read TableData " + className, e);
            return null;
        }
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        // The runtime class name is stored so that readXMLTableData can create the same class
        // again.
        writer.startTAG("TableData").attr("class", tableData.getClass().getName());
        tableData.writeXML(writer);
        writer.end();
    }
}
