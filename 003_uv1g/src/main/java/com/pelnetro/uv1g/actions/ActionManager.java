/*
 * Holds one shared Swing action per ActionID, each labelled through a single I18N bundle, with a
 * few bound to menu-shortcut or F1 accelerators. fire builds an ActionEvent carrying the action's
 * command string and calls the action directly, so for BaseAction instances the event goes to the
 * ActionHandler that BaseAction holds. mapShortcutToRunnable works apart from BaseAction: it binds
 * a modifier key to a Runnable on one component through that component's input and action maps.
 * The logging start and stop labels are looked up once, as plain strings.
 */
package com.pelnetro.uv1g.actions;

import com.pelnetro.uv1g.I18N;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ActionManager {

	/**
	 * The platform's menu shortcut modifier: Ctrl on most systems, Command on macOS.
	 */
	private static final int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	/**
	 * Passed as the modifier mask when the key alone is the accelerator, as for F1 below.
	 */
	private static final int NONE = 0;

	/**
	 * Must be declared above the action fields, because static fields initialize in textual order
	 * and each BaseAction constructor calls getString on it.
	 */
	private final static I18N INTL= new I18N(ActionManager.class);
	
	public final static Action ACTION_FILE_NEW = new BaseAction(INTL, ActionID.FILE_NEW, KeyEvent.VK_N, CTRL);
	public final static Action ACTION_FILE_OPEN = new BaseAction(INTL, ActionID.FILE_OPEN, KeyEvent.VK_O, CTRL);
	public final static Action ACTION_FILE_SAVE = new BaseAction(INTL, ActionID.FILE_SAVE, KeyEvent.VK_S, CTRL);
	/**
	 * The two-argument constructor passes no shortcut, so this action gets no accelerator.
	 */
	public final static Action ACTION_FILE_SAVE_AS = new BaseAction(INTL, ActionID.FILE_SAVE_AS);
	public final static Action ACTION_FILE_EXIT = new BaseAction(INTL, ActionID.FILE_EXIT, KeyEvent.VK_X, CTRL);
	public final static Action ACTION_FILE_QUIT = new BaseAction(INTL, ActionID.FILE_QUIT, KeyEvent.VK_Q, CTRL);


	public final static Action ACTION_LOGGING_START_LOGGING = new BaseAction(INTL, ActionID.LOGGING_START_LOGGING);
	public final static Action ACTION_LOGGING_AUTO_LOGGING = new BaseAction(INTL, ActionID.LOGGING_AUTO_LOGGING);
	public final static Action ACTION_LOGGING_SHOW_DIAGNOSTIC = new BaseAction(INTL, ActionID.LOGGING_SHOW_DIAGNOSTIC);

	public final static Action ACTION_SHOW_DEVICE_INFO = new BaseAction(INTL, ActionID.SHOW_DEVICE_INFO);

	public final static Action ACTION_CONFIG_PASSCODES = new BaseAction(INTL, ActionID.CONFIG_PASSCODES);
	public final static Action ACTION_CONFIG_CANNED_LABELS = new BaseAction(INTL, ActionID.CONFIG_CANNED_LABELS);
	public final static Action ACTION_CONFIG_PROGRAM_BELTS = new BaseAction(INTL, ActionID.CONFIG_PROGRAM_BELTS);
	public final static Action ACTION_CONFIG_UPLOAD_FIRMWARE = new BaseAction(INTL, ActionID.CONFIG_UPLOAD_FIRMWARE);

	public final static Action ACTION_SCENES_ADD_SCENE = new BaseAction(INTL, ActionID.SCENES_ADD_SCENE);
	public final static Action ACTION_SCENES_REMOVE_SCENES = new BaseAction(INTL, ActionID.SCENES_REMOVE_SCENES);
	public final static Action ACTION_SCENES_RENAME_SCENES = new BaseAction(INTL, ActionID.SCENES_RENAME_SCENES);

	public final static Action ACTION_POPUPS_ADD_SCENE = new BaseAction(INTL, ActionID.POPUPS_ADD_SCENE);

	public final static Action ACTION_FREQ_ALL_BASE_TO_BELTS = new BaseAction(INTL, ActionID.FREQ_ALL_BASE_TO_BELTS);
	public final static Action ACTION_FREQ_BASE_RX_TO_BELTS = new BaseAction(INTL, ActionID.FREQ_BASE_RX_TO_BELTS);
	public final static Action ACTION_FREQ_BASE_TX_TO_BELTS = new BaseAction(INTL, ActionID.FREQ_BASE_TX_TO_BELTS);
	public final static Action ACTION_FREQ_ALL_BELT_FROM_BASE = new BaseAction(INTL, ActionID.FREQ_ALL_BELT_FROM_BASE);
	public final static Action ACTION_FREQ_BELT_RX_FROM_BASE = new BaseAction(INTL, ActionID.FREQ_BELT_RX_FROM_BASE);
	public final static Action ACTION_FREQ_BELT_TX_FROM_BASE = new BaseAction(INTL, ActionID.FREQ_BELT_TX_FROM_BASE);


	public final static Action ACTION_PREFS_SOFTWARE_OPTIONS = new BaseAction(INTL, ActionID.PREFS_SOFTWARE_OPTIONS);
	public final static Action ACTION_PREFS_CHANGE_LAF = new BaseAction(INTL, ActionID.PREFS_CHANGE_LAF);
	public final static Action ACTION_PREFS_CHANGE_LOCALE = new BaseAction(INTL, ActionID.PREFS_CHANGE_LOCALE);
	public final static Action ACTION_PREFS_ALLOW_ASTROBAND = new BaseAction(INTL, ActionID.PREFS_ALLOW_ASTROBAND);
	public final static Action ACTION_PREFS_CLEAR_PREFS = new BaseAction(INTL, ActionID.PREFS_CLEAR_PREFS);


	/**
	 * With NONE as modifiers the accelerator is plain F1, not Ctrl+F1.
	 */
	public final static Action ACTION_HELP_NAVIGATOR = new BaseAction(INTL, ActionID.HELP_NAVIGATOR, KeyEvent.VK_F1, NONE);
	public final static Action ACTION_HELP_ABOUT_UV1G = new BaseAction(INTL, ActionID.HELP_ABOUT_UV1G);

	/**
	 * Resolved once when the class loads; STOP_LOGGING has no Action of its own, only this text.
	 */
	public final static String START_LOGGING = INTL.getString(ActionID.LOGGING_START_LOGGING);
	public final static String STOP_LOGGING = INTL.getString(ActionID.LOGGING_STOP_LOGGING);

	public static void fire(final Action action, final Object source) {

		// The event id is 0, and the command comes from ACTION_COMMAND_KEY, which BaseAction sets
		// to the label with any trailing "..." removed; an action without that key yields a null
		// command.
		final ActionEvent tevent = new ActionEvent(source, 0, ((String)action.getValue(Action.ACTION_COMMAND_KEY)));

		// Runs synchronously on the caller's thread, and isEnabled is not checked first.
		action.actionPerformed(tevent);

	}

	public static void mapShortcutToRunnable(
			final JComponent component,
			final char shortcut,
			final String actionName,
			final Runnable runnable ) {

		// The char widens to int, so this calls getKeyStroke(int keyCode, int modifiers) and the
		// character is read as a virtual key code: uppercase 'S' (83) equals VK_S, while lowercase
		// 's' (115) is VK_F4.
		final KeyStroke keyStroke = KeyStroke.getKeyStroke( shortcut, CTRL );

		final Action action =
				new AbstractAction( actionName ) {

			@Override
			public void actionPerformed( final ActionEvent event ) {

				runnable.run();

			}

		};

		// The binding fires whenever focus is on the component or on anything inside it, not only
		// on the component itself.
		final int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
		final InputMap inputMap = component.getInputMap( condition );
		final ActionMap actionMap = component.getActionMap();

		// actionName is the key that links the two maps; mapping the same name again on this
		// component replaces the earlier action.
		actionMap.put( actionName, action );
		inputMap.put( keyStroke, actionName );
	}

}
