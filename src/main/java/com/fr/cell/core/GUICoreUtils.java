/*
 * Pops up a menu at a point on a component, moving it left or up by its own preferred size when,
 * in screen coordinates, it would pass the right or bottom edge of the screen area left inside the
 * screen insets.
 */
package com.fr.cell.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * 界面的公用方法.
 */
public class GUICoreUtils {
    private GUICoreUtils() {
    }

    /**
     * 在invoker上(x, y)处弹出菜单; 放不下时移到左边或上边, 让整个菜单留在屏幕里.
     */
    public static void showPopupMenu(JPopupMenu popup, Component invoker, int x, int y) {
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, invoker);
        Dimension size = popup.getPreferredSize();
        GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
        Rectangle screen = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        int right = screen.x + screen.width - insets.right;
        int bottom = screen.y + screen.height - insets.bottom;
        // The test uses screen coordinates, but the shift is applied to the invoker-relative x and
        // y that popup.show takes. For example, a 200-wide menu at screen x 1800 with a right
        // limit of 1920 is shown at x - 200.
        if (p.x + size.width > right) {
            x -= size.width;
        }
        if (p.y + size.height > bottom) {
            y -= size.height;
        }
        popup.show(invoker, x, y);
    }
}
