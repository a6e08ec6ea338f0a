/*
 * Draws a battery gauge: a terminal cap above a case outline that holds five stacked blocks. At
 * paint time the whole shape is turned a quarter turn so it lies on its side. All geometry is
 * derived once in the constructor from the width and height and kept as fixed shapes; afterwards
 * only the level changes, through setValue. Painting draws the case first and then fills the
 * blocks in a color chosen by the level. The offline and low-battery sentinels come from
 * BatteryLabel.
 */
package com.pelnetro.uv1g.widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;

class BatteryIcon implements Icon {
    private static final int MIN_COLOR = 0;
    /**
     * The peak channel is 204 on a dark theme and 238 otherwise. The three level colors mix it
     * with 0 and a fixed blue of 85.
     */
    private static final int MAX_COLOR = Colors.isGuiDark() ? 204 : 238;
    private static final int BLU_COLOR = 85;
    private static final int ALPHA = 255;

    private static final Color COLOR_GREEN = new Color(MIN_COLOR, MAX_COLOR, BLU_COLOR, ALPHA);
    private static final Color COLOR_YELLOW = new Color(MAX_COLOR, MAX_COLOR, BLU_COLOR, ALPHA);
    private static final Color COLOR_RED = new Color(MAX_COLOR, MIN_COLOR, BLU_COLOR, ALPHA);

    private final int width;
    private final int height;

    private final Color caseColor = Colors.getForeground();
    private final Color offlineColor = Colors.getMiddground();

    private final Stroke caseStroke;

    private final RoundRectangle2D batteryCase;
    private final RoundRectangle2D terminal;
    private final Rectangle2D blockFive;
    private final Rectangle2D blockFour;
    private final Rectangle2D blockThree;
    private final Rectangle2D blockTwo;
    private final Rectangle2D blockOne;

    private int value;

