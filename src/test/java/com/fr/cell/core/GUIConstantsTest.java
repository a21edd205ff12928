/*
 * Checks the shared cursors and blank icon in GUIConstants, the fixed order of its data function
 * array, and the text, insert tool tip and icon it gives each kind of header/footer element. An
 * anonymous subclass stands for an element kind it does not know.
 */
package com.fr.cell.core;

import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.core.headerfooter.DateHFElement;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.NewLineHFElement;
import com.fr.report.core.headerfooter.NumberOfPageHFElement;
import com.fr.report.core.headerfooter.PageNumberHFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.core.headerfooter.TimeHFElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class GUIConstantsTest {

    @Test
    public void cursorsAndFunctionsInTheirOrder() {
        assertEquals("CellDefaultCursor", GUIConstants.CellDefaultCursor.getName());
        assertEquals("DrawCursor", GUIConstants.DrawCursor.getName());
        // Two calls return the same icon instance.
        assertSame(GUIConstants.getBlankIcon(), GUIConstants.getBlankIcon());
        DataFunction[] functions = GUIConstants.getFunctionArray();
        // Only the first six positions are checked, each against an exact class.
        Class[] order = {SumFunction.class, AverageFunction.class, MaxFunction.class, MinFunction.class,
                CountFunction.class, NoneFunction.class};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], functions[i].getClass());
        }
        // Every call returns the same array instance, so a change to one of its elements is seen
        // by every later caller.
        assertSame(functions, GUIConstants.getFunctionArray());
    }

    @Test
    public void textToolTipAndIconOfEachHeaderFooterKind() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 1x1 RGB image as PNG bytes, which ImageHFElement takes as its image data.
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
        // The last element is an anonymous subclass of TextHFElement. It gets "Undefined" for both
        // text and tip, so a subclass is not treated as its parent kind.
        HFElement[] elements = {new TextHFElement("t"), new FormulaHFElement("=1"), new PageNumberHFElement(),
                new NumberOfPageHFElement(), new DateHFElement("yyyy"), new TimeHFElement("HH"),
                new ImageHFElement(png.toByteArray()), new NewLineHFElement(), new TextHFElement("t") {
        }};
        String[] texts = {"Text", "Formula", "Page Number", "Number of Pages", "Date", "Time", "Image", "New Line", "Undefined"};
        String[] tips = {"Insert Text", "Insert Formula", "Insert Page Number", "Insert Number of Pages", "Insert Date",
                "Insert Time", "Insert Image", "Insert New Line", "Undefined"};
        for (int i = 0; i < elements.length; i++) {
            assertEquals(texts[i], GUIConstants.getHFELementText(elements[i]));
            assertEquals(tips[i], GUIConstants.getHFELementInsertToolTip(elements[i]));
            // Every kind gets a non-null icon, including the undefined one.
            assertNotNull(GUIConstants.getHFElementIcon(elements[i]));
        }
    }
}
