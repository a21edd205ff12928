/*
 * Models a folder node in a tree of entries stored in fr_folderentry. Its children are found by
 * asking the DAO from ScheduleContext for rows of each entry type whose parentId equals this
 * folder's id. createJSONConfig recurses through child folders only and yields a fully expanded
 * tree. createJSONConfigFS and createFSJSON instead gather reportlet, URL, file, folder and
 * analysis children; when an Authentication is given, they drop reportlets that fail the privilege
 * check and folders left with no child nodes.
 */
package com.fr.web.platform.entry;

import com.fr.base.FRContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class FolderEntry extends BaseEntry {
	
	/**
	 * Returned by getTypePrefix; other entry kinds use different prefixes, such as "2" for
	 * reportlets and "3" for URLs.
	 */
	public static final String TYPE_PREFIX = "0";
    
    public static final String TABLE_NAME = "fr_folderentry";
	
	// 属性与数据库表字段的映射
	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(
			TABLE_NAME,
			new FieldMapper[] {
				new FieldMapper("id", Types.INTEGER, "id"),
            	new FieldMapper("parentId", Types.INTEGER, "parent"),
				new FieldMapper("displayName", Types.VARCHAR, "name"),
				new FieldMapper("description", Types.VARCHAR, "description")
			});
    
	public FolderEntry() {
		super();
	}
	
	public FolderEntry(String displayName) {
        super(displayName);
    }
		
	public FolderEntry(String displayName, String description) {
        super(displayName, description);
    }
	
	/**
	 * Nests only child folders, recursing through each one's createJSONConfig; content entries are
	 * not included here and come from createContentJSON instead.
	 */
	public JSONObject createJSONConfig() throws JSONException {
	    JSONObject jo = super.createJSONConfig();
	    jo.put("isexpand", true);
	    jo.put("complete", true);
	    // hasChildren is true even for a folder that ends up marked as a leaf below.
	    jo.put("hasChildren", true);
	    List list = getChildFolderEntryList();
	    // 没有子文件夹时标记为叶子节点
	    if (list.size() > 0){
	    	JSONArray children = new JSONArray();
	    	// The array is attached before it is filled; put stores the reference, so children
	    	// added in the loop still appear in jo.
	    	jo.put("ChildNodes", children);
		    for (int i = 0; i < list.size(); i++) {
		    	JSONObject child = ((Entry)list.get(i)).createJSONConfig();
		    	// A child that returns null is skipped rather than added as a null element.
		    	if(child != null){
		    		children.put(child);
		    	}
		    }
	    } else {
	    	jo.put("leaf", true);
	    }
	    return jo;
	}
	
	/**
	 * ChildNodes is always set, even to an empty array, because createFSJSON reads it back with
	 * getJSONArray, which throws when the key is missing.
	 */
	public JSONObject createJSONConfigFS(Authentication authentication) throws Exception {
		JSONObject jo = super.createJSONConfig();
	    jo.put("isexpand", false);
	    jo.put("complete", true);
	    jo.put("hasChildren", true);
		jo.put("ChildNodes", createFSJSON(authentication));
	    return jo;
	}
	
	/**
	 * Produces a flat list of reportlets (without privilege filtering), URLs and analysis entries
	 * in that order, with no recursion into subfolders; unlike createJSONConfig, a null child
	 * config is added as is.
	 */
	public JSONArray createContentJSON() throws JSONException {
        JSONArray va = new JSONArray();
	    List list = getContentEntryList();
        int size = list.size();
        for(int i = 0; i < size; i++) {
        	Entry entry = (Entry)list.get(i);
        	JSONObject jo = entry.createJSONConfig();
            va.put(jo);
        }
        return va;
	}
	
	// 支持权限的 FR Scheme的节点
	public JSONArray createFSJSON(Authentication authentication) throws Exception {
		JSONArray va = new JSONArray();
	    List list = getFSEntryList(authentication);
	    int size = list.size();
	    for(int i = 0; i < size; i++) {
	    	// With no authentication, every entry is kept, including folders with no children.
	    	if(authentication == null){
	    		va.put(((Entry)list.get(i)).createJSONConfigFS(authentication));
	    	} else {
		        Entry entry = (Entry)list.get(i);
		        // 有权限的数据项
		        if(entry instanceof FolderEntry){ // folder依据下级有无数据
		            JSONObject jo = entry.createJSONConfigFS(authentication);
		            // A folder is kept only if its own filtered subtree is non-empty. For example,
		            // a folder whose only child is a denied reportlet gets an empty ChildNodes and
		            // is dropped, and so is a parent that held only that folder.
		            if(jo.getJSONArray("ChildNodes").length() != 0){
		                va.put(jo);
		            }
		        } else {							// 非folder 则视为有数据
		            // URL, file and analysis entries pass through without any privilege check.
		            va.put(entry.createJSONConfigFS(authentication));
		        }
	    	}
	    }
	    return va;
	}
	
	public List getChildFolderEntryList() {
		List list = new ArrayList();
		list.addAll(listFolderEntrys());
		return list;
	}
	
	public List getContentEntryList() {
		List list = new ArrayList();
		list.addAll(listReportletEntrys(null));
		list.addAll(listURLEntrys());
		list.addAll(listAnalysisEntrys());
		return list;
	}

	/**
	 * The order of these calls is the order the nodes appear in: reportlets, URLs, files, folders,
	 * then analysis entries.
	 */
	public List getFSEntryList(Authentication authentication) {
		List list = new ArrayList();
		list.addAll(listReportletEntrys(authentication));
		list.addAll(listURLEntrys());
		list.addAll(listFileEntrys());
		list.addAll(listFolderEntrys());
		list.addAll(listAnalysisEntrys());
		return list;
	}
	
	public List listFolderEntrys() {
		return ScheduleContext.getJdbcDaoManager().listByFieldValue(
				FolderEntry.class, "parentId", new Long(getId()));
	}
	
	public List listFileEntrys() {
		return ScheduleContext.getJdbcDaoManager().listByFieldValue(
		        FileEntry.class, "parentId", new Long(getId()));
	}
	
	public List listReportletEntrys(Authentication authentication) {
		List list = ScheduleContext.getJdbcDaoManager().listByFieldValue(
				ReportletEntry.class, "parentId", new Long(getId()));
		// Filtering happens only when both an authentication and a result list are present;
		// otherwise the DAO result is returned untouched.
		if(authentication != null && list != null){
			// 判定权限
			PrivilegeManager pm = FRContext.getPrivilegeManager();
			// 减去无权限的数据项
			for(int i = list.size()-1; i >=0 ; i--){
				// The loop runs from the end so that remove(i) never shifts entries that have not
				// been visited yet.
				ReportletEntry re = (ReportletEntry)list.get(i);
				// Any vote other than SUCCESS removes the reportlet from the result.
				if(pm.getControl().access(authentication, re.getReportletPath(), 4) != PrivilegeVote.SUCCESS){
					list.remove(i);
				}
			}
		}
		return list;
	}
	
	public List listURLEntrys() {
		return ScheduleContext.getJdbcDaoManager().listByFieldValue(
		        URLEntry.class, "parentId", new Long(getId()));
	}
	
	public List listAnalysisEntrys() {
        return ScheduleContext.getJdbcDaoManager().listByFieldValue(
        		AnalysisEntry.class, "parentId", new Long(getId()));
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }
    
    public boolean equals(Object o) {
    	// Adds a type check before the base comparison, so a FolderEntry never equals another
    	// entry kind with the same base fields.
    	if(!(o instanceof FolderEntry)) {
            return false;
        }
        return super.equals(o);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