    /**
     * The parameter order is value, height, width, and height is the long axis before rotation.
     * BatteryLabel passes 33 and 14. That gives a stroke of 1.4, a case from y 3.5 to 30.9, and
     * five blocks each 3.52 tall at a step of 4.92.
     */
    public BatteryIcon(int value, int height, int width, final JLabel label) {

        this.value = value;
        this.width = width;
        this.height = height;

        // Every size scales from width, the short side, except the case height. The case height
        // takes whatever the terminal and padding leave of height: 33 - 1.4 - 2.8 - 1.4 = 27.4.
        float strokeSize = 0.1f * width;
        float padding = 1f * strokeSize;
        float termWidth = 0.4f * width;
        float termHeight = 0.1f * width;
        float termX = (width - termWidth) * 0.5f;
        float termY = padding;
        float caseX = padding + strokeSize * 0.5f;
        float caseY = termY + termHeight + strokeSize * 0.5f;
        float caseWidth = width - 2 * caseX;
        float caseHeight = height - termHeight - 2 * padding - strokeSize;
        float caseRadius = 0.15f * width;
        float termRadius = 0.15f * width;
        float blockX = caseX + 1.5f * strokeSize;
        float blockY = caseY + 1.5f * strokeSize;
        float blockWidth = width - 2 * blockX;
        // Seven strokes of the case height go to gaps: 1.5 above the first block, 1.5 below the
        // last, and 1 between each of the four pairs. So (27.4 - 9.8) / 5 = 3.52.
        float blockHeight = (caseHeight - 7 * strokeSize) / 5f;
        float blockOffset = blockHeight + strokeSize;

        // Pre-allocate the shapes used for painting
        this.batteryCase = new RoundRectangle2D.Float(caseX, caseY, caseWidth, caseHeight, caseRadius, caseRadius);
        // The terminal is one stroke taller than its nominal height, so its lower part overlaps
        // the case outline and no gap shows between them.
        this.terminal = new RoundRectangle2D.Float(termX, termY, termWidth, termHeight + strokeSize, termRadius, termRadius);
        // blockFive goes at the top of the upright case and blockOne at the bottom. After the
        // paint-time rotation, blockOne sits farthest from the terminal.
        this.blockFive = new Rectangle2D.Float(blockX, blockY, blockWidth, blockHeight);
        blockY += blockOffset;
        this.blockFour = new Rectangle2D.Float(blockX, blockY, blockWidth, blockHeight);
        blockY += blockOffset;
        this.blockThree = new Rectangle2D.Float(blockX, blockY, blockWidth, blockHeight);
        blockY += blockOffset;
        this.blockTwo = new Rectangle2D.Float(blockX, blockY, blockWidth, blockHeight);
        blockY += blockOffset;
        this.blockOne = new Rectangle2D.Float(blockX, blockY, blockWidth, blockHeight);

        this.caseStroke = new BasicStroke(strokeSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Width and height are swapped here because the shape is built upright and painted turned, so
     * its long side becomes the icon width.
     */
    public int getIconWidth() {
        return height;
    }

    public int getIconHeight() {
        return width;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy of the Graphics so the rotation, translation, stroke and hint stay off
        // the caller's Graphics. The copy is disposed at the end.
        Graphics2D graphics = (Graphics2D) g.create();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Rotating by pi/2 maps (x, y) to (-y, x), and the earlier translate by height brings that
        // back into view. An upright point (x, y) therefore lands at (x0 + height - y, y0 + x),
        // which puts the terminal on the right.
        graphics.translate(x + height, y);
        graphics.rotate(Math.PI / 2);

        // The outline comes first, and the blocks are then filled inside it.
        drawBackground(graphics);
        drawForeground(graphics);
        graphics.dispose();
    }

    private void drawForeground(Graphics2D graphics) {
        // Low battery fills all five blocks red and returns.
        if (value == BatteryLabel.LOW_BATTERY) {
            graphics.setColor(COLOR_RED);
            graphics.fill(blockFive);
            graphics.fill(blockFour);
            graphics.fill(blockThree);
            graphics.fill(blockTwo);
            graphics.fill(blockOne);
            return;
        } else {
            // Every other value first greys all five blocks and then overdraws the lit ones.
            // OFFLINE, zero and other values not matched below leave all five grey.
            graphics.setColor(offlineColor);
            graphics.fill(blockFive);
            graphics.fill(blockFour);
            graphics.fill(blockThree);
            graphics.fill(blockTwo);
            graphics.fill(blockOne);
        }
        // Above 4, all five blocks are green. A value of 4 or 3 fills that many in green, 2 fills
        // two in yellow and 1 fills one in red, always counting from blockOne.
        if (value > 4) {
            graphics.setColor(COLOR_GREEN);
            graphics.fill(blockFive);
            graphics.fill(blockFour);
            graphics.fill(blockThree);
            graphics.fill(blockTwo);
            graphics.fill(blockOne);
        }
        if (value == 4) {
            graphics.setColor(COLOR_GREEN);
            graphics.fill(blockFour);
            graphics.fill(blockThree);
            graphics.fill(blockTwo);
            graphics.fill(blockOne);
        }
        if (value == 3) {
            graphics.setColor(COLOR_GREEN);
            graphics.fill(blockThree);
            graphics.fill(blockTwo);
            graphics.fill(blockOne);
        }
        if (value == 2) {
            graphics.setColor(COLOR_YELLOW);
            graphics.fill(blockTwo);
            graphics.fill(blockOne);
        }
        if (value == 1) {
            graphics.setColor(COLOR_RED);
            graphics.fill(blockOne);
        }
    }

    private void drawBackground(Graphics2D graphics) {
        // Offline dims the terminal and outline to the middle color. Every other value uses the
        // foreground color.
        if (value == BatteryLabel.OFFLINE) {
            graphics.setColor(offlineColor);
        } else {
            graphics.setColor(caseColor);
        }
        graphics.fill(terminal);
        graphics.setStroke(caseStroke);
        graphics.draw(batteryCase);
    }
}
