/*
 * A single-fire trigger: it has no keys beyond the common ones, and createTrigger builds a
 * SimpleTrigger at the start time or now.
 */
package com.fr.schedule.trigger;

import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * 在开始时间(没有时为现在)运行一次.
 */
public class OnceITrigger extends ITrigger {

    private OnceITrigger(JSONObject jo) throws JSONException {
        super(jo);
    }

    public static OnceITrigger analyzeJSON(JSONObject jo) throws JSONException {
        return new OnceITrigger(jo);
    }

    public String getRecurrenceType() {
        return "once";
    }

    public Trigger createTrigger() {
        SimpleTrigger trigger = new SimpleTrigger(getName(), getGroup(), startOrNow());
        // This instruction does not fire late, and with no repeats there is no later time, so a
        // missed run does not happen.
        trigger.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT);
        return trigger;
    }
}
