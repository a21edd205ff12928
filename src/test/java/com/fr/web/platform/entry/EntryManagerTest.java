/*
 * Tests EntryManager against a throwaway report environment that setUp builds in a temp directory.
 * That environment holds a config pointing the platform connection at an in-memory HSQLDB database
 * named after the directory, a privilege file granting user alice one reportlet, and two copies of
 * a small template. The helpers build the JSON strings that EntryManager parses. The tests then
 * check results three ways: through EntryManager's own JSON output, through the shared
 * JdbcDaoManager and raw SQL, and through the Quartz scheduler's jobs and triggers. Tasks are
 * scheduled with the report path as job group and the task name as job name.
 */
package com.fr.web.platform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.privilege.authentication.Authentication;
import com.fr.report.parameter.Parameter;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.dao.JdbcDaoManager;
import com.fr.schedule.entry.IdGenerator;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.platform.TransmitParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

public class EntryManagerTest {
    /**
     * Template with one parameter, region, defaulting to east, and one cell reading Hello;
     * parameter tests expect east and the HTML test looks for Hello.
     */
    static final String SALES = "<WorkBook><Parameters><Parameter name=\"region\" value=\"east\"/></Parameters>"
            + "<Report><C c=\"0\" r=\"0\" v=\"Hello\"/></Report></WorkBook>";
    /**
     * Root of the environment; a new one per test.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("platform").toFile();
        // The database name comes from the temp directory's name, which differs on every run of
        // setUp.
        write("resources/config.xml", "<ReportServerParameter><PlatformConnection><DatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:"
                + dir.getName() + "\" user=\"sa\" password=\"\"/></PlatformConnection></ReportServerParameter>");
        // Alice's grant covers only sub/b.cpt, which the pruning test relies on.
        write("resources/privilege.xml", "<Privilege><User name=\"alice\"><Reportlet path=\"/sub/b.cpt\"/></User></Privilege>");
        write("reportlets/a.cpt", SALES);
        write("reportlets/sub/b.cpt", SALES);
        // Must come after the files are written, since the environment reads config and templates
        // from this directory.
        FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
        ScheduleContext.getScheduler();
    }

    void write(String path, String text) throws Exception {
        File f = new File(dir, path);
        // Creates folders such as reportlets/sub before opening the writer.
        f.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(text);
        w.close();
    }

    /**
     * Entry ids come back as a one-character type code followed by the numeric id; the code is
     * dropped here. The tests show the codes 0 folder, 1 file, 2 reportlet, 3 URL and 4 analysis.
     */
    static long id(JSONObject jo) {
        return Long.parseLong(jo.getString("id").substring(1));
    }

    /**
     * A parentId of -1 places the folder at the top level.
     */
    static JSONObject folder(String name, long parent) {
        return EntryManager.addFolder("{\"text\":\"" + name + "\",\"parentId\":" + parent + "}");
    }

    static JSONObject report(String path, long parent) {
        return EntryManager.addReport("{\"text\":\"" + path + "\",\"path\":\"" + path + "\",\"isView\":true,\"parentId\":" + parent + "}");
    }

    /**
     * groupId carries the reportlet id as text. The task's region of west differs from the
     * template's east, so stored task parameters can be told apart from template defaults. The
     * output file is named after the task.
     */
    static String task(long reportletId, String name, String trigger) {
        return "{\"groupId\":\"" + reportletId + "\",\"name\":\"" + name + "\",\"description\":\"d\",\"iTrigger\":" + trigger
                + ",\"taskParameters\":[{\"name\":\"region\",\"value\":\"west\"}],\"scheduledOutput\":{\"fileName\":\"" + name + "\"}}";
    }

    /**
     * startOffset is in milliseconds from now, but the format keeps only whole seconds.
     * repeatInterval is in seconds: 60 here shows up as a 60000 ms Quartz interval.
     */
    static String simple(long startOffset, int interval) {
        return "{\"recurrenceType\":\"simple\",\"startTime\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(System.currentTimeMillis() + startOffset)) + "\",\"repeatInterval\":" + interval + "}";
    }

    static JdbcDaoManager dao() {
        return ScheduleContext.getJdbcDaoManager();
    }

