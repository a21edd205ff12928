/*
 * A task that runs one template on a schedule is stored as a row of fr_scheduletask through
 * OBJECT_MAPPER. Scalar fields map to plain columns. The trigger, the parameters and the output
 * map through JSONFieldMapper to VARCHAR columns that hold JSON text. field2Value serializes a
 * value before a write, and value2Field parses it after a read; it picks the parser by field name
 * and, for triggers, by recurrenceType. createJSONConfig gives the same data as one JSON object,
 * with defaults for a missing description and missing parameters.
 */
package com.fr.schedule.task;

import com.fr.base.StringUtils;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.ITrigger;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import com.fr.web.platform.TransmitParameters;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Types;

/**
 * 一个模板(groupId是它的ReportletEntry的id)的计划任务, 存在fr_scheduletask中;
 * 触发方式, 参数和输出以JSON文本存储.
 */
public class ScheduleTask {
    public static final String TABLE_NAME = "fr_scheduletask";

    /**
     * The field name "ITrigger" is capitalized while its column is "iTrigger"; value2Field parses
     * any field other than the two it names as a trigger, so this entry depends on that fallback.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[] {
            new FieldMapper("id", Types.INTEGER, "id"),
            new FieldMapper("groupId", Types.INTEGER, "groupId"),
            new FieldMapper("name", Types.VARCHAR, "name"),
            new FieldMapper("description", Types.VARCHAR, "description"),
            new JSONFieldMapper("ITrigger", "iTrigger"),
            new JSONFieldMapper("taskParameters", "taskParameters"),
            new JSONFieldMapper("scheduledOutput", "scheduledOutput")
    });

    /**
     * The full constructor leaves id at 0; it is set later through setId.
     */
    private long id;
    private long groupId;
    private String name;
    private String description;
    private ITrigger iTrigger;
    private TransmitParameters taskParameters;
    private ScheduledOutput scheduledOutput;

    public ScheduleTask() {
    }

    public ScheduleTask(long groupId, String name, String description, ITrigger iTrigger,
                        TransmitParameters taskParameters, ScheduledOutput scheduledOutput) {
        this.groupId = groupId;
        this.name = name;
        this.description = description;
        this.iTrigger = iTrigger;
        this.taskParameters = taskParameters;
        this.scheduledOutput = scheduledOutput;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ITrigger getITrigger() {
        return iTrigger;
    }

    public void setITrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
    }

    /**
     * EntryManager.addOrUpdateTask读的形式: id, groupId(字符串), name, description,
     * iTrigger, taskParameters和scheduledOutput.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        // groupId is written as a string, while id stays numeric.
        jo.put("groupId", String.valueOf(groupId));
        jo.put("name", name);
        // A null description becomes "" and null parameters become an empty array, but a null
        // trigger or output is put as null, which org.json drops from the object.
        jo.put("description", description == null ? "" : description);
        jo.put("iTrigger", iTrigger == null ? null : iTrigger.createJSON());
        jo.put("taskParameters", taskParameters == null ? new JSONArray() : taskParameters.createJSON());
        jo.put("scheduledOutput", scheduledOutput == null ? null : scheduledOutput.createJSON());
        return jo;
    }

    /**
     * The trigger class is chosen by recurrenceType; for example,
     * {"recurrenceType":"simple","repeatInterval":60} gives a SimpleITrigger. An unknown type
     * throws JSONException, and a missing key makes getString throw first.
     */
    private static ITrigger parseTrigger(JSONObject jo) throws JSONException {
        String type = jo.getString("recurrenceType");
        if ("once".equals(type)) {
            return OnceITrigger.analyzeJSON(jo);
        } else if ("simple".equals(type)) {
            return SimpleITrigger.analyzeJSON(jo);
        } else if ("calendar".equals(type)) {
            return CalendarITrigger.analyzeJSON(jo);
        }
        throw new JSONException("Unknown recurrenceType: " + type);
    }

    /**
     * 以JSON文本存储的属性; 空列读为null.
     */
    private static class JSONFieldMapper extends ValueFieldMapper {
        JSONFieldMapper(String fieldName, String columnName) {
            super(fieldName, Types.VARCHAR, columnName);
        }

        /**
         * Serialization dispatches on the value's runtime type; null or any other type gives null.
         */
        public Object field2Value(Object field) {
            if (field instanceof ITrigger) {
                return ((ITrigger) field).createJSON().toString();
            } else if (field instanceof TransmitParameters) {
                return ((TransmitParameters) field).createJSON().toString();
            } else if (field instanceof ScheduledOutput) {
                return ((ScheduledOutput) field).createJSON().toString();
            }
            return null;
        }

        public Object value2Field(Object value) {
            // The column value is cast to String, so the DAO must return text for these VARCHAR
            // columns.
            String json = (String) value;
            // Null or blank text reads back as null, which mirrors field2Value returning null for
            // an absent value.
            if (StringUtils.isBlank(json)) {
                return null;
            }
            // The parser is picked by field name: "taskParameters" is parsed as a JSON array,
            // "scheduledOutput" as an object, and anything else as a trigger object.
            if ("taskParameters".equals(getFieldName())) {
                return TransmitParameters.parseJSON(new JSONArray(json));
            } else if ("scheduledOutput".equals(getFieldName())) {
                return ScheduledOutput.analyzeJSON(new JSONObject(json));
            }
            return parseTrigger(new JSONObject(json));
        }
    }
}
