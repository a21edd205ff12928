/*
 * A named ad hoc data set that points to a server data set by name. Each createDataModel call
 * looks up the current data set under that name and delegates to it, passing the calculator on.
 * JSON adds type 1 and the name to the base description, and XML adds a NamedTableData element
 * after the Description.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即席查询的数据集, 取datasource.xml中按名字的服务器数据集(TableDataMap)的数据.
 * JSON: {"type": 1, "description", "tabledata": 服务器数据集的名字}.
 */
public class ADHOCNamedTableData extends ADHOCTableData {
    public static final int TYPE = 1;

    private String tableDataName;

    public DataModel createDataModel(Calculator calculator) throws TableDataException {
        // The lookup happens on every call, so a renamed or removed data set shows up as an
        // exception only when data is fetched.
        TableData tableData = FRContext.getDatasourceManager().getTableData(tableDataName);
        if (tableData == null) {
            throw new TableDataException("No server data set named " + tableDataName);
        }
        return tableData.createDataModel(calculator);
    }

    public JSONObject createJSON() throws JSONException {
        // The base object carries the description, and this call adds the type code and the
        // referenced name.
        return super.createJSON().put("type", TYPE).put("tabledata", tableDataName);
    }

    public void parseJSON(JSONObject json) throws JSONException {
        super.parseJSON(json);
        // getString throws JSONException when tabledata is missing, so the name is required while
        // the description is optional.
        tableDataName = json.getString("tabledata");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The base class handles Description first, and this class only reacts to its own
        // NamedTableData element.
        if (reader.isChildNode() && "NamedTableData".equals(reader.getTagName())) {
            tableDataName = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("NamedTableData").attr("name", tableDataName).end();
    }
}
