/*
 * Tests the ad hoc service by calling its process method directly with proxy request and response
 * objects, without a servlet container. setUp builds a fresh in-memory HSQLDB database and a
 * temporary report environment before each test, and registers that environment with FRContext so
 * the service reads and writes files there. The call helper turns name/value pairs into request
 * parameters and returns whatever the service wrote. The tests then check that data sets are kept
 * in datasource.xml, that the generated pages carry the service's values, and that saved
 * definitions and results reopen.
 */
package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.schedule.ScheduleContext;
import com.fr.web.platform.entry.FileEntry;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The ad hoc ops through process (accept stays false without a licence) on an HSQLDB database with two tables.
 */
public class ADHOCReportServiceTest {
    /**
     * Counter shared by all tests; it gives each setUp its own database name (adhoc1, adhoc2, …),
     * so CREATE TABLE never meets tables left by an earlier test.
     */
    private static int count;
    /**
     * Temporary environment directory for the current test; read resolves paths against it.
     */
    private File env;

    @Before
    public void setUp() throws Exception {
        // Incremented before use, so the first test uses adhoc1.
        String db = "jdbc:hsqldb:mem:adhoc" + (++count);
        Connection con = DriverManager.getConnection(db, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE DEPT (ID INT, NAME VARCHAR(20))");
        st.execute("INSERT INTO DEPT VALUES (1, 'Sales')");
        st.execute("CREATE TABLE STAFF (ID INT, NAME VARCHAR(20), DEPT INT)");
        // Adds six STAFF rows in department 1, named 员工1 to 员工6; the detail and save tests count
        // and index these rows.
        for (int i = 1; i <= 6; i++) {
            st.execute("INSERT INTO STAFF VALUES (" + i + ", '员工" + i + "', 1)");
        }
        con.close();
        env = Files.createTempDirectory("adhoc").toFile();
        File res = new File(env, "resources");
        res.mkdirs();
        // Shared connection attribute; the test database URL is embedded in it.
        String attr = "<DatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"" + db + "\" user=\"sa\" password=\"\"/>";
        // The platform connection swaps "adhoc" for "adhocplatform" in the URL, for example
        // mem:adhoc3 becomes mem:adhocplatform3, so the platform tables sit in a separate database
        // from DEPT and STAFF.
        Files.write(new File(res, "config.xml").toPath(), ("<ReportServerParameter><PlatformConnection>" + attr.replace("adhoc", "adhocplatform")
                + "</PlatformConnection></ReportServerParameter>").getBytes("UTF-8"));
        // Declares connection "db" and the server data set "depts" (SELECT NAME FROM DEPT). The
        // "named" data set added by addSets refers to depts.
        Files.write(new File(res, "datasource.xml").toPath(), ("<DatasourceManager><ConnectionMap><Connection name=\"db\">" + attr
                + "</Connection></ConnectionMap><TableDataMap><TableData name=\"depts\" class=\"com.fr.data.impl.DBTableData\">"
                + "<Connection name=\"db\"/><Query>SELECT NAME FROM DEPT</Query></TableData></TableDataMap></DatasourceManager>").getBytes("UTF-8"));
        // Must run after both XML files exist, because the service looks everything up through the
        // current environment.
        FRContext.setCurrentEnv(new LocalEnv(env.getPath()));
    }

    /**
     * params alternate name, value; an odd count runs past the end of the array.
     */
    private String call(String op, String... params) throws Exception {
        Map map = new HashMap();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // The request proxy answers only getParameter, from the map; every other method returns
        // null.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, a) -> "getParameter".equals(m.getName()) ? map.get(a[0]) : null);
        StringWriter out = new StringWriter();
        // Every getWriter call wraps the same StringWriter, so all output the service writes ends
        // up in out.
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(out) : null);
        ADHOCReportService.getInstance().process(req, res, op);
        return out.toString();
    }

