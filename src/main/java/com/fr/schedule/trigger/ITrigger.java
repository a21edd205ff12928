/*
 * Base for the three trigger kinds. The constructor reads the common keys name and startTime, and
 * each subclass reads its own keys and builds a Quartz trigger. createJSON writes the common keys
 * for subclasses to extend. When no start time is given, "now" is taken each time createTrigger
 * runs, not when the JSON is parsed.
 */
package com.fr.schedule.trigger;

import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.Scheduler;
import org.quartz.Trigger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 任务的触发方式. 它的名字在创建时定下(JSON中没有时新起一个), 所以每次createTrigger得到的
 * Quartz触发器名字和组都相同. 错过的触发时刻跳过, 不补做.
 * JSON: {"recurrenceType", "name", "startTime": "yyyy-MM-dd HH:mm:ss", ...各类型自己的键}.
 */
public abstract class ITrigger {
    /**
     * The same pattern both parses and formats startTime, in the JVM's default time zone, because
     * the SimpleDateFormat is built without one.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String name;
    private Date startTime;

    protected ITrigger(JSONObject jo) throws JSONException {
        name = jo.optString("name", null);
        if (name == null || name.length() == 0) {
            // The generated name is written back by createJSON, so saving and reloading the task
            // keeps the same trigger name.
            name = "trigger_" + UUID.randomUUID();
        }
        String start = jo.optString("startTime", null);
        if (start != null && start.length() > 0) {
            try {
                // A new SimpleDateFormat is made on each call because instances are not
                // thread-safe.
                startTime = new SimpleDateFormat(DATE_FORMAT).parse(start);
            } catch (ParseException e) {
                // A bad date is reported as JSONException, so callers that read JSON see only one
                // exception type.
                throw new JSONException("startTime is not " + DATE_FORMAT + ": " + start);
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * 开始时间, 没有给出时为null.
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * "once", "simple"或"calendar".
     */
    public abstract String getRecurrenceType();

    /**
     * 新建一个Quartz触发器, 名字和组每次都相同.
     */
    public abstract Trigger createTrigger();

    protected String getGroup() {
        // Every trigger is placed in Quartz's default group.
        return Scheduler.DEFAULT_GROUP;
    }

    /**
     * 开始时间, 没有时为现在.
     */
    protected Date startOrNow() {
        // With no start time, each createTrigger call starts from the moment it runs.
        return startTime == null ? new Date() : startTime;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("recurrenceType", getRecurrenceType());
        jo.put("name", name);
        // startTime is omitted when absent, so a reload gets null again and keeps starting from
        // now.
        if (startTime != null) {
            jo.put("startTime", new SimpleDateFormat(DATE_FORMAT).format(startTime));
        }
        return jo;
    }
}
