/*
 * Binds menu-shortcut+F2 on a frame or dialog to a routine that paints components into PNG files
 * in a shots folder under the config path. takeScreenShots walks the tree from the window. A frame
 * first shoots three MenuManager popups and its content, and a dialog shoots its content. Each
 * JMenu found shoots its popup, and any other component is shot only if its name starts with an
 * underscore. Every file starts with the base name given at wiring, and each write also prints an
 * HTML img tag to standard output.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.MenuManager;
import com.pelnetro.uv1g.PreferenceManager;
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

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ScreenShooter {

	/**
	 * This is the platform menu shortcut mask, so the key is Ctrl+F2 on most systems and
	 * Command+F2 on macOS.
	 */
	private static final int CTRL = Toolkit.getDefaultToolkit()
			.getMenuShortcutKeyMask();
	private static final File DIR = new File(PreferenceManager.getConfigPath(),
			"shots/");

	private static final boolean POPUPS_ONLY = false;
	private static final boolean MENUS_ONLY = false;

	public static void wireScreenShots(JFrame frame, String filename) {
		Action action = new AbstractAction("ScreenShot") {
			public void actionPerformed(ActionEvent e) {
				takeScreenShots(frame, filename);
			}
		};
		BaseDialog.mapKeyStrokeToAction(frame.getRootPane(), KeyStroke
				.getKeyStroke(KeyEvent.VK_F2, CTRL), action);
	}

	public static void wireScreenShots(JDialog dialog, String filename) {
		Action action = new AbstractAction("ScreenShot") {
			public void actionPerformed(ActionEvent e) {
				takeScreenShots(dialog, filename);
			}
		};
		BaseDialog.mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke
				.getKeyStroke(KeyEvent.VK_F2, CTRL), action);
	}

	private static void takeScreenShots(Component component,
			String filename) {
		// take shots of pop-up menus and the content of JFrames
		if (component instanceof JFrame) {
                        shootPopup(MenuManager.getScenesPopupMenu(), component, filename + "_scenes_popup");
                        shootPopup(MenuManager.getBaseFreqsPopupMenu(), component, filename + "_base_freqs_popup");
                        shootPopup(MenuManager.getBeltFreqsPopupMenu(), component, filename + "_belt_freqs_popup");
			shootComponent(component, filename);
			// The walk then continues from the root pane, so menu-bar menus are reached as well as
			// the content.
			component = ((JFrame) component).getRootPane();
		} else if (component instanceof JMenu) {
			shootMenu((JMenu) component, filename);
		} else if (component instanceof JDialog) {
			shootComponent(component, filename);
			component = ((JDialog) component).getContentPane();
		} else {
			// Example: base name main and a child named _status give main_status.png. Children
			// without such a name are only descended into.
			String name = component.getName();
			if (name != null && name.startsWith("_"))
				shootComponent(component, filename + name);
		}
		// recursively call contained components
		if (component instanceof Container) {
			Container container = (Container) component;
			for (Component contained : container.getComponents()) {
				takeScreenShots(contained, filename);
			}
		}
	}

	private static void shootComponent(Component component,
			String filename) {
		// Windows are shot through their content pane, which leaves out the title bar and border,
		// and the file gets a _frameless suffix.
		if (component instanceof JFrame) {
			takeScreenShot(((JFrame) component).getContentPane(),
					filename + "_frameless");
		} else if (component instanceof JDialog) {
			takeScreenShot(((JDialog) component).getContentPane(),
					filename + "_frameless");
		} else {
			takeScreenShot(component, filename);
		}
	}

	private static void shootMenu(JMenu menu, String filename) {
		JPopupMenu popup = menu.getPopupMenu();
		// Showing the popup at the invoker's origin lays it out and sizes it before painting, and
		// it is hidden again straight after. A menu titled File under base main gives
		// main_file_menu.png.
		popup.show(menu, 0, 0);
		Component comp = popup.getComponent();
		filename += "_" + menu.getText().toLowerCase() + "_menu";
		takeScreenShot(comp, filename);
		popup.setVisible(false);
	}

	private static void shootPopup(JPopupMenu popup, Component invoker, 
			String filename) {
		popup.show(invoker, 0, 0);
		Component comp = popup.getComponent();
		takeScreenShot(comp, filename);
		popup.setVisible(false);
	}
        
	private static void takeScreenShot(Component component, String filename) {
		// paint the component into an image
		Rectangle bounds = component.getBounds();
		BufferedImage image = new BufferedImage(bounds.width, bounds.height,
				BufferedImage.TYPE_INT_ARGB);
		// Opacity is forced on while painting so the background fills the ARGB image instead of
		// staying transparent; the old value is restored afterwards. The cast requires every shot
		// component to be a JComponent.
		boolean buffered = component.isOpaque();
		((JComponent) component).setOpaque(true);
		component.paintAll(image.getGraphics());
		((JComponent) component).setOpaque(buffered);
		// write the image to a png file
		File file = new File(DIR, filename + ".png");
		// The folder is created before each write. A failed write is logged and the walk carries
		// on.
		DIR.mkdirs();
		try {
			System.out.println("<img src='images/" + file.getName() + "' />");
			ImageIO.write(image, "png", file);
		} catch (IOException ex) {
			Protocol.logBlame(ex);
		}
	}

}