    private void addSets() throws Exception {
        // A type 0 data set carries its own connection and SQL; the type 1 set on the next line
        // only names a server data set.
        assertEquals("success", call("adhoc_adddata", "namedata",
                "{\"text\":\"staff\",\"type\":0,\"description\":\"All staff\",\"datalink\":\"db\",\"sql\":\"SELECT ID, NAME FROM STAFF\"}"));
        assertEquals("success", call("adhoc_adddata", "namedata", "{\"text\":\"named\",\"type\":1,\"tabledata\":\"depts\"}"));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(env, path).toPath()), "UTF-8");
    }

    @Test
    public void dataSetsAreAddedRenamedAndRemovedInDatasourceXML() throws Exception {
        addSets();
        // Names come back in the order they were added.
        assertEquals("[\"staff\",\"named\"]", call("adhoc_getdatanames"));
        JSONObject json = new JSONObject(call("adhoc_getdata", "dataname", "staff"));
        assertEquals("SELECT ID, NAME FROM STAFF", json.getString("sql"));
        assertEquals(0, json.getInt("type"));
        assertEquals("staff", json.getString("text"));
        // Renaming answers the data set's JSON with its new text.
        assertEquals("people", new JSONObject(call("adhoc_editdata", "oldname", "staff", "newname", "people")).getString("text"));
        assertTrue(read("resources/datasource.xml").contains("name=\"people\""));
        // A successful remove answers an empty body.
        assertEquals("", call("adhoc_removedata", "dataname", "named"));
        assertFalse(read("resources/datasource.xml").contains("name=\"named\""));
        // Installs a new LocalEnv on the same directory before checking that the rename and the
        // removal are still seen.
        FRContext.setCurrentEnv(new LocalEnv(env.getPath()));
        assertEquals("[\"people\"]", call("adhoc_getdatanames"));
        assertEquals("All staff", new JSONObject(call("adhoc_getdata", "dataname", "people")).getString("description"));
    }

    @Test
    public void connectionsTablesAndServerDataSetsAreListed() throws Exception {
        // Connections and tables are listed as text/value pairs. Table names are in upper case
        // because the CREATE statements used unquoted names.
        assertEquals("[{\"text\":\"db\",\"value\":\"db\"}]", call("adhoc_getdatasourcenames"));
        assertEquals("[{\"text\":\"DEPT\",\"value\":\"DEPT\"},{\"text\":\"STAFF\",\"value\":\"STAFF\"}]",
                call("adhoc_gettablenames", "datalink", "db"));
        // With no datalink parameter, the answer is an empty list.
        assertEquals("[]", call("adhoc_gettablenames"));
        assertEquals("[{\"text\":\"depts\",\"value\":\"depts\"}]", call("adhoc_gettabledatanames"));
    }

    @Test
    public void fieldsDetailAndViewListOfADataSet() throws Exception {
        addSets();
        // Fields of a SQL data set are the columns of its query.
        assertEquals("[{\"text\":\"ID\",\"value\":\"ID\"},{\"text\":\"NAME\",\"value\":\"NAME\"}]",
                call("adhoc_getdatafields", "viewname", "staff"));
        assertEquals("[\"NAME\"]", call("adhoc_design_viewlist", "viewname", "named"));
        String detail = call("adhoc_getdetail", "dataname", "staff");
        assertTrue(detail.contains("\\u5458\\u5de55"));
        // tabledata is column-major: each array holds a column name followed by that column's
        // values. The ID column holds five values even though STAFF has six rows.
        JSONArray columns = new JSONObject(detail).getJSONArray("tabledata");
        assertEquals("[\"ID\",1,2,3,4,5]", columns.getJSONArray(0).toString());
        assertEquals("员工1", columns.getJSONArray(1).getString(1));
        assertEquals("[[\"NAME\",\"Sales\"]]", new JSONObject(call("adhoc_getdetail", "dataname", "named")).getJSONArray("tabledata").toString());
    }

    @Test
    public void pagesShowTheValuesTheServiceHandsThem() throws Exception {
        addSets();
        // Page ops answer HTML whose script holds the parameters; needTitle is copied in as given.
        String data = call("adhoc_dataset", "needTitle", "false");
        assertTrue(data.contains("var needTitle = false, url = \"/ReportServer\";"));
        assertTrue(call("adhoc_design").contains("adhoc_design_viewlist"));
        assertTrue(call("adhoc_analyds").contains("op=adhoc_analysis"));
        // needTitle was not sent here and comes out true. The quotes in the addjs value come out
        // as &quot; in the src attribute.
        String page = call("adhoc_analysis", "viewname", "staff", "save", "true", "addjs", "a.js?x=\"1\"");
        assertTrue(page.contains("var colnames = [{\"text\":\"ID\",\"value\":\"ID\"},{\"text\":\"NAME\",\"value\":\"NAME\"}], popConfig = null, needTitle = true, needSave = true;"));
        assertTrue(page.contains("<span id=\"viewname\">staff</span>"));
        assertTrue(page.contains("<script type=\"text/javascript\" src=\"a.js?x=&quot;1&quot;\"></script>"));
        // An unknown view gives an empty column list instead of an error.
        assertTrue(call("adhoc_analysis", "viewname", "none").contains("var colnames = [], popConfig = null"));
        // only a script of this server is added, and the view name is shown as text
        page = call("adhoc_analysis", "viewname", "a<b", "addjs", "http://cdn.example.com/extra.js");
        // Both the absolute URL and the protocol-relative form on the last line are left out of
        // the page.
        assertFalse(page.contains("cdn.example.com"));
        assertTrue(page.contains("<span id=\"viewname\">a&lt;b</span>"));
        assertFalse(call("adhoc_analysis", "addjs", "//cdn.example.com/extra.js").contains("cdn.example.com"));
    }

    @Test
    public void definitionsAndResultsAreSavedAndReopened() throws Exception {
        addSets();
        String config = "{\"viewname\":\"staff\",\"title\":\"By name\",\"columns\":[\"NAME\"]}";
        // fid is the parent id of the FileEntry records that the save creates.
        assertEquals("success", call("adhoc_savedef", "reportConfig", config, "fid", "3", "fname", "names", "description", "d"));
        assertEquals("success", call("adhoc_saveres", "viewname", "staff", "title", "By name", "fid", "3", "fname", "names"));
        // Both saves are stored as FileEntry records under parent 3, the definition first and the
        // result second.
        List entries = ScheduleContext.getJdbcDaoManager().listByFieldValue(FileEntry.class, "parentId", new Long(3));
        assertEquals(2, entries.size());
        FileEntry def = (FileEntry) entries.get(0);
        assertEquals("names.ad", def.getDisplayName());
        // The .ad file holds the report configuration as sent; similar ignores key order.
        assertTrue(new JSONObject(config).similar(new JSONObject(read(def.getPath()))));
        FileEntry result = (FileEntry) entries.get(1);
        // The result path is built from the title, not from fname.
        assertEquals("analysis/By name.adr", result.getPath());
        JSONObject saved = new JSONObject(read(result.getPath()));
        // The saved result holds all six STAFF rows; the sixth row's column 1 is its NAME.
        assertEquals(6, saved.getJSONArray("rows").length());
        assertEquals("员工6", saved.getJSONArray("rows").getJSONArray(5).getString(1));
        String page = call("adhoc_createad", "analydef", def.getPath());
        // Reopening a definition puts its configuration into popConfig, with needTitle false and
        // needSave true.
        assertTrue(page.contains("popConfig = " + new JSONObject(config) + ", needTitle = false, needSave = true;"));
        // With an empty fname, the name falls back to the title; here it comes out as By name_1.ad
        // under analysis/.
        call("adhoc_savedef", "reportConfig", config, "fid", "4", "fname", "");
        def = (FileEntry) ScheduleContext.getJdbcDaoManager().listByFieldValue(FileEntry.class, "parentId", new Long(4)).get(0);
        assertEquals("By name_1.ad", def.getDisplayName());
        assertEquals("analysis/By name_1.ad", def.getPath());
    }

    @Test
    public void errorPaths() throws Exception {
        // accept answers false for an ad hoc op, while process still handles it in every other
        // test.
        assertFalse(ADHOCReportService.getInstance().accept("adhoc_dataset"));
        addSets();
        // Lookups and edits of unknown data sets answer "false"; so does adding a set with empty
        // text.
        assertEquals("false", call("adhoc_getdata", "dataname", "nothing"));
        assertEquals("false", call("adhoc_editdata", "oldname", "nothing", "newname", "x"));
        assertEquals("false", call("adhoc_adddata", "namedata", "{\"text\":\"\",\"type\":0}"));
        // Saves naming an unknown view answer "fail".
        assertEquals("fail", call("adhoc_savedef", "reportConfig", "{\"viewname\":\"nothing\",\"title\":\"t\"}", "fid", "1"));
        assertEquals("fail", call("adhoc_saveres", "viewname", "nothing", "title", "t", "fid", "1"));
        // A definition path that climbs out of the environment answers an empty body.
        assertEquals("", call("adhoc_createad", "analydef", "../outside.ad"));
        // None of the failed calls changed the two data sets.
        assertEquals("[\"staff\",\"named\"]", call("adhoc_getdatanames"));
    }
}
