/*
 * Static operations behind the management platform's entry tree: they build JSON for folders,
 * files, reportlets and schedule tasks, and store entries through the JDBC DAO manager of
 * ScheduleContext. Deletion works on type-prefixed ids. deleleFolderByParentId recurses into
 * subfolders and hands each child entry to delEntrys, which first removes a reportlet's
 * ScheduleTasks through deleteTask. A schedule task is saved to the database and mirrored in the
 * Quartz scheduler as a job named after the task and grouped under its reportlet's display name.
 * addOrUpdateTask, deleteTask and stateJob all find jobs by that name and group. Several methods
 * print JSON errors and return null or an empty array instead of throwing.
 */
package com.fr.web.platform.entry;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.dav.FileNode;
import com.fr.privilege.authentication.Authentication;
import com.fr.report.TemplateWorkBook;
import com.fr.report.parameter.Parameter;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.entry.IdGenerator;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.ITrigger;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.List;
import java.util.logging.Level;

public class EntryManager {

    /**
     * 获得根目录节点,实现的相当于虚化的管理目录的概念
     *
     * @return 根目录的节点
     */
    public static FolderEntry getRootFolderEntry() {
        // The root is never loaded from the database: each call builds a fresh in-memory
        // FolderEntry, and getContentEntrys answers negative ids such as this -1 with null.
        FolderEntry root = new FolderEntry("管理目录", "This is the root.");

        root.setId(-1L);  // 设置管理目录的节点的id为-1
        root.setParentId(-2L);  // 设置管理目录的节点的父亲节点为-2

        return root;
    }

    /**
     * 获得所有目录和根目录下的文件目录树,不包括任何文件节点
     *
     * @return 所有目录的树的JSONArray
     */
    public static JSONArray getFolderEntrys() {
        JSONArray folderEntrysArray = new JSONArray();

        try {
            // The array holds only the root's own config, so any subtree comes from whatever
            // FolderEntry.createJSONConfig emits; on a JSON error the array is returned empty.
            folderEntrysArray.put(getRootFolderEntry().createJSONConfig());
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }

        return folderEntrysArray;
    }

    /**
     * 获得目录下的内容，只包括这一层，不递归
     *
     * @param entryId conter entry的id
     * @return 下一级文件的JSONArray
     * @throws JSONException
     */
    public static JSONArray getContentEntrys(String entryId) throws JSONException {
        // A non-numeric id throws NumberFormatException to the caller.
        long id = Long.parseLong(entryId);
        // Negative ids, such as the virtual root's -1, have no database row, so they return null
        // instead of being loaded.
        if (id < 0) {
            return null;
        }
        FolderEntry fe = (FolderEntry) ScheduleContext.getJdbcDaoManager().load(FolderEntry.class, id);

        return fe.createContentJSON();
    }

    /**
     * 获得根目录下的所有文件节点.
     *
     * @return 文件节点的JSONArray
     * @throws Exception
     */
    public static JSONArray getFSEntrys(Authentication au) throws Exception {
        // Files are gathered from the virtual root, and the Authentication is passed down so
        // FolderEntry can filter what the user sees.
        FolderEntry rootFolderEntry = getRootFolderEntry();
        return rootFolderEntry.createFSJSON(au);
    }


    /**
     * 添加自定义目录
     *
     * @param folderEntryText 目录 JSONObject 形式的文本内容
     * @return 新增目录的JSON配置, 出错时为null
     */
    public static JSONObject addFolder(String folderEntryText) {
        JSONObject folderEntryJO = null;
        try {
            folderEntryJO = new JSONObject(folderEntryText);
            FolderEntry folderEntry = new FolderEntry();
            folderEntry.parseJSON(folderEntryJO);
            ScheduleContext.getJdbcDaoManager().saveOrUpdate(folderEntry);

            // The reply is rebuilt from the saved entity rather than echoing the input text, so it
            // carries whatever saveOrUpdate stored on it.
            folderEntryJO = folderEntry.createJSONConfig();
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            // Callers must handle null, which is returned for any text that fails to parse.
            folderEntryJO = null;
        }

        return folderEntryJO;
    }

