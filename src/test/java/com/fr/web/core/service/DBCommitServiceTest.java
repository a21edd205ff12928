/*
 * Runs a ReportServlet in Jetty whose "Demo" connection points at the same in-memory HSQLDB
 * database that the test opens itself. It posts dbcommit requests built from an XML template and
 * then reads the STAFF table directly to see what was written. A successful commit answers
 * "success"; a refused one answers JSON feedback with the database's message.
 */
package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.web.ReportServlet;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DBCommitServiceTest {
    /**
     * The same URL in this JVM reaches one in-memory database, both through the Demo connection
     * and through db below.
     */
    private static final String DB = "jdbc:hsqldb:mem:dbcommit";
    /**
     * The first %s is the table, the second the DEPT value: a literal, or a formula when it starts
     * with "=". ID is the key column, so a commit with an existing ID updates that row.
     */
    private static final String XML = "<DBManipulation connection=\"Demo\" table=\"%s\">"
            + "<Column name=\"ID\" key=\"true\" value=\"=$id\"/><Column name=\"NAME\" value=\"=$name\"/>"
            + "<Column name=\"DEPT\" value=\"%s\"/></DBManipulation>";
    private static Server server;
    private static Connection db;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // Opened once for the class, before the server starts, so STAFF already exists when
        // requests arrive.
        db = DriverManager.getConnection(DB, "sa", "");
        // NAME NOT NULL is what lets a request without a name fail.
        db.createStatement().execute("CREATE TABLE STAFF (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL, DEPT VARCHAR(20))");
        File dir = Files.createTempDirectory("webapp").toFile();
        File resources = new File(dir, "WEB-INF/resources");
        resources.mkdirs();
        Files.write(new File(resources, "datasource.xml").toPath(), ("<DatasourceManager><ConnectionMap><Connection name=\"Demo\">"
                + "<DatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"" + DB + "\" user=\"sa\" password=\"\"/>"
                + "</Connection></ConnectionMap></DatasourceManager>").getBytes("UTF-8"));
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setResourceBase(dir.getPath());
        // Init order 1 loads the servlet and its datasource.xml when the server starts.
        context.addServlet(ReportServlet.class, "/ReportServer").setInitOrder(1);
        server.setHandler(context);
        server.start();
        // Port 0 above means the real port is read from the connector.
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ReportServer";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        db.close();
    }

    /**
     * params is appended unencoded and must start with "&", for example "&id=1&name=Ann". Only
     * xmlconf is URL-encoded.
     */
    private static String commit(String table, String dept, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        // A request body makes HttpURLConnection send a POST.
        out.write(("op=dbcommit&xmlconf=" + URLEncoder.encode(String.format(XML, table, dept), "UTF-8") + params).getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static String row(int id) throws Exception {
        ResultSet rs = db.createStatement().executeQuery("SELECT NAME, DEPT FROM STAFF WHERE ID = " + id);
        // Gives "NAME/DEPT", or null when no row has that ID. A NULL DEPT shows up as the text
        // "null", as in "Cy/null".
        return rs.next() ? rs.getString(1) + "/" + rs.getString(2) : null;
    }

    @Test
    public void insertsThenUpdatesTheRowOfTheSameKey() throws Exception {
        // The apostrophe in O'Brien is sent raw and stored intact.
        assertEquals("success", commit("STAFF", "Sales", "&id=1&name=O'Brien"));
        assertEquals("O'Brien/Sales", row(1));
        // "='Support'" is a formula that yields the string Support; the same ID turns this into an
        // update, not a second insert.
        assertEquals("success", commit("STAFF", "='Support'", "&id=1&name=Ann"));
        assertEquals("Ann/Support", row(1));
        // Proves the update did not add a second row with ID 1.
        ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM STAFF WHERE ID = 1");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }

    @Test
    public void refusedCommitAnswersTheDatabaseMessageAndWritesNothing() throws Exception {
        // The message carries the database's own error, which names the missing table.
        JSONObject feedback = new JSONObject(commit("NO_SUCH_TABLE", "Sales", "&id=2&name=Bob"));
        assertFalse(feedback.getBoolean("success"));
        assertTrue(feedback.getString("message"), feedback.getString("message").contains("NO_SUCH_TABLE"));
        assertNull(row(2));
        // NAME is NOT NULL: the request lacks "name", so the insert is refused
        feedback = new JSONObject(commit("STAFF", "Sales", "&id=2"));
        // The database's message names the NAME column, and no row is left behind.
        assertTrue(feedback.getString("message"), feedback.getString("message").contains("NAME"));
        assertNull(row(2));
    }

    @Test
    public void formulaNamingAMissingParameterGivesNull() throws Exception {
        // $dept is not among the request parameters, so the formula gives null and DEPT is stored
        // as NULL.
        assertEquals("success", commit("STAFF", "=$dept", "&id=3&name=Cy"));
        assertEquals("Cy/null", row(3));
    }

    @Test
    public void unsupportedFormulaIsAnsweredAsFeedback() throws Exception {
        // =1+1 cannot be evaluated; the answer is feedback with that text, and nothing is
        // inserted.
        JSONObject feedback = new JSONObject(commit("STAFF", "=1+1", "&id=4&name=Di"));
        assertEquals("Cannot evaluate formula: =1+1", feedback.getString("message"));
        assertNull(row(4));
    }
}
