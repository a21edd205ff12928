/*
 * Tests how ConfigManager loads and saves resources/config.xml in a temporary LocalEnv.
 * writeConfig writes a ReportServerParameter document. reload installs a new LocalEnv on the same
 * directory and returns FRContext's config manager, and writeResource saves that manager back to
 * the file. The tests cover a round trip of every tag, clamping, fallbacks for bad values, the
 * locale-dependent default charset, and what is left out when writing. The default Locale is saved
 * before each test and restored after it, because one test changes it.
 */
package com.fr.base.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.dav.LocalEnv;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfigManagerTest {
    private File dir;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new directory. The resources folder must exist before writeConfig opens
        // a FileOutputStream inside it; otherwise the stream throws FileNotFoundException.
        dir = Files.createTempDirectory("env").toFile();
        new File(dir, "resources").mkdirs();
        FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void writeConfig(String body) throws Exception {
        // The file is written as UTF-8 to match the encoding declared in the prolog.
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "resources/config.xml")), "UTF-8");
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ReportServerParameter>" + body + "</ReportServerParameter>");
        w.close();
    }

    private ConfigManager reload() {
        // The tests rely on a fresh LocalEnv making getConfigManager read the file again instead
        // of returning the earlier manager.
        FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
        return FRContext.getConfigManager();
    }

    @Test
    public void everyTagRoundTrips() throws Exception {
        writeConfig("<XMLVersion>6.5</XMLVersion><ServerLogLevel>INFO</ServerLogLevel>"
                + "<Write serverCharacterEncoding=\"GBK\"/><SM concurrencyOnce=\"20\"/><GZip run=\"true\"/>"
                + "<Lic useLock=\"true\"/><ServletMapping pattern=\"RS\"/>"
                + "<Parameters><Parameter name=\"p\" value=\"1\"/></Parameters>"
                + "<ReportWebAttr cacheValidateTime=\"20000\"><CSSImport><css>a.css</css></CSSImport>"
                + "<JSImport><js>a.js</js></JSImport><Printer><PrinterName>P1</PrinterName></Printer>"
                + "<EmailManager mailHost=\"nested\"/></ReportWebAttr>"
                + "<EmailManager mailHost=\"smtp.local\" user=\"u\" password=\"pw\" fromEmailAddress=\"a@b\"/>"
                + "<Styles><SAttr name=\"s1\"><Style background=\"-65536\" borderWidth=\"1\"/></SAttr></Styles>"
                + "<FlashPrint popupFlashPrintSetting=\"false\"/><PdfPrint popupPdfPrintSetting=\"false\"/>"
                + "<ErrorHandler template=\"err.cpt\"/>"
                + "<PlatformConnection><DatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:x\" user=\"sa\" password=\"\"/></PlatformConnection>"
                + "<FSAttr showFSHome=\"true\" fsHome=\"home\" fsTitle=\"title\"/>");
        ConfigManager cm = reload();
        // The loaded manager is saved before the loop. Pass 0 checks the values as first read;
        // pass 1, after the reload at the end of pass 0, checks the values after being written and
        // read again.
        FRContext.getCurrentEnv().writeResource(cm);
        for (int pass = 0; pass < 2; pass++) {
            assertEquals(Level.INFO, cm.getServerLogLevel());
            assertEquals("GBK", cm.getServerCharset());
            assertEquals(20, cm.getConcurrencyOnce());
            assertTrue(cm.isSupportGzip());
            assertTrue(cm.isLicUseLock());
            assertEquals("RS", cm.getServletMapping());
            assertEquals("p", cm.getGlobal_Parameters()[0].getName());
            assertEquals("1", cm.getGlobal_Parameters()[0].getValue());
            assertEquals(20000, cm.getReportWebAttr().getCacheValidateTime());
            assertEquals("[a.css]", Arrays.asList(cm.getImportedCss()).toString());
            assertEquals("[a.js]", Arrays.asList(cm.getImportedJs()).toString());
            assertEquals("P1", cm.getReportWebAttr().getPrinter().getPrinters()[0]);
            // When EmailManager appears both at top level and inside ReportWebAttr, the top-level
            // one wins.
            assertEquals("smtp.local", cm.getEmailManager().getMailHost());
            assertEquals("a@b", cm.getEmailManager().getFromEmailAddress());
            // The background -65536 is 0xFFFF0000, opaque red, which is why it equals Color.red.
            assertEquals(new Style(Color.red, 1, Color.black), cm.getStyle("s1"));
            assertFalse(cm.isPopupFlashPrintSetting());
            assertFalse(cm.isPopupPdfPrintSetting());
            assertEquals("err.cpt", cm.getErrorTemplate());
            JDBCDatabaseConnection pc = cm.getPlatformConnection();
            assertEquals("jdbc:hsqldb:mem:x", pc.getURL());
            assertEquals("sa", pc.getUser());
            assertTrue(cm.isShowFSHome());
            assertEquals("home", cm.getFsHome());
            assertEquals("title", cm.getFsTitle());
            cm = reload();
        }
    }

    @Test
    public void nestedEmailManagerIsReadWhenAlone() throws Exception {
        // The EmailManager nested in ReportWebAttr is used when no top-level one exists.
        writeConfig("<ReportWebAttr><EmailManager mailHost=\"nested\"/></ReportWebAttr>");
        assertEquals("nested", reload().getEmailManager().getMailHost());
    }

    @Test
    public void concurrencyBelowOneBecomesOne() throws Exception {
        writeConfig("<SM concurrencyOnce=\"-5\"/>");
        // A concurrency of -5 is raised to the minimum of 1.
        assertEquals(1, reload().getConcurrencyOnce());
    }

    @Test
    public void unknownLogLevelKeepsTheOldOne() throws Exception {
        // SEVERE is read first. The unreadable second value LOUD leaves SEVERE in place instead of
        // resetting the level.
        writeConfig("<ServerLogLevel>SEVERE</ServerLogLevel><ServerLogLevel>LOUD</ServerLogLevel>");
        assertEquals(Level.SEVERE, reload().getServerLogLevel());
    }

    @Test
    public void charsetFollowsLocaleUntilSet() throws Exception {
        // With no serverCharacterEncoding attribute, the charset is derived from the default
        // Locale.
        writeConfig("<Write/>");
        Locale.setDefault(Locale.JAPANESE);
        ConfigManager cm = reload();
        // Japanese gives EUC_JP. A later locale change does not alter this manager's answer; only
        // a reloaded manager gives EUC_KR.
        assertEquals("EUC_JP", cm.getServerCharset());
        Locale.setDefault(Locale.KOREAN);
        assertEquals("EUC_JP", cm.getServerCharset());
        assertEquals("EUC_KR", reload().getServerCharset());
    }

    @Test
    public void falseOrBlankFSAttrAndNullStyleAreNotWritten() throws Exception {
        // fsHome is only blank and no flag is set, so the element is written back as an empty
        // FSAttr.
        writeConfig("<FSAttr fsHome=\" \"/>");
        ConfigManager cm = reload();
        // The style stored as null is not written, so it is gone after the reload. The style with
        // a null background survives the round trip.
        cm.putStyle("none", null);
        cm.putStyle("s", new Style(null, 2, Color.blue));
        FRContext.getCurrentEnv().writeResource(cm);
        String xml = new String(Files.readAllBytes(new File(dir, "resources/config.xml").toPath()), "UTF-8");
        assertTrue(xml.contains("<FSAttr/>"));
        assertFalse(xml.contains("\"none\""));
        // No error template was ever set, so no ErrorHandler element is written.
        assertFalse(xml.contains("ErrorHandler"));
        cm = reload();
        assertNull(cm.getStyle("none"));
        assertEquals(new Style(null, 2, Color.blue), cm.getStyle("s"));
        assertNull(cm.getErrorTemplate());
    }
}
