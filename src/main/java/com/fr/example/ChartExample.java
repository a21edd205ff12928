/*
 * Demonstrates chart data and value-axis drawing end to end. main fills an in-memory HSQLDB table
 * SALES over a raw JDBC connection and registers the same URL under the name demo, which the table
 * data in both XML definitions queries. Each definition is read from XML, and the chart data it
 * builds and the XML it writes back are printed. The JDBC connection stays open until both have
 * built their data. Afterwards a linear and a logarithmic value axis are drawn onto one image and
 * saved as PNG.
 */
package com.fr.example;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.glyph.RangeAxisGlyph;
import com.fr.data.ChartData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.MoreNameCDDefinition;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.script.core.FArray;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

/**
 * 图表部分的例子: 在内存HSQLDB中建一张销售表(连接名demo), 打印两个定义XML由它生成的图表数据和写回的XML,
 * 再把值轴(线性, 对数, 都带警戒值)画到PNG(参数给出的文件, 默认target/rangeaxis.png).
 */
public class ChartExample {
    private static final String URL = "jdbc:hsqldb:mem:chartexample";
    /**
     * Shared by both definitions; the connection name demo must match the name registered with the
     * datasource manager below.
     */
    private static final String TABLE_DATA = "<TableData class=\"com.fr.data.impl.DBTableData\">"
            + "<Connection name=\"demo\"/><Query>SELECT * FROM SALES</Query></TableData>";

    public static void main(String[] args) throws Exception {
        Connection con = DriverManager.getConnection(URL, "sa", "");
        con.createStatement().execute("CREATE TABLE SALES (REGION VARCHAR(20), PRODUCT VARCHAR(20), AMOUNT INT, QTY INT)");
        // Each row is region, product, amount, qty, bound to the four placeholders in order. The
        // East rows carry amounts 120, 200, 30 and quantities 3, 5, 1, so summing gives 350 and
        // averaging gives 3.0.
        Object[][] rows = {{"East", "Tea", 120, 3}, {"East", "Coffee", 200, 5}, {"West", "Tea", 80, 2},
                {"West", "Coffee", 150, 4}, {"North", "Tea", 60, 1}, {"East", "Tea", 30, 1}};
        PreparedStatement ps = con.prepareStatement("INSERT INTO SALES VALUES (?, ?, ?, ?)");
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < 4; j++) {
                ps.setObject(j + 1, rows[i][j]);
            }
            ps.executeUpdate();
        }
        // Driver and URL point at the same in-memory database the table was just created in.
        FRContext.getDatasourceManager().putConnection("demo",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "sa", ""));

        // SortOrder order 2 is SortOrder.DESC. The function attributes name DataFunction classes
        // by class name.
        ChartDataDefinition def = (ChartDataDefinition) read(new ChartDataDefinition(), "<ChartDataDefinition>" + TABLE_DATA
                + "<OnChangeColumnArray><SortColumn name=\"REGION\"><SortOrder order=\"2\"/></SortColumn></OnChangeColumnArray>"
                + "<ChartSummaryColumnArray><ChartSummaryColumn name=\"AMOUNT\" function=\"com.fr.data.util.function.SumFunction\"/>"
                + "<ChartSummaryColumn name=\"QTY\" function=\"com.fr.data.util.function.AverageFunction\"/>"
                + "</ChartSummaryColumnArray></ChartDataDefinition>");
        print("ChartDataDefinition: REGION descending, sum of AMOUNT, average of QTY", def.createChartData(), def);

        MoreNameCDDefinition more = (MoreNameCDDefinition) read(new MoreNameCDDefinition(), "<MoreNameCDDefinition>" + TABLE_DATA
                + "<CategoryName value=\"product\"/><ChartSummaryColumn name=\"amount\" customName=\"Amount\"/>"
                + "<ChartSummaryColumn name=\"qty\" function=\"com.fr.data.util.function.MaxFunction\"/></MoreNameCDDefinition>");
        print("MoreNameCDDefinition: per PRODUCT, sum of AMOUNT, max of QTY", more.createChartData(), more);
        con.close();

        // A 640 by 300 image painted white first; each axis goes into a 560 pixel wide strip
        // starting at x 40.
        BufferedImage image = new BufferedImage(640, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillRect(0, 0, 640, 300);
        g.setColor(Color.black);

        ValueAxis linear = new ValueAxis();
        linear.setFormat(new DecimalFormat("#,##0.##"));
        linear.setMainGridStyle(1);
        linear.setSecondGridStyle(4);
        linear.setAlertValue(new FArray(new Object[]{"25", "72.5", "150"}));
        draw(g, linear, 80);

        ValueAxis log = new ValueAxis();
        log.setLog(true);
        log.setFormat(new DecimalFormat("#,##0.###"));
        log.setMinValue(1);
        log.setMaxValue(100000);
        log.setMainGridStyle(3);
        log.setShowUnit("Thousand");
        log.setAxisLabelPosition(ValueAxis.LABEL_ABOVE);
        log.setAlertValue("500");
        draw(g, log, 220);
        g.dispose();

        File file = new File(args.length > 0 ? args[0] : "target/rangeaxis.png");
        // getAbsoluteFile gives a bare file name a parent directory to create, so ImageIO.write
        // finds the target folder present.
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        System.out.println("Range axes drawn to " + file.getPath());
    }

    private static XMLable read(XMLable xmlable, String xml) throws Exception {
        // The XML string is turned into UTF-8 bytes for the reader, which fills the given object;
        // the result is cast back to XMLable.
        return (XMLable) XMLableReader.createXMLableReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readXMLObject(xmlable);
    }

    private static void draw(Graphics2D g, ValueAxis axis, int y) {
        RangeAxisGlyph glyph = new RangeAxisGlyph(axis);
        glyph.init(new Rectangle2D.Double(0, 0, 560, 30), 50);
        glyph.setBounds(new Rectangle2D.Double(40, y, 560, 30));
        glyph.draw(g);
    }

    private static void print(String title, ChartData data, XMLable def) {
        System.out.println(title);
        // Prints a tab-separated table: a header of series labels, then one line per category,
        // with getValueAt taking the series index first.
        StringBuffer sb = new StringBuffer("category");
        for (int s = 0; s < data.getSeriesCount(); s++) {
            sb.append('\t').append(data.getSeriesLabel(s));
        }
        System.out.println(sb);
        for (int c = 0; c < data.getCategoryLabelCount(); c++) {
            sb = new StringBuffer(String.valueOf(data.getCategoryLabel(c)));
            for (int s = 0; s < data.getSeriesCount(); s++) {
                sb.append('\t').append(data.getValueAt(s, c));
            }
            System.out.println(sb);
        }
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(out);
        def.writeXML(writer);
        // Flush so all written XML reaches the StringWriter before it is printed.
        writer.flush();
        System.out.println("Written back:" + out + "\n");
    }
}
