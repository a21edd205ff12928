/*
 * Supplies shared Swing resources for the cell editing UI: two custom cursors, a lazily loaded
 * blank icon, a lazily built list of data aggregation functions and a border style order. It also
 * maps each header/footer element type to a localized label, an insert tooltip and an icon. The
 * three mapping methods test the element's exact runtime class in the same order and fall back to
 * an "undefined" result for any other class. All members are static and the constructor is
 * private, so the class is used only through its static members.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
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

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.Icon;

/**
 * GUI constants of the cell package.
 */

public class GUIConstants {

	/**
	 * Holds the icon once getBlankIcon has loaded it, so the resource is read only on the first
	 * call; until then it stays null.
	 */
	private static Icon blankIcon = null;
    /**
     * Built when the class is first initialized, so the image is read then rather than on first
     * use; the point (16,16) is the hotspot, the pixel of the image that marks the pointer
     * position.
     */
    public static final Cursor CellDefaultCursor = Toolkit.getDefaultToolkit().createCustomCursor(
		BaseUtils.readImage("/com/fr/base/images/cell/cursor/cell_default.png"), new Point(16,16),
		"CellDefaultCursor" );
	public static final Cursor DrawCursor = Toolkit.getDefaultToolkit().createCustomCursor(
		BaseUtils.readImage("/com/fr/base/images/cell/cursor/cursor_draw.png"), new Point(16,16),
		"DrawCursor" );
    /**
     * Stays null until getFunctionArray builds it; being public and non-final, code elsewhere can
     * also assign or read it directly.
     */
    public static DataFunction[] FunctionArray = null;
    // Border line style ids in display order.
    public static int[] BorderlineStyleArray = {
            1, 2, 3, 4, 14, 5, 6, 7, 8, 9, 10, 11, 12, 13
    };

	/**
	 * Constructor.
	 */
	private GUIConstants() {
	}
	
	/**
	 * Return the blank icon.
	 * If blankIcon is null, fill it with icon read from com/fr/base/images/cell/blank.gif.
	 * @return blank icon.
	 */
	public static Icon getBlankIcon() {
		// The null check makes loading lazy; after the first successful read, every later call
		// returns the same Icon instance.
		if (blankIcon == null) {
			blankIcon = BaseUtils.readIcon("/com/fr/base/images/cell/blank.gif");
		}
		 
		return blankIcon;
	}

	/**
	 * 进行初始化,返回数据函数列表.
	 * @return 数据函数列表
	 */
	public static DataFunction[] getFunctionArray() {
		// The array is built only on the first call, and each later call returns that same array,
		// so every caller shares it and a write into one of its slots is seen by all of them. Its
		// order is sum, average, max, min, count, none.
		if (FunctionArray == null) {
			FunctionArray = new DataFunction[] {
				new SumFunction(),
				new AverageFunction(),
				new MaxFunction(),
				new MinFunction(),
				new CountFunction(),
				new NoneFunction()
			};
		}
		
		return FunctionArray;
	}

	/**
	 * Get the text of the header/footer element.
	 * @param element the header/footer element.
	 * @return the text.
	 */
	public static String getHFELementText(HFElement element) {
		// Matching uses equals on the runtime class, not instanceof, so a subclass of any listed
		// type does not match and falls through to the last branch; a null element throws
		// NullPointerException at getClass.
		if (element.getClass().equals(TextHFElement.class)) {
			return Inter.getLocText("Text");
		} else if (element.getClass().equals(FormulaHFElement.class)) {
			return Inter.getLocText("Formula");
		} else if (element.getClass().equals(PageNumberHFElement.class)) {
			return Inter.getLocText("HF-Page_Number");
		} else if (element.getClass().equals(NumberOfPageHFElement.class)) {
			return Inter.getLocText("HF-Number_of_Page");
		} else if (element.getClass().equals(DateHFElement.class)) {
			return Inter.getLocText("Date");
		} else if (element.getClass().equals(TimeHFElement.class)) {
			return Inter.getLocText("Time");
		} else if (element.getClass().equals(ImageHFElement.class)) {
			return Inter.getLocText("Image");
		} else if (element.getClass().equals(NewLineHFElement.class)) {
			return Inter.getLocText("HF-New_Line");
		} else {
			// Any class not matched above, subclasses included, gets the label for the
			// "HF-Undefined" key.
			return Inter.getLocText("HF-Undefined");
		}
	}
	
	/**
	 * Get the tool tip when insert the header/footer element.
	 * @param element the header/footer element.
	 * @return the tool tip.
	 */
	public static String getHFELementInsertToolTip(HFElement element) {
		// The checks run in the same order and on the same classes as in getHFELementText.
		// A type added to one method must be added to all three.
		if (element.getClass().equals(TextHFElement.class)) {
			return Inter.getLocText("HF-Insert_Text");
		} else if (element.getClass().equals(FormulaHFElement.class)) {
			return Inter.getLocText("HF-Insert_Formula");
		} else if (element.getClass().equals(PageNumberHFElement.class)) {
			return Inter.getLocText("HF-Insert_Page_Number");
		} else if (element.getClass().equals(NumberOfPageHFElement.class)) {
			return Inter.getLocText("HF-Insert_Number_of_Page");
		} else if (element.getClass().equals(DateHFElement.class)) {
			return Inter.getLocText("HF-Insert_Date");
		} else if (element.getClass().equals(TimeHFElement.class)) {
			return Inter.getLocText("HF-Insert_Time");
		} else if (element.getClass().equals(ImageHFElement.class)) {
			return Inter.getLocText("HF-Insert_Image");
		} else if (element.getClass().equals(NewLineHFElement.class)) {
			return Inter.getLocText("HF-Insert_New_Line");
		} else {
			// This fallback looks up the key "Undefined", while getHFELementText uses
			// "HF-Undefined" for the same case.
			return Inter.getLocText("Undefined");
		}
	}
	
	/**
	 * Get the icon of the header/footer element.
	 * @param element the header/footer element.
	 * @return the icon.
	 */
	public static Icon getHFElementIcon(HFElement element) {
		// Each call goes through BaseUtils.readIcon again; unlike getBlankIcon, no loaded icon is
		// kept here, so repeated calls for the same type repeat the lookup.
		if (element.getClass().equals(TextHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/text.png");
		} else if (element.getClass().equals(FormulaHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/formula.png");
		} else if (element.getClass().equals(PageNumberHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/page.png");
		} else if (element.getClass().equals(NumberOfPageHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/pages.png");
		} else if (element.getClass().equals(DateHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/date.png");
		} else if (element.getClass().equals(TimeHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/time.png");
		} else if (element.getClass().equals(ImageHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/image.png");
		} else if (element.getClass().equals(NewLineHFElement.class)) {
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/newLine.png");
		} else {
			// Used for any element whose exact class is not one of the eight listed types.
			return BaseUtils.readIcon("/com/fr/base/images/dialog/headerfooter/undefined.png");
		}
	}

}
