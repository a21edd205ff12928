/*
 * Reads a cron string from JSON and validates it, writes it back with the common trigger keys, and
 * turns it into a Quartz CronTrigger under the trigger's fixed name and group.
 */
package com.fr.schedule.trigger;

import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.Trigger;

import java.text.ParseException;

/**
 * 按Quartz的cron表达式运行, 从开始时间(没有时为现在)起.
 */
public class CalendarITrigger extends ITrigger {
    private String cron;

    private CalendarITrigger(JSONObject jo) throws JSONException {
        super(jo);
        cron = jo.getString("cron");
        // Validating here makes a bad expression fail when the task is loaded, and it means
        // setCronExpression later parses a string that CronExpression has already accepted.
        if (!CronExpression.isValidExpression(cron)) {
            throw new JSONException("Not a cron expression: " + cron);
        }
    }

    public static CalendarITrigger analyzeJSON(JSONObject jo) throws JSONException {
        return new CalendarITrigger(jo);
    }

    public String getRecurrenceType() {
        return "calendar";
    }

    public Trigger createTrigger() {
        CronTrigger trigger = new CronTrigger(getName(), getGroup());
        try {
            trigger.setCronExpression(cron);
        } catch (ParseException e) {
            // A parse failure becomes an unchecked exception because createTrigger declares none.
            throw new IllegalStateException(e.getMessage());
        }
        trigger.setStartTime(startOrNow());
        // DO_NOTHING means that after a missed fire, Quartz waits for the next scheduled time
        // instead of firing at once.
        trigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        return trigger;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("cron", cron);
        return jo;
    }
}
