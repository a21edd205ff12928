/*
 * A stored entry for a file, holding a parent folder, a display name, a description and a path
 * relative to the management directory. OBJECT_MAPPER maps its properties to the columns of
 * fr_fileentry. parseJSON reads an entry from client JSON, and createJSONConfig writes it back
 * with a node icon chosen from the name's extension. TYPE_PREFIX is the first character of the
 * delete tokens that EntryManager.delEntrys dispatches on.
 */
package com.fr.web.platform.entry;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.authentication.Authentication;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

import java.sql.Types;

/**
 * <p><b>FileNode File Entry.</b></p>
 * 在管理平台中 , FRReport里面的 FileNode与FileEntry相对应.
 * 是一个只能从数据库中访问的节点,有一个上级目录,除了上级目录外还有自定名称,和一个文件相对管理目录的路径这些属性作为其基本信息.
 */
public class FileEntry extends BaseEntry {
    /**
     * delEntrys reads the first character of a token as the type, so this prefix must differ from
     * the prefixes of the other entry types.
     */
    public static final String TYPE_PREFIX = "1";

    public static final String TABLE_NAME = "fr_fileentry";

    public static final String PATH = "path";

    public static final int PATHTYPE = Types.INTEGER;

    private String path;

    /**
     * Properties map to columns: parentId is stored in "parent", displayName in "name" and path in
     * "uri"; id and parent are INTEGER columns.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[] {
            new FieldMapper("id", Types.INTEGER, "id"),
            new FieldMapper("parentId", Types.INTEGER, "parent"),
            new FieldMapper("displayName", Types.VARCHAR, "name"),
            new FieldMapper("description", Types.VARCHAR, "description"),
            new FieldMapper(PATH, Types.VARCHAR, "uri")
    });

    public FileEntry() {
        super();
    }

    public FileEntry(String displayName) {
        super(displayName);
    }

    public FileEntry(String displayName, String description, String path) {
        super(displayName, description);
        this.path = path;
    }

    /**
     * 设置FileNode实体的全路径(相对于管理目录的路径)
     *
     * @param path FileNode路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 得到FileNode实体的全路径
     *
     * @return FileNode路径
     */
    public String getPath() {
        return path;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();

        // The icon is chosen from the display name, not the path. ".cpt" and ".cpr" share the
        // "cpr" icon, and other extensions get no nodeicon key.
        if (getDisplayName().endsWith(".adr")) {
            jo.put("nodeicon", "adr");
        } else if (getDisplayName().endsWith(".cpt") || getDisplayName().endsWith(".cpr")) {
            jo.put("nodeicon", "cpr");
        } else if (getDisplayName().endsWith(".xls")) {
            jo.put("nodeicon", "excel");
        } else if (getDisplayName().endsWith(".doc")) {
            jo.put("nodeicon", "word");
        } else if (getDisplayName().endsWith(".pdf")) {
            jo.put("nodeicon", "pdf");
        } else if (getDisplayName().endsWith(".ad")) {
            jo.put("nodeicon", "analy");
        }
        jo.put("path", getPath());

        return jo;
    }

    /**
     * 生成文件树的JSONObject.
     *
     * @param au 权限认证器
     * @return JSONObject.
     * @throws Exception 包装JSONObject异常
     */
    public JSONObject createJSONConfigFS(Authentication au) throws Exception {
        // The Authentication is not used here, so the file-tree JSON is the same as the plain
        // config.
        return createJSONConfig();
    }

    /**
     * 得到真实的名字: .cpt改为.cpr, 去掉.ad后缀, .adr改为.cpr, 其余不变
     *
     * @return 真实名字
     */
    protected String getRealDisplayName() {
        // For example "a.cpt" becomes "a.cpr", "b.ad" becomes "b" and "c.adr" becomes "c.cpr".
        if (getDisplayName().endsWith(".cpt")) {
            return getDisplayName().substring(0, getDisplayName().length() - 1) + "r";
        } else if (getDisplayName().endsWith(".ad")) {
            return getDisplayName().substring(0, getDisplayName().length() - 3);
        } else if (getDisplayName().endsWith(".adr")) {
            return getDisplayName().substring(0, getDisplayName().length() - 4) + ".cpr";
        } else {
            return getDisplayName();
        }
    }

    public boolean equals(Object o) {
        // Only another FileEntry can be equal; the field comparison itself is left to BaseEntry.
        if (!(o instanceof FileEntry)) {
            return false;
        }

        return super.equals(o);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // The path key is required: getString throws JSONException when it is missing.
        setPath(jo.getString(PATH));
    }
}
