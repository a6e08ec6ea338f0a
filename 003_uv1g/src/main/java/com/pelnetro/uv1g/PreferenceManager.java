/*
 * Stores the application's user settings as static get/set pairs over one java.util.prefs node, so
 * each value persists between runs under a fixed string key. Every accessor fetches the node
 * afresh through getPrefs and reads with a typed default, so an absent key yields that default
 * rather than an error. Window geometry is kept as separate int keys and rebuilt into a Rectangle
 * or Dimension, with null meaning nothing has been saved. The keepClear flag is shared state:
 * clearAll and setLookAndFeel set it after removing keys, and keepCleared reports it to callers.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

public class PreferenceManager {
	public static final int LAF_NATIVE = 0;
	public static final int LAF_BLACK_EYE = 1;
	public static final int LAF_SYNTHETICA = 2;
	public static final int LAF_BLUE_LIGHT = 4;
	public static final int LAF_ALU_OXIDE = 5;

	/**
	 * Locale codes persisted by setLocale; getLocale falls back to LOCALE_ENGLISH when no code is
	 * stored.
	 */
	public static final int LOCALE_SYSTEM = 0;
	public static final int LOCALE_ENGLISH = 1;
	public static final int LOCALE_FRENCH = 2;
	public static final int LOCALE_GERMAN = 3;
	public static final int LOCALE_ITALIAN = 4;
	public static final int LOCALE_SPANISH = 5;
	public static final int LOCALE_RANDOM = 6;
	public static final int LOCALE_NOT_SET = 7;

	/**
	 * Codes for the base and belt connected actions, stored separately for each by their setters;
	 * both getters fall back to ACTION_DO_NOTHING.
	 */
	public static final int ACTION_READ_FROM = 0;
	public static final int ACTION_WRITE_TO = 1;
	public static final int ACTION_DO_NOTHING = 2;

	/**
	 * Preference keys: each string is the name a value is stored under, so changing one makes
	 * values saved by earlier runs unreachable.
	 */
	private static final String MAIN_FRAME_X = "MAIN_FRAME_X";
	private static final String MAIN_FRAME_Y = "MAIN_FRAME_Y";
	private static final String MAIN_FRAME_WIDTH = "MAIN_FRAME_WIDTH";
	private static final String MAIN_FRAME_HEIGHT = "MAIN_FRAME_HEIGHT";
	private static final String MAIN_FRAME_STATE = "MAIN_FRAME_STATE";

	private static final String HELP_FRAME_X = "HELP_FRAME_X";
	private static final String HELP_FRAME_Y = "HELP_FRAME_Y";
	private static final String HELP_FRAME_WIDTH = "HELP_FRAME_WIDTH";
	private static final String HELP_FRAME_HEIGHT = "HELP_FRAME_HEIGHT";
	private static final String HELP_FRAME_STATE = "HELP_FRAME_STATE";

	private static final String DIAGNOSTIC_X = "DIAGNOSTIC_X";
	private static final String DIAGNOSTIC_Y = "DIAGNOSTIC_Y";
	private static final String DIAGNOSTIC_WIDTH = "DIAGNOSTIC_WIDTH";
	private static final String DIAGNOSTIC_HEIGHT = "DIAGNOSTIC_HEIGHT";

	private static final String CONFIG_FILE = "CONFIG_FILE";
	private static final String CONFIG_PATH = "CONFIG_PATH";
	private static final String LOGGING_FILE = "LOGGING_FILE";
	private static final String LOGGING_PATH = "LOGGING_PATH";
	private static final String AUTO_LOGGING = "AUTO_LOGGING";
	private static final String LOOK_AND_FEEL = "LOOK_AND_FEEL";
	private static final String LOCALE = "LOCALE";
	private static final String BASE_CONN_ACTION = "BASE_CONN_ACTION";
	private static final String BELT_CONN_ACTION = "BELT_CONN_ACTION";
	private static final String COMMANDS_WIDTH = "COMMANDS_WIDTH";
	private static final String COMMANDS_HEIGHT = "COMMANDS_HEIGHT";
	private static final String ASTROBAND_ALLOWED = "ASTROBAND_ALLOWED";
	private static final String OPEN_LAST_STARTUP = "OPEN_LAST_STARTUP";

	/**
	 * Marker for an int that was never stored; the bounds and size getters compare the width
	 * against it to detect that nothing was saved.
	 */
	private static final int DEFAULT_INT = Integer.MIN_VALUE;
	private static final int DEFAULT_STATE = Frame.NORMAL; // = 0
	/**
	 * Resolved once, when the class loads, from the platform file-system view; used when no config
	 * or logging path is stored.
	 */
	private static final String DEFAULT_PATH = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
	private static final float DEFAULT_HUE = -1f;
	private static final int DEFAULT_LAF = LAF_BLACK_EYE;
	private static final int DEFAULT_LOCALE = LOCALE_ENGLISH;
	private static final int DEFAULT_ACTION = ACTION_DO_NOTHING;
	private static final boolean DEFAULT_AUTO_LOGGING = false;
	private static final boolean DEFAULT_OPEN_LAST = false;

	/**
	 * Set to true by clearAll and setLookAndFeel after they remove stored values; nothing here
	 * resets it to false, so it stays true for the rest of the process.
	 */
	private static boolean keepClear = false;

	/**
	 * Removes every key in this node, including keys written by the other setters; if the backing
	 * store fails, the exception goes to Protocol.logBlame and keepClear is left unchanged.
	 */
	public static void clearAll() {
		try {
			getPrefs().clear();
			keepClear = true;
		} catch (BackingStoreException e) {
			Protocol.logBlame(e);
		}
	}

	public static boolean keepCleared() {
		return keepClear;
	}

	/**
	 * Only the width decides the null case, so after clearAll or setLookAndFeel this returns null.
	 * Example: stored 10, 20, 800, 600 gives Rectangle(10, 20, 800, 600).
	 */
	public static Rectangle getMainFrameBounds() {
		Preferences prefs = getPrefs();
		int x = prefs.getInt(MAIN_FRAME_X, DEFAULT_INT);
		int y = prefs.getInt(MAIN_FRAME_Y, DEFAULT_INT);
		int width = prefs.getInt(MAIN_FRAME_WIDTH, DEFAULT_INT);
		int height = prefs.getInt(MAIN_FRAME_HEIGHT, DEFAULT_INT);
		if (width == DEFAULT_INT) {
			return null;
		}
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Writes all four fields read by getMainFrameBounds; a null bounds throws NullPointerException
	 * on the first field access.
	 */
	public static void setMainFrameBounds(Rectangle bounds) {
		Preferences prefs = getPrefs();
		prefs.putInt(MAIN_FRAME_X, bounds.x);
		prefs.putInt(MAIN_FRAME_Y, bounds.y);
		prefs.putInt(MAIN_FRAME_WIDTH, bounds.width);
		prefs.putInt(MAIN_FRAME_HEIGHT, bounds.height);
	}

	public static int getMainFrameState() {
		return getPrefs().getInt(MAIN_FRAME_STATE, DEFAULT_STATE);
	}

	public static void setMainFrameState(int state) {
		getPrefs().putInt(MAIN_FRAME_STATE, state);
	}

	/**
	 * Same scheme as the main frame bounds, under the HELP_FRAME keys; setLookAndFeel leaves these
	 * keys in place.
	 */
	public static Rectangle getHelpFrameBounds() {
		Preferences prefs = getPrefs();
		int x = prefs.getInt(HELP_FRAME_X, DEFAULT_INT);
		int y = prefs.getInt(HELP_FRAME_Y, DEFAULT_INT);
		int width = prefs.getInt(HELP_FRAME_WIDTH, DEFAULT_INT);
		int height = prefs.getInt(HELP_FRAME_HEIGHT, DEFAULT_INT);
		if (width == DEFAULT_INT) {
			return null;
		}
		return new Rectangle(x, y, width, height);
	}

	public static void setHelpFrameBounds(Rectangle bounds) {
		Preferences prefs = getPrefs();
		prefs.putInt(HELP_FRAME_X, bounds.x);
		prefs.putInt(HELP_FRAME_Y, bounds.y);
		prefs.putInt(HELP_FRAME_WIDTH, bounds.width);
		prefs.putInt(HELP_FRAME_HEIGHT, bounds.height);
	}

	public static int getHelpFrameState() {
		return getPrefs().getInt(HELP_FRAME_STATE, DEFAULT_STATE);
	}

	public static void setHelpFrameState(int state) {
		getPrefs().putInt(HELP_FRAME_STATE, state);
	}

	/**
	 * Same scheme again, under the DIAGNOSTIC keys; this window has bounds but no stored state
	 * value.
	 */
	public static Rectangle getDiagnosticBounds() {
		Preferences prefs = getPrefs();
		int x = prefs.getInt(DIAGNOSTIC_X, DEFAULT_INT);
		int y = prefs.getInt(DIAGNOSTIC_Y, DEFAULT_INT);
		int width = prefs.getInt(DIAGNOSTIC_WIDTH, DEFAULT_INT);
		int height = prefs.getInt(DIAGNOSTIC_HEIGHT, DEFAULT_INT);
		if (width == DEFAULT_INT) {
			return null;
		}
		return new Rectangle(x, y, width, height);
	}

	public static void setDiagnosticBounds(Rectangle bounds) {
		Preferences prefs = getPrefs();
		prefs.putInt(DIAGNOSTIC_X, bounds.x);
		prefs.putInt(DIAGNOSTIC_Y, bounds.y);
		prefs.putInt(DIAGNOSTIC_WIDTH, bounds.width);
		prefs.putInt(DIAGNOSTIC_HEIGHT, bounds.height);
	}

	/**
	 * Returns null when no config file is stored, unlike getConfigPath, which falls back to
	 * DEFAULT_PATH.
	 */
	public static String getConfigFile() {
		return getPrefs().get(CONFIG_FILE, null);
	}

	/**
	 * A null file makes Preferences.put throw NullPointerException; clearConfigFile removes the
	 * key instead.
	 */
	public static void setConfigFile(String file) {
		getPrefs().put(CONFIG_FILE, file);
	}

	public static void clearConfigFile() {
		getPrefs().remove(CONFIG_FILE);
	}

	public static String getConfigPath() {
		return getPrefs().get(CONFIG_PATH, DEFAULT_PATH);
	}

	public static void setConfigPath(String path) {
		getPrefs().put(CONFIG_PATH, path);
	}

	public static String getLoggingPath() {
		return getPrefs().get(LOGGING_PATH, DEFAULT_PATH);
	}

	public static void setLoggingPath(String path) {
		getPrefs().put(LOGGING_PATH, path);
	}

	/**
	 * Reads the same LOGGING_PATH key as getLoggingPath but defaults to null, so a caller can tell
	 * that no logging path has been stored.
	 */
	public static String getAutoLoggingPath() {
		return getPrefs().get(LOGGING_PATH, null);
	}

	public static boolean getAutoLogging() {
		return getPrefs().getBoolean(AUTO_LOGGING, DEFAULT_AUTO_LOGGING);
	}

	public static void setAutoLogging(boolean autoLogging) {
		getPrefs().putBoolean(AUTO_LOGGING, autoLogging);
	}

	// --- Always the native look and feel, whatever is stored
	 public static int getLookAndFeel() {
		 return 0;
	 } 
	 
	/**
	 * Stores the code, then removes the main frame's bounds and state, so the next reads give null
	 * bounds and Frame.NORMAL; help and diagnostic geometry are kept. keepClear is then set, as
	 * clearAll does.
	 */
	public static void setLookAndFeel(int lookAndFeel) {
		Preferences prefs = getPrefs();
		prefs.putInt(LOOK_AND_FEEL, lookAndFeel);

		// Also clear out the saved main frame layout
		prefs.remove(MAIN_FRAME_X);
		prefs.remove(MAIN_FRAME_Y);
		prefs.remove(MAIN_FRAME_WIDTH);
		prefs.remove(MAIN_FRAME_HEIGHT);
		prefs.remove(MAIN_FRAME_STATE);
		keepClear = true;
	}

	public static int getLocale() {
		return getPrefs().getInt(LOCALE, DEFAULT_LOCALE);
	}

	public static void setLocale(int locale) {
		getPrefs().putInt(LOCALE, locale);
	}

	/**
	 * Looked up on every call rather than cached; it is the user-tree node for this class's
	 * package, so all keys share one namespace per user.
	 */
	private static Preferences getPrefs() {
		return Preferences.userNodeForPackage(PreferenceManager.class);
	}

	public static int getBaseConnectedAction() {
		return getPrefs().getInt(BASE_CONN_ACTION, DEFAULT_ACTION);
	}

	public static void setBaseConnectedAction(int action) {
		getPrefs().putInt(BASE_CONN_ACTION, action);
	}

	public static int getBeltConnectedAction() {
		return getPrefs().getInt(BELT_CONN_ACTION, DEFAULT_ACTION);
	}

	public static void setBeltConnectedAction(int action) {
		getPrefs().putInt(BELT_CONN_ACTION, action);
	}

	/**
	 * Only the width decides the null case; a stored 400 by 300 gives Dimension(400, 300).
	 */
	public static Dimension getCommandsSize() {
		Preferences prefs = getPrefs();
		int width = prefs.getInt(COMMANDS_WIDTH, DEFAULT_INT);
		int height = prefs.getInt(COMMANDS_HEIGHT, DEFAULT_INT);
		if (width == DEFAULT_INT) {
			return null;
		}
		return new Dimension(width, height);
	}

	public static void setCommandsSize(Dimension size) {
		Preferences prefs = getPrefs();
		prefs.putInt(COMMANDS_WIDTH, size.width);
		prefs.putInt(COMMANDS_HEIGHT, size.height);
	}

	public static boolean getAstronomyBandAllowed() {
		return getPrefs().getBoolean(ASTROBAND_ALLOWED,false);
	}
	
	public static void setAstronomyBandAllowed(boolean allowed) {
		getPrefs().putBoolean(ASTROBAND_ALLOWED,allowed);
	}
	
	public static boolean getOpenLastOnStartup() {
		return getPrefs().getBoolean(OPEN_LAST_STARTUP,DEFAULT_OPEN_LAST);
	}
	
	public static void setOpenLastOnStartup(boolean openFile) {
		getPrefs().putBoolean(OPEN_LAST_STARTUP,openFile);
	}
}
