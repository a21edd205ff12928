/*
 * Starts a ReportServlet in Jetty for each test, with its own platform database and one empty
 * reportlet, and sends fr_platform commands through GET requests. The cmd value and its parameters
 * are appended to base. The test reads back folder creation, listing and deletion, reportlet
 * listing and the 404 for an unknown command.
 */
package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;

import com.fr.web.ReportServlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlatformServiceTest {
    private Server server;
    /**
     * Everything up to "cmd=", so each call only appends the command and its parameters.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("webapp").toFile();
        File config = new File(dir, "WEB-INF/resources/config.xml");
        config.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(config);
        // The platform database is named after the temporary directory, so every test gets an
        // empty one.
        out.write(("<ReportServerParameter><ServletMapping pattern=\"ReportServer\"/><PlatformConnection><DatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:"
                + dir.getName() + "\" user=\"sa\" password=\"\"/></PlatformConnection></ReportServerParameter>").getBytes("UTF-8"));
        out.close();
        new File(dir, "WEB-INF/reportlets/sub").mkdirs();
        // An empty file is enough for it to be listed as a reportlet under path sub.
        new File(dir, "WEB-INF/reportlets/sub/b.cpt").createNewFile();
        server = new Server();
        // No port is set, so Jetty picks a free one; getLocalPort reads it once the server has
        // started.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setResourceBase(dir.getPath());
        context.addServlet(ReportServlet.class, "/ReportServer");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/ReportServer?op=fr_platform&cmd=";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String call(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + query).openConnection();
        if (conn.getResponseCode() != 200) {
            // A status other than 200 comes back as its number, so a missing command reads "404".
            return String.valueOf(conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }

    @Test
    public void commandsCallEntryManager() throws Exception {
        // The folder name is passed as URL-encoded JSON; the new folder gets id "01" in the empty
        // database.
        JSONObject folder = new JSONObject(call("addFolder&text=" + URLEncoder.encode("{\"text\":\"报表\"}", "UTF-8")));
        assertEquals("01", folder.getString("id"));
        JSONArray tree = new JSONArray(call("getFolderEntrys"));
        // The new folder is the first child of the first tree node.
        assertEquals("报表", tree.getJSONObject(0).getJSONArray("ChildNodes").getJSONObject(0).getString("text"));
        // Entry -1 has no contents and answers the text "null".
        assertEquals("null", call("getContentEntrys&entryId=-1"));
        // Paths are relative to the reportlets directory.
        assertEquals("sub/b.cpt", new JSONArray(call("getReportletsOfCurrentEnv&path=sub")).getJSONObject(0).getString("path"));
        assertEquals("success", call("deleleFolderByParentId&entryId=1"));
        // User alice has no entries, so the answer is an empty array.
        assertEquals("[]", call("getFSEntrys&fr_username=alice"));
        assertEquals("404", call("noSuchCmd"));
    }
}
