/*
 * Describes a link entry stored in fr_urlentry with the type prefix "3". createJSONConfig emits
 * the stored url as is, while createJSONConfigFS passes it through TemplateUtils.render first;
 * parseJSON reads the url back.
 */
package com.fr.web.platform.entry;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.privilege.authentication.Authentication;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

import java.sql.Types;

public class URLEntry extends BaseEntry {
	
	public static final String TYPE_PREFIX = "3";
	
	public static final String TABLE_NAME = "fr_urlentry";
	
	public static final String URL = "url";
	
	public static final int URLType = Types.VARCHAR;

	private String url = null;
	
	// 属性与数据库表字段的映射
	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(
			TABLE_NAME,
			new FieldMapper[] {
				new FieldMapper("id", Types.INTEGER, "id"),
            	new FieldMapper("parentId", Types.INTEGER, "parent"),
				new FieldMapper("displayName", Types.VARCHAR, "name"),
				new FieldMapper("url", URLType, URL),
				new FieldMapper("description", Types.VARCHAR, "description"),
			});
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	public boolean equals(Object o) {
		// Only the type and the base fields are compared; url is not part of equality.
		if(!(o instanceof URLEntry)) {
            return false;
        }
        return super.equals(o);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	public JSONObject createJSONConfig() throws JSONException {
	    JSONObject jo = super.createJSONConfig();
	    jo.put("nodeicon", "url");
	    jo.put("url", getUrl());
	    return jo;
	}
	
	/**
	 * The authentication is not used; FolderEntry keeps URL entries without a privilege check, and
	 * only this platform view renders the url template.
	 */
	public JSONObject createJSONConfigFS(Authentication authentication) throws Exception {
        JSONObject jo = super.createJSONConfig();
        jo.put("nodeicon", "url");
        jo.put("url", TemplateUtils.render(getUrl()));
        return jo;
    }
	
	public void parseJSON(JSONObject jo) throws JSONException{
	    super.parseJSON(jo);
	    // getString throws JSONException when url is absent, so the key is required.
	    setUrl(jo.getString("url"));
	}
}
