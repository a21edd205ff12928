package com.fr.schedule;

import com.fr.schedule.task.ScheduleTask;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * 能按计划任务运行的对象: 把任务作为Quartz作业交给调度器.
 */
public interface Schedulable {

    /**
     * 在调度器中为task建立作业和触发器.
     */
    public void schedule(Scheduler scheduler, ScheduleTask task) throws SchedulerException;
}