    /**
     * Unlike addFolder, a parse or save error propagates to the caller instead of becoming null.
     */
    public static JSONObject addURLEntry(String text) throws Exception {
        JSONObject entJson = new JSONObject(text);
        URLEntry entry = new URLEntry();
        entry.parseJSON(entJson);
        ScheduleContext.getJdbcDaoManager().saveOrUpdate(entry);

        return entry.createJSONConfig();
    }
    
    
    /**
     * Same flow as addURLEntry for an AnalysisEntry; errors propagate.
     */
    public static JSONObject addAnalyEntry(String text) throws Exception {
        JSONObject entJson = new JSONObject(text);
        AnalysisEntry entry = new AnalysisEntry();
        entry.parseJSON(entJson);
        ScheduleContext.getJdbcDaoManager().saveOrUpdate(entry);

        return entry.createJSONConfig();
    }

    
    /**
     * Deletion is depth-first: subfolders, then reportlets, files and URL entries, and only then
     * the folder row itself, so no listed child row is left under a deleted folder.
     */
    public static void deleleFolderByParentId(String parentIds) {
        long parentId = Long.parseLong(parentIds);
        
        FolderEntry folder = (FolderEntry) ScheduleContext.getJdbcDaoManager().load(FolderEntry.class, parentId);
        List tempList;
        int size;
        tempList = folder.listFolderEntrys();
        if (tempList != null) {
            size = tempList.size();
            for (int i = 0; i < size; i++) {
                // Each subfolder id is turned back into a string for the recursive call, so
                // recursion depth follows folder nesting depth.
                deleleFolderByParentId(String.valueOf(((FolderEntry) tempList.get(i)).getId()));
            }
        }
        
        tempList = folder.listReportletEntrys(null);
        if (tempList != null) {
            size = tempList.size();
            for (int i = 0; i < size; i++) {
                // The reportlet prefix makes delEntrys also remove the reportlet's schedule tasks
                // and Quartz jobs before its row.
                delEntrys(ReportletEntry.TYPE_PREFIX + ((ReportletEntry) tempList.get(i)).getId());
            }
        }
        
        tempList = folder.listFileEntrys();
        if (tempList != null) {
            size = tempList.size();
            for (int i = 0; i < size; i++) {
                // A file with id 7 becomes the token "17", which delEntrys splits back into prefix
                // "1" and id 7.
                delEntrys(FileEntry.TYPE_PREFIX + ((FileEntry) tempList.get(i)).getId());
            }
        }
        
        tempList = folder.listURLEntrys();
        if (tempList != null) {
            size = tempList.size();
            for (int i = 0; i < size; i++) {
                delEntrys(URLEntry.TYPE_PREFIX + ((URLEntry) tempList.get(i)).getId());
            }
        }
        
        // The folder row goes last, after every listed child has been removed.
        ScheduleContext.getJdbcDaoManager().deleteById(FolderEntry.class, parentId);
    }

