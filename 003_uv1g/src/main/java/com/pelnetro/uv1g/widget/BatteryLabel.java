/*
 * Shows a battery icon, starting offline, whose level is changed by setValue or setOffline. Each
 * change repaints the label.
 */
package com.pelnetro.uv1g.widget;

import javax.swing.JLabel;

public class BatteryLabel extends JLabel {
    /**
     * Negative sentinels kept apart from level counts; BatteryIcon compares the value against
     * them.
     */
    public static final int OFFLINE = -2;
    public static final int LOW_BATTERY = -1;

    private static final int ICON_WIDTH = 33;
    private static final int ICON_HEIGHT = 14;

    private BatteryIcon batteryIcon = new BatteryIcon(OFFLINE, ICON_WIDTH, ICON_HEIGHT, this);

    public BatteryLabel() {
        setIcon(batteryIcon);
    }

    public void setValue(int value) {
        batteryIcon.setValue(value);
        repaint();
    }

    public void setOffline() {
        batteryIcon.setValue(OFFLINE);
        repaint();
    }
}
