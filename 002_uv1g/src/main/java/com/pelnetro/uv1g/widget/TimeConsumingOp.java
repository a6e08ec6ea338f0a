package com.pelnetro.uv1g.widget;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Provides way to set hourglass cursor and progress monitor for long
 * operations. Static methods only should be used.
 */

public class TimeConsumingOp {
    /**
     * State is static, so only one operation is tracked at a time; each start replaces the window.
     */
    private static Window window = null;
    private static ProgressMonitor monitor = null;
    private static int count;

    /**
     * Basic hour glass cursor with no progress monitor
     *
     * @param component component to find parent window with
     */
    public static void start(Component component) {
        // Null when the component is not in a window; then the cursor is left alone.
        window = SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Turn on hourglass cursor and start progress monitor
     *
     * @param component component to find parent window with
     * @param message   message inside progress monitor pane
     * @param nOps      number of steps
     */
    public static void start(Component component, String message, int nOps) {
        start(component);
        // A nested start keeps the outer monitor and its count; the inner message and nOps are
        // ignored.
        if (monitor == null) {
            // Disallow recursion.
            monitor = new ProgressMonitor(window, message, "", 0, nOps);
            count = 0;
        }
    }

    public static void inc() {
        if (monitor != null) {
            // Each call advances by exactly one step, so a full run takes nOps calls.
            monitor.setProgress(++count);
        }
    }

    /**
     * Turn off hour glass cursor and kill progress monitor
     */
    public static void finish() {
        if (monitor != null) {
            monitor.close();
            monitor = null;
        }
        // Uses the window from the most recent start, which may differ from the one the monitor
        // was opened on.
        if (window != null) {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

}
