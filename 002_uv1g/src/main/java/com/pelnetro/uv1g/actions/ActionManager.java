/*
 * Builds, once at class load, a fixed set of shared Swing actions for the menus, each labelled by
 * one I18N lookup keyed by ActionID, some also given a keyboard accelerator. Every field is a
 * public static singleton, so all components bound to the same field share its label, enabled
 * state and selected state. Static fields initialise in the order written, which is why the
 * modifier masks and the I18N instance come first. Every one of these actions passes its events to
 * the single handler that BaseAction holds.
 */
package com.pelnetro.uv1g.actions;

import static com.pelnetro.uv1g.actions.ActionID.*;

import com.pelnetro.uv1g.I18N;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * This class is the intermediary between I18N keys and their
 * various uses in the GUI, providing the shared actions used
 * for menu items.
 */

public class ActionManager {
	/**
	 * The platform's menu shortcut modifier, Control on Windows and Linux and Command on macOS, so
	 * one set of accelerator definitions follows each platform's convention. In a headless
	 * environment this call throws, so the class cannot load there.
	 */
	private static final int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	/**
	 * Zero modifier mask, used where a bare key such as F1 is the whole accelerator.
	 */
	private static final int NONE = 0;
	/**
	 * Must stay above every action field: static fields initialise top to bottom, and an action
	 * declared before it would see it as null when its constructor looks up the label.
	 */
	private static final I18N INTL = new I18N(ActionManager.class);
	
	/*
	 * File Menu Actions
	 */
	public static final Action ACTION_FILE_NEW = new BaseAction(INTL, FILE_NEW, KeyEvent.VK_N, CTRL);
	public static final Action ACTION_FILE_OPEN = new BaseAction(INTL, FILE_OPEN, KeyEvent.VK_O, CTRL);
	public static final Action ACTION_FILE_SAVE = new BaseAction(INTL, FILE_SAVE, KeyEvent.VK_S, CTRL);
	/**
	 * The two-argument constructor passes a hotkey of 0, so this action and the others built that
	 * way get no accelerator.
	 */
	public static final Action ACTION_FILE_SAVE_AS = new BaseAction(INTL, FILE_SAVE_AS);
	public static final Action ACTION_FILE_EXIT = new BaseAction(INTL, FILE_EXIT, KeyEvent.VK_X, CTRL);
	public static final Action ACTION_FILE_QUIT = new BaseAction(INTL, FILE_QUIT, KeyEvent.VK_Q, CTRL);
	
	/*
	 * Logging Menu Actions
	 */
	public static final Action ACTION_LOGGING_START_LOGGING = new BaseAction(INTL, LOGGING_START_LOGGING);
	public static final Action ACTION_LOGGING_AUTO_LOGGING = new BaseAction(INTL, LOGGING_AUTO_LOGGING);
	public static final Action ACTION_LOGGING_SHOW_DIAGNOSTIC = new BaseAction(INTL, LOGGING_SHOW_DIAGNOSTIC);
	public static final Action ACTION_SHOW_DEVICE_INFO = new BaseAction(INTL, SHOW_DEVICE_INFO);
	public static final Action ACTION_INSTALL_USB_DRIVERS = new BaseAction(INTL, INSTALL_USB_DRIVERS);
	public static final Action ACTION_TROUBLE_SHOOTING_INFO = new BaseAction(INTL, TROUBLE_SHOOTING_INFO);
	
	/*
	 * Configuration Menu Actions
	 */
	public static final Action ACTION_CONFIG_PASSCODES = new BaseAction(INTL, CONFIG_PASSCODES);
	public static final Action ACTION_CONFIG_CANNED_LABELS = new BaseAction(INTL, CONFIG_CANNED_LABELS);
	public static final Action ACTION_CONFIG_PROGRAM_BELTS = new BaseAction(INTL, CONFIG_PROGRAM_BELTS);
	public static final Action ACTION_CONFIG_UPLOAD_FIRMWARE = new BaseAction(INTL, CONFIG_UPLOAD_FIRMWARE);
	
	/*
	 * Scenes Menu Actions
	 */
	public static final Action ACTION_SCENES_ADD_SCENE = new BaseAction(INTL, SCENES_ADD_SCENE);
	public static final Action ACTION_SCENES_REMOVE_SCENES = new BaseAction(INTL, SCENES_REMOVE_SCENES);
	public static final Action ACTION_SCENES_RENAME_SCENES = new BaseAction(INTL, SCENES_RENAME_SCENES);

	/*
	 * Pop-Up Menu Actions
	 */
	public static final Action ACTION_POPUPS_ADD_SCENE = new BaseAction(INTL, POPUPS_ADD_SCENE);
	
	/*
	 * Frequency Menu Actions
	 */
	public static final Action ACTION_FREQ_ALL_BASE_TO_BELTS = new BaseAction(INTL, FREQ_ALL_BASE_TO_BELTS);
	public static final Action ACTION_FREQ_BASE_RX_TO_BELTS = new BaseAction(INTL, FREQ_BASE_RX_TO_BELTS);
	public static final Action ACTION_FREQ_BASE_TX_TO_BELTS = new BaseAction(INTL, FREQ_BASE_TX_TO_BELTS);
	public static final Action ACTION_FREQ_ALL_BELT_FROM_BASE = new BaseAction(INTL, FREQ_ALL_BELT_FROM_BASE);
	public static final Action ACTION_FREQ_BELT_RX_FROM_BASE = new BaseAction(INTL, FREQ_BELT_RX_FROM_BASE);
	public static final Action ACTION_FREQ_BELT_TX_FROM_BASE = new BaseAction(INTL, FREQ_BELT_TX_FROM_BASE);
	
	/*
	 * Preferences Menu Actions
	 */
	public static final Action ACTION_PREFS_SOFTWARE_OPTIONS = new BaseAction(INTL, PREFS_SOFTWARE_OPTIONS);
	public static final Action ACTION_PREFS_CHANGE_LOCALE = new BaseAction(INTL, PREFS_CHANGE_LOCALE);
	public static final Action ACTION_PREFS_CLEAR_PREFS = new BaseAction(INTL, PREFS_CLEAR_PREFS);
	
	/*
	 * Help Menu Actions
	 */
	public static final Action ACTION_HELP_NAVIGATOR = new BaseAction(INTL, HELP_NAVIGATOR, KeyEvent.VK_F1, NONE);
	public static final Action ACTION_HELP_ABOUT_UV1G = new BaseAction(INTL,HELP_ABOUT_UV1G);

	
	/*
	 * Translated labels for toggling the logging action.
	 */
	public static final String START_LOGGING = INTL.getString(LOGGING_START_LOGGING);
	/**
	 * STOP_LOGGING has no action of its own; both strings are fixed when the class loads,
	 * alongside the action labels.
	 */
	public static final String STOP_LOGGING = INTL.getString(LOGGING_STOP_LOGGING);
}