    /**
     * 获得env对应子目录下的所有文件的JSON格式的模板数组
     *
     * @param envPath        环境下的子路径
     * @param idG            id生成器,
     * @return 目录树的JSONArray
     */
    public static JSONArray getReportletsOfCurrentEnv(String envPath, IdGenerator idG) {
        // Directories are listed recursively. Every node, file or directory, takes the next id
        // from the shared idG, so ids are unique across the whole tree built by one top-level
        // call.
        JSONArray reportletEntrysArray = new JSONArray();
        FileNode[] fn = null;
        try {
            fn = FRContext.getCurrentEnv().listFile(envPath);
        } catch (Exception e) {
            // A listing failure is logged and treated like an empty directory, so the result is an
            // empty array.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        if (fn == null || fn.length == 0) {
            return reportletEntrysArray;
        }
        for (int i = 0; i < fn.length; i++) {
            FileNode temp = fn[i];
            // 去掉开头的"reportlets/"得到相对路径
            String relativePath = temp.getEnvPath().substring("reportlets".length() + 1);
            JSONObject childNode = new JSONObject();
            // The node is added before its fields are filled, so a JSON error leaves a partial
            // node in the array.
            reportletEntrysArray.put(childNode);
            try {
                childNode.put("id", idG.generateId());
                childNode.put("text", temp.getName());
                childNode.put("path", relativePath);
                childNode.put("complete", true);
                childNode.put("isexpand", false);
                // Only directories get hasChildren and a ChildNodes array, built by recursing on
                // their full env path; plain files carry neither key.
                if (temp.isDirectory()) {
                    childNode.put("hasChildren", true);
                    JSONArray cnAry = EntryManager.getReportletsOfCurrentEnv(temp.getEnvPath(),
                            idG);
                    childNode.put("ChildNodes", cnAry);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return reportletEntrysArray;
    }

    /**
     * 为数据库增加模板
     *
     * @param rejo 增加的模板的JSON对象
     * @return 新增模板的JSON配置, 不是.cpt模板或出错时为null
     */
    public static JSONObject addReport(String rejo) {
        JSONObject moduleJO = null;
        try {
            moduleJO = new JSONObject(rejo);
            String path = moduleJO.getString("path");
            // "a.cpt" gives pointIndex 1 and suffix ".cpt", so it is accepted; "a.cpr" or a name
            // with no dot returns null without saving anything.
            int pointIndex = path.lastIndexOf(".");
            if (pointIndex < 0 || !ComparatorUtils.equals(path.substring(pointIndex), ".cpt")) {
                return null;
            }
            ReportletEntry reportlet = new ReportletEntry();
            reportlet.parseJSON(moduleJO);
            ScheduleContext.getJdbcDaoManager().saveOrUpdate(reportlet);

            moduleJO = reportlet.createJSONConfig();
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            moduleJO = null;
        }

        return moduleJO;
    }


    /**
     * 删除指定DOM树节点的JSONString中的需要删除节点id集合中的那部分，这些节点包括自定义目录和模板
     *
     * @param delIds 用','分割的ID串
     */
    public static void delEntrys(String delIds) {
        // Each token is a one-character type prefix followed by a numeric id, for example "17" for
        // the FileEntry with id 7; tokens with an unknown prefix are skipped.
        String[] delIdsArray = delIds.split(",");

        for (int i = 0; i < delIdsArray.length; i++) {
            String type = delIdsArray[i].substring(0, 1);
            // The id is parsed as an int, so an id beyond int range throws NumberFormatException
            // and aborts the remaining tokens.
            int id = Integer.parseInt(delIdsArray[i].substring(1));

            if (type.equals(ReportletEntry.TYPE_PREFIX)) {

                // The tasks must go before the reportlet row, because deleteTask loads the
                // reportlet to find the Quartz job group.
                List tasks = ScheduleContext.getJdbcDaoManager().listByFieldValue(ScheduleTask.class, "groupId", new Integer(id));
                int size = tasks.size();
                for (int j = 0; j < size; j++) {
                    deleteTask((ScheduleTask) tasks.get(j));
                }

                ScheduleContext.getJdbcDaoManager().deleteById(ReportletEntry.class, id);

            } else if (type.equals(FileEntry.TYPE_PREFIX)) {
                ScheduleContext.getJdbcDaoManager().deleteById(FileEntry.class, id);
            } else if (type.equals(URLEntry.TYPE_PREFIX)) {
                ScheduleContext.getJdbcDaoManager().deleteById(URLEntry.class, id);
            } else if (type.equals(AnalysisEntry.TYPE_PREFIX)) {
                ScheduleContext.getJdbcDaoManager().deleteById(AnalysisEntry.class, id);
            }
        }
    }

    /**
     * 得到任务集合的描写
     *
     * @param entryId 模板对应ID
     * @return 对应任务集合的JSON数组表达
     */

    public static JSONArray getTasks(String entryId) {
        // Tasks belong to a reportlet through their groupId, which holds the reportlet's id.
        JSONArray taskArray = new JSONArray();

        long moduleId = Long.parseLong(entryId);

        List taskList = ScheduleContext.getJdbcDaoManager().listByFieldValue(ScheduleTask.class, "groupId", new Long(moduleId));
        for (int i = 0; i < taskList.size(); i++) {
            ScheduleTask st = (ScheduleTask) taskList.get(i);
            try {
                // A task whose JSON fails is printed and left out, and the loop goes on with the
                // rest.
                taskArray.put(st.createJSONConfig());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return taskArray;
    }

    /**
     * 新增或修改一个任务
     *
     * @param text 对应任务的字符串描写
     */
    public static void addOrUpdateTask(String text) {
        try {
            JSONObject scheduleObject = new JSONObject(text);

            long groupId = Long.parseLong(scheduleObject.getString("groupId"));
            String name = scheduleObject.getString("name");
            String description = scheduleObject.getString("description");
            ITrigger iTrigger = null;
            JSONObject iTriggerObject = scheduleObject.getJSONObject("iTrigger");
            String type = iTriggerObject.getString("recurrenceType");
            // recurrenceType picks the trigger parser: "once", "simple" or "calendar".
            if ("once".equals(type)) {
                iTrigger = OnceITrigger.analyzeJSON(iTriggerObject);
            } else if ("simple".equals(type)) {
                iTrigger = SimpleITrigger.analyzeJSON(iTriggerObject);
            } else if ("calendar".equals(type)) {
                iTrigger = CalendarITrigger.analyzeJSON(iTriggerObject);
            }

            TransmitParameters taskParameters = TransmitParameters.parseJSON(scheduleObject.getJSONArray("taskParameters"));
            ScheduledOutput scheduleOutput = ScheduledOutput.analyzeJSON(
                    scheduleObject.getJSONObject("scheduledOutput")
            );
            ScheduleTask st = null;
            ITrigger oldTrigger = null;
            // An "id" key marks an update of a stored task. Its previous trigger is kept so the
            // matching Quartz trigger can be found and replaced.
            if (scheduleObject.has("id")) {
                st = (ScheduleTask) ScheduleContext.getJdbcDaoManager().load(ScheduleTask.class, scheduleObject.getLong("id"));
                oldTrigger = st.getITrigger();

                st.setGroupId(groupId);
                st.setName(name);
                st.setDescription(description);
                st.setITrigger(iTrigger);
                st.setTaskParameters(taskParameters);
                st.setScheduledOutput(scheduleOutput);
            } else {
                st = new ScheduleTask(groupId, name, description, iTrigger, taskParameters, scheduleOutput);
            }
            // The task is saved before the job is built, so the task id put into the job data map
            // is that of the stored row.
            ScheduleContext.getJdbcDaoManager().saveOrUpdate(st);

            Scheduler sd = ScheduleContext.getScheduler();
            ReportletEntry re = (ReportletEntry) ScheduleContext.getJdbcDaoManager().load(ReportletEntry.class, groupId);
            // The job name is the task name and the group is the reportlet's display name;
            // deleteTask and stateJob look jobs up by this same pair.
            JobDetail jobDetail = new JobDetail(st.getName(), re.getDisplayName(),
                    re.getReportJobClass());
            jobDetail.setDescription(st.getDescription());

            // The job class reads these ids back from the job data map to find its task and
            // reportlet.
            jobDetail.getJobDataMap().put("__task__", st.getId());
            jobDetail.getJobDataMap().put("__reportlet__", re.getId());

            // The new trigger is bound to the job by name and group before it is registered with
            // the scheduler.
            Trigger nt = iTrigger.createTrigger();
            nt.setJobName(jobDetail.getName());
            nt.setJobGroup(jobDetail.getGroup());

            try {
                Trigger[] trigsOfJob = sd.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
                // Existing triggers of an updated task mean the job is already scheduled. In that
                // case the old trigger, identified by the name and group it creates, is swapped
                // for the new one; otherwise the job is registered with the new trigger, and a new
                // task named like a scheduled job of the same reportlet takes that job's place.
                if (trigsOfJob.length > 0 && oldTrigger != null) {
                    sd.rescheduleJob(oldTrigger.createTrigger().getName(),
                            oldTrigger.createTrigger().getGroup(),
                            nt);
                } else {
                    // The existing job of that name and group is removed first, so scheduleJob
                    // does not fail because the job is already stored.
                    sd.deleteJob(jobDetail.getName(), jobDetail.getGroup());
                    sd.scheduleJob(jobDetail, nt);
                }
            } catch (SchedulerException se) {
                // Scheduler errors are only printed; the database row saved above stays in place.
                se.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除结束任务
     *
     * @param ids 结束任务集合的组合而成的String
     */
    public static void delTasks(String ids) {

        // Tokens here are plain numeric task ids with no type prefix, unlike the tokens of
        // delEntrys.
        String[] tids = ids.split(",");
        for (int i = 0; i < tids.length; i++) {
            long tid = Long.parseLong(tids[i]);
            ScheduleTask st = (ScheduleTask) ScheduleContext.getJdbcDaoManager()
                    .load(ScheduleTask.class, tid);
            deleteTask(st);
        }
    }

    /**
     * 删除一个ScheduleTask
     *
     * @param st 删除的ScheduleTask对象
     */
    private static void deleteTask(ScheduleTask st) {

        Scheduler sd = ScheduleContext.getScheduler();
        long gid = st.getGroupId();
        // The reportlet must still exist, because its display name is the Quartz group of the
        // task's job.
        ReportletEntry re = (ReportletEntry) ScheduleContext.getJdbcDaoManager().load(ReportletEntry.class, gid);

        try {
            // A failure to remove the Quartz job is logged, and the database row is still deleted
            // afterwards.
            sd.deleteJob(st.getName(), re.getDisplayName());
        } catch (SchedulerException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        ScheduleContext.getJdbcDaoManager().delete(st);

    }

    /**
     * 生成传参配置面板的参数
     *
     * @param reportletId 模板对应的Reportlet id;
     * @return 配置面板中的传参
     */
    public static JSONArray genParameters(String reportletId) {
        // Same result as getParameters, except that the template path is looked up from the
        // reportlet row with this id.
        JSONArray transmitParameterArray = new JSONArray();
        long firstReportletId = Long.parseLong(reportletId);
        ReportletEntry re = (ReportletEntry) ScheduleContext.getJdbcDaoManager().load(ReportletEntry.class, firstReportletId);
        String reportletPath = re.getReportletPath();
        TemplateWorkBook tw = null;
        try {
            tw = FRContext.getCurrentEnv().readTemplate(reportletPath);
        } catch (Exception e1) {
            // A template that cannot be read yields an empty array rather than an error.
            e1.printStackTrace();
            // a template that cannot be read has no parameters to offer
            return transmitParameterArray;
        }
        Parameter[] reportletParameters = tw.getParameters();
        // A template without parameters also yields an empty array.
        if (reportletParameters.length > 0) {
            TransmitParameters tp = new TransmitParameters(reportletParameters);
            try {
                transmitParameterArray = tp.createJSON();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return transmitParameterArray;
    }

    /**
     * 得到配置面板中的参数
     *
     * @param reportletPath reportlet的路径
     * @return 配置面板中的传参
     */
    public static JSONArray getParameters(String reportletPath) {

        JSONArray transmitParameterArray = new JSONArray();

        TemplateWorkBook tw = null;
        try {
            tw = FRContext.getCurrentEnv().readTemplate(reportletPath);
        } catch (Exception e1) {
            e1.printStackTrace();
            // a template that cannot be read has no parameters to offer
            return transmitParameterArray;
        }
        Parameter[] reportletParameters = tw.getParameters();
        if (reportletParameters.length > 0) {
            TransmitParameters tp = new TransmitParameters(reportletParameters);
            try {
                transmitParameterArray = tp.createJSON();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return transmitParameterArray;
    }

    /**
     * 停止或者激活一个任务的运行
     *
     * @param jobId 任务的ID
     * @return 激活或停止的状态
     */
    public static int stateJob(long jobId) {
        // Returns -2 if the trigger's start time is still ahead. Returns -1 if the job has no
        // trigger or a scheduler error occurs before the state is read. Otherwise returns the
        // Quartz trigger state after the toggle.
        int taskState = -1;

        Scheduler sd = ScheduleContext.getScheduler();
        ScheduleTask st = (ScheduleTask) ScheduleContext.getJdbcDaoManager()
                .load(ScheduleTask.class, jobId);
        // The start-time check runs before any scheduler call, so a task that has not started yet
        // is never paused or resumed.
        if (st.getITrigger().getStartTime() != null) {
            if (st.getITrigger().getStartTime().getTime() > System.currentTimeMillis()) {
                return -2;
            }
        }

        ReportletEntry re = (ReportletEntry) ScheduleContext.getJdbcDaoManager().load(ReportletEntry.class, st.getGroupId());

        try {
            Trigger[] trigsOfJob = sd.getTriggersOfJob(st.getName(), re.getDisplayName());
            if (trigsOfJob.length > 0) {
                // Only the first trigger's state is read, but pauseJob and resumeJob act on the
                // whole job.
                Trigger tg = trigsOfJob[0];
                taskState = sd.getTriggerState(tg.getName(), tg.getGroup());
                // STATE_NORMAL leads to a pause; any other state, such as paused, leads to a
                // resume.
                if (taskState == Trigger.STATE_NORMAL) {
                    sd.pauseJob(tg.getJobName(), tg.getJobGroup());
                } else {
                    sd.resumeJob(tg.getJobName(), tg.getJobGroup());
                }
                // The state is read again so the caller sees the result of the toggle, for example
                // STATE_PAUSED right after a pause.
                taskState = sd.getTriggerState(tg.getName(), tg.getGroup());
            }
        } catch (SchedulerException e) {
            e.printStackTrace();
        }

        return taskState;
    }
}
