/*
 * Draws a horizontal value axis whose line runs along the vertical middle of its bounds, over a
 * left-to-right gradient background. init must run first: it fixes the bounds, origin, length and
 * grid length that getGridLine, drawLabel and the ground fill read later. drawAxisGrid paints the
 * ground, then the minor grid, the main grid and red alert lines, and drawTicks draws tick marks,
 * the unit caption, value labels and alert labels. Both methods branch on linear or logarithmic
 * scale. The two gradient colors are the only state added to the parent, and they are carried
 * through XML, JSON and equals.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.condition.TextAttr;
import com.fr.chart.core.ChartUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;

public class RangeAxisGlyph extends ValueAxisGlyph {
	
    private static final long serialVersionUID = -3771020074467579784L;
    
	public static final String XML_TAG = "RangeAxisGlyph";

    /**
     * Color at the left end (x = 0) of the cyclic gradient filled by drawAxisGround; rightColor
     * sits at x = axisLength.
     */
    private Color leftColor = new Color(215, 214, 214);

    private Color rightColor = new Color(240, 239, 239);
    
    /**
     * 构造函数
     */
    public RangeAxisGlyph() {
    }

    public RangeAxisGlyph(Axis axis){
        super(axis);
    }

    public void setLeftColor(Color c) {
        leftColor = c;
    }

    /**
     * 获取left颜色
     * @return 背景颜色
     */
    public Color getLeftColor() {
        return leftColor;
    }

    /**
     * 设置right颜色
     * @param c 背景颜色
     */
    public void setRightColor(Color c) {
        rightColor = c;
    }

    /**
     * 获取right颜色
     * @return 背景颜色
     */
    public Color getRightColor() {
        return rightColor;
    }

    /**
     * 初始化坐标轴
     * @param bounds 坐标轴区域
     * @param gridLen 网格线长度
     */
    public void init(Rectangle2D bounds, double gridLen) {
        // Places the origin at the left edge and half the height, so values map along the
        // horizontal centre line; the axis spans the full width and gridLen is kept for
        // getGridLine. Example: bounds 300 x 40 give origin (0, 20) and axis length 300.
        setBounds(bounds);
        setOrigin(new Point2D.Double(0, bounds.getHeight() / 2));
        setAxisLength(bounds.getWidth());
        setAxisGridLength(gridLen);
    }

    /**
     * 画坐标刻度
     *
     * @param g 画笔
     */
    public void drawTicks(Graphics g) {	                          		    
        // Tick marks come first, then the unit caption, then value labels and alert labels; the
        // unit divisor found in between scales every label value but not any tick position.
        Graphics2D g2d = (Graphics2D) g;
        BasicStroke secondStroke = new BasicStroke(valueAxis.getSecStroke() , BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER);
        BasicStroke mainStroke = new BasicStroke(valueAxis.getMainStroke(),BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER);

        // On a log axis tickLength acts as the base: ticks fall at crossValue times whole powers
        // of it, e.g. crossValue 1, base 10, maxValue 500 gives 1, 10, 100. The base must exceed
        // 1, or the powers would not grow past maxValue.
        if (valueAxis.isLog()) {
            if (tickLength > 1) {
                double i = getCrossValue();
                double k = Math.log(i) / Math.log(this.tickLength);
                while (i <= this.maxValue) {
                    Line2D tick = getTickLine(i, valueAxis.getTickLength(), valueAxis.getTickMarkType());
	                // Unlike the linear branch, log main ticks are skipped when the tick length or
	                // the main stroke width is zero.
	                if(valueAxis.getTickLength() != 0 && valueAxis.getMainStroke() != 0){
	                	drawTickLine(g, tick, mainStroke);
	                }
                    k += 1;
                    i = Math.pow(this.tickLength, k);
                }
            }

            // Minor log ticks split each decade into five equal value steps. Every fifth pass (k %
            // 5 == 0) lands on a main tick, draws nothing and recomputes the step as (i times the
            // base minus i) / 5. Example: base 10 from 1 gives step 1.8, so minor ticks fall at
            // 2.8, 4.6, 6.4 and 8.2, and at 10 the step becomes 18. smallTickLength only gates
            // this; it does not set the spacing.
            if (smallTickLength > 1) {
                double i = getCrossValue();
                double j = 0;
                int k = 0;
                while (i <= this.maxValue) {
                    if (k % 5 == 0) {
                        j = (Math.pow(this.tickLength, (Math.log(i) / Math.log(this.tickLength)) + 1) - i) / 5;
                    } else {
                        Line2D tick = getTickLine(i, valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
                        if(valueAxis.getSecTickLength() != 0 && valueAxis.getSecStroke() != 0){
                        	drawTickLine(g, tick, secondStroke);
                        }
                    }
                    i += j;
                    k += 1;
                }
            }
        } else {
            // main tick
            for (double i = this.minValue; i <= this.maxValue; i += this.tickLength) {
                Line2D tick = getTickLine(i, valueAxis.getTickLength(), valueAxis.getTickMarkType());
                drawTickLine(g, tick, mainStroke);
            }

            // second tick, none when the minor step is not positive
            for (double i = this.minValue; this.smallTickLength > 0 && i <= this.maxValue; i += this.smallTickLength) {
                // Skips minor positions that coincide with a main tick, so min 0, step 20, minor
                // step 5 draws minor ticks at 5, 10, 15, 25 and so on, but not at 20 or 40.
                if ((i - this.minValue) % this.tickLength == 0)
                    continue;
                Line2D tick = getTickLine(i, valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
                drawTickLine(g, tick, secondStroke);
            }

        }

        // 绘制单位
        double unit = 1;
        // A non-null unit name yields the divisor applied to every label below, plus a caption
        // drawn in a fixed 100 x 20 box starting 45 pixels above the glyph's top edge.
        String unitSize = valueAxis.getShowUnit();
        if (unitSize != null) {
            unit = ValueAxis.getDivideUnit(unitSize);
            TextGlyph unitGlyph = new TextGlyph(Inter.getLocText("Unit") + ":" + unitSize, null);
            unitGlyph.setBounds(new Rectangle(0, -45, 100, 20));
            unitGlyph.draw(g2d);
        }



        // Label values are accumulated in BigDecimal built from each double's decimal string, so
        // adding a step of 0.1 three times prints 0.3, not the binary rounding residue a double
        // sum would show.
        BigDecimal bd2 = new BigDecimal(Double.toString(this.tickLength));
        // 加这一个path,值轴tick标签就不会重叠
        GeneralPath path = new GeneralPath();

        if (valueAxis.isLog()) {
            if (tickLength > 1) {
                // Log labels start at crossValue and multiply by the base each step, keeping pace
                // with the double i that gives the position.
                BigDecimal bd1 = new BigDecimal(Double.toString(getCrossValue()));
                for (double i = getCrossValue(); i <= maxValue; i *= this.tickLength) {
                    // Divides by the unit by multiplying with 1/unit: with a divisor of 1000, a
                    // tick value of 5000 prints as 5, or is handed as a Double to the axis format
                    // when one is set.
                    BigDecimal bdUnitValue = bd1.multiply(new BigDecimal(Double.toString(1 / unit)));
                    Format fmt = getAxis().getFormat();
                    String tickLabel = "";
                    if (fmt != null) {
                        tickLabel = fmt.format(Double.valueOf(bdUnitValue.toString()));
                    } else {
                        tickLabel = bdUnitValue.toString();
                    }
                    drawLabel(g, i, 0, tickLabel, path);

                    bd1 = bd1.multiply(bd2);
                }
            }
        } else {
            // Linear labels start at minValue and add the step each pass, matching the tick
            // positions drawn above.
            BigDecimal bd1 = new BigDecimal(Double.toString(this.minValue));

            for (double i = this.minValue; i <= this.maxValue; i += this.tickLength) {
                BigDecimal bdUnitValue = bd1.multiply(new BigDecimal(Double.toString(1 / unit)));
                Format fmt = getAxis().getFormat();
                String tickLabel = "";
                if (fmt != null) {
                    tickLabel = fmt.format(Double.valueOf(bdUnitValue.toString()));
                } else {
                    tickLabel = bdUnitValue.toString();
                }
                // All labels share one path, which drawLabel uses to drop labels that would
                // overlap an earlier one.
                drawLabel(g, i, 0, tickLabel, path);

                bd1 = bd1.add(bd2);
            }
        }
        // A Formula alert is labelled with the localized alert caption at (maxValue - minValue) /
        // 4, e.g. 25 for 0 to 100, with no range test. An FArray labels each element that parses
        // as a number, and any other value is parsed from its string. Parsed values outside
        // [minValue, maxValue] and unparseable ones get no label.
        if (valueAxis.hasAlertValue()){
            Object alertValueFormula = valueAxis.getAlertValue();
            if (alertValueFormula != null){
                if (alertValueFormula instanceof Formula){
                    drawAlertValueLabel(g , (this.maxValue - this.minValue) / 4 , 0 , Inter.getLocText("ChartF-Alert"));
                } else if (alertValueFormula instanceof FArray){
                    FArray subData = (FArray)alertValueFormula;
                    double value = 0.0;
                    for (int i= 0; i< subData.length(); i++){
                        Number alertNumber = Utils.string2Number(subData.elementAt(i).toString());
                        if (alertNumber != null){
                            value = alertNumber.doubleValue();
                            //只有在坐标轴的范围内才显示报警值
                            if(value >= this.getMinValue() && value <= this.getMaxValue()){
                                drawAlertValueLabel(g , value , 0 , subData.elementAt(i).toString());                            
                            }
                        }
                    }
                } else {
                    double value = 0.0;
                    Number alertNumber = Utils.string2Number(alertValueFormula.toString());
                    if (alertNumber != null){
                        value = alertNumber.doubleValue();
                        if(value >= this.getMinValue() && value <= this.getMaxValue()){
                            drawAlertValueLabel(g , value , 0 , alertValueFormula.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制网格
     */
    protected void drawAxisGrid(Graphics g) {
        // Painting order matters: the ground fill covers the whole axis area, so it goes first;
        // minor lines follow, so that main lines and then red alert lines paint over them where
        // they coincide.
        Graphics2D g2d = (Graphics2D)g;        
        // The ground goes first, under the grid and the alert lines.
        drawAxisGround(g2d);
        
        // The minor grid is drawn only when a style is set and the minor step is positive; stroke
        // and paint are restored afterwards, so the later grids start from the caller's settings.
        if (getAxis().getSecondGridStyle() != 0
                && smallTickLength > 0) {
            // second grid
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getAxis()
                    .getSecondGridStyle()));
            g2d.setPaint(getAxis().getSecondGridColor());

            // This is the same decade split as the minor log ticks in drawTicks: passes where k is
            // a multiple of five only reset the step and get no line.
            if (valueAxis.isLog()) {
                if (smallTickLength > 1) {
                    double i = getCrossValue();
                    double j = 0;
                    int k = 0;
                    while (i <= maxValue) {
                        if (k % 5 == 0) {
                            j = (Math.pow(tickLength, (Math.log(i) / Math.log(tickLength)) + 1) - i) / 5;
                        } else {
                            Line2D[] gridLine = getGridLine(i);
                            for (int m = 0; m < gridLine.length; m++) {
                                g2d.draw(gridLine[m]);
                            }
                        }
                        i += j;
                        k += 1;
                    }
                }
            } else {
                // Starting one step past minValue leaves no grid line at the axis start; minor
                // lines are also drawn at main positions and are covered there by the main grid.
                for (double i = minValue + smallTickLength; i <= maxValue; i += smallTickLength) {
                    Line2D[] gridLine = getGridLine(i);
                    for (int j = 0; j < gridLine.length; j++) {
                        g2d.draw(gridLine[j]);
                    }
                }
            }
            g2d.setPaint(oldPaint);
            g2d.setStroke(oldStroke);
        }

        if (getAxis().getMainGridStyle() != 0
                && tickLength > 0) {
            // main grid
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
            g2d.setPaint(getAxis().getMainGridColor());

            if (valueAxis.isLog()) {
                if (tickLength > 1) {
                    double i = getCrossValue();
                    // The exponent starts at log of crossValue in the base, so lines fall at
                    // crossValue times successive powers of tickLength, as the main log ticks do.
                    double k = Math.log(i) / Math.log(tickLength);
                    while (i <= maxValue) {
                        Line2D[] gridLine = getGridLine(i);
                        for (int j = 0; j < gridLine.length; j++) {
                            g2d.draw(gridLine[j]);
                        }
                        k += 1;
                        i = Math.pow(tickLength, k);
                    }
                }
            } else {
                // Example: min 0, max 100, step 25 draws main lines at 25, 50, 75 and 100.
                for (double i = minValue + tickLength; i <= maxValue; i += tickLength) {
                    Line2D[] gridLine = getGridLine(i);
                    for (int j = 0; j < gridLine.length; j++) {
                        g2d.draw(gridLine[j]);
                    }
                }
            }
            g2d.setPaint(oldPaint);
            g2d.setStroke(oldStroke);
        }

        // Alert lines follow the same value rules as the alert labels in drawTicks and are drawn
        // in red with the restored stroke; only the paint is saved and put back.
        if (valueAxis.hasAlertValue()){
            Paint oldPaint = g2d.getPaint();
            g2d.setPaint(Color.RED);
            Object alertValueFormula = valueAxis.getAlertValue();
            double alertValue = 0;
            Number alertNumber = null;
            if (alertValueFormula != null){
                if (alertValueFormula instanceof Formula){
                    Line2D[] gridLine = getGridLine((maxValue - minValue) / 4);
                    for (int j = 0; j < gridLine.length; j++) {
                        g2d.draw(gridLine[j]);
                    }
                } else if (alertValueFormula instanceof FArray){
                    FArray subData = (FArray)alertValueFormula;
                    for (int j= 0; j< subData.length(); j++){
                        alertNumber = Utils.string2Number(subData.elementAt(j).toString());
                        if (alertNumber != null){
                            alertValue = alertNumber.doubleValue();
                            if (alertValue <= getMaxValue() && alertValue >= getMinValue()){
                                Line2D[] gridLine = getGridLine(alertValue);
                                for (int k = 0; k < gridLine.length; k++) {
                                    g2d.draw(gridLine[k]);
                                }
                            }
                        }
                    }
                } else {
                    String str =  alertValueFormula.toString();
                    if (Utils.string2Number(str) != null){
                        alertValue = Utils.string2Number(str).doubleValue();
                        if (alertValue <= getMaxValue() && alertValue >= getMinValue()){
                            Line2D[] gridLine = getGridLine(alertValue);
                            for (int k = 0; k < gridLine.length; k++) {
                                g2d.draw(gridLine[k]);
                            }
                        }
                    }
                }
            }
            g2d.setPaint(oldPaint);
        }
    }

    /** 
     * 绘制渐变背景
     * @param g 画笔
     */
    protected void drawAxisGround(Graphics g) {
        // The gradient runs along the centre line from leftColor at x = 0 to rightColor at x =
        // axisLength and is cyclic, repeating beyond that span. The fill covers exactly that width
        // and the full bounds height. The previous paint is restored, and the stroke is left
        // untouched.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Point2D.Double point1 = new Point2D.Double(0.0 , getBounds().getHeight()/2);
        Point2D.Double point2 = new Point2D.Double(this.axisLength , getBounds().getHeight()/2);
        Paint groundPaint = new GradientPaint(point1, getLeftColor(), point2, getRightColor(), true);
        g2d.setPaint(groundPaint);
        Rectangle2D.Double rectangle = new Rectangle2D.Double(0 , 0 , this.axisLength , this.getBounds().getHeight());
        g2d.fill(rectangle);
        g2d.setPaint(oldPaint);
    }



    /**
     * Returns one vertical segment of grid length centred on the value's point; for a point at y
     * 20 with grid length 30 it spans y 5 to 35. Callers iterate the array, which here always
     * holds a single line.
     */
    protected Line2D[] getGridLine(double value) {
        Point2D p = getPoint2DForSelf(value);
        Line2D[] line = new Line2D[1];
        line[0] = new Line2D.Double(p.getX(), p
                .getY()
                - getAxisGridLength() / 2, p.getX(), p.getY()
                + getAxisGridLength() / 2);
        return line;
    }

    /**
     * 画坐标标签
     *
     * @param g     画笔
     * @param value 位置
     * @param label text
     * @param path  过滤相邻label用的
     */
    protected void drawLabel(Graphics g, double value, double x, String label, GeneralPath path) {
        // The label box is centred horizontally on the value's point and offset half the bounds
        // height below or above it, which reaches the bottom or top edge when the point lies on
        // the centre line. Position value 3 is placed as above, and LABEL_NONE draws nothing. Text
        // size comes from the axis text attributes, or from a default TextAttr when they are null.
        Point2D po = getPoint2DForSelf(value + x);
        TextAttr textAttr = getAxis().getTextAttr();
        if (textAttr == null) {
            textAttr = new TextAttr();
        }
        Dimension2D ds = TextGlyph.calculateTextDimension(label, textAttr);
        Rectangle2D.Double rect = null;
        int tl = valueAxis.getAxisLabelPosition();
        if (tl == Axis.LABEL_NONE){
            return;
        } else if (tl == Axis.LABEL_BELOW) {
            rect = new Rectangle2D.Double(po.getX() - ds.getWidth() / 2, po.getY() + getBounds().getHeight()/2,
                                            ds.getWidth(), ds.getHeight());
        } else if (tl == Axis.LABEL_ABOVE || tl == 3) {
            rect = new Rectangle2D.Double(po.getX() - ds.getWidth() / 2, po.getY() - getBounds().getHeight() / 2 - ds.getHeight(),
                                            ds.getWidth(), ds.getHeight());
        }
        // A nonzero label number draws every label. With zero, a label is drawn only if its box
        // misses every box already appended to the shared path, so the earlier label in drawing
        // order wins wherever two would overlap.
        if(getAxis().getLabelNumber() != 0){
	    TextGlyph.drawLabel(g, label, textAttr, rect);
        } else {
            if (!path.intersects(rect)) {
                path.append(rect, false);
	    	TextGlyph.drawLabel(g, label, textAttr, rect);
            }
	}
    }

    /**
     * 画AlertValue标签
     *
     * @param g     画笔
     * @param value 位置
     * @param label text
     */

    private void drawAlertValueLabel(Graphics g, double value, double x, String label) {
        // Unlike drawLabel, the box starts at the point instead of being centred, uses a fixed red
        // SimSun TextAttr rather than the axis text attributes, and bypasses the overlap path, so
        // alert labels are never dropped.
        Point2D po = getPoint2DForSelf(value + x);
        TextAttr textAttr = new TextAttr();
        textAttr.setFRFont(FRFont.getInstance("SimSun", 12, 12, Color.red));
        Dimension2D ds = TextGlyph.calculateTextDimension(label, textAttr);
        Rectangle2D.Double rect = null;
        int tl = valueAxis.getAxisLabelPosition();
        if (tl == Axis.LABEL_NONE){
            return;
        } else if (tl == Axis.LABEL_BELOW) {
            rect = new Rectangle2D.Double(po.getX(), po.getY() + getBounds().getHeight()/2,
                                            ds.getWidth(), ds.getHeight());
        } else if (tl == Axis.LABEL_ABOVE || tl == 3) {
            rect = new Rectangle2D.Double(po.getX(), po.getY() - getBounds().getHeight() / 2 - ds.getHeight(),
                    ds.getWidth(), ds.getHeight());
        }
        TextGlyph.drawLabel(g, label, textAttr, rect);
    }

	/**
	 * The parent reads its own content first; then a Color child supplies ARGB integers, which are
	 * parsed with their alpha kept. A missing attribute leaves the current color unchanged, which
	 * for a new instance is the default gray.
	 */
	public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Color")){
				String att = null;
		        if ((att = reader.getAttrAsString("leftColor", null)) != null) {
		            this.setLeftColor(new Color(Integer.parseInt(att), true));
		        }
		        if ((att = reader.getAttrAsString("rightColor", null)) != null) {
		            this.setRightColor(new Color(Integer.parseInt(att), true));
		        }
			}
		}
    }

	/**
	 * Wraps the parent's output and a Color child in the RangeAxisGlyph tag. getRGB writes the
	 * ARGB integer that readXML parses back with alpha, and a null color is left out. The two end
	 * calls close Color and then the outer tag.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("Color");
		
        if (this.leftColor != null) {
        	writer.attr("leftColor", this.getLeftColor().getRGB());
        }
        
        if (this.rightColor != null) {
            writer.attr("rightColor", this.getRightColor().getRGB());
        }
		
        writer.end();
        writer.end();		
	}

	/**
	 * Two glyphs are equal when the parent state matches and each color pair is equal or both
	 * null; any object that is not a RangeAxisGlyph, null included, is unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof RangeAxisGlyph == false) {
			return false;
		}
		
		RangeAxisGlyph glyph = (RangeAxisGlyph) obj;
		
		// 因为有null值存在.所以需要先判断有没有原有的对象
        if (!super.equals(glyph)){
            return false;
        }
        
		if (glyph.getLeftColor() != null) {
			if (glyph.getLeftColor().equals(this.getLeftColor()) == false) {
				return false;
			}
		} else if (this.getLeftColor() != null) {
			return false;
		}
		
        if (glyph.getRightColor() != null) {
            if (glyph.getRightColor().equals(this.getRightColor()) == false) {
                return false;
            }
        } else if (this.getRightColor() != null) {
            return false;
        }
		
        return true;
	}

	/**
	 * Adds each non-null color, converted by ChartUtils.color2JS, to the parent's JSON; a null
	 * color is simply absent.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		
		if (this.leftColor != null) {
			jo.put("leftColor", ChartUtils.color2JS(this.leftColor));
		}
		
		if (this.rightColor != null) {
			jo.put("rightColor", ChartUtils.color2JS(this.rightColor));
		}
		
		return jo;
	}
	
    /**
     * The JavaScript axis type name is the same string as the XML tag.
     */
    public String getJSAxisType() {
    	return XML_TAG;
    }
}
