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

/**
 * An icon that draws a battery level gauge, rotated a quarter turn.
 */
class BatteryIcon implements Icon {

    // The set of colors for the battery levels
    private static final int MIN_COLOR = 0;
    /**
     * Green is (0, 238, 85), yellow is (238, 238, 85) and red is (238, 0, 85), all fully opaque.
     */
    private static final int MAX_COLOR = 238;
    private static final int BLU_COLOR = 85;
    private static final int ALPHA = 255;

    private static final Color COLOR_GREEN = new Color(MIN_COLOR, MAX_COLOR, BLU_COLOR, ALPHA);
    private static final Color COLOR_YELLOW = new Color(MAX_COLOR, MAX_COLOR, BLU_COLOR, ALPHA);
    private static final Color COLOR_RED = new Color(MAX_COLOR, MIN_COLOR, BLU_COLOR, ALPHA);

    // Size, colors and shapes of the battery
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
     * Creates the icon for the battery icon.
     * @param value The value of the battery (from 1 to 5, -1 unknown, -2 offline).
     * @param height The Height of the icon.
     * @param width The Width of the icon.
     * @param field JLabel to associate the icon (unused).
     */
    public BatteryIcon(int value, int height, int width, JLabel field) {
        // Shapes are laid out upright in a width-by-height box, with the terminal at the top.
        // paintIcon then turns them a quarter turn.
        this.value = value;
        this.width = width;
        this.height = height;

        // Block variables
        float strokeWidth = width * 0.1f;
        // For width 20 and height 40: stroke 2, terminal 8x2 at (6, 2), case at (3, 5) sized
        // 14x32, blocks 8 wide and 3.6 tall at x 6, starting at y 8 and spaced 5.6 apart.
        float offset = strokeWidth * 1f;
        float tipWidth = width * 0.4f;
        float tipHeight = width * 0.1f;
        float tipX = (width - tipWidth) * 0.5f;
        float tipY = offset;
        float caseX = offset + (strokeWidth * 0.5f);
        float caseY = tipY + tipHeight + (strokeWidth * 0.5f);
        float caseWidth = width - (2 * caseX);
        float caseHeight = height - tipHeight - (2 * offset) - strokeWidth;
        float arc = width * 0.15f;
        float tipArc = width * 0.15f;
        float blockX = caseX + (strokeWidth * 1.5f);
        float blockY = caseY + (strokeWidth * 1.5f);
        float blockWidth = width - (2 * blockX);
        // The 7 strokes are 4 gaps between blocks plus 1.5 strokes of padding at the top and at
        // the bottom: 5 blocks + 4 gaps + 3 = case height.
        float blockHeight = (caseHeight - (7 * strokeWidth)) / 5f;
        float delta = blockHeight + strokeWidth;

        batteryCase = new RoundRectangle2D.Float(caseX, caseY, caseWidth, caseHeight, arc, arc);
        // The terminal extends one stroke width further down so it overlaps the case outline with
        // no visible gap.
        terminal = new RoundRectangle2D.Float(tipX, tipY, tipWidth, tipHeight + strokeWidth, tipArc, tipArc);
        blockFive = new Rectangle2D.Float(blockX, blockY, blockWidth, blockHeight);
        // Each block sits one delta below the last, so blockFive is next to the terminal and
        // blockOne is at the far end.
        blockFour = new Rectangle2D.Float(blockX, blockY += delta, blockWidth, blockHeight);
        blockThree = new Rectangle2D.Float(blockX, blockY += delta, blockWidth, blockHeight);
        blockTwo = new Rectangle2D.Float(blockX, blockY += delta, blockWidth, blockHeight);
        blockOne = new Rectangle2D.Float(blockX, blockY + delta, blockWidth, blockHeight);

        caseStroke = new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    }

    /**
     * Changes the value of the battery, from 1 to 5.
     * @param value The new battery value.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * @return the width of icon.
     */
    @Override
    public int getIconWidth() {
        // Width and height are swapped because the upright drawing is turned a quarter turn.
        return height;
    }

    /**
     * @return the height of icon.
     */
    @Override
    public int getIconHeight() {
        return width;
    }

    /**
     * Paints this icon to c with graphics context g at (x,y).  For more info,
     * see: @see javax.swing.Icon, @see java.awt.Graphics
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D graphics = (Graphics2D) g.create();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Translating by height, then rotating clockwise, maps upright point (px, py) to (x +
        // height - py, y + px). The terminal ends up on the right.
        graphics.translate(x + height, y);
        graphics.rotate(Math.PI / 2);
        // The case is drawn as an outline first, then the blocks are filled inside it.
        drawBackground(graphics);
        drawForeground(graphics);
        graphics.dispose();
    }

    // Fills the level blocks according to the battery value
    private void drawForeground(Graphics2D graphics) {
        // -1: unknown level, shown all red
        if (value == -1) {
            graphics.setColor(COLOR_RED);
            graphics.fill(blockFive);
            graphics.fill(blockFour);
            graphics.fill(blockThree);
            graphics.fill(blockTwo);
            graphics.fill(blockOne);
            return;
        }

        // All blocks first get the offline colour, so empty levels show as dim slots. Values 0, -2
        // and anything below 1 other than -1 leave every block dim.
        graphics.setColor(offlineColor);
        graphics.fill(blockFive);
        graphics.fill(blockFour);
        graphics.fill(blockThree);
        graphics.fill(blockTwo);
        graphics.fill(blockOne);

        // Values above 5 display the same as 5.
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

    // Draws the battery terminal and case; -2 means offline
    private void drawBackground(Graphics2D graphics) {
        // -2 dims the case and terminal. drawForeground leaves all blocks dim for this value too.
        if (value == -2) { graphics.setColor(offlineColor); }
        else { graphics.setColor(caseColor); }

        graphics.fill(terminal);
        graphics.setStroke(caseStroke);
        graphics.draw(batteryCase);
    }
}
