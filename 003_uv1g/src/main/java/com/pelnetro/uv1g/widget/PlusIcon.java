/*
 * Paints a 9 by 7 pixel plus, or a minus when constructed with false, as antialiased lines in
 * whatever colour the Graphics already holds.
 */
package com.pelnetro.uv1g.widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A simple plus or minus icon.
 * <p>
 * This is an antialiased line icon drawn in the current graphics
 * color.
 * 
 */
public class PlusIcon implements Icon {
    
    private static final int WIDTH = 9;
    private static final int HEIGHT = 7;
    
    private static final Stroke STROKE;
    private static final Line2D VERT_LINE;
    private static final Line2D HORZ_LINE;
    static {
        float width = 1.2F;
        int cap = BasicStroke.CAP_BUTT;
        int join = BasicStroke.JOIN_BEVEL;
        STROKE = new BasicStroke(width, cap, join);
        // Both lines cross at the centre (4.5, 3.5) and span the full box: the vertical runs 0 to
        // 7 and the horizontal 0 to 9. Butt caps keep the 1.2 stroke from extending past those
        // ends.
        VERT_LINE = new Line2D.Float(4.5f, 0.0f, 4.5f, 7.0f);
        HORZ_LINE = new Line2D.Float(0.0f, 3.5f, 9.0f, 3.5f);
    }
    
    private boolean plus;
    private Color foreground;
    
    public PlusIcon(boolean plus) {
        this.plus = plus;
        foreground = new JLabel().getForeground();
    }
    
    @Override
    public int getIconWidth() {
        return WIDTH;
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing on a copy keeps the translate, stroke and hint out of the caller's Graphics;
        // dispose then releases the copy.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.translate(x, y);
        g2d.setStroke(STROKE);
        if (plus) g2d.draw(VERT_LINE);
        g2d.draw(HORZ_LINE);
        g2d.dispose();
    }
    
}
