/*
 * Tests ClusterConfigManager by reading cluster XML through BaseXMLUtils, writing it back, and
 * checking how initClusterServiceConfig picks the self and main services. cluster() builds
 * services named a, b, c and so on, all on the local address, from pairs of port and extra
 * attribute text. request() fakes a servlet request with a dynamic proxy that answers one port on
 * loopback. Together they show which flags and address matches decide self and main, and what
 * stays fixed after the first call.
 */
package com.fr.base.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.web.cluster.ClusterService;
import com.fr.web.core.service.ClusterUtilService;

import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ClusterConfigManagerTest {

    private static ClusterConfigManager read(String xml) throws Exception {
        return (ClusterConfigManager) BaseXMLUtils.readStringAsXMLable(xml, new ClusterConfigManager());
    }

    /** The services, all on the address that initClusterServiceConfig compares with. */
    private static ClusterConfigManager cluster(String[] services) throws Exception {
        // getLocalIP is called twice. If it returns null, loopback is used instead.
        String ip = ClusterUtilService.getLocalIP() == null ? "127.0.0.1" : ClusterUtilService.getLocalIP();
        StringBuffer sb = new StringBuffer("<ClusterConfig useCluster=\"true\">");
        // The array is read in pairs, so its length must be even. The name comes from the pair
        // index: i = 0, 2, 4 gives i/2 = 0, 1, 2, which names the services "a", "b" and "c".
        for (int i = 0; i < services.length; i += 2) {
            sb.append("<ClusterService serviceName=\"" + (char) ('a' + i / 2) + "\" ip=\"" + ip + "\" port=\""
                    + services[i] + "\" webAppName=\"WebReport\" " + services[i + 1] + "/>");
        }
        return read(sb.append("</ClusterConfig>").toString());
    }

    /** A request answered on 127.0.0.1 and the given port. */
    private static HttpServletRequest request(final int port) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return "getLocalPort".equals(m.getName()) ? (Object) Integer.valueOf(port) : "127.0.0.1";
                    }
                });
    }

    @Test
    public void writtenSettingsReadBackAndReadingAgainReplacesTheList() throws Exception {
        ClusterConfigManager manager = read("<ClusterConfig useCluster=\"true\" useShare=\"true\">"
                + "<XMLVersion>1.0</XMLVersion>"
                + "<ClusterService serviceName=\"n1\" ip=\"127.0.0.1\" port=\"18051\" webAppName=\"WebReport\" self=\"true\"/>"
                + "<ClusterService serviceName=\"n2\" ip=\"127.0.0.1\" port=\"18052\" main=\"true\"/></ClusterConfig>");
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(out);
        manager.writeXML(writer);
        writer.flush();
        // Reading back the written XML checks that both flags and every service attribute survive
        // the round trip.
        ClusterConfigManager back = read(out.toString());
        assertTrue(back.isUseCluster() && back.isUseShare());
        ClusterService n1 = back.getService("n1");
        assertEquals("127.0.0.1:18051/WebReport", n1.getIp() + ":" + n1.getPort() + "/" + n1.getWebAppName());
        assertTrue(n1.isSelf() && !n1.isMain() && back.getService("n2").isMain());
        assertEquals(manager.getService("n2"), back.getService("n2"));
        // An unknown name or a null name gives null rather than an exception.
        assertNull(back.getService("n3"));
        assertNull(back.getService(null));

        // Reading into the same manager a second time replaces the service list instead of
        // appending to it, so there are still 2 services, not 4.
        BaseXMLUtils.readStringAsXMLable(out.toString(), back);
        assertEquals(2, back.getOtherServices().size());
        // An empty ClusterConfig element leaves useCluster false.
        assertTrue(!read("<ClusterConfig/>").isUseCluster());
    }

    @Test
    public void selfFlagGoesBeforeAddressMatchAndLastFlaggedWins() throws Exception {
        // Services are a on 8080 with no flag, b on 9090 flagged self, and c on 9091 flagged self.
        // The request's port 8080 matches a, yet c becomes self, because flags win over the
        // address and the last flagged service wins.
        ClusterConfigManager manager = cluster(new String[]{"8080", "", "9090", "self=\"true\"", "9091", "self=\"true\""});
        manager.initClusterServiceConfig(request(8080));
        assertEquals("c", manager.getSelfService().getServiceName());
        // no service flagged as main: the first one is
        assertEquals("a", manager.getMainService().getServiceName());
        // The other services are all services except self, kept in list order.
        assertEquals(Arrays.asList(new Object[]{manager.getService("a"), manager.getService("b")}), manager.getOtherServices());
    }

    @Test
    public void lastAddressMatchIsSelfAndKeptOnLaterRequests() throws Exception {
        // a and b are both on 8080, so the later match, b, becomes self. c is flagged main, so it
        // is main instead of the first service.
        ClusterConfigManager manager = cluster(new String[]{"8080", "", "8080", "", "9090", "main=\"true\""});
        manager.initClusterServiceConfig(request(8080));
        assertEquals("b", manager.getSelfService().getServiceName());
        assertEquals("8080", manager.getLocalPort());
        assertEquals("c", manager.getMainService().getServiceName());
        ClusterService self = manager.getSelfService();
        // A second call with a different port keeps the same self object, so the first call fixes
        // self.
        manager.initClusterServiceConfig(request(9090));
        assertSame(self, manager.getSelfService());
    }

    @Test
    public void withoutAMatchEveryServiceIsAnOtherOne() throws Exception {
        ClusterConfigManager manager = cluster(new String[]{"9090", ""});
        // No service is on 8080, so self is null and the only service is counted among the others.
        manager.initClusterServiceConfig(request(8080));
        assertNull(manager.getSelfService());
        assertEquals(1, manager.getOtherServices().size());
        ClusterConfigManager empty = read("<ClusterConfig useCluster=\"true\"/>");
        // With no services at all there is no main, and no first service to fall back on.
        empty.initClusterServiceConfig(request(8080));
        assertNull(empty.getMainService());
    }
}
