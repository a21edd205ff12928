/*
 * Tests RangeAxisGlyph by painting a ValueAxis into a 400x100 image and probing pixel colours
 * along vertical columns. draw() clears the image to white, lays out the glyph and paints it, so
 * each call starts from a clean image; any() scans one column for a colour. Other tests check how
 * drawLabel drops overlapping labels, collected in a GeneralPath, and that settings survive a
 * round trip through XML and JSON.
 */
package com.fr.chart.core.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRFont;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.condition.TextAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.core.FArray;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.text.DecimalFormat;

import org.json.JSONObject;
import org.junit.Test;

public class RangeAxisGlyphTest {
    /**
     * JUnit 4 creates a new test instance for each test method, so each test gets its own image.
     */
    private BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);

    /**
     * Axis 0..100 over 200px at (20, 30), band 20px high, grid 40px long: value v is at x = 20 + 2v,
     * the axis line at y = 40, grid stubs above the band from y = 20.
     */
    private RangeAxisGlyph draw(ValueAxis axis) {
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 100);
        g.setColor(Color.black);
        RangeAxisGlyph glyph = new RangeAxisGlyph(axis);
        glyph.init(new Rectangle2D.Double(0, 0, 200, 20), 40);
        glyph.setBounds(new Rectangle2D.Double(20, 30, 200, 20));
        glyph.draw(g);
        return glyph;
    }

    /**
     * The y range is inclusive, and the colour must match the RGB value exactly, so blended pixels
     * do not count.
     */
    private boolean any(int x, int y0, int y1, Color c) {
        for (int y = y0; y <= y1; y++) {
            if (image.getRGB(x, y) == c.getRGB()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawsGroundGridTicksLabelsAndAlertLinesInRange() {
        ValueAxis axis = new ValueAxis();
        axis.setMainGridStyle(1);
        axis.setMainGridColor(Color.blue);
        // 50 lies within 0..100 and is drawn at x = 20 + 2 * 50 = 120. 150 would be at x = 320,
        // which is checked below to stay free of red, and "x" is not a number.
        axis.setAlertValue(new FArray(new Object[]{"50", "150", "x"}));
        draw(axis);
        // The pixel just inside the band's top-left corner has the ground colour.
        assertEquals(new Color(215, 214, 214).getRGB(), image.getRGB(20, 31));
        assertEquals(239, new Color(image.getRGB(219, 49)).getRed(), 1);
        // Blue at x = 40, which is value 10, appears in the grid stub above the band.
        assertTrue(any(40, 20, 29, Color.blue));
        // the grid and alert lines lie over the ground, not under it
        assertTrue(any(40, 31, 49, Color.blue));
        assertTrue(any(120, 31, 49, Color.red));
        // Black appears under the axis line at x = 20 and x = 24, which are values 0 and 2.
        assertTrue(any(20, 41, 45, Color.black));
        assertTrue(any(24, 41, 45, Color.black));
        assertTrue(any(120, 20, 29, Color.red));
        assertTrue(any(121, 51, 65, Color.red));
        assertFalse(any(320, 0, 99, Color.red));
        boolean label = false;
        // The label for 0 lies around x = 20, so the search covers x = 15 to 29.
        for (int x = 15; x < 30; x++) {
            label |= any(x, 51, 65, Color.black);
        }
        assertTrue(label);

        // With a formula as the alert value, red appears at x = 70, which is value 25 under the
        // same mapping.
        axis.setAlertValue(new Formula("=A1"));
        draw(axis);
        assertTrue(any(70, 20, 29, Color.red));
    }

    /** Ticks start at a fractional minimum, where the labels do; a zero minor step draws no minor ticks. */
    @Test(timeout = 10000)
    public void linearTicksStartAtTheMinimumAndNoneForAZeroMinorStep() throws Exception {
        // secUnit is 0, so there is no minor step. The timeout fails the test instead of letting
        // it hang if drawing does not finish.
        ValueAxis axis = (ValueAxis) XMLableReader.createXMLableReader(new ByteArrayInputStream(
                "<ValueAxis><ValueAxisAttr minValue=\"2.5\" maxValue=\"102.5\" secUnit=\"0\"/></ValueAxis>".getBytes("UTF-8")))
                .readXMLObject(new ValueAxis());
        draw(axis);
        // 12.5 is at x = 20 + 2 * (12.5 - 2.5)
        assertTrue(any(40, 41, 45, Color.black));
        // x = 39 is value 2.5 + 19 / 2 = 12, and x = 44 is value 14.5. Neither gets a tick,
        // because ticks count from 2.5 rather than from round values.
        assertFalse(any(39, 41, 45, Color.black));
        assertFalse(any(44, 41, 45, Color.black));
    }

    @Test
    public void overlappingLabelIsDroppedOnlyWhenLabelNumberIsZero() {
        ValueAxis axis = new ValueAxis();
        Graphics2D g = image.createGraphics();
        RangeAxisGlyph glyph = draw(axis);
        GeneralPath path = new GeneralPath();
        // drawLabel adds each drawn label's outline to the path. The label at 11 overlaps the one
        // at 10, so it is dropped and the width stays the same.
        glyph.drawLabel(g, 10, 0, "12345", path);
        double width = path.getBounds2D().getWidth();
        glyph.drawLabel(g, 11, 0, "12345", path);
        assertEquals(width, path.getBounds2D().getWidth(), 0);
        // The label at 50 does not overlap, so it is added and widens the path past 80.
        glyph.drawLabel(g, 50, 0, "12345", path);
        assertTrue(path.getBounds2D().getWidth() > 80);

        // With labelNumber 1, even a first label on a fresh path adds nothing to it.
        axis.setLabelNumber(1);
        path = new GeneralPath();
        glyph.drawLabel(g, 10, 0, "12345", path);
        assertTrue(path.getBounds2D().isEmpty());
    }

    @Test
    public void roundTripsThroughXmlAndJson() throws Exception {
        ValueAxis axis = new ValueAxis();
        // Every setting is changed from its default, so the round trip is checked for each of
        // them.
        axis.setLog(true);
        axis.setMinValue(1);
        axis.setMaxValue(1000);
        axis.setShowUnit("Thousand");
        axis.setFormat(new DecimalFormat("0.0"));
        axis.setSecondGridColor(new Color(1, 2, 3, 4));
        TextAttr attr = new TextAttr();
        attr.setFRFont(FRFont.getInstance("Serif", 1, 9, Color.green));
        axis.setTextAttr(attr);
        axis.setAlertValue(new Formula("=A1"));
        RangeAxisGlyph glyph = new RangeAxisGlyph(axis);
        glyph.setLeftColor(new Color(10, 20, 30, 128));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(out);
        glyph.writeXML(writer);
        writer.flush();
        RangeAxisGlyph back = (RangeAxisGlyph) XMLableReader.createXMLableReader(
                new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).readXMLObject(new RangeAxisGlyph());
        // Reading the written XML gives an equal glyph, and the left colour keeps its alpha of
        // 128.
        assertEquals(glyph, back);
        assertEquals(128, back.getLeftColor().getAlpha());
        assertEquals(1000, back.getMaxValue(), 0);
        // rightColor takes part in equals, so changing it makes the two glyphs differ.
        back.setRightColor(Color.red);
        assertNotEquals(glyph, back);

        // In JSON, alpha 128 becomes 128 / 255 ≈ 0.502, written as 0.5. A null rightColor leaves
        // its key out altogether.
        glyph.setRightColor(null);
        JSONObject jo = glyph.toJSONObject();
        assertEquals("RangeAxisGlyph", jo.getString("axisType"));
        assertEquals("rgba(10,20,30,0.5)", jo.getString("leftColor"));
        assertFalse(jo.has("rightColor"));
        assertTrue(jo.getBoolean("log"));
    }
}
