/*
 * The base for ad hoc data sets, which share an optional description. Subclasses extend createJSON
 * and parseJSON with a type code and their own fields, and call these methods first. In XML the
 * description is a Description text element.
 */
package com.fr.data.impl;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即席查询的数据集: 带描述的表数据, 按名字存在datasource.xml的ADHOCMap中.
 * JSON: {"type": 子类的TYPE, "description": 描述, 子类的内容...}.
 */
public abstract class ADHOCTableData implements TableData {
    private String description;

    public String getDescription() {
        return description;
    }

    /**
     * 数据集的JSON, 子类加上type和自己的内容.
     */
    public JSONObject createJSON() throws JSONException {
        // Subclasses add their type and content to this object.
        return new JSONObject().put("description", description);
    }

    /**
     * 从JSON读取描述(可以没有), 子类读取自己的内容.
     */
    public void parseJSON(JSONObject json) throws JSONException {
        // With a null default, a missing key leaves the description null instead of failing.
        description = json.optString("description", null);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Description".equals(reader.getTagName())) {
            description = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null description writes no element, so it stays null when read back.
        if (description != null) {
            writer.startTAG("Description").textNode(description).end();
        }
    }
}
