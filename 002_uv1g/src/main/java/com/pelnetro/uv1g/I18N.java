package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.BatteryLED;
import com.pelnetro.uv1g.widget.Messages;
import com.pelnetro.uv1g.widget.StatusLED;
import com.pelnetro.uv1g.widget.UHFrequencyText;
import com.pelnetro.uv1g.widget.VHFrequencyText;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class I18N {
    private enum Key {
        TITLE_WARNING, TITLE_ERROR, TITLE_INFO, STATUS_TOOLTIP, BATTERY_TOOLTIP,
        NA_VHF_RANGE_MSG, EU_VHF_RANGE_MSG, NA_UHF_RANGE_MSG, EU_UHF_RANGE_MSG;
    }

    static {
        // Runs once when the class is first initialized, for example when FileManager builds its
        // INTL field. It pushes localized strings into static fields of widget classes, which hold
        // no translation until then.
        I18N INTL = new I18N(I18N.class);
        Messages.TITLE_WARNING = INTL.getString(Key.TITLE_WARNING);
        Messages.TITLE_ERROR = INTL.getString(Key.TITLE_ERROR);
        Messages.TITLE_INFO = INTL.getString(Key.TITLE_INFO);
        StatusLED.TOOLTIP = INTL.getString(Key.STATUS_TOOLTIP);
        BatteryLED.TOOLTIP = INTL.getString(Key.BATTERY_TOOLTIP);
        VHFrequencyText.NA_VHF_RANGE_MSG = INTL.getString(Key.NA_VHF_RANGE_MSG);
        VHFrequencyText.EU_VHF_RANGE_MSG = INTL.getString(Key.EU_VHF_RANGE_MSG);
        UHFrequencyText.NA_UHF_RANGE_MSG = INTL.getString(Key.NA_UHF_RANGE_MSG);
        UHFrequencyText.EU_UHF_RANGE_MSG = INTL.getString(Key.EU_UHF_RANGE_MSG);
    }

    private String baseName;

    /**
     * The locale is captured when the instance is built. A later Locale.setDefault, such as
     * switchToEnglishLocale, affects only instances created afterwards.
     */
    private Locale locale = Locale.getDefault();

    public I18N(String name){
        // For example, FileManager reads the bundle "com.pelnetro.uv1g.i18n.FileManager".
        baseName = "com.pelnetro.uv1g.i18n." + name;
    }

    public I18N(Class cls){
        this(cls.getSimpleName());
    }

    public ResourceBundle getBundle(){
        return ResourceBundle.getBundle(baseName, locale);
    }

    /**
     * Fetches a String from the resource bundle. The returned value is
     * trimmed of leading and trailing whitespace to allow for cleaner
     * resource files.
     * @param key key for a string resource
     * @return a trimmed string
     */
    public String getString(Object key){
        // The key is the argument's toString, so enum constant names must match the resource keys
        // exactly. A missing key throws MissingResourceException.
        return getBundle().getString(key.toString()).trim();
    }

    /**
     * Fetches a String from the resource bundle and splits it into an
     * array of Strings.
     * @param key key for a string resource
     * @return array of Strings
     */
    public String[] getSArray(Object key){
        // The pipe is escaped because split takes a regex, and "US|EU" gives two entries. Only the
        // whole string is trimmed, so spaces around a pipe stay in the parts, and trailing empty
        // parts are dropped.
        return getString(key).split("\\|");
    }

    /**
     * Fetches the first character of a String resource
     * @param key the key for a 1-character string
     * @return the first character of a string
     */
    public char getChar(Object key){
        // An empty resource value throws StringIndexOutOfBoundsException.
        return getString(key).charAt(0);
    }

    /**
     * Choose an English locale that uses similar date/time formatting
     * @param foreign user's locale to emulate
     */
    public static void switchToEnglishLocale(Locale foreign){
        boolean twentyFourTime = false;
        boolean dayComesFirst = false;
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, foreign);
        // Any other DateFormat leaves both flags false, which falls through to US.
        if (dateFormat instanceof SimpleDateFormat){
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormat;
            String pattern = simpleDateFormat.toPattern();
            System.out.println("pattern = '" + pattern + "'");
            // An "H" in the short pattern means 24-hour time. For example, "dd/MM/yy HH:mm" picks
            // UK, "dd/MM/yy h:mm a" picks Canada, and "M/d/yy h:mm a" picks US.
            twentyFourTime = pattern.contains("H");
            // If the pattern has no "d", indexOf returns -1 and the day counts as first.
            dayComesFirst = (pattern.indexOf("d") < pattern.indexOf("M"));
        }


        if (twentyFourTime){
            Locale.setDefault(Locale.UK);
        } else {
            if (dayComesFirst){
                Locale.setDefault(Locale.CANADA);
            } else {
                Locale.setDefault(Locale.US);
            }
        }
    }

    /**
     * Choose the compatible locale that uses similar number/date formatting
     * @param foreign user's locale to emulate
     * @param languages array of language names to check for compatibility
     */
    private static void switchToCompatibleLocaleOld(Locale foreign, String[] languages){
        // Generate a list of locales from the specified languages
        List<String> languageList = Arrays.asList(languages);
        List<Locale> compatibleLocales = new LinkedList<Locale>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (languageList.contains(locale.getLanguage())){
                compatibleLocales.add(locale);
            }
        }

        // Formatting for numbers
        List<Locale> sameNumberLocales = new LinkedList<Locale>();
        final double TEST_NUMBER = 1234.56;
        String foreignNumber = NumberFormat.getInstance(foreign).format(TEST_NUMBER);
        for (Locale locale : compatibleLocales) {
            String localNumber = NumberFormat.getInstance(locale).format(TEST_NUMBER);
            if (localNumber.equals(foreignNumber)){
                sameNumberLocales.add(locale);
            }
        }
        // See if this filter was helpful
        if (sameNumberLocales.size() > 0){
            compatibleLocales = sameNumberLocales;
        }

        // Formatting for time
        List<Locale> sameTimeLocales = new LinkedList<Locale>();
        getPMDate();            // Returns a time in the 3 pm hour
        String foreignTime = DateFormat.getTimeInstance(DateFormat.SHORT, foreign).format(getPMDate());
        for (Locale locale : compatibleLocales) {
            String localTime = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(getPMDate());
            if (localTime.equals(foreignTime)){
                sameTimeLocales.add(locale);
            }
        }
        // See if this filter was helpful
        if (sameTimeLocales.size() > 0){
            compatibleLocales = sameTimeLocales;
        }

        // Formatting for date
        List<Locale> sameDateLocales = new LinkedList<Locale>();
        String foreignDate = DateFormat.getDateInstance(DateFormat.SHORT, foreign).format(getPMDate());
        for (Locale locale : compatibleLocales) {
            String localDate = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(getPMDate());
            if (localDate.equals(foreignDate)){
                sameDateLocales.add(locale);
            }
        }
        System.out.println("" + foreignNumber + "\t" + foreignTime + "\t" + foreignDate);
        // See if this filter was helpful
        if (sameDateLocales.size() > 0){
            compatibleLocales = sameDateLocales;
        }

        // Prefer US, Canada, UK in that order
        if (compatibleLocales.contains(Locale.US)){
            Locale.setDefault(Locale.US);
        } else if (compatibleLocales.contains(Locale.CANADA)){
            Locale.setDefault(Locale.CANADA);
        } else if (compatibleLocales.contains(Locale.UK)){
            Locale.setDefault(Locale.UK);
        } else if (compatibleLocales.size() > 0) {
            Locale.setDefault(compatibleLocales.get(0));
        } else {
            Locale.setDefault(Locale.US);
        }

    }

    /**
     * Lists the available locales in the languages our program supports.
     */
    private static void showSupportedLocales(){
        List<String> languages = Arrays.asList("en", "fr", "de", "it", "es");
        List<String> names = new LinkedList<String>();
        Locale[] locales = Locale.getAvailableLocales();
        System.out.println("Supported locales include");
        for (Locale locale : locales) {
            if (languages.contains(locale.getLanguage())){
                names.add(locale.getDisplayName());
            }
        }
        Collections.sort(names);
        for (String name : names) {
            System.out.println("    " + name);
        }
    }

    /**
     * A utility function used by some of the following tests
     * @return a Date today in the 3 PM hour
     */
    private static Date getPMDate(){
        final Calendar calendar = Calendar.getInstance();
        // Only the hour is set, so date, minutes and seconds come from now. The 3 PM hour makes
        // 12-hour and 24-hour formats print differently.
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        return calendar.getTime();
    }

    /**
     * Prints number, time and date formats of the supported locales, grouped by language.
     */
    private static void tellSupportedLocales(){
        // Generate a list of supported locales
        List<String> languages = Arrays.asList("en", "fr", "de", "it", "es");
        List<Locale> locales = new LinkedList<>();
        System.out.println("Supported locales include");
        for (Locale locale : Locale.getAvailableLocales()) {
            if (languages.contains(locale.getLanguage())){
                locales.add(locale);
            }
        }
        // Ordered by display name as rendered in the current default locale.
        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale locale1, Locale locale2) {
                return locale1.getDisplayName().compareTo(locale2.getDisplayName());
            }
        });

        Date date = getPMDate();
        // Display commonly used formats
        final double NUMBER = 1234567.89;
        for (String language : languages) {
            List<String> outputs = new LinkedList<>();
            for (Locale locale : locales) {
                if (language.equals(locale.getLanguage())){
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
                    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                    String output = numberFormat.format(NUMBER) + "\t\t" +
                            timeFormat.format(date) + "\t\t" +
                            dateFormat.format(date) + "\t\t" +
                            locale.getDisplayLanguage() + "\t\t" + locale.getDisplayCountry();
                    outputs.add(output);
                }
            }

            // Sorting is on the whole line, so rows are ordered by the formatted number text
            // rather than by country.
            Collections.sort(outputs);

            System.out.println();
            for (String output : outputs) {
                System.out.println(output);
            }
        }
    }

    /**
     * Lists the locales that java supports.
     */
    private static void showAvailableLocales(){
        List<String> names = new LinkedList<String>();
        Locale[] locales = Locale.getAvailableLocales();
        System.out.println("Available locales include");
        for (Locale locale : locales) {
            names.add(locale.getDisplayName());
        }
        Collections.sort(names);
        for (String name : names) {
            System.out.println("    " + name);
        }
    }

    public static void testAll(){
        String[] keyNames = {
                "AboutDialog", "ActionManager", "AddSceneDialog", "AstroBandDialog",
                "AutoProgrammerDialog", "BaseConfigDialog", "BaseConfigPanel",
                "BaseConnectedDialog", "BaseDialog", "BaseDisplayPanel", "BaseGainPanel",
                "BaseHeadsetPanel", "BaseIcomPanel", "BaseModePanel",
                "BaseMonitorPanel", "BaseRoutingPanel", "BaseRxPanel", "BaseStationRow",
                "BaseTxPanel", "BatteryLED", "BeltConfigDialog", "BeltConfigPanel",
                "BeltConnectedDialog", "BeltPackRow", "BeltProgrammerDialog", "CannedLabel",
                "CannedLabelsDialog", "CountryRulesDialog", "DeviceInfoDialog", "FileManager",
                "FirmwareDialog", "FrequencyWarning", "LoggerDialog",
                "LogManager", "ManualUpdater", "MenuManager", "Messages",
                "ModelManager", "PasscodesDialog", "PreferencesDialog",
                "ProgressDialog", "RemoveScenesDialog", "RenameScenesDialog",
                "StatusLED", "TroubleShooterDialog", "UHFrequencyText",
                "UsbDriversDialog", "VHFrequencyText"
        };
        Locale locale = Locale.getDefault();
        for (String keyName : keyNames) {
            ResourceBundle bundle = ResourceBundle.getBundle("com.pelnetro.uv1g.i18n." + keyName, locale);
            for (String key : bundle.keySet()) {
                String string = bundle.getString(key).trim();
                // Pipes and %s placeholders become spaces so each string prints as plain text. A
                // listed bundle absent for the locale throws MissingResourceException.
                string = string.replaceAll("\\|", " ");
                string = string.replaceAll("\\%s", " ");
                System.out.println(string);
            }
        }

    }

}
