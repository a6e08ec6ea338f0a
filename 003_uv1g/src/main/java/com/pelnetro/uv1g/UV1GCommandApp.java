/*
 * Starts the command-interface window. The locale preference is applied first, on the calling
 * thread. Then a task on the Swing event thread installs the look and feel and builds the app,
 * which reads the version number from a bundled properties resource, prints it and opens a
 * CommandFrame titled TITLE. PreferenceManager supplies both choices as integer codes.
 */
package com.pelnetro.uv1g;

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

public class UV1GCommandApp {

	/**
	 * The version.number string read in from the version_properties.txt file.
	 */
	public static String VERSION = "0.0.0";

	public static String TITLE = "Radio Active Designs UV-1G Command Interface";

	/**
	 * The main method that gets the whole application started.
	 *
	 * @param args Command line arguments.
	 */
	public static void main(final String[] args) {
		// Runs before the event-thread task is queued, so the default locale is already set when
		// the look and feel and the frame are built.
		setLocale();

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The look and feel must be installed before the constructor creates CommandFrame,
				// or the frame's components would be built under the previous one.
				setLookAndFeel();
				new UV1GCommandApp();
			}
		});
	}

	private UV1GCommandApp() {

		// The stream is closed automatically. An IOException from load is printed and the frame
		// still opens, with VERSION left at "0.0.0".
		try (InputStream versionStream = getClass().getResourceAsStream("version_properties.txt")) {
			Properties versionProps = new Properties();
			versionProps.load(versionStream);

			VERSION = versionProps.getProperty("version.number");
			System.out.println(TITLE + " version " + VERSION);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		new CommandFrame(TITLE);
	}

	/**
	 * Only code 6 and unknown codes reach the English check. Codes 0 to 5 keep their locale, so
	 * code 2 stays French even though only "en" counts as supported.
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
		// Code 6 has no break, so the random pick falls through to this check. A German pick, for
		// example, fails the "en" test, is replaced by English, and the method returns before the
		// final print.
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
				return;
			}
		}

		System.out.println("Locale is " + Locale.getDefault().getDisplayName());
	}

	/**
	 * The license entries go into UIManager before any Synthetica class is created. Code 3 has no
	 * case, so it gets the system look and feel, as any unknown code does. If setLookAndFeel
	 * fails, the error is printed and the previously active look and feel stays.
	 */
	private static void setLookAndFeel() {
		String[] licenseInfo = new String[] { "Licensee=Alex Sample", "LicenseRegistrationNumber=REGISTRATION_NUMBER",
				"Product=Synthetica", "LicenseType=Small Business License", "ExpireDate=--.--.----", "MaxVersion=2.20.999" };
		UIManager.put("Synthetica.license.info", licenseInfo);
		UIManager.put("Synthetica.license.key", "SYNTHETICA_LICENSE_KEY");
		
		try {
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
		// These keys are set after the switch, whichever look and feel was chosen and whether or
		// not installing it succeeded.
		UIManager.put("Synthetica.tree.keepOpacity", true);
		UIManager.put("Synthetica.tabbedPane.keepOpacity", true);
		UIManager.put("Synthetica.tabbedPane.tab.selected.bold", false);
	}

	// debug LAF
	@SuppressWarnings("unused")
	private static void findLAFDefaults() {
		// Prints every look-and-feel default whose key is a String containing "CheckBoxMenuItem",
		// one "key=value" per line.
		UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
		for (Object key : uiDefaults.keySet()) {
			if ((key instanceof String) && ((String) key).contains("CheckBoxMenuItem")) {
				System.out.println(key + "=" + uiDefaults.get(key));
			}
		}
	}

}
