package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.widget.UHFrequencyText;
import com.pelnetro.uv1g.widget.VHFrequencyText;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

/**
 * Manages persistent user preferences. Uses
 * {@link java.util.prefs.Preferences} to provide a platform-independent way of
 * storing preferences.
 */
public class PreferenceManager
{
	/**
	 * The currently selected locale is the operating system's default locale.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_SYSTEM = 0;

	/**
	 * The currently selected locale is English.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_ENGLISH = 1;

	/**
	 * The currently selected locale is French.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_FRENCH = 2;

	/**
	 * The currently selected locale is German.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_GERMAN = 3;

	/**
	 * The currently selected locale is Italian.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_ITALIAN = 4;

	/**
	 * The currently selected locale is Spanish.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_SPANISH = 5;

	/**
	 * The currently selected locale is random.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_RANDOM = 6;

	/**
	 * The currently selected locale is undetermined.
	 * 
	 * @see #getLocale()
	 * @see #setLocale(int)
	 */
	public static final int LOCALE_NOT_SET = 7;

	/**
	 * Indicates that configuration information should be read <em>from</em> the
	 * base/belt pack upon connection.
	 * 
	 * @see #getBaseConnectedAction()
	 * @see #setBaseConnectedAction(int)
	 * @see #getBeltConnectedAction()
	 * @see #setBeltConnectedAction(int)
	 */
	public static final int ACTION_READ_FROM = 0;

	/**
	 * Indicates that configuration information should be written <em>to</em> the
	 * base/belt pack upon connection.
	 * 
	 * @see #getBaseConnectedAction()
	 * @see #setBaseConnectedAction(int)
	 * @see #getBeltConnectedAction()
	 * @see #setBeltConnectedAction(int)
	 */
	public static final int ACTION_WRITE_TO = 1;

	/**
	 * Indicates that the base/belt pack should not be accessed upon
	 * connection.
	 * 
	 * @see #getBaseConnectedAction()
	 * @see #setBaseConnectedAction(int)
	 * @see #getBeltConnectedAction()
	 * @see #setBeltConnectedAction(int)
	 */
	public static final int ACTION_DO_NOTHING = 2;

	public static final int NA_RULES = 0;
	public static final int EU_RULES = 1;

	// for the main frame:
	private static final String MAIN_FRAME_X = "MAIN_FRAME_X";
	private static final String MAIN_FRAME_Y = "MAIN_FRAME_Y";
	private static final String MAIN_FRAME_WIDTH = "MAIN_FRAME_WIDTH";
	private static final String MAIN_FRAME_HEIGHT = "MAIN_FRAME_HEIGHT";
	private static final String MAIN_FRAME_STATE = "MAIN_FRAME_STATE";

	// for the help frame:
	private static final String HELP_FRAME_X = "HELP_FRAME_X";
	private static final String HELP_FRAME_Y = "HELP_FRAME_Y";
	private static final String HELP_FRAME_WIDTH = "HELP_FRAME_WIDTH";
	private static final String HELP_FRAME_HEIGHT = "HELP_FRAME_HEIGHT";
	private static final String HELP_FRAME_STATE = "HELP_FRAME_STATE";

	// for the diagnostic dialogs (reception and talking):
	private static final String DIAGNOSTIC_X = "DIAGNOSTIC_X";
	private static final String DIAGNOSTIC_Y = "DIAGNOSTIC_Y";
	private static final String DIAGNOSTIC_WIDTH = "DIAGNOSTIC_WIDTH";
	private static final String DIAGNOSTIC_HEIGHT = "DIAGNOSTIC_HEIGHT";

	// for files, paths and locale:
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

	// whose frequency rules does the user follow?
	private static final String FREQUENCY_RULES = "FREQUENCY_RULES";

	private static final String PASS_PHRASE_HASH = "PASS_PHRASE_HASH";

	// is this user authorized to use astronomy band?
	private static final String ASTROBAND_ALLOWED = "ASTROBAND_ALLOWED";

