/*
 * Starts the UV-1G desktop application. The default locale is chosen from a stored preference on
 * the launching thread. Then, on the Swing event thread, the system look and feel is installed,
 * the version is read and the main window is built. The locale is set before any Swing work so
 * that windows created later pick it up.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;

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

public class UV1GApplication {

    /**
     * Replaced during construction by the "version.number" value from the bundled properties
     * resource; it stays "0.0.0" if loading throws IOException.
     */
    public static String VERSION = "0.0.0";
    public static String TITLE = "Radio Active Designs UV-1G";

    public static void main( String[] args ) {
        setLocale();
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                setLookAndFeel();
                new UV1GApplication( args );
            }
        } );
    }

    private UV1GApplication( String[] args ) {

        // The resource name is relative, so it is looked up in this class's own package.
        try ( InputStream versionStream = this.getClass().getResourceAsStream( "version_properties.txt" ) ) {
            Properties versionProps = new Properties();
            versionProps.load( versionStream );
            VERSION = versionProps.getProperty( "version.number" );
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        new MainFrame( TITLE, args );
    }

    private static void setLocale() {
        // Preferences 0 to 5 break out at once, so their locale is never checked against the
        // supported list; only 6 and values outside 0 to 6 reach the default branch.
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
        // There is no break here, so a random installed locale, for example German, drops into the
        // default check and is replaced by English.
        case 6:
            Locale[] locales = Locale.getAvailableLocales();
            Random random = new Random();
            Locale.setDefault( locales[random.nextInt( locales.length )] );
        default:
            // Here we list supported languages
            String[] languages = {"en"};
            String language = Locale.getDefault().getLanguage();
            // Only English passes. Any other language resets the default to English and returns
            // before the log line below.
            if ( !Arrays.asList( languages ).contains( language ) ) {
                Locale foreign = Locale.getDefault();
                Locale.setDefault( Locale.ENGLISH );
                Locale english = Locale.getDefault();
                System.out.println( "Unsupported locale: " + foreign.getDisplayName() + ". Switching to " + english.getDisplayName() + "." );
                return;
            }
            break;
        }

        Protocol.log( "Locale is " + Locale.getDefault().getDisplayName() );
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
        // Prints each look-and-feel default whose string key contains "CheckBoxMenuItem", one
        // key=value pair per line.
        UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
        for ( Object key : uiDefaults.keySet() ) {
            if ( key instanceof String && ((String) key).contains( "CheckBoxMenuItem" ) ) {
                System.out.println( key + "=" + uiDefaults.get( key ) );
            }
        }
    }

}
