/*
 * Shows a battery state as a fixed-width LED icon. Status 0 gives the blue icon, 1 red and 2
 * green, while setOffline shows the blue "off" icon, which is also the starting state. Status
 * values outside 0 to 2 leave the current icon unchanged.
 */
package com.pelnetro.uv1g.widget;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class BatteryLED extends JLabel
{
    public static String TOOLTIP = "Green = Battery OK, Red = Battery Low, Blue = Not Installed";

    private static final int WIDTH = 21;

    /**
     * Icon images are resolved relative to StatusLED's class, so the PNG files must sit in that
     * class's package on the classpath.
     */
    private static final Icon BATTERY_0K_ICON = new ImageIcon(StatusLED.class.getResource("green_led_on.png"));
    private static final Icon BATTERY_LOW_ICON = new ImageIcon(StatusLED.class.getResource("red_led_on.png"));
    private static final Icon NOT_INSTALLED_ICON = new ImageIcon(StatusLED.class.getResource("blue_led_on.png"));
    private static final Icon OFFLINE_ICON = new ImageIcon(StatusLED.class.getResource("blue_led_off.png"));

    public BatteryLED()
    {
        super(OFFLINE_ICON);

        this.setToolTipText(TOOLTIP);
    }

    public void setStatus(final int status)
    {
        switch (status)
        {
            case 0:

                this.setIcon(NOT_INSTALLED_ICON);

                break;

            case 1:

                this.setIcon(BATTERY_LOW_ICON);

                break;

            case 2:

                this.setIcon(BATTERY_0K_ICON);

                break;
        }
    }

    public void setOffline()
    {
        this.setIcon(OFFLINE_ICON);
    }

    @Override
    public Dimension getPreferredSize()
    {
        final Dimension prf = super.getPreferredSize();

        // The width is fixed at 21 pixels whatever the icon; only the height follows the label's
        // own preferred size.
        return new Dimension(WIDTH, prf.height);
    }
}
