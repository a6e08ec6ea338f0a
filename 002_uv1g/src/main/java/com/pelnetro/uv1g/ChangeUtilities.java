package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Changeable;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Utility methods for anything involved with making changes...like
 * detect any changes to a component and its children.
 */
public class ChangeUtilities {
	/** No one will instantiate this class, so use private constructor next. */
	private ChangeUtilities() {}
	
	/**
	 * Return true if the object passed is a changeable that's changed,
	 * or if it's a container and any of its components returns true.
	 * If passed some other object type, return false.
	 * @param component Thing to inspect - may be changeable and/or container
	 * @return Whether or not a change has occurred
	 */
	public static boolean isChanged(Component component) {
		// A component that is both Changeable and a Container reports its own state before its
		// children's. The search stops at the first change found.
		if (component instanceof Changeable) {
			if (((Changeable) component).isChanged())
				return true;
		}
		if (component instanceof Container) {
			for (Component component1 : ((Container) component).getComponents()) {
				if (isChanged(component1))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Inverse of isChanged - mark the component and all its
	 * children as unchanged.
	 * @param component Thing to inspect - may be changeable and/or container
	 */
	public static void setUnchanged(Component component) {
		// Unlike isChanged, this always visits the whole tree.
		if (component instanceof Changeable) {
			((Changeable) component).setUnchanged();
		}
		if (component instanceof Container) {
			for (Component component1 : ((Container) component).getComponents()) {
				setUnchanged(component1);
			}
		}
	}
	
	/**
	 * Add a PropertyChangeListener to the KeyboardFocusManager - you get told
	 * when the owner of focus changes.
	 * @param listener Destination PropertyChangeListener
	 */
	public static void addFocusChangeListener(PropertyChangeListener listener) {
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Fires for every focus change in the application, not only within one window.
		focusManager.addPropertyChangeListener("focusOwner", listener);
	}

	/**
	 * On <F5>, say what changes the top-level frame or dialog has.
	 * Features must conform to the Changeable interface.
	 * @param window Window to listen on (frame or dialog)
	 * @param component What is being checked for change
	 */
	public static void wireUpSayWhatChanged(Window window, final Component component) {
		KeyStroke akey = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		// window must be a JFrame or a JDialog; any other Window type throws ClassCastException.
		JRootPane jRootPane = (window instanceof JFrame ?
				((JFrame) window).getRootPane() : ((JDialog) window).getRootPane());
		BaseDialog.mapKeyStrokeToAction(
				jRootPane,
				akey,
				new AbstractAction("SayWhat") {
					public void actionPerformed(ActionEvent e) {
						// Output goes only to standard output.
						if (!ChangeUtilities.isChanged(component))
							System.out.println("Nothing is changed");
						else
							ChangeUtilities.sayWhatChanged(component);
					}
				});
	}

	/**
	 * Dig into component for changeables and check each to see if it
	 * has changed.  If so, name that component as changed.
	 * @param component Thing to inspect for changes
	 */
	public static void sayWhatChanged(Component component) {
		if (component instanceof Changeable) {
			Changeable changeable = (Changeable) component;
			if (changeable.isChanged())
				System.out.println(component.getClass().getSimpleName()
			+ " is changed");
		}
		if (component instanceof Container) {
			for (Component subComponent : ((Container) component).getComponents()) {
				sayWhatChanged(subComponent);
			}
		}
	}
	
}
