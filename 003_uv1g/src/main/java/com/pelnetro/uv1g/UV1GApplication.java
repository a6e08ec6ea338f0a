package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;

import de.javasoft.plaf.synthetica.SyntheticaAluOxideLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaBlueLightLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * UV1GApplication is the main class used to start the application. It handles
 * the nitty-gritty of setting the look and feel and locating the application
 * version.
 */
public class UV1GApplication {

	/**
	 * The version.number string read in from the version_properties.txt file.
	 */
	public static String VERSION = "0.0.0";

	/**
	 * The name of the application for the purpose of the main frame window
	 * title.
	 */
	public static String TITLE = "Radio Active Designs UV-1G";

	/**
	 * The main method that gets the whole application started.
	 * 
	 * @param args
	 *          Command line arguments.
	 */
	public static void main(final String[] args) {
		// Runs before any window is built, so I18N lookups such as the static dialog titles
		// resolve in the chosen locale.
		setLocale();

		// Even code that just accesses GUI components should be run on
		// the AWT event-dispatching thread. This is easy to do
		// using SwingUtilities.invokeLater():

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The look and feel is installed before MainFrame exists so every component is
				// created with it.
				setLookAndFeel();
				new UV1GApplication(args);
			}
		});
	}

	private UV1GApplication(String[] args) {

		try (InputStream versionStream = getClass().getResourceAsStream("version_properties.txt")) {
			Properties versionProps = new Properties();
			versionProps.load(versionStream);

			// If the key is missing, getProperty returns null and VERSION becomes null; "0.0.0"
			// survives only when load throws IOException.
			VERSION = versionProps.getProperty("version.number");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		new MainFrame(TITLE, args);
	}

	/**
	 * Only preference codes 6 and unknown values reach the support check; codes 0 to 5 keep their
	 * locale even though only "en" counts as supported.
	 */
	private static void setLocale() {
		switch (PreferenceManager.getLocale()) {
		case 0:
			// don't mess with the locale - use the Java default
			break;
		case 1:
			Locale.setDefault(Locale.ENGLISH);
			break;
		case 2:
			Locale.setDefault(Locale.FRENCH);
			break;
		case 3:
			Locale.setDefault(Locale.GERMAN);
			break;
		case 4:
			Locale.setDefault(Locale.ITALIAN);
			break;
		case 5:
			Locale.setDefault(new Locale("es"));
			break;
		case 6:
			// random locale, then checked for support below
			Locale[] locales = Locale.getAvailableLocales();
			Random random = new Random();
			Locale.setDefault(locales[random.nextInt(locales.length)]);
		// Case 6 deliberately falls through so that a random locale is checked like any other.
		default:
			// check if this is a supported locale
			String supported[] = { "en" };

			String language = Locale.getDefault().getLanguage();

			// default to English if locale not supported
			if (!Arrays.asList(supported).contains(language)) {
				// remember the unsupported locale for the purpose of
				// logging/debugging
				Locale unsupported = Locale.getDefault();
				// switch to English as the fallback locale
				Locale.setDefault(Locale.ENGLISH);
				// state the fact that we don't support their preferred language
				Locale fallback = Locale.getDefault();
				System.out.println("Unsupported locale: " + unsupported.getDisplayName() + ". Switching to "
						+ fallback.getDisplayName() + ".");
				// Returning here skips Protocol.log, so a fallback to English is reported only on
				// standard output.
				return;
			}
		}

		Protocol.log("Locale is " + Locale.getDefault().getDisplayName());
	}

	private static void setLookAndFeel() {
		String[] licenseInfo = new String[] { "Licensee=Alex Sample", "LicenseRegistrationNumber=REGISTRATION_NUMBER",
				"Product=Synthetica", "LicenseType=Small Business License", "ExpireDate=--.--.----", "MaxVersion=2.20.999" };
		// The license entries are put into UIManager before any Synthetica look and feel is
		// created below.
		UIManager.put("Synthetica.license.info", licenseInfo);
		UIManager.put("Synthetica.license.key", "SYNTHETICA_LICENSE_KEY");

		try {
			// Code 3 has no case and ends up with the system look and feel through default.
			switch (PreferenceManager.getLookAndFeel()) {
			case 0:
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				break;
			case 1:
				UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
				break;
			case 2:
				UIManager.setLookAndFeel(new SyntheticaStandardLookAndFeel());
				break;
			case 4:
				UIManager.setLookAndFeel(new SyntheticaBlueLightLookAndFeel());
				break;
			case 5:
				UIManager.setLookAndFeel(new SyntheticaAluOxideLookAndFeel());
				break;
			default:
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				break;
			}
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// These Synthetica keys are set after installation and are the same whichever branch ran.
		UIManager.put("Synthetica.tree.keepOpacity", true);
		UIManager.put("Synthetica.tabbedPane.keepOpacity", true);
		UIManager.put("Synthetica.tabbedPane.tab.selected.bold", false);	
	}
		
	// debug LAF
	@SuppressWarnings("unused")
	private static void findLAFDefaults() {
		UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
		for (Object key : uiDefaults.keySet()) {
			if ((key instanceof String) && ((String) key).contains("CheckBoxMenuItem")) {
				System.out.println(key + "=" + uiDefaults.get(key));
			}
		}
	}

}
