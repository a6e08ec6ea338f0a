package com.pelnetro.uv1g.widget;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Class that deals with keys and mouse for commands (copy down, etc).
 */
public class CommandGroup extends KeyAdapter {

	/** the system menu shortcut key mask */
    private static final int SHORTCUT_MASK =
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	/**
	 * Is the command key down?
	 * 
	 * @param event
	 * @param keyCode
	 * @return true if control or shortcut is down with the given key
	 */
	public boolean isCommanded(KeyEvent event, int keyCode) {
		// Ctrl counts on every platform. On platforms where the menu shortcut is another key, that
		// key counts as well.
		return (event.isControlDown() || isShortcutDown(event)) && event.getKeyCode() == keyCode;
	}
	
	/**
	 * See if the menu shortcut key is what is down
	 * 
	 * @param e the key event
	 * @return true if shortcut down
	 */
    private boolean isShortcutDown(KeyEvent e) {
        // All bits of the shortcut mask must be set, not just any of them.
        return (e.getModifiers() & SHORTCUT_MASK) == SHORTCUT_MASK;
    }
}
