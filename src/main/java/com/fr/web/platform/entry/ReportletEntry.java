/*
 * Describes a reportlet entry stored in fr_reportletentry, holding a template path, a view/write
 * flag and optional transmit parameters. OBJECT_MAPPER stores isView as an integer 0/1 column and
 * transmitParameters as JSON text. createJSONConfig and parseJSON exchange the same fields under
 * the keys path, isView and transmitParameters. As a Schedulable, the entry registers a Quartz job
 * whose class depends on isView and puts the task and entry ids into the job data map.
 */
package com.fr.web.platform.entry;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.authentication.Authentication;
import com.fr.schedule.Schedulable;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.schedule.job.ViewReportletJob;
import com.fr.schedule.job.WriteReportletJob;
import com.fr.schedule.task.ScheduleTask;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

public class ReportletEntry extends BaseEntry implements Schedulable {
	
	public static final String TYPE_PREFIX = "2";
    
    public static final String TABLE_NAME = "fr_reportletentry";
    
    public static final String TRANSMITPARAMETERS = "transmitParameters";
    
    public static final String ISVIEW = "isView";
    
    public static final String REPORTLETPATH = "reportletPath";
    
    public static final int TRANSMITPARAMETERSTYPE = Types.VARCHAR;
    
    public static final int ISVIEWTYPE = Types.INTEGER;
    
    public static final int REPORTLETPATHTYPE = Types.VARCHAR;
    

	/**
	 * Defaults to true, so a new entry schedules the view job; a null isView column is also read
	 * back as true.
	 */
	private boolean isView = true;
	private String reportletPath = null;
	private TransmitParameters transmitParameters = null;
	
	// 属性与数据库表字段的映射
	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(
			TABLE_NAME,
			new FieldMapper[] {
				new FieldMapper("id", Types.INTEGER, "id"),
            	new FieldMapper("parentId", Types.INTEGER, "parent"),
				new FieldMapper("displayName", Types.VARCHAR, "name"),
                new FieldMapper("description", Types.VARCHAR, "description"),
                new FieldMapper("reportletPath", REPORTLETPATHTYPE, "reportletPath"),
                new ValueFieldMapper("isView", ISVIEWTYPE, "isView") {
                	// Only Boolean.FALSE maps to 0; TRUE, null or anything else is stored as 1.
                	public Object field2Value(Object value) {
                		if(Boolean.FALSE.equals(value)) return new Integer(0);
            			return new Integer(1);
            		}
            		// Any nonzero number reads as TRUE, for example 2 gives TRUE; the column value
            		// must be a Number or null.
            		public Object value2Field(Object value) {
            			if(value == null) return Boolean.TRUE;
            			return ((Number)value).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
            		}
                },
                new ValueFieldMapper("transmitParameters", TRANSMITPARAMETERSTYPE, "transmitParameters") {
                    // A blank column gives null parameters. Malformed JSON is only printed and
                    // also yields null, so a bad value silently loses the parameters.
                    public Object value2Field(Object value) {
                        String json = (String) value;
                        if (StringUtils.isBlank(json)) {
                            return null;
                        }
                        TransmitParameters obj = null;
                        try {
                            obj = TransmitParameters.parseJSON(new JSONArray(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return obj;
                    }

                    // Null is written as an empty string, which value2Field turns back into null,
                    // so a missing value round-trips. A serialization error writes an empty
                    // string.
                    public Object field2Value(Object value) {
                        if (value == null)
                            return "";
                        String json = "";
                        TransmitParameters obj = (TransmitParameters) value;
                        try {
                            json = obj.createJSON().toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }
			});
	
	public ReportletEntry() {
		// Starts with an empty path rather than null, so getReportletPath returns "" until it is
		// set.
		this("");
	}
	
	public ReportletEntry(String reportletPath) {
		super();
		this.setReportletPath(reportletPath);
    }
	
	public ReportletEntry(String displayName, String description, String reportletPath){
    	super(displayName, description);
		this.reportletPath = reportletPath;
    }
	
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		jo.put("nodeicon", "cpt");
		jo.put("isView", isView());
		jo.put("path", getReportletPath());
		// The key is omitted when parameters are null or empty; parseJSON then leaves the field
		// unchanged.
		if(transmitParameters != null && transmitParameters.size() > 0){
            jo.put("transmitParameters", transmitParameters.createJSON());
        }
		return jo;
	}
	
	/**
	 * Ignores the authentication, because reportlet filtering is already done in
	 * FolderEntry.listReportletEntrys.
	 */
	public JSONObject createJSONConfigFS(Authentication authentication) throws Exception {
		return createJSONConfig();
	}

	public void schedule(Scheduler sch, ScheduleTask task) throws SchedulerException {
        // Quartz names the job after the task and groups it under this entry's display name.
        JobDetail jobDetail = new JobDetail(task.getName(), getDisplayName(), getReportJobClass());
        jobDetail.setDescription(task.getDescription());
        // The job receives only the ids of the task and the reportlet, not the objects themselves.
        jobDetail.getJobDataMap().put("__task__", task.getId());
        jobDetail.getJobDataMap().put("__reportlet__", getId());
        sch.scheduleJob(jobDetail, task.getITrigger().createTrigger());
	}

	public Class getReportJobClass() {
		// true selects ViewReportletJob; false selects WriteReportletJob.
		if(isView){
            return ViewReportletJob.class;
		}
        return WriteReportletJob.class;
	}
	
	public void setView(boolean isView) {
		this.isView = isView;
	}
	
	public boolean isView() {
		return this.isView;
	}
	
	public void setReportletPath(String reportletPath) {
		this.reportletPath = reportletPath;
	}
	
	public String getReportletPath() {
		return this.reportletPath;
	}

	public boolean equals(Object o) {
    	if(!(o instanceof ReportletEntry)) {
            return false;
        }
    	if(!super.equals(o)) {
    	    return false;
    	}
    	ReportletEntry re = (ReportletEntry)o;
        // Compares the path null-safely and compares isView; transmit parameters do not take part
        // in equality.
        return ComparatorUtils.equals(re.getReportletPath(), getReportletPath())
        		&& re.isView == this.isView;
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	public TransmitParameters getTransmitParameters() {
		return transmitParameters;
	}

	public void setTransmitParameters(TransmitParameters transmitParameters) {
		this.transmitParameters = transmitParameters;
	}
	
	public void parseJSON(JSONObject jo) throws JSONException{
	    super.parseJSON(jo);
	    // path and isView are required, since getString and getBoolean throw JSONException when a
	    // key is missing.
	    setReportletPath(jo.getString("path"));
	    setView(jo.getBoolean("isView"));
	    JSONArray transmitParameters = null;
	    // A missing or invalid transmitParameters value is swallowed, and the setter is then
	    // skipped, so any earlier value is kept rather than cleared.
	    try{
	        transmitParameters = jo.getJSONArray("transmitParameters");
	    }catch (Exception e) {
        }
	    if(transmitParameters != null)
	        setTransmitParameters(TransmitParameters.parseJSON(transmitParameters));
	}
}
