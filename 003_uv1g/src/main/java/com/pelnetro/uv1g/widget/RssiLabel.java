/*
 * Displays a signal-strength meter of five bars, rising from left to right, in a label 24 pixels
 * wide. The label holds the lit bar count, and the inner icon reads it on every paint, so setBars
 * and setOffline only store a value and request a repaint. The icon draws the first count bars in
 * the foreground colour and the rest in the middle-ground colour from Colors.
 */
package com.pelnetro.uv1g.widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class RssiLabel extends JLabel {
    
    // fixed width of the label
    private static final int WIDTH = 24;
    
    /**
     * A value of 0 lights no bar and 5 lights all of them; setOffline resets it to 0.
     */
    private int bars = 0;    // number of bars to display
    
    public RssiLabel() {
        setIcon(new RssiIcon());
    }
    
    /**
     * Sets the number of RSSI bars to display in the lit colour.
     * @param bars the number of bars to light up
     */
    public void setBars(int bars) {
        this.bars = bars;
        repaint();
    }
    
    public void setOffline() {
        bars = 0;
        repaint();
    }

    /*
     * @return the fixed width, and the row height of a text label
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension prf = super.getPreferredSize();
        return new Dimension(WIDTH, prf.height);
    }
    
    /* -----------------------------------------------------------------------*/
    
    /**
     * An RSSI indicator icon of vertical bars of increasing height.
     */
    class RssiIcon implements Icon {

        private static final int WIDTH = 20;
        private static final int HEIGHT = 12;
        private static final int N_BARS = 5;
        
        private final Stroke STROKE;
        private final Line2D[] BARS = new Line2D[N_BARS];
        private final Color ON_COLOR = Colors.getForeground();
        private final Color OFF_COLOR = Colors.getMiddground();
        
        {
            // Worked for the 20 by 12 box: each bar is 20/7 ≈ 2.86 wide, and bar centres start at
            // 1.43 and step by 4 (1.43, 5.43 … 17.43). Heights grow by 12/5 = 2.4 up to the full
            // 12.
            float w = WIDTH;
            float h = HEIGHT;
            float barWidth = w / 7;
            float barHeight = h / N_BARS;
            float incHeight = barHeight;
            float barX = barWidth / 2;
            float barSpacing = w / N_BARS;
            STROKE = new BasicStroke(barWidth, BasicStroke.CAP_BUTT, 
                    BasicStroke.JOIN_BEVEL);
            for (int i=0; i<N_BARS; i++) {
                // Each bar is a vertical line from the bottom edge up by its height, so all bars
                // share a baseline and their width comes only from the stroke.
                BARS[i] = new Line2D.Float(barX, h, barX, h - barHeight);
                barX += barSpacing;
                barHeight += incHeight;
            }
        }
        
        public RssiIcon() {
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
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.translate(x, y);
            g2d.setStroke(STROKE);
            g2d.setColor(ON_COLOR);
            for (int i=0; i<bars; i++) {
                g2d.draw(BARS[i]);
            }
            g2d.setColor(OFF_COLOR);
            for (int i=bars; i<N_BARS; i++) {
                g2d.draw(BARS[i]);
            }
        }
        
    }
}
