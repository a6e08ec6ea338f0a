/*
 * Captures PNG images of a frame or dialog and selected parts of it when the user presses the menu
 * shortcut key with F2. Each wireScreenShots overload binds that key to an action that prints the
 * output folder and calls takeScreenShots. That method walks the component tree recursively,
 * shooting the window, its popup menus and any child whose name starts with an underscore.
 * takeScreenShot paints each component into an image, and writeImage saves it under the config
 * folder and prints an HTML img tag for it. Images whose name contains "_belt_panel_" are first
 * cut into columns by chunkImage.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ScreenShooter {

    /**
     * The frame and dialog overloads differ only in the window type whose root pane receives the
     * key binding.
     */
    public static void wireScreenShots(final JFrame frame, final String filename) {
        final Action action = new AbstractAction("ScreenShot") {
            @Override
            public void actionPerformed(final ActionEvent event) {
                System.out.println("\n" + DIR + ":");
                takeScreenShots(frame, filename);
            }
        };
        BaseDialog.mapKeyStrokeToAction(frame.getRootPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, CTRL), action);
    }

    public static void wireScreenShots(final JDialog dialog, final String filename) {
        final Action action = new AbstractAction("ScreenShot") {
            @Override
            public void actionPerformed(final ActionEvent event) {
                System.out.println("\n" + DIR + ":");
                takeScreenShots(dialog, filename);
            }
        };
        BaseDialog.mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, CTRL), action);
    }

    /**
     * This is the platform menu shortcut modifier, so the binding is Ctrl+F2 on Windows and
     * Command+F2 on macOS.
     */
    private static final int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private static final File DIR = new File(PreferenceManager.getConfigPath(), "shots/");

    /**
     * Both flags are false, so the child recursion below always runs for containers.
     */
    private static final boolean POPUPS_ONLY = false;
    private static final boolean MENUS_ONLY = false;

    /**
     * For a frame, the two shared popup menus are shot first with the frame as invoker, then the
     * frame itself, and the walk continues from its root pane. Every image produced during one
     * walk uses the same base filename.
     */
    private static void takeScreenShots(Component component, final String filename) {
        if ((component instanceof JFrame)) {
            shootPopup(MenuManager.getBaseFreqsPopupMenu(), component, filename + "_base_freqs_popup");
            shootPopup(MenuManager.getBeltFreqsPopupMenu(), component, filename + "_belt_freqs_popup");
            shootComponent(component, filename);
            component = ((JFrame)component).getRootPane();
        } else if ((component instanceof JMenu)) {
            shootMenu((JMenu)component, filename);
        } else if ((component instanceof JDialog)) {
            shootComponent(component, filename);
            component = ((JDialog)component).getContentPane();
        } else {
            // Any other component is shot only when its name starts with "_", and that name is
            // appended to the file name, so a panel named "_belt_panel_1" becomes filename +
            // "_belt_panel_1".
            final String name = component.getName();
            if (name != null && name.startsWith("_")) {
                shootComponent(component, filename + name);
            }
        }

        if (!(POPUPS_ONLY || MENUS_ONLY) && (component instanceof Container)) {
            final Container container = (Container)component;
            for (Component child : container.getComponents()) {
                takeScreenShots(child, filename);
            }
        }
    }

    private static void shootComponent(final Component component, final String filename) {
        if ((component instanceof JFrame)) {
            takeScreenShot(((JFrame)component).getContentPane(), filename + "_frameless");
        } else if ((component instanceof JDialog)) {
            takeScreenShot(((JDialog)component).getContentPane(), filename + "_frameless");
        } else {
            takeScreenShot(component, filename);
        }
    }

    private static void shootMenu(final JMenu menu, String filename) {
        final JPopupMenu popup = menu.getPopupMenu();
        // The popup is shown so that it has bounds to paint, captured, then hidden again.
        popup.show(menu, 0, 0);
        final Component comp = popup.getComponent();
        filename = filename + "_" + menu.getText().toLowerCase() + "_menu";
        takeScreenShot(comp, filename);
        popup.setVisible(false);
    }

    private static void shootPopup(final JPopupMenu popup, final Component invoker, final String filename) {
        popup.show(invoker, 0, 0);
        final Component comp = popup.getComponent();
        takeScreenShot(comp, filename);
        popup.setVisible(false);
    }

    private static void takeScreenShot(final Component component, final String filename) {
        final Rectangle bounds = component.getBounds();
        final BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
        // Opacity is forced on while painting, so that the component's background fills the ARGB
        // image, and is then restored to its earlier value.
        final boolean opaque = component.isOpaque();
        ((JComponent)component).setOpaque(true);
        component.paintAll(image.getGraphics());
        ((JComponent)component).setOpaque(opaque);
        if (filename.contains("_belt_panel_")) {
            chunkImage(image, component, filename);
        } else {
            writeImage(image, filename);
        }
    }

    /**
     * Splits a belt-panel image into one file per column. Labels lying within 10 pixels of the top
     * are treated as column headers.
     */
    private static void chunkImage(final BufferedImage image, final Component component, final String filename) {
        final List<JLabel> labels = new LinkedList<JLabel>();

        for (Component subComp : ((Container)component).getComponents()) {
            if (subComp instanceof JLabel && subComp.getLocation().y < 10) {
                labels.add((JLabel)subComp);
            }
        }

        final int OFFSET = 4;
        final int y = 0;
        final int height = image.getHeight();

        for (int i = 0; i < labels.size(); i++) {
            final int left = labels.get(i).getLocation().x;
            // Each chunk starts 4 pixels left of its label and is as wide as the gap to the next
            // label, while the last chunk runs to the image's right edge. Example: with labels at
            // x=20 and x=120 in a 300-wide image, the chunks are x=16 width 100 and x=116 width
            // 180.
            final int right = (i + 1 < labels.size()) ? labels.get(i + 1).getLocation().x : image.getWidth();
            final int x = left - OFFSET;
            final int width = right - left;
            final BufferedImage chunkImage = image.getSubimage(x, y, width, height);
            // Every non-word character of the label text becomes an underscore, so "Pack 1" yields
            // the suffix "_Pack_1".
            final String chunkName = filename + "_" + labels.get(i).getText().replaceAll("\\W", "_");
            writeImage(chunkImage, chunkName);
        }
    }

    private static void writeImage(final BufferedImage image, final String filename) {
        final File file = new File(DIR, filename + ".png");
        // The shots folder is created on first use.
        file.getParentFile().mkdirs();
        try {
            // The img tag is printed before the write, so it appears even when the write then
            // fails.
            System.out.println("<img src='images/" + file.getName() + "' />");
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            // A failed write is logged and the walk continues with the next image.
            Protocol.logBlame(e);
        }
    }
}
