/*
 * Runs a two-node cluster on loopback. Node2 is an Echo servlet and is started first, because its
 * port is written into the cluster.xml that node1, a real ReportServlet, reads at start-up.
 * Node1's web root also holds three templates that differ in cache validate time or layered
 * reporting. The tests send HTTP requests to node1 only, and tell from each body whether node1
 * answered itself ("OK", or 404 when a reportlet request has no op) or forwarded the request to
 * node2 (the echoed parameters). Some tests change static state (the current environment, template
 * reloading) and restore it in finally, because both servers live for the whole class.
 */
package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.web.ReportServlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * node1 is a ReportServlet (self and main); node2 is another server on loopback that echoes what reaches it.
 */
public class ClusterUtilServiceTest {
    /**
     * Started once in startBoth and stopped in stopBoth, so the sharing state built up in one test
     * can still be there in the next.
     */
    private static Server node1;
    private static Server node2;
    /**
     * Base URL of node1, ending in "?" so that queries can be appended directly.
     */
    private static String url;
    /**
     * Host, port and context as node1 is expected to print node2's address on its cluster test
     * pages.
     */
    private static String node2Address;
    private static File reportlets;

    /** Answers "op|__redirect_from|__cluster_rd_share". */
    public static class Echo extends HttpServlet {
        protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // A missing parameter prints as "null", so "test_cluster|node1|null" means the request
            // was forwarded by node1 with no share flag.
            res.getWriter().print(req.getParameter("op") + "|" + req.getParameter("__redirect_from") + "|"
                    + req.getParameter("__cluster_rd_share"));
        }
    }

    private static Server start(ServletContextHandler context, Class servlet) throws Exception {
        // Port 0 lets the system pick a free port; port() reads back the one it chose.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // Init order 1 makes the servlet load when the server starts, not on the first request.
        context.addServlet(servlet, "/ReportServer").setInitOrder(1);
        server.setHandler(context);
        server.start();
        return server;
    }

    private static int port(Server server) {
        // The one connector of a server made from an InetSocketAddress.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    private static void write(File file, String text) throws IOException {
        // Creates any missing directories before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @BeforeClass
    public static void startBoth() throws Exception {
        ServletContextHandler other = new ServletContextHandler();
        other.setContextPath("/WebReport");
        node2 = start(other, Echo.class);
        // Must match what node1 prints for node2: its loopback host, real port and webAppName.
        node2Address = "127.0.0.1:" + port(node2) + "/WebReport";
        File dir = Files.createTempDirectory("cluster").toFile();
        // Node1 is marked self. Node2's entry carries its real port, so node1 can reach the Echo
        // servlet.
        write(new File(dir, "WEB-INF/resources/cluster.xml"), "<ClusterConfig useCluster=\"true\" useShare=\"true\">"
                + "<ClusterService serviceName=\"node1\" ip=\"127.0.0.1\" port=\"1\" self=\"true\"/>"
                + "<ClusterService serviceName=\"node2\" ip=\"127.0.0.1\" port=\"" + port(node2) + "\" webAppName=\"WebReport\"/>"
                + "</ClusterConfig>");
        reportlets = new File(dir, "WEB-INF/reportlets");
        // long and layer share the 30000 validate time; short uses 19999; layer alone turns on
        // layerReport.
        write(new File(reportlets, "long.cpt"), template(30000, ""));
        write(new File(reportlets, "short.cpt"), template(19999, ""));
        write(new File(reportlets, "layer.cpt"), template(30000, " layerReport=\"true\""));
        ServletContextHandler context = new ServletContextHandler();
        // ReportServlet finds WEB-INF/resources/cluster.xml and WEB-INF/reportlets under this
        // directory.
        context.setResourceBase(dir.getPath());
        node1 = start(context, ReportServlet.class);
        url = "http://127.0.0.1:" + port(node1) + "/ReportServer?";
    }

    private static String template(long validateTime, String reportAttr) {
        // For example template(30000, "") gives <WorkBook><ReportWebAttr
        // cacheValidateTime="30000"/><Report/></WorkBook>.
        return "<WorkBook><ReportWebAttr cacheValidateTime=\"" + validateTime + "\"/><Report" + reportAttr + "/></WorkBook>";
    }

    private static String ask(String bookPath, String serviceName) throws Exception {
        // Asks node1 which service shares bookPath when serviceName offers it, using a 30000
        // validate time.
        return get("op=cluster_share&CS_BOOKPATH=" + bookPath + "&CS_SN=" + serviceName + "&CS_VT=30000&reportlet=" + bookPath);
    }

    @AfterClass
    public static void stopBoth() throws Exception {
        node1.stop();
        node2.stop();
    }

    /** The status (when not 200) or the body of node1's answer. */
    private static String get(String query) throws Exception {
        // Sends a GET to node1 with the query appended.
        HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
        if (conn.getResponseCode() != 200) {
            return String.valueOf(conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        // The \A delimiter makes the whole body one token; a body with no characters makes next()
        // throw.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void clusterTestsListSelfMainAndTheOtherWithItsAnswer() throws Exception {
        String answer = get("op=cluster_test");
        assertTrue(answer, answer.contains("Cluster is start!<br/>Cluster Share is start!<br/>SELF:<br/>ServiceName:node1<br/>"));
        assertTrue(answer, answer.contains("Main Service Name: node1"));
        // Node1 sends op=test_cluster to node2 without redirect parameters, and prints its answer
        // in green.
        assertTrue(answer, answer.contains("NO1: ServiceName:node2 = " + node2Address + " - <font color='green'>test_cluster|null|null"));
        answer = get("op=cluster_test_all");
        assertTrue(answer, answer.contains("ServiceName:node2 = " + node2Address + "<br/>"));
        assertTrue(answer, answer.contains("Test it(op = cluster_test) - RE:<br/>cluster_test|null|null"));
        // test_cluster answered by node1 itself is just "OK".
        assertEquals("OK", get("op=test_cluster"));
    }

    @Test
    public void requestsNamingTheOtherServiceAreAnsweredByIt() throws Exception {
        // The target may be named by cluster_redirect or by the sessionID prefix before "_"; in
        // both cases node2 sees __redirect_from=node1.
        assertEquals("test_cluster|node1|null", get("op=test_cluster&cluster_redirect=node2"));
        assertEquals("test_cluster|node1|null", get("op=test_cluster&sessionID=node2_17"));
        // Naming the node itself, or a service not in the configuration, keeps the request on
        // node1.
        assertEquals("OK", get("op=test_cluster&cluster_redirect=node1"));
        assertEquals("OK", get("op=test_cluster&sessionID=node9_17"));
        // a request that was redirected once is not sent on again
        assertEquals("OK", get("op=test_cluster&cluster_redirect=node2&__redirect_from=node2"));
    }

    @Test
    public void reportletIsSharedToTheServiceThatAlreadyServesIt() throws Exception {
        // The first offer claims long.cpt with parameter a=1 for node2.
        assertEquals("SN:node2", get("op=cluster_share&CS_BOOKPATH=long.cpt&CS_SN=node2&CS_VT=30000"
                + "&__redirect_from=node2&gzip=false&reportlet=long.cpt&a=1"));
        // A later offer from node3 still gets node2 while its turn lasts.
        assertEquals("SN:node2", get("op=cluster_share&CS_BOOKPATH=long.cpt&CS_SN=node3&CS_VT=30000&reportlet=long.cpt&a=1"));
        // A plain request for the same reportlet and parameters is forwarded, marked as shared
        // (__cluster_rd_share=true).
        assertEquals("null|node1|true", get("reportlet=long.cpt&a=1"));
        // other parameters: node1 takes its turn and answers itself (no op: 404)
        assertEquals("404", get("reportlet=long.cpt&a=2"));
        assertEquals("404", get("reportlet=long.cpt&a=2"));
        // layer.cpt is claimed by node2 too, but the plain request on the next line is still
        // answered by node1.
        assertEquals("SN:node2", ask("layer.cpt", "node2"));
        assertEquals("404", get("reportlet=layer.cpt"));
    }

    @Test
    public void templateIsKeptUnlessAlwaysReloaded() throws Exception {
        // With its 19999 validate time, short.cpt is claimed by node2 but served by node1.
        assertEquals("SN:node2", ask("short.cpt", "node2"));
        assertEquals("404", get("reportlet=short.cpt"));
        // Raising the validate time on disk changes nothing while the template stays loaded.
        write(new File(reportlets, "short.cpt"), template(30000, ""));
        assertEquals("404", get("reportlet=short.cpt"));
        // Once templates are always reloaded, the new 30000 takes effect and the request is
        // forwarded. The flag is reset in finally because the cache manager is shared with the
        // other tests.
        FRContext.getCacheManager().setAlwaysReloadTpl(true);
        try {
            assertEquals("null|node1|true", get("reportlet=short.cpt"));
        } finally {
            FRContext.getCacheManager().setAlwaysReloadTpl(false);
        }
    }

    @Test
    public void aTurnEndsAfterItsValidateTime() throws Exception {
        Map params = new HashMap();
        params.put("a", "1");
        // The first caller takes a 50 ms turn for t.cpt with a=1, and a second service within that
        // turn gets the holder's name.
        assertEquals("n1", ClusterShareService.getShareServiceName4Public("t.cpt", "n1", params, 50));
        assertEquals("n1", ClusterShareService.getShareServiceName4Public("t.cpt", "n2", params, 50));
        // Sleeps past the 50 ms validate time, so the turn has ended and n2 takes it.
        Thread.sleep(60);
        assertEquals("n2", ClusterShareService.getShareServiceName4Public("t.cpt", "n2", params, 50));
    }

    @Test
    public void clusterOffAnswersItselfAndRedirectsNothing() throws Exception {
        String env = FRContext.getCurrentEnv().getPath();
        // A new environment on an empty directory has no cluster.xml, so the cluster is off; the
        // old environment is restored in finally for the other tests.
        FRContext.setCurrentEnv(new LocalEnv(Files.createTempDirectory("nocluster").toString()));
        try {
            assertEquals("<html>Cluster is close!<br/></html>", get("op=cluster_test"));
            // With the cluster off, cluster_redirect is ignored.
            assertEquals("OK", get("op=test_cluster&cluster_redirect=node2"));
        } finally {
            FRContext.setCurrentEnv(new LocalEnv(env));
        }
    }
}