	// should the last saved file be opened at startup?
	private static final String OPEN_LAST_STARTUP = "OPEN_LAST_STARTUP";

	// These constants that start with "DEFAULT" are default values to be used
	// when no preference is registered for them. Use DEFAULT_INT for the
	// constant in cases where the reasonable default is to not have one.
	private static final int DEFAULT_INT = Integer.MIN_VALUE;
	private static final int DEFAULT_STATE = 0;
	private static final String DEFAULT_PATH = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
	private static final int DEFAULT_LOCALE = PreferenceManager.LOCALE_ENGLISH;
	private static final int DEFAULT_ACTION = PreferenceManager.ACTION_DO_NOTHING;
	private static final boolean DEFAULT_AUTO_LOGGING = false;
	private static final boolean DEFAULT_OPEN_LAST = false;
	private static final int DEFAULT_RULES = PreferenceManager.NA_RULES;
	private static final int DEFAULT_PASS_HASH = 696079982;

	private PreferenceManager() {
	}

	private static boolean keepClear = false;

	// Clear preferences from the registry.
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
	 * Gets the bounds for the main frame.
	 * 
	 * @return The last saved main frame bounds, or <code>null</code> if none
	 *         were saved.
	 * @see #setMainFrameBounds(Rectangle)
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
	 * Stores the bounds of the given frame.
	 * 
	 * @param bounds
	 *            The bounds to save.
	 * @see #getMainFrameBounds()
	 */
	public static void setMainFrameBounds(Rectangle bounds) {
		Preferences prefs = getPrefs();
		prefs.putInt(MAIN_FRAME_X, bounds.x);
		prefs.putInt(MAIN_FRAME_Y, bounds.y);
		prefs.putInt(MAIN_FRAME_WIDTH, bounds.width);
		prefs.putInt(MAIN_FRAME_HEIGHT, bounds.height);
	}

	/**
	 * Gets the state for the main frame.
	 * 
	 * @return The last saved main frame state.
	 * @see #setMainFrameState(int)
	 */
	public static int getMainFrameState() {
		return getPrefs().getInt(MAIN_FRAME_STATE, DEFAULT_STATE);
	}

	/**
	 * Stores the state for the main frame.
	 * 
	 * @see #getMainFrameState()
	 */
	public static void setMainFrameState(int state) {
		getPrefs().putInt(MAIN_FRAME_STATE, state);
	}

	/**
	 * Gets the bounds for the help frame.
	 * 
	 * @return The last saved help frame bounds, or <code>null</code> if none
	 *         were saved.
	 * @see #setHelpFrameBounds(Rectangle)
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

	/**
	 * Stores the most recent bounds of the help frame.
	 * 
	 * @param bounds
	 *            The bounds to save.
	 * @see #getHelpFrameBounds()
	 */
	public static void setHelpFrameBounds(Rectangle bounds) {
		Preferences prefs = getPrefs();
		prefs.putInt(HELP_FRAME_X, bounds.x);
		prefs.putInt(HELP_FRAME_Y, bounds.y);
		prefs.putInt(HELP_FRAME_WIDTH, bounds.width);
		prefs.putInt(HELP_FRAME_HEIGHT, bounds.height);
	}

	/**
	 * Gets the state for the help frame.
	 * 
	 * @return The last saved help frame state.
	 * @see #setHelpFrameState(int)
	 */
	public static int getHelpFrameState() {
		return getPrefs().getInt(HELP_FRAME_STATE, DEFAULT_STATE);
	}

	/**
	 * Stores the state for the help frame.
	 * 
	 * @see #getHelpFrameState()
	 */
	public static void setHelpFrameState(int state) {
		getPrefs().putInt(HELP_FRAME_STATE, state);
	}

