package com.pelnetro.uv1g.widget;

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
 * Class that has utility methods to deal with being changeable
 */
public class ChangeUtilities {
	/**
	 * See if the component is changed
	 * 
	 * @param component
	 * @return true if the component is changed
	 */
	public static boolean isChanged(Component component) {
		// Depth-first walk that stops at the first changed component. A Changeable container still
		// has its children checked.
		if(component instanceof Changeable && ((Changeable)component).isChanged()) {
			return true;
		}
		if(component instanceof Container) {
			Container container = (Container)component;
			for(Component contained: container.getComponents()) {
				if(isChanged(contained)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Tell component to make its unchanged
	 * 
	 * @param component
	 */
	public static void setUnchanged(Component component) {
		// Unlike isChanged, this always visits the whole tree, so every Changeable below is reset.
		if(component instanceof Changeable)
			((Changeable)component).setUnchanged();
		if(component instanceof Container) {
			Container container = (Container)component;
			for(Component contained: container.getComponents()) {
				setUnchanged(contained);
			}
		}
	}
	
	/**
	 * Add a focus change listener
	 * 
	 * @param listener
	 */
	public static void addFocusChangeListener(PropertyChangeListener listener) {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The "focusOwner" property fires on every change of focus owner in the application, not
		// just within one window.
		kfm.addPropertyChangeListener("focusOwner", listener);
	}
	
	/**
	 * Map F5 to print which components are changed
	 * 
	 * @param window the window
	 * @param component main component of window
	 */
	public static void wireUpSayWhatChanged(Window window, Component component) {
		KeyStroke f5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5,0);
		// Any window that is not a JFrame is cast to JDialog, so only those two kinds can be
		// wired.
		JRootPane rootPane = window instanceof JFrame? ((JFrame)window).getRootPane():
			((JDialog)window).getRootPane();
		BaseDialog.mapKeyStrokeToAction(rootPane, f5, new AbstractAction("SayWhat") {
			@Override public void actionPerformed(ActionEvent actionEvent) {
				// The whole tree is checked first, so "Nothing is changed" prints once instead of
				// printing nothing.
				if(!isChanged(component)) {
					System.out.println("Nothing is changed");
				} else {
					sayWhatChanged(component);
				}
			}
		});
	}
	
	/**
	 * Print which components are changed
	 * 
	 * @param component dialog or panel
	 */
	public static void sayWhatChanged(Component component) {
		// Unlike isChanged, this does not stop at the first hit. Every changed component is
		// printed by its simple class name.
		if(component instanceof Changeable && ((Changeable)component).isChanged()) {
			System.out.println(component.getClass().getSimpleName()+" is changed");
		}
		if(component instanceof Container) {
			Container container = (Container)component;
			for(Component contained: container.getComponents()) {
				sayWhatChanged(contained);
			}
		}
	}

	
}
