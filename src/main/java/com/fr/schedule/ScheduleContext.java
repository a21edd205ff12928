/*
 * Keeps one store and one Quartz scheduler in static fields, both tied to the PlatformConnection
 * object currently configured. getScheduler always goes through getJdbcDaoManager first, so a
 * changed connection rebuilds the store, shuts the old scheduler and then starts a new one. Both
 * methods synchronize on the class, so the two fields change under one lock.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.data.impl.DatabaseConnection;
import com.fr.schedule.dao.JdbcDaoManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.platform.entry.ReportletEntry;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * 管理平台的存储和调度器. 两者都跟随config.xml中的PlatformConnection:
 * 换了连接(如换了环境)时, 存储重建, 原来的调度器关闭.
 */
public class ScheduleContext {
    private static JdbcDaoManager jdbcDaoManager;
    private static Scheduler scheduler;

    private ScheduleContext() {
    }

    /**
     * 平台数据库(config.xml的PlatformConnection)上的存储.
     */
    public static synchronized JdbcDaoManager getJdbcDaoManager() {
        DatabaseConnection connection = FRContext.getConfigManager().getPlatformConnection();
        if (connection == null) {
            throw new IllegalStateException("config.xml has no PlatformConnection");
        }
        // The connections are compared by identity, not equals. A reloaded config with the same
        // settings therefore still counts as a new connection. The scheduler is shut down first so
        // that jobs built from the old store stop.
        if (jdbcDaoManager == null || jdbcDaoManager.getDatabaseConnection() != connection) {
            shutdownScheduler();
            jdbcDaoManager = new JdbcDaoManager(connection);
        }
        return jdbcDaoManager;
    }

    /**
     * Quartz调度器(作业存在内存中). 第一次用到时启动, 并为存储中的每个任务通过它的模板建立作业.
     */
    public static synchronized Scheduler getScheduler() {
        // Called even when a scheduler exists. A changed connection clears the field here, and
        // this call then builds a fresh scheduler.
        JdbcDaoManager dao = getJdbcDaoManager();
        if (scheduler != null) {
            return scheduler;
        }
        Properties props = new Properties();
        props.setProperty("org.quartz.scheduler.instanceName", "PlatformScheduler");
        props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        // Daemon threads keep the scheduler from holding the JVM open. Jobs live only in memory,
        // so they are rebuilt from the store on each start.
        props.setProperty("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
        props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        props.setProperty("org.quartz.threadPool.threadCount", "3");
        props.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
        props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        try {
            scheduler = new StdSchedulerFactory(props).getScheduler();
            scheduler.start();
        } catch (SchedulerException e) {
            // Cleared so that the next call tries again instead of returning a scheduler that
            // failed to start.
            scheduler = null;
            throw new IllegalStateException("Cannot start the scheduler: " + e.getMessage());
        }
        List tasks = dao.list(ScheduleTask.class);
        for (int i = 0; i < tasks.size(); i++) {
            ScheduleTask task = (ScheduleTask) tasks.get(i);
            try {
                // The task's group id is used as a ReportletEntry id, and that entry must
                // implement Schedulable. A task that fails, including by a bad cast, is logged,
                // and the remaining tasks are still scheduled.
                Schedulable reportlet = (Schedulable) dao.load(ReportletEntry.class, task.getGroupId());
                if (reportlet != null) {
                    reportlet.schedule(scheduler, task);
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, "Task " + task.getName() + ": " + e.getMessage(), e);
            }
        }
        return scheduler;
    }

    private static void shutdownScheduler() {
        if (scheduler != null) {
            try {
                scheduler.shutdown();
            } catch (SchedulerException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            scheduler = null;
        }
    }
}
