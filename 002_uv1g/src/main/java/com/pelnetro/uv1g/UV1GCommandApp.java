/*
 * Starts the UV-1G command interface in the same order as the main application. The locale
 * preference is applied first. Then, on the Swing event thread, the system look and feel is set,
 * the version is read and printed, and the command window is opened. Unlike the main application,
 * it passes no arguments to its frame and reports to standard output rather than the protocol log.
 */
package com.pelnetro.uv1g;

import java.io.IOException;
import java.io.InputStream;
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
     * Overwritten from the "version.number" property during construction; an IOException leaves
     * "0.0.0" in place.
     */
    public static String VERSION = "0.0.0";
    public static String TITLE = "Radio Active Designs UV-1G Command Interface";

    public static void main( String[] args ) {
        setLocale();
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                setLookAndFeel();
                new UV1GCommandApp();
            }
        } );
    }

    private UV1GCommandApp() {

        try {
            Properties versionProps = new Properties();
            // The inner try closes the stream as soon as loading ends, before the property is read
            // and printed.
            try ( InputStream versionStream = this.getClass().getResourceAsStream( "version_properties.txt" ) ) {
                versionProps.load( versionStream );
            }
            VERSION = versionProps.getProperty( "version.number" );
            System.out.println( TITLE + " version " + VERSION );
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        new CommandFrame( TITLE );
    }

    private static void setLocale() {
        // A preference of 0 keeps the JVM's own default and 1 to 5 force a language. All of these
        // break before the support check, which only preference 6 or an unknown value reaches.
        switch ( PreferenceManager.getLocale() ) {
        case 0:
            break;
        case 1:
            Locale.setDefault( Locale.ENGLISH );
            break;
        case 2:
            Locale.setDefault( Locale.FRENCH );
            break;
        case 3:
            Locale.setDefault( Locale.GERMAN );
            break;
        case 4:
            Locale.setDefault( Locale.ITALIAN );
            break;
        case 5:
            Locale.setDefault( new Locale("es") );
            break;
        // With no break, the randomly chosen locale then goes through the default branch, so a
        // non-English pick such as Italian ends up as English.
        case 6:
            Locale[] locales = Locale.getAvailableLocales();
            Random random = new Random();
            Locale.setDefault( locales[random.nextInt( locales.length )] );
        default:
            // Here we list supported languages
            String[] languages = {"en"};
            String language = Locale.getDefault().getLanguage();
            // With "en" as the only entry, any other language is switched to English, and the
            // early return skips the "Locale is" line.
            if ( !Arrays.asList( languages ).contains( language ) ) {
                Locale foreign = Locale.getDefault();
                Locale.setDefault( Locale.ENGLISH );
                Locale english = Locale.getDefault();
                System.out.println( "Unsupported locale: " + foreign.getDisplayName() + ". Switching to " + english.getDisplayName() + "." );
                return;
            }
            break;
        }

        System.out.println( "Locale is " + Locale.getDefault().getDisplayName() );
    }

    private static void setLookAndFeel() {
        try {
            // Set System L&F
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch ( UnsupportedLookAndFeelException e ) {
            e.printStackTrace();
        } catch ( ReflectiveOperationException e ) {
            e.printStackTrace();
        }
    }

    private static void findLAFDefaults() {
        // Lists every look-and-feel default whose key is a string containing "CheckBoxMenuItem",
        // printed as key=value.
        UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
        for ( Object key : uiDefaults.keySet() ) {
            if ( key instanceof String && ((String) key).contains( "CheckBoxMenuItem" ) ) {
                System.out.println( key + "=" + uiDefaults.get( key ) );
            }
        }
    }

}