	/**
	 * Gets the bounds for `talking' diagnostics dialog
	 * 
	 * @return The last saved `talking' diagnostics dialog bounds, or
	 *         <code>null</code> if none were saved.
	 * @see #setDiagnosticBounds(Rectangle)
	 */
	public static Rectangle getDiagnosticBounds() {
		Preferences prefs = getPrefs();
		int x = prefs.getInt(DIAGNOSTIC_X, DEFAULT_INT);
		int y = prefs.getInt(DIAGNOSTIC_Y, DEFAULT_INT);
		int width = prefs.getInt(DIAGNOSTIC_WIDTH, DEFAULT_INT);
		int height = prefs.getInt(DIAGNOSTIC_HEIGHT, DEFAULT_INT);
		if (width == DEFAULT_INT)
			return null;

		return new Rectangle(x, y, width, height);
	}

	/**
	 * Stores the most recent bounds of the `talking' and `receiving' windows.
	 * 
	 * @param bounds
	 *            The bounds to save.
	 * @see #getDiagnosticBounds()
	 */
	public static void setDiagnosticBounds(Rectangle bounds) {
		Preferences prefs = getPrefs();
		prefs.putInt(DIAGNOSTIC_X, bounds.x);
		prefs.putInt(DIAGNOSTIC_Y, bounds.y);
		prefs.putInt(DIAGNOSTIC_WIDTH, bounds.width);
		prefs.putInt(DIAGNOSTIC_HEIGHT, bounds.height);
	}

	/**
	 * Get config file name from registry.
	 * 
	 * @return Last used config file name: null if file name key doesn't exist
	 *         or has not been set.
	 */
	public static String getConfigFile() {
		Preferences prefs = getPrefs();
		return prefs.get(CONFIG_FILE, null);
	}

	/**
	 * Store config file name into registry.
	 * 
	 * @param file
	 *            Config file name.
	 */
	public static void setConfigFile(String file) {
		Preferences prefs = getPrefs();
		prefs.put(CONFIG_FILE, file);
	}

	/**
	 * Clear config file name from registry.
	 */
	public static void clearConfigFile() {
		Preferences prefs = getPrefs();
		prefs.remove(CONFIG_FILE);
	}

	/**
	 * Get config file path for open file dialogs
	 * 
	 * @return Last config file path: the default directory if path key doesn't
	 *         exist or has not been set.
	 */
	public static String getConfigPath() {
		Preferences prefs = getPrefs();
		return prefs.get(CONFIG_PATH, DEFAULT_PATH);
	}

	/**
	 * Store last config file path into registry.
	 * 
	 * @param path
	 *            config file path.
	 */
	public static void setConfigPath(String path) {
		Preferences prefs = getPrefs();
		prefs.put(CONFIG_PATH, path);
	}

	/**
	 * Get the logging file path
	 * 
	 * @return Last logging file path: the default directory if path key doesn't
	 *         exist or has not been set.
	 */
	public static String getLoggingPath() {
		Preferences prefs = getPrefs();
		return prefs.get(LOGGING_PATH, DEFAULT_PATH);
	}

	/**
	 * Store last logging file path into registry.
	 * 
	 * @param path
	 *            Logging file path.
	 */
	public static void setLoggingPath(String path) {
		Preferences prefs = getPrefs();
		prefs.put(LOGGING_PATH, path);
	}

	/**
	 * Get the automatic/command-line logging file path
	 * 
	 * @return Last auto logging file path.: null if key doesn't exist or has
	 *         not been set.
	 */
	public static String getAutoLoggingPath() {
		Preferences prefs = getPrefs();
		return prefs.get(LOGGING_PATH, null);
	}

	/**
	 * Get automatic logging state.
	 * 
	 * @return Automatic logging state.
	 */
	public static boolean getAutoLogging() {
		return getPrefs().getBoolean(AUTO_LOGGING, DEFAULT_AUTO_LOGGING);
	}

	/**
	 * Store automatic logging state into registry.
	 * 
	 * @param autoLogging
	 *            Automatic logging flag.
	 */
	public static void setAutoLogging(boolean autoLogging) {
		getPrefs().putBoolean(AUTO_LOGGING, autoLogging);
	}

	// --- Always the native look and feel, whatever is stored
	 public static int getLookAndFeel() {
		 return 0;
	 } 
	 
