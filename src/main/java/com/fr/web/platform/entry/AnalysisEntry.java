/*
 * Describes an analysis node stored in the fr_analysisentry table. It has the same properties as
 * FileEntry, maps them to columns through OBJECT_MAPPER, and puts "4" before its id in JSON.
 */
package com.fr.web.platform.entry;

import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

import java.sql.Types;

/**
 * 分析节点: 与FileEntry相同的属性, 存在fr_analysisentry中.
 */
public class AnalysisEntry extends FileEntry {
    public static final String TYPE_PREFIX = "4";

    public static final String TABLE_NAME = "fr_analysisentry";

    /**
     * Pairs each property with a SQL type and a column. For example, parentId goes to an INTEGER
     * column named parent, and PATH goes to uri.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[] {
            new FieldMapper("id", Types.INTEGER, "id"),
            new FieldMapper("parentId", Types.INTEGER, "parent"),
            new FieldMapper("displayName", Types.VARCHAR, "name"),
            new FieldMapper("description", Types.VARCHAR, "description"),
            new FieldMapper(PATH, Types.VARCHAR, "uri")
    });

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }
}
