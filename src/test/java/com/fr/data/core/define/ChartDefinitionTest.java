/*
 * Builds an in-memory HSQLDB table once, registers it as connection "t", then reads chart data
 * definitions from XML whose table data queries that connection, turns them into ChartData and
 * checks each category label and series value. The helpers work as a chain: table wraps SQL into
 * DBTableData XML, read parses XML into a given instance, write serialises it back, and rows
 * flattens ChartData into one label-plus-values row per category. Both tests also pass the
 * definitions through write and read to check that the XML and equality survive a round trip.
 */
package com.fr.data.core.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.ChartData;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChartDefinitionTest {
    /**
     * The same URL backs both the setup connection and the registered connection "t", so the
     * definitions' queries see the rows inserted here.
     */
    private static final String URL = "jdbc:hsqldb:mem:charttest";
    private static final String SUM = "com.fr.data.util.function.SumFunction";
    private static Connection con;

    @BeforeClass
    public static void createTable() throws Exception {
        FRContext.setCurrentEnv(null);
        con = DriverManager.getConnection(URL, "sa", "");
        con.createStatement().execute("CREATE TABLE T (REGION VARCHAR(10), PRODUCT VARCHAR(10), AMOUNT INT, QTY INT)");
        // North has a null QTY, which becomes a zero count in the first test and a null maximum in
        // the second; East/Tea appears twice, so grouping must add 20 and 40.
        Object[][] rows = {{"West", "Tea", 10, 1}, {"East", "Tea", 20, 2}, {"West", "Coffee", 30, 3},
                {"East", "Tea", 40, 4}, {"North", "Tea", 50, null}};
        PreparedStatement ps = con.prepareStatement("INSERT INTO T VALUES (?, ?, ?, ?)");
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < 4; j++) {
                // JDBC parameter indexes start at 1 while the row arrays start at 0, hence j + 1.
                ps.setObject(j + 1, rows[i][j]);
            }
            ps.executeUpdate();
        }
        // The name "t" is what table() writes into <Connection name="t"/>, which links every
        // definition to this database.
        FRContext.getDatasourceManager().putConnection("t", new JDBCDatabaseConnection(null, URL, "sa", ""));
    }

    /**
     * The SQL is inserted into the XML as it is, so a query must not contain XML special
     * characters such as '<' or '&'.
     */
    private static String table(String sql) {
        return "<TableData class=\"com.fr.data.impl.DBTableData\"><Connection name=\"t\"/><Query>" + sql + "</Query></TableData>";
    }

    /**
     * Parses the XML into the instance passed in and returns what the reader produced, cast back
     * to XMLable.
     */
    private static XMLable read(XMLable x, String xml) throws Exception {
        return (XMLable) XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readXMLObject(x);
    }

    /**
     * The writer is flushed so that all output has reached the StringWriter before it is read.
     */
    private static String write(XMLable x) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(out);
        x.writeXML(writer);
        writer.flush();
        return out.toString();
    }

    /**
     * Element 0 of each row is the category label, followed by one value per series in series
     * order; String.valueOf turns a null value into "null", which the expected arrays rely on.
     */
    private static Object[][] rows(ChartData data) {
        Object[][] rows = new Object[data.getCategoryLabelCount()][data.getSeriesCount() + 1];
        for (int c = 0; c < rows.length; c++) {
            rows[c][0] = String.valueOf(data.getCategoryLabel(c));
            for (int s = 0; s < data.getSeriesCount(); s++) {
                rows[c][s + 1] = String.valueOf(data.getValueAt(s, c));
            }
        }
        return rows;
    }

    /**
     * Every tag the reader knows; the repeated AMOUNT column is AMOUNT1, unknown or nameless columns are skipped.
     */
    @Test
    public void chartDataDefinitionFromXmlMakesChartDataAndWritesItBack() throws Exception {
        // QTY AS AMOUNT gives the result two columns called AMOUNT, and the summary list reaches
        // the second one as AMOUNT1; NOPE, MISSING and the nameless SortColumn name nothing in the
        // query.
        String xml = "<ChartDataDefinition>" + table("SELECT REGION, PRODUCT, AMOUNT, QTY AS AMOUNT FROM T")
                + "<RowColumnArray><SortColumn name=\"REGION\"><SortOrder order=\"1\"/></SortColumn></RowColumnArray>"
                + "<ColumnColumnArray><SortColumn name=\"PRODUCT\"><SortOrder order=\"2\"/></SortColumn></ColumnColumnArray>"
                + "<ColColumnArray><SortColumn/></ColColumnArray>"
                + "<OnChangeColumnArray><SortColumn name=\"NOPE\"/></OnChangeColumnArray>"
                + "<ChartSummaryColumn name=\"AMOUNT\" function=\"" + SUM + "\"/>"
                + "<ChartSummaryColumnArray><ChartSummaryColumn name=\"AMOUNT1\" function=\"com.fr.data.util.function.CountFunction\"/>"
                + "<ChartSummaryColumn name=\"MISSING\"/></ChartSummaryColumnArray></ChartDataDefinition>";
        ChartDataDefinition def = (ChartDataDefinition) read(new ChartDataDefinition(), xml);
        assertEquals(3, def.getOnChangeColumnArray().length);
        assertEquals(3, def.getChartSummaryColumnArray().length);

        ChartData data = def.createChartData();
        assertEquals("AMOUNT", data.getSeriesLabel(0));
        // Both series keep the label AMOUNT, so only their position tells them apart.
        assertEquals("AMOUNT", data.getSeriesLabel(1));
        // Labels join region and product with '-'. East-Tea sums 20 + 40 = 60 and counts QTY
        // values 2 and 4 as 2; North-Tea sums 50, but its only QTY is null, giving a count of 0;
        // West gives one row per product, with Tea listed before Coffee.
        assertArrayEquals(new Object[][]{{"East-Tea", "60", "2"}, {"North-Tea", "50", "0"},
                {"West-Tea", "10", "1"}, {"West-Coffee", "30", "1"}}, rows(data));

        String written = write(def);
        // Writing, reading back and writing again must give identical text, so a round trip
        // neither loses nor reorders anything.
        assertEquals(written, write(read(new ChartDataDefinition(), written)));
    }

    /**
     * One function serves every category and starts afresh for each; with no category column, totals.
     */
    @Test
    public void moreNameDefinitionSummarisesPerCategoryOrInTotal() throws Exception {
        // The column names are lower case while T's are upper case; amount has no function and is
        // still summed, and its customName replaces the series label.
        String columns = "<ChartSummaryColumn name=\"amount\" customName=\"Sales\"/>"
                + "<ChartSummaryColumn name=\"qty\" function=\"com.fr.data.util.function.MaxFunction\"/></MoreNameCDDefinition>";
        MoreNameCDDefinition def = (MoreNameCDDefinition) read(new MoreNameCDDefinition(), "<MoreNameCDDefinition>"
                + table("SELECT * FROM T") + "<CategoryName value=\"region\"/>" + columns);
        ChartData data = def.createChartData();
        assertEquals("Sales", data.getSeriesLabel(0));
        assertEquals("qty", data.getSeriesLabel(1));
        // Categories appear in the order first met in the rows: West sums 10 + 30 = 40 with a QTY
        // maximum of 3, East 20 + 40 = 60 with a maximum of 4, and North 50 with a null maximum
        // because its only QTY is null.
        assertArrayEquals(new Object[][]{{"West", "40", "3"}, {"East", "60", "4"}, {"North", "50", "null"}}, rows(data));

        MoreNameCDDefinition total = (MoreNameCDDefinition) read(new MoreNameCDDefinition(), "<MoreNameCDDefinition>"
                + table("SELECT * FROM T") + "<CategoryName value=\"All\"/>" + columns);
        // All is not a column of T, so every row falls into one category: 10 + 20 + 30 + 40 + 50 =
        // 150, with a maximum QTY of 4.
        assertArrayEquals(new Object[][]{{"All", "150", "4"}}, rows(total.createChartData()));

        // an empty category cell makes a category of its own
        MoreNameCDDefinition empty = (MoreNameCDDefinition) read(new MoreNameCDDefinition(), "<MoreNameCDDefinition>"
                + table("SELECT NULLIF(REGION, 'North') AS REGION, AMOUNT, QTY FROM T") + "<CategoryName value=\"region\"/>" + columns);
        assertArrayEquals(new Object[][]{{"West", "40", "3"}, {"East", "60", "4"}, {"null", "50", "null"}}, rows(empty.createChartData()));

        MoreNameCDDefinition back = (MoreNameCDDefinition) read(new MoreNameCDDefinition(), write(def));
        // Equality compares content: the round-tripped copy equals the original, while a
        // definition with a different category, or a blank one, does not.
        assertEquals(def, back);
        assertNotEquals(total, back);
        assertNotEquals(new MoreNameCDDefinition(), back);
        assertEquals(new MoreNameCDDefinition(), new MoreNameCDDefinition());
        MoreNameCDDefinition copy = (MoreNameCDDefinition) def.clone();
        assertEquals(def, copy);
        // The clone gets its own function instance, so state held by one function object is not
        // shared between the two definitions.
        assertNotSame(def.getChartSummaryColumn()[0].getFunction(), copy.getChartSummaryColumn()[0].getFunction());
    }
}