    @Test
    public void folderTreeAndContent() throws Exception {
        long f = id(folder("F", -1));
        folder("G", f);
        // The first element is the root node; F is its first child, and G, which has no children,
        // is marked leaf.
        JSONObject root = EntryManager.getFolderEntrys().getJSONObject(0);
        JSONObject fo = root.getJSONArray("ChildNodes").getJSONObject(0);
        assertEquals("F", fo.getString("text"));
        assertTrue(fo.getJSONArray("ChildNodes").getJSONObject(0).getBoolean("leaf"));

        // While the root holds only folder F, the content lookup gives null rather than an empty
        // array.
        assertNull(EntryManager.getContentEntrys("-1"));
        report("a.cpt", f);
        EntryManager.addURLEntry("{\"text\":\"u\",\"url\":\"http://localhost/\",\"parentId\":" + f + "}");
        EntryManager.addAnalyEntry("{\"text\":\"x.ad\",\"path\":\"x.ad\",\"parentId\":" + f + "}");
        // Folders are not content, so only the report, URL and analysis entries are counted, in
        // that order.
        JSONArray content = EntryManager.getContentEntrys(String.valueOf(f));
        assertEquals(3, content.length());
        assertEquals("cpt", content.getJSONObject(0).getString("nodeicon"));
        assertEquals("http://localhost/", content.getJSONObject(1).getString("url"));
        assertEquals("analy", content.getJSONObject(2).getString("nodeicon"));
    }

    @Test
    public void fsTreeOrderAndPrivilegePruning() throws Exception {
        long p = id(folder("P", -1));
        folder("Empty", -1);
        report("sub/b.cpt", p);
        report("a.cpt", -1);
        FileEntry file = new FileEntry("f.pdf", null, "f.pdf");
        file.setParentId(-1);
        dao().saveOrUpdate(file);
        EntryManager.addURLEntry("{\"text\":\"u\",\"url\":\"${servletURL}?op=x&y=${nope}\"}");
        EntryManager.addAnalyEntry("{\"text\":\"x.ad\",\"path\":\"x.ad\"}");

        JSONArray all = EntryManager.getFSEntrys(null);
        StringBuffer order = new StringBuffer();
        for (int i = 0; i < all.length(); i++) {
            order.append(all.getJSONObject(i).getString("id").charAt(0));
        }
        // Each character is an entry's type code, so the expected order is: report, URL, file,
        // then the two folders, then analysis.
        assertEquals("231004", order.toString());
        // ${servletURL} is replaced with /ReportServer, while the unknown ${nope} is left as
        // written.
        assertEquals("/ReportServer?op=x&y=${nope}", all.getJSONObject(1).getString("url"));
        // Index 4 is folder Empty, since P holds sub/b.cpt.
        assertEquals(0, all.getJSONObject(4).getJSONArray("ChildNodes").length());

        JSONArray alice = EntryManager.getFSEntrys(new Authentication("alice"));
        // Alice loses the top-level a.cpt and the empty folder, leaving URL, file, P and analysis,
        // so P lands at index 2.
        assertEquals(4, alice.length());
        JSONObject kept = alice.getJSONObject(2);
        assertEquals("P", kept.getString("text"));
        assertEquals("sub/b.cpt", kept.getJSONArray("ChildNodes").getJSONObject(0).getString("path"));
        // With no grant, bob also loses P, whose only child is hidden, leaving URL, file and
        // analysis.
        assertEquals(3, EntryManager.getFSEntrys(new Authentication("bob")).length());
    }

    @Test
    public void addReportTakesOnlyCpt() {
        assertNotNull(report("demo/a.cpt", -1));
        // The .cpt check is case-sensitive, and other extensions or none are rejected with null.
        assertNull(report("a.CPT", -1));
        assertNull(report("a.cpr", -1));
        assertNull(report("a", -1));
        // Only demo/a.cpt was stored, although no such template file exists.
        assertEquals(1, dao().listByFieldValue(ReportletEntry.class, "parentId", new Long(-1)).size());
    }

    @Test
    public void delEntrysByTypePrefix() throws Exception {
        long r = id(report("a.cpt", -1));
        EntryManager.addOrUpdateTask(task(r, "t", simple(3600000, 60)));
        FileEntry file = new FileEntry("f.pdf", null, "f.pdf");
        dao().saveOrUpdate(file);
        long u = id(EntryManager.addURLEntry("{\"text\":\"u\",\"url\":\"x\"}"));
        long a = id(EntryManager.addAnalyEntry("{\"text\":\"x.ad\",\"path\":\"x.ad\"}"));
        Scheduler sd = ScheduleContext.getScheduler();
        assertNotNull(sd.getJobDetail("t", "a.cpt"));

        // Type code 9 matches no entry type, so the analysis entry survives this call.
        EntryManager.delEntrys("2" + r + ",1" + file.getId() + ",9" + a);
        assertNull(dao().load(ReportletEntry.class, r));
        assertEquals(0, EntryManager.getTasks(String.valueOf(r)).length());
        // Deleting the reportlet also removed its tasks and their scheduler job.
        assertNull(sd.getJobDetail("t", "a.cpt"));
        assertNull(dao().load(FileEntry.class, file.getId()));
        assertNotNull(dao().load(AnalysisEntry.class, a));
        try {
            // Ids are handled left to right without rollback: the URL is already gone when 3x
            // fails to parse, and the analysis id after it is never reached.
            EntryManager.delEntrys("3" + u + ",3x,4" + a);
            fail();
        } catch (NumberFormatException e) {
            assertNull(dao().load(URLEntry.class, u));
            assertNotNull(dao().load(AnalysisEntry.class, a));
        }
    }

