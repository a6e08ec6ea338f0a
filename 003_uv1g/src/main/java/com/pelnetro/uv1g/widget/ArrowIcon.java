/*
 * Paints a small filled triangle pointing in one of four directions, in the foreground color of
 * the component being painted. All four paths are built once into a static array indexed by the
 * direction: 0 up, 1 down, 2 left, 3 right.
 */
package com.pelnetro.uv1g.widget;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.Icon;

public class ArrowIcon implements Icon {
    private static final int WIDTH = 9;
    private static final int HEIGHT = 7;

    /**
     * This order fixes the meaning of the direction index. A direction outside 0..3 makes
     * paintIcon throw ArrayIndexOutOfBoundsException.
     */
    private static final Path2D ARROWS[] = {
            createUpArrowPath(),
            createDownArrowPath(),
            createLeftArrowPath(),
            createRightArrowPath()
    };

    private int direction;

    public ArrowIcon(int direction) {
        this.direction = direction;
    }

    public int getIconWidth() {
        return WIDTH;
    }

    public int getIconHeight() {
        return HEIGHT;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D graphics = (Graphics2D) g;
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Shifts the origin so the paths, built at fixed coordinates, land at (x, y). The reverse
        // translate afterwards restores the caller's Graphics, which is used directly rather than
        // copied.
        graphics.translate(x, y);
        graphics.setPaint(c.getForeground());
        graphics.fill(ARROWS[direction]);
        graphics.translate(-x, -y);
    }

    private static Path2D createUpArrowPath() {
        // The integer division happens before the float conversion: (9 + 1) / 2 = 5. So the apex
        // is at (5, 1) and the base runs from x 1 to x 9 at y 6.
        final float MID = (WIDTH + 1) / 2;
        final float END = HEIGHT - 1;

        Path2D.Float arrow = new Path2D.Float();

        arrow.moveTo(1, END);
        arrow.lineTo(MID, 1);
        arrow.lineTo(WIDTH, END);
        arrow.closePath();

        return arrow;
    }

    private static Path2D createDownArrowPath() {
        final float MID = (WIDTH + 1) / 2;
        final float END = HEIGHT - 1;

        Path2D.Float arrow = new Path2D.Float();

        arrow.moveTo(1, 1);
        arrow.lineTo(MID, END);
        arrow.lineTo(WIDTH, 1);
        arrow.closePath();

        return arrow;
    }

    private static Path2D createLeftArrowPath() {
        // (9 - 1) / 2 = 4, so the point sits at (1, 4). The back edge runs at x 8 from y 1 down to
        // y 7, which is the full HEIGHT rather than HEIGHT - 1.
        final float MID = (WIDTH - 1) / 2;
        final float END = HEIGHT;

        Path2D.Float arrow = new Path2D.Float();

        arrow.moveTo(WIDTH - 1, 1);
        arrow.lineTo(1, MID);
        arrow.lineTo(WIDTH - 1, END);
        arrow.closePath();

        return arrow;
    }

    private static Path2D createRightArrowPath() {
        final float MID = (WIDTH - 1) / 2;
        final float END = HEIGHT;

        Path2D.Float arrow = new Path2D.Float();

        // Mirror of the left arrow: the back edge is at x 1 from y 1 to 7, and the point is at (8,
        // 4).
        arrow.moveTo(1, 1);
        arrow.lineTo(WIDTH - 1, MID);
        arrow.lineTo(1, END);
        arrow.closePath();

        return arrow;
    }
}
