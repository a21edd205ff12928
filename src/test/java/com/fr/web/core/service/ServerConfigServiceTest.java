/*
 * Starts a ReportServlet in Jetty on a temporary web root that holds one datasource.xml, and posts
 * the fr_server ops that read and change server settings. Each test checks the answer, the XML
 * file the setting is saved in, and often the value read back after restart, which stops the
 * server and starts a new one on the same root. Failures show up as an HTTP 500, as a plain-text
 * message, or as the JSON parser's message.
 */
package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.web.SmtpListener;
import com.fr.web.ReportServlet;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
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

public class ServerConfigServiceTest {
    /**
     * Start of the message org.json gives when a JSON object text does not begin with '{'.
     */
    private static final String BAD_JSON = "A JSONObject text must begin with '{'";
    private File root;
    private Server server;
    private String base;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("web").toFile();
        File res = new File(root, "WEB-INF/resources");
        res.mkdirs();
        // Connection "db" points at the in-memory database mem:svc; the pool and connection tests
        // rely on that name and URL.
        Files.write(new File(res, "datasource.xml").toPath(), ("<DatasourceManager><ConnectionMap><Connection name=\"db\">"
                + "<DatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:svc\" user=\"sa\" password=\"\"/>"
                + "</Connection></ConnectionMap></DatasourceManager>").getBytes("UTF-8"));
        start();
    }

    private void start() throws Exception {
        // Port 0 gives a new free port on every start, so base is rebuilt each time.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setResourceBase(root.getPath());
        context.addServlet(ReportServlet.class, "/ReportServer");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ReportServer";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void restart() throws Exception {
        // The new server reads its settings from the same root, so anything still seen after this
        // was written to disk.
        server.stop();
        start();
    }

    /** Posts op and name/value pairs; answers the body, or "HTTP <code>" when not 200. */
    private String call(String op, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
        c.setDoOutput(true);
        StringBuilder q = new StringBuilder("op=" + op);
        for (int i = 0; i < kv.length; i += 2) {
            // Values are URL-encoded; names are sent as given.
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Writing a body makes this a POST.
        c.getOutputStream().write(q.toString().getBytes("UTF-8"));
        if (c.getResponseCode() != 200) {
            return "HTTP " + c.getResponseCode();
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private String resource(String name) throws Exception {
        return new String(Files.readAllBytes(new File(root, "WEB-INF/resources/" + name).toPath()), "UTF-8");
    }

    private static String config(String level, String printers) {
        // Keys are unquoted and strings single-quoted, which org.json accepts. printers is one
        // comma-separated string, for example "P1,P2,".
        return "{serverCharSet:'GBK',serverletMapping:'RS',isSupportGzip:true,isLicUseLock:false,"
                + "isPopupFlashPrintSetting:false,isPopupPdfPrintSetting:true,serverLogLevel:'" + level
                + "',concurrencyOnce:20,serverActivePrinterList:'" + printers + "'}";
    }

    @Test
    public void configIsSavedAndReadBackAfterRestart() throws Exception {
        JSONObject jo = new JSONObject(call("fr_server_getconfiginfo"));
        // A fresh server has no active printers; it offers three log levels and lists UTF-8 first
        // among its encodings.
        assertEquals("[]", jo.getJSONArray("serverActivePrinterList").toString());
        assertEquals("[\"SEVERE\",\"WARNING\",\"INFO\"]", jo.getJSONArray("LOG_LEVELS").toString());
        assertEquals("UTF-8", jo.getJSONArray("encodingArray").getString(0));
        // getJSONArray throws if the key is missing, so this checks that serverPrinterList is
        // present.
        jo.getJSONArray("serverPrinterList");
        // the printer list ends with a separator
        assertEquals("success", call("fr_server_configattrset", "configAttrJson", config("INFO", "P1,P2,")));
        restart();
        jo = new JSONObject(call("fr_server_getconfiginfo"));
        assertEquals("GBK", jo.getString("serverCharSet"));
        assertEquals("RS", jo.getString("serverletMapping"));
        assertTrue(jo.getBoolean("isSupportGzip"));
        assertFalse(jo.getBoolean("isPopupFlashPrintSetting"));
        assertEquals("INFO", jo.getString("serverLogLevel"));
        assertEquals(20, jo.getInt("concurrencyOnce"));
        // "P1,P2," comes back as two printers; the trailing separator adds no empty one.
        assertEquals("[\"P1\",\"P2\"]", jo.getJSONArray("serverActivePrinterList").toString());
    }

    @Test
    public void emptyPrinterListGivesNoPrinterAndBadLogLevelSavesNothing() throws Exception {
        assertEquals("success", call("fr_server_configattrset", "configAttrJson", config("WARNING", "")));
        // An empty printer string gives an empty list.
        assertEquals("[]", new JSONObject(call("fr_server_getconfiginfo")).getJSONArray("serverActivePrinterList").toString());
        String saved = resource("config.xml");
        // LOUD is not a log level; the set fails with HTTP 500, and config.xml stays byte for byte
        // as it was.
        assertEquals("HTTP 500", call("fr_server_configattrset", "configAttrJson", config("LOUD", "P1,")));
        assertEquals(saved, resource("config.xml"));
    }

    @Test
    public void mailSettingsAreSavedInConfig() throws Exception {
        String mail = "{\"serverName\":\"smtp.local\",\"userName\":\"u\",\"passWord\":\"pw\",\"fromAddress\":\"a@b.c\"}";
        assertEquals("success", call("fr_server_emailattrset", "emailAttrJson", mail));
        // Mail settings go into config.xml, with the server name as mailHost.
        assertTrue(resource("config.xml").contains("mailHost=\"smtp.local\""));
        restart();
        // the password is kept but never sent; a set without it keeps it
        JSONObject info = new JSONObject(call("fr_server_getmailinfo"));
        assertFalse(info.has("passWord"));
        // Adding the password back gives exactly the JSON that was sent, so every other field
        // survived the restart.
        assertEquals(new JSONObject(mail).toString(), new JSONObject(info.toString()).put("passWord", "pw").toString());
        // info has no passWord field, and config.xml still holds pw after this set.
        assertEquals("success", call("fr_server_emailattrset", "emailAttrJson", info.put("serverName", "mail.local").toString()));
        assertTrue(resource("config.xml").contains("password=\"pw\""));
    }

    @Test
    public void testMailReachesTheSmtpServer() throws Exception {
        SmtpListener smtp = new SmtpListener();
        String to = "{\"serverName\":\"127.0.0.1\",\"userName\":\"\",\"passWord\":\"\",\"fromAddress\":\"a@b.c\",\"toAddress\":\"to@d.e\"}";
        // The mail session takes its port from this system property; it is cleared in finally so
        // no other test inherits it.
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getPort()));
        try {
            assertEquals("success", call("fr_server_testmail", "emailToAttr", to));
            String got = smtp.received();
            // The SMTP dialogue must contain the recipient and the "Test mail" subject.
            assertTrue(got, got.indexOf("RCPT TO:<to@d.e>") >= 0 && got.indexOf("Subject: Test mail") > 0);
            smtp.close();
            // nothing listens there any more
            assertTrue(call("fr_server_testmail", "emailToAttr", to).startsWith("Couldn't connect to host"));
        } finally {
            System.clearProperty("mail.smtp.port");
            // Also runs when an assertion fails, so the listener never outlives the test.
            smtp.close();
        }
    }

    @Test
    public void cacheSettingsAreSavedInCacheXml() throws Exception {
        JSONObject jo = new JSONObject(call("fr_server_getcacheinfo"));
        // The default eviction policy is LRU.
        assertEquals("LRU", jo.getString("memoryStoreEvictionPolicy"));
        jo.put("memoryStoreEvictionPolicy", "FIFO").put("timeToLiveSeconds", 60).put("alwaysReloadTpl", true);
        // Cache settings are saved in cache.xml, not config.xml.
        assertEquals("success", call("fr_server_cacheattrset", "cacheAttrJson", jo.toString()));
        assertTrue(resource("cache.xml").contains("memoryStoreEvictionPolicy=\"FIFO\""));
        restart();
        // After restart every field reads back exactly as sent.
        assertEquals(jo.toString(), new JSONObject(call("fr_server_getcacheinfo")).toString());
        jo.put("memoryStoreEvictionPolicy", "MRU").put("timeToLiveSeconds", 1);
        // An unknown policy answers this text instead of "success".
        assertEquals("Unknown memoryStoreEvictionPolicy: MRU", call("fr_server_cacheattrset", "cacheAttrJson", jo.toString()));
        // The rejected set also left timeToLiveSeconds at 60, not the 1 sent with it.
        assertEquals(60, new JSONObject(call("fr_server_getcacheinfo")).getInt("timeToLiveSeconds"));
    }

    @Test
    public void poolInfoListsOpenConnections() throws Exception {
        // Opens a connection through the data source's own DatabaseConnection, so it appears in
        // the pool information.
        java.sql.Connection con = ((DatabaseConnection) FRContext.getDatasourceManager().getConnection("db")).createConnection();
        assertTrue(new JSONObject(call("fr_server_getconpoolinfo")).getString("poolInfo").contains("URL: jdbc:hsqldb:mem:svc, user: sa"));
        con.close();
        // Once closed, the connection no longer appears.
        assertFalse(new JSONObject(call("fr_server_getconpoolinfo")).getString("poolInfo").contains("jdbc:hsqldb:mem:svc"));
    }

    @Test
    public void connectionChangesAreSavedInDatasourceXml() throws Exception {
        JSONArray ja = new JSONArray(call("fr_server_getconnectioninfo"));
        assertEquals("db", ja.getJSONObject(0).getString("name"));
        assertEquals("sa", ja.getJSONObject(0).getString("user"));
        // Connection info shows the user but leaves the password out.
        assertFalse(ja.getJSONObject(0).has("password"));
        // changedConName lists the connections to update; the JSON sends only the fields that
        // change.
        assertEquals("success", call("fr_server_connectionattrset", "connectionAttrJson", "{\"db\":{\"user\":\"bob\"}}",
                "changedConName", "[\"db\"]"));
        assertTrue(resource("datasource.xml").contains("user=\"bob\""));
        restart();
        JSONObject db = new JSONArray(call("fr_server_getconnectioninfo")).getJSONObject(0);
        assertEquals("bob", db.getString("user"));
        // The URL was not sent, and it is still there after restart.
        assertEquals("jdbc:hsqldb:mem:svc", db.getString("url"));
    }

    @Test
    public void malformedJsonAnswersTheParserMessage() throws Exception {
        // Pairs of op suffix and parameter name; each op gets the same malformed value, "oops".
        String[] ops = {"configattrset", "configAttrJson", "emailattrset", "emailAttrJson", "cacheattrset", "cacheAttrJson",
                "connectionattrset", "connectionAttrJson", "testmail", "emailToAttr"};
        for (int i = 0; i < ops.length; i += 2) {
            assertTrue(ops[i], call("fr_server_" + ops[i], ops[i + 1], "oops").startsWith(BAD_JSON));
        }
    }
}