    @Test
    public void deleteFolderRecursively() throws Exception {
        long f = id(folder("F", -1));
        long g = id(folder("G", f));
        long r = id(report("a.cpt", g));
        EntryManager.addOrUpdateTask(task(r, "t", simple(3600000, 60)));
        EntryManager.addURLEntry("{\"text\":\"u\",\"url\":\"x\",\"parentId\":" + f + "}");
        long other = id(folder("Other", -1));

        // Removes F, the nested G, the report inside G with its task and job, and the URL in F;
        // folder Other is untouched.
        EntryManager.deleleFolderByParentId(String.valueOf(f));
        assertEquals(1, dao().list(FolderEntry.class).size());
        assertNotNull(dao().load(FolderEntry.class, other));
        assertEquals(0, dao().list(ReportletEntry.class).size() + dao().list(URLEntry.class).size()
                + dao().list(ScheduleTask.class).size());
        assertNull(ScheduleContext.getScheduler().getJobDetail("t", "a.cpt"));
    }

    @Test
    public void reportletsOfCurrentEnvIsATree() throws Exception {
        // Walks the reportlets directory of the temp environment, so the tree holds a.cpt and
        // folder sub, with sub/b.cpt under it.
        JSONArray tree = EntryManager.getReportletsOfCurrentEnv("reportlets", new IdGenerator());
        assertEquals(2, tree.length());
        assertEquals("a.cpt", tree.getJSONObject(0).getString("path"));
        JSONObject sub = tree.getJSONObject(1);
        assertTrue(sub.getBoolean("hasChildren"));
        JSONObject b = sub.getJSONArray("ChildNodes").getJSONObject(0);
        assertEquals("sub/b.cpt", b.getString("path"));
        // Checks the order in which the walk draws ids from the fresh generator.
        assertEquals(3, b.getLong("id"));
    }

    @Test
    public void addUpdateAndDeleteTask() throws Exception {
        long r = id(report("a.cpt", -1));
        EntryManager.addOrUpdateTask(task(r, "t", simple(3600000, 60)));
        JSONObject stored = EntryManager.getTasks(String.valueOf(r)).getJSONObject(0);
        assertEquals("west", stored.getJSONArray("taskParameters").getJSONObject(0).getString("value"));
        Scheduler sd = ScheduleContext.getScheduler();
        Trigger[] trigs = sd.getTriggersOfJob("t", "a.cpt");
        assertEquals(60000L, ((SimpleTrigger) trigs[0]).getRepeatInterval());

        JSONObject update = new JSONObject(task(r, "t", simple(3600000, 120)));
        update.put("id", stored.getLong("id"));
        // Carrying the stored id makes this an update, so the job keeps a single trigger with the
        // new 120 second interval.
        EntryManager.addOrUpdateTask(update.toString());
        trigs = sd.getTriggersOfJob("t", "a.cpt");
        assertEquals(1, trigs.length);
        assertEquals(120000L, ((SimpleTrigger) trigs[0]).getRepeatInterval());
        // a new task named like the scheduled one takes its job
        EntryManager.addOrUpdateTask(task(r, "t", simple(3600000, 180)));
        trigs = sd.getTriggersOfJob("t", "a.cpt");
        assertEquals(1, trigs.length);
        assertEquals(180000L, ((SimpleTrigger) trigs[0]).getRepeatInterval());
        long second = EntryManager.getTasks(String.valueOf(r)).getJSONObject(1).getLong("id");
        // The job's data map now names the second task under __task__.
        assertEquals(second, sd.getJobDetail("t", "a.cpt").getJobDataMap().get("__task__"));

        EntryManager.delTasks(stored.getLong("id") + "," + second);
        assertEquals(0, EntryManager.getTasks(String.valueOf(r)).length());
        assertNull(sd.getJobDetail("t", "a.cpt"));
    }

