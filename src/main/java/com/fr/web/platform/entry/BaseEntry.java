/*
 * Holds what every platform node shares: its id, its parent folder's id, its display name and its
 * description. It turns these into JSON and reads them back. Subclasses supply only the type
 * prefix, which createJSONConfig puts before the numeric id. parseJSON reads every field except
 * id, so a parsed node keeps whatever id it already had. equals compares the four fields and
 * ignores the node kind.
 */
package com.fr.web.platform.entry;

import com.fr.base.core.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节点的公共部分: id, 上级目录的id, 显示名和描述.
 * JSON中的"id"是类型前缀加id, 如目录5是"05", 模板5是"25".
 */
public abstract class BaseEntry implements Entry, Cloneable {
    private long id;
    private long parentId;
    private String displayName;
    private String description;

    public BaseEntry() {
    }

    public BaseEntry(String displayName) {
        this.displayName = displayName;
    }

    public BaseEntry(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * 类型前缀, 即EntryManager.delEntrys中的类型码.
     */
    public abstract String getTypePrefix();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // This is string concatenation, not addition: prefix "4" and id 12 give "412".
        jo.put("id", getTypePrefix() + id);
        jo.put("text", displayName);
        jo.put("description", description);
        jo.put("parentId", parentId);
        return jo;
    }

    /**
     * 读"text"(必需), "description"和"parentId"(没有时为根目录的子节点).
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        setDisplayName(jo.getString("text"));
        // A missing description becomes null, not an empty string.
        setDescription(jo.optString("description", null));
        // Without "parentId" the node is placed under the root folder. getRootFolderEntry() is
        // still called when the key is present, because Java evaluates the argument first.
        setParentId(jo.optLong("parentId", EntryManager.getRootFolderEntry().getId()));
    }

    public boolean equals(Object o) {
        // instanceof also rejects null. Two entries of different subclasses with equal fields
        // compare as equal, because the type prefix is not compared.
        if (!(o instanceof BaseEntry)) {
            return false;
        }
        BaseEntry other = (BaseEntry) o;
        return other.id == id && other.parentId == parentId
                && ComparatorUtils.equals(other.displayName, displayName)
                && ComparatorUtils.equals(other.description, description);
    }

    /**
     * Object.clone copies the two longs and shares the two String references.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
