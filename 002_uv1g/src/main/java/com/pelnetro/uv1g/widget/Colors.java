package com.pelnetro.uv1g.widget;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * System color values (based on forground colour) or interest
 */
public class Colors {

    private Colors() {
    }

    /**
     * Colour for elements with issues
     */
    public static final Color BACK_REDISH = new Color(0xED, 0x1F, 0x1F);

    /**
     * Colour for IDs with duplicates
     */
    public static final Color BACK_ORANGE = new Color(0xED, 0x86, 0x1F);
    /**
     * Colour for elements under change
     */
    public static final Color BACK_YELLOW = new Color(0xED, 0xED, 0x1F);

    /**
     * Colour for normal text - matches label colour
     */
    public static Color getForeground() {
        // Built on first call and cached, so a later look-and-feel change is not picked up.
        if (foreground == null) {
            JLabel label = new JLabel();
            // new Color(int) drops the alpha bits, so the cached colour is opaque.
            foreground = new Color(label.getForeground().getRGB());
        }

        return foreground;
    }
    private static Color foreground = null;

    /**
     * Colour for normal background - matches forground colour but has alpha value to allow background colour to show through
     */
    public static Color getMiddground() {
        if (middground == null) {
            final Color fore = getForeground();
            // Alpha 63 of 255 is about a quarter opacity, so the component background shows
            // through the tint.
            middground = new Color(fore.getRed(), fore.getGreen(), fore.getBlue(), 64 - 1);
        }

        return middground;
    }
    private static Color middground = null;
}
