/*
 * A repeating trigger reads repeatInterval in seconds and an optional repeatCount from JSON,
 * rejects a non-positive interval, and builds a Quartz SimpleTrigger with no end time.
 */
package com.fr.schedule.trigger;

import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * 从开始时间起每repeatInterval秒运行一次, 共重复repeatCount次(-1为不限).
 */
public class SimpleITrigger extends ITrigger {
    private long repeatInterval;
    private int repeatCount;

    private SimpleITrigger(JSONObject jo) throws JSONException {
        super(jo);
        repeatInterval = jo.getLong("repeatInterval");
        // A missing repeatCount defaults to Quartz's REPEAT_INDEFINITELY.
        repeatCount = jo.optInt("repeatCount", SimpleTrigger.REPEAT_INDEFINITELY);
        // A zero or negative interval is rejected when the task is loaded rather than when it is
        // scheduled.
        if (repeatInterval <= 0) {
            throw new JSONException("repeatInterval must be positive");
        }
    }

    public static SimpleITrigger analyzeJSON(JSONObject jo) throws JSONException {
        return new SimpleITrigger(jo);
    }

    public String getRecurrenceType() {
        return "simple";
    }

    public Trigger createTrigger() {
        SimpleTrigger trigger = new SimpleTrigger(getName(), getGroup(), startOrNow(), null,
                repeatCount, repeatInterval * 1000L);
        trigger.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT);
        return trigger;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("repeatInterval", repeatInterval);
        jo.put("repeatCount", repeatCount);
        return jo;
    }
}
