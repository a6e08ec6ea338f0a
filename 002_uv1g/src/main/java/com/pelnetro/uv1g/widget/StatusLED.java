package com.pelnetro.uv1g.widget;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * LED with tooltip: green when locked, red when not, blue when disabled or offline.
 */

public class StatusLED extends JLabel
{
    public static String TOOLTIP = "Green=Locked, Red=Unlocked, Blue=Disabled";

    /**
     * Preferred width is fixed at 21 px; only the height comes from the icon.
     */
    private static final int WIDTH = 21;
    private static final Icon LOCKED_ICON =
            new ImageIcon(StatusLED.class.getResource("green_led_on.png"));
    private static final Icon UNLOCKED_ICON =
            new ImageIcon(StatusLED.class.getResource("red_led_on.png"));
    private static final Icon DISABLED_ICON =
            new ImageIcon(StatusLED.class.getResource("blue_led_off.png"));
    /**
     * Offline and disabled use the same image, so they cannot be told apart on screen.
     */
    private static final Icon OFFLINE_ICON =
            new ImageIcon(StatusLED.class.getResource("blue_led_off.png"));

    public StatusLED()
    {
        // A new LED shows the offline look until setStatus is called.
        super(OFFLINE_ICON);
        setToolTipText(TOOLTIP);
    }

    /**
     * Show status LED based on lockout.
     * @param locked  true for green, false for red
     * @param enabled true if enabled
     */
    public void setStatus(boolean locked, boolean enabled)
    {
        // Disabled takes precedence; locked is ignored when not enabled.
        if (enabled) {
            if (locked) {
                setIcon(LOCKED_ICON);
            }
            else {
                setIcon(UNLOCKED_ICON);
            }
        }
        else {
            setIcon(DISABLED_ICON);
        }
    }

    public void setOffline()
    {
        setIcon(OFFLINE_ICON);
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension prf = super.getPreferredSize();
        return new Dimension(WIDTH, prf.height);
    }
}