	/**
	 * Also drops the main frame geometry and state. Afterwards getMainFrameBounds returns null and
	 * getMainFrameState returns NORMAL, and keepClear is set as in clearAll.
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

	/**
	 * Get the current locale selection
	 * 
	 * @return integer that represents current locale (from LOCALE_ static
	 *         values)
	 * @see #setLocale(int)
	 */
	public static int getLocale() {
		return getPrefs().getInt(LOCALE, DEFAULT_LOCALE);
	}

	/**
	 * Set the current locale
	 * 
	 * @param locale
	 *            integer that represents current locale (from LOCALE_ static
	 *            values)
	 * @see #getLocale()
	 */
	public static void setLocale(int locale) {
		getPrefs().putInt(LOCALE, locale);
	}

	private static Preferences getPrefs() {
		return Preferences.userNodeForPackage(PreferenceManager.class);
	}

	/**
	 * Gets action to perform when base pack connects.
	 * 
	 * @return optional value for base connection action (eg
	 *         {@link #ACTION_DO_NOTHING}).
	 */
	public static int getBaseConnectedAction() {
		return getPrefs().getInt(BASE_CONN_ACTION, DEFAULT_ACTION);
	}

	/**
	 * Sets action to perform when base pack connects.
	 * 
	 * @param action
	 *            is value for base connection action (eg
	 *            {@link #ACTION_DO_NOTHING}).
	 */
	public static void setBaseConnectedAction(int action) {
		getPrefs().putInt(BASE_CONN_ACTION, action);
	}

	/**
	 * Gets action to perform when belt pack connects.
	 * 
	 * @return optional value for belt connection action (eg
	 *         {@link #ACTION_DO_NOTHING}).
	 */
	public static int getBeltConnectedAction() {
		return getPrefs().getInt(BELT_CONN_ACTION, DEFAULT_ACTION);
	}

	/**
	 * Sets action to perform when belt pack connects.
	 * 
	 * @param action
	 *            is value for belt connection action (eg
	 *            {@link #ACTION_DO_NOTHING}).
	 */
	public static void setBeltConnectedAction(int action) {
		getPrefs().putInt(BELT_CONN_ACTION, action);
	}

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

	public static int getFrequencyRules() {
		return getPrefs().getInt(FREQUENCY_RULES, DEFAULT_RULES);
	}

	public static void setFrequencyRules(int rules) {
		getPrefs().putInt(FREQUENCY_RULES, rules);

		VHFrequencyText.setFrequencyRules(rules);
		UHFrequencyText.setFrequencyRules(rules, getAstronomyBandAllowed());
		BaseTxPanel.setFrequencyRules(rules);
	}

	public static int getPassPhraseHash() {
		return getPrefs().getInt(PASS_PHRASE_HASH, DEFAULT_PASS_HASH);
	}

	public static boolean getAstronomyBandAllowed() {
		return getPrefs().getBoolean(ASTROBAND_ALLOWED, false);
	}

	public static void setAstronomyBandAllowed(boolean allowed) {
		getPrefs().putBoolean(ASTROBAND_ALLOWED, allowed);
	}

	public static boolean getOpenLastOnStartup() {
		return getPrefs().getBoolean(OPEN_LAST_STARTUP, DEFAULT_OPEN_LAST);
	}

	public static void setOpenLastOnStartup(boolean openFile) {
		getPrefs().putBoolean(OPEN_LAST_STARTUP, openFile);
	}

	public static void updatePassHash() {
		try {
			// First, load up contents of update pass string -
			URL passHashUrl = new URL("https://updates.example/update/pass_the_hash.txt");
			Properties passHashProps = new Properties();
			try (InputStream passHashStream = passHashUrl.openStream()) {
				passHashProps.load(passHashStream);
			}
			int passPhraseHash = Integer.parseInt(passHashProps.getProperty("AUTHORITY_HASH"));
			// Use it to store new hash
			getPrefs().putInt(PASS_PHRASE_HASH, passPhraseHash);
		} catch (Exception e) {
			Protocol.log("Failed to update pass hash: " + e);
		}
	}
}