    @Test
    public void stateJobTogglesPauseAndWaitsForStart() throws Exception {
        long r = id(report("a.cpt", -1));
        // Start one second in the past with an hour's repeat, so the trigger is active but will
        // not fire again during the test.
        EntryManager.addOrUpdateTask(task(r, "now", simple(-1000, 3600)));
        EntryManager.addOrUpdateTask(task(r, "later", simple(3600000, 60)));
        JSONArray tasks = EntryManager.getTasks(String.valueOf(r));
        long now = tasks.getJSONObject(0).getLong("id");
        // Each call flips the task's trigger, first pausing it and then resuming it, and returns
        // the new state.
        assertEquals(Trigger.STATE_PAUSED, EntryManager.stateJob(now));
        assertEquals(Trigger.STATE_NORMAL, EntryManager.stateJob(now));
        // A task whose start is an hour away gives -2 instead of a trigger state.
        assertEquals(-2, EntryManager.stateJob(tasks.getJSONObject(1).getLong("id")));
    }

    @Test
    public void isViewAndParametersColumns() throws Exception {
        ReportletEntry write = new ReportletEntry("w", null, "a.cpt");
        write.setView(false);
        write.setTransmitParameters(new TransmitParameters(new Parameter[]{new Parameter("region", "north")}));
        ReportletEntry view = new ReportletEntry("v", null, "a.cpt");
        dao().saveOrUpdate(write);
        dao().saveOrUpdate(view);

        Connection conn = FRContext.getConfigManager().getPlatformConnection().createConnection();
        // Raw SQL checks the column encoding independently of the DAO mapping.
        ResultSet rs = conn.createStatement().executeQuery("SELECT isView, transmitParameters FROM fr_reportletentry ORDER BY id");
        rs.next();
        assertEquals(0, rs.getInt(1));
        // Parameters are stored as a JSON array string of name and value pairs.
        assertEquals("[{\"name\":\"region\",\"value\":\"north\"}]", rs.getString(2));
        rs.next();
        assertEquals(1, rs.getInt(1));
        // A reportlet with no parameters stores an empty string, which loads back as null below.
        assertEquals("", rs.getString(2));
        conn.close();

        ReportletEntry w = (ReportletEntry) dao().load(ReportletEntry.class, write.getId());
        assertFalse(w.isView());
        assertEquals("north", w.getTransmitParameters().getParameters()[0].getValue());
        // A reportlet that is not a view is scheduled with the write job class.
        assertEquals("com.fr.schedule.job.WriteReportletJob", w.getReportJobClass().getName());
        ReportletEntry v = (ReportletEntry) dao().load(ReportletEntry.class, view.getId());
        assertTrue(v.isView());
        assertNull(v.getTransmitParameters());
    }

    @Test
    public void dueTaskWritesPagedHtml() throws Exception {
        long r = id(report("a.cpt", -1));
        // A once recurrence runs right away, so the scheduler writes schedule/daily.html under the
        // environment directory.
        EntryManager.addOrUpdateTask(task(r, "daily", "{\"recurrenceType\":\"once\"}"));
        File out = new File(dir, "schedule/daily.html");
        // Polls for up to ten seconds, 100 checks of 100 ms.
        for (int i = 0; i < 100 && !out.exists(); i++) {
            Thread.sleep(100);
        }
        // The file can appear before its content is fully written, so a short extra wait comes
        // before the read.
        Thread.sleep(200);
        String html = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        // The title joins the report path and the task name.
        assertTrue(html, html.contains("<title>a.cpt - daily</title>") && html.contains("class=\"page\"") && html.contains("Hello"));
    }

    @Test
    public void parametersComeFromTheTemplate() throws Exception {
        long r = id(report("sub/b.cpt", -1));
        // genParameters looks the reportlet up by id and returns its template's default, east, not
        // a task's value.
        assertEquals("[{\"name\":\"region\",\"value\":\"east\"}]", EntryManager.genParameters(String.valueOf(r)).toString());
        assertEquals("east", EntryManager.getParameters("a.cpt").getJSONObject(0).getString("value"));
        // a template that cannot be read has no parameters
        assertEquals("[]", EntryManager.getParameters("gone.cpt").toString());
        // A reportlet may point at a missing template; its parameters are likewise empty.
        assertEquals("[]", EntryManager.genParameters(String.valueOf(id(report("gone.cpt", -1)))).toString());
    }
}
