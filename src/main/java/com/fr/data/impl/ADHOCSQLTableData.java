/*
 * An ad hoc data set made of a connection name and an SQL query, stored in an inner DBTableData.
 * Data fetching, XML reading and XML writing all go through that object. JSON maps datalink and
 * sql onto it and adds type 0.
 */
package com.fr.data.impl;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即席查询的SQL数据集: datasource.xml中的一个命名数据连接和一句SQL.
 * JSON: {"type": 0, "description", "datalink": 连接名, "sql": SQL}.
 */
public class ADHOCSQLTableData extends ADHOCTableData {
    public static final int TYPE = 0;

    private DBTableData dbTableData = new DBTableData();

    public DataModel createDataModel(Calculator calculator) throws TableDataException {
        return dbTableData.createDataModel(calculator);
    }

    public JSONObject createJSON() throws JSONException {
        // The type code and the two DBTableData fields are added to the base object holding the
        // description.
        return super.createJSON().put("type", TYPE).put("datalink", dbTableData.getDatabaseName())
                .put("sql", dbTableData.getQuery());
    }

    public void parseJSON(JSONObject json) throws JSONException {
        super.parseJSON(json);
        // Both keys are read with getString, so a JSON object missing either one is rejected with
        // JSONException.
        dbTableData.setDatabaseName(json.getString("datalink"));
        dbTableData.setQuery(json.getString("sql"));
    }

    public void readXML(XMLableReader reader) {
        // Each reader event goes to both the base class and the inner DBTableData, and each picks
        // out only its own child tags.
        super.readXML(reader);
        dbTableData.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        dbTableData.writeXML(writer);
    }
}
