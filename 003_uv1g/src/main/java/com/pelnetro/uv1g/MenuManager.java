/*
 * Builds the application's main menu bar and three shared popup menus from actions in
 * ActionManager. Each menu item is bound to an action object, so enabling or disabling an action
 * changes every item that uses it, including items that appear in both a bar menu and a popup. The
 * popups are static and built once when the class loads, while each MenuManager instance builds
 * its own bar in a fixed left-to-right order.
 */
package com.pelnetro.uv1g;

import static com.pelnetro.uv1g.actions.ActionManager.*;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

public class MenuManager {
    private enum Key {
        MENU_FILE,
        MENU_LOGGING,
        MENU_CONFIG,
        MENU_SCENES,
        MENU_COMMANDS,
        MENU_OPTIONS,
        MENU_HELP,
        MENU_FREQS,
        MNEM_FILE,
        MNEM_LOGGING,
        MNEM_CONFIG,
        MNEM_SCENES,
        MNEM_COMMANDS,
        MNEM_OPTIONS,
        MNEM_HELP,
    }
    
    /**
     * Labels and mnemonic characters are resolved once, by enum key, when the class loads.
     */
    private static final I18N INTL               = new I18N(MenuManager.class);
    private static final String MENU_FILE        = INTL.getString(Key.MENU_FILE);
    private static final String MENU_LOGGING     = INTL.getString(Key.MENU_LOGGING);
    private static final String MENU_CONFIG      = INTL.getString(Key.MENU_CONFIG);
    private static final String MENU_SCENES      = INTL.getString(Key.MENU_SCENES);
    private static final String MENU_OPTIONS     = INTL.getString(Key.MENU_OPTIONS);
    private static final String MENU_HELP        = INTL.getString(Key.MENU_HELP);
    private static final String MENU_FREQS       = INTL.getString(Key.MENU_FREQS);
    private static final char MNEM_FILE          = INTL.getChar(Key.MNEM_FILE);
    private static final char MNEM_LOGGING       = INTL.getChar(Key.MNEM_LOGGING);
    private static final char MNEM_CONFIG        = INTL.getChar(Key.MNEM_CONFIG);
    private static final char MNEM_SCENES        = INTL.getChar(Key.MNEM_SCENES);
    private static final char MNEM_OPTIONS       = INTL.getChar(Key.MNEM_OPTIONS);
    private static final char MNEM_HELP          = INTL.getChar(Key.MNEM_HELP);
    
    /**
     * These initializers depend on the MENU_ strings above being set first, which their textual
     * order guarantees; one popup instance is shared by every caller.
     */
    private static final JPopupMenu scenesPopup = createScenesPopupMenu();
    private static final JPopupMenu baseFreqPopup = createBaseFreqsPopupMenu();
    private static final JPopupMenu beltFreqPopup = createBeltFreqsPopupMenu();
    public static JPopupMenu getScenesPopupMenu() { return scenesPopup; }
    public static JPopupMenu getBaseFreqsPopupMenu() { return baseFreqPopup; }
    public static JPopupMenu getBeltFreqsPopupMenu() { return beltFreqPopup; }
    
    private JMenuBar menuBar;
    
    /**
     * The bar is complete when the constructor returns, so getMenuBar never returns an empty bar.
     */
    public MenuManager() {
        menuBar = new JMenuBar();
        menuBar.setName("_menubar");
        createAllMenus();
    }
    
    public JMenuBar getMenuBar() { 
        return menuBar;
    }
    
    /**
     * The add order sets the menu order shown on the bar.
     */
    private void createAllMenus() {
        menuBar.add(createFileMenu());
        menuBar.add(createLoggingMenu());
        menuBar.add(createConfigureMenu());
        menuBar.add(createScenesMenu());
        menuBar.add(createOptionsMenu());
        menuBar.add(createHelpMenu());
    }
    
    private JMenu createFileMenu() {
        JMenu menu = new JMenu(MENU_FILE);
        menu.setMnemonic(MNEM_FILE);       
        menu.add(ACTION_FILE_NEW);
        menu.add(ACTION_FILE_OPEN);
        menu.addSeparator();
        menu.add(ACTION_FILE_SAVE);
        menu.add(ACTION_FILE_SAVE_AS);
        menu.addSeparator();
        // On OS X the item uses the quit action; on other systems it uses the exit action.
        if (LayoutHelpers.RUNNING_OS_X) {
            menu.add(ACTION_FILE_QUIT);
        } else {
            menu.add(ACTION_FILE_EXIT);
        }
        return menu;
    }
    
    private JMenu createLoggingMenu() {
        JMenu menu = new JMenu(MENU_LOGGING);
        menu.setMnemonic(MNEM_LOGGING);    
        menu.add(ACTION_LOGGING_START_LOGGING);  
        // The check state is read from preferences once, when the menu is built; later changes to
        // the preference do not update this item.
        menu.add(new JCheckBoxMenuItem(ACTION_LOGGING_AUTO_LOGGING))
                .setSelected(PreferenceManager.getAutoLogging());
        menu.addSeparator();
        menu.add(ACTION_LOGGING_SHOW_DIAGNOSTIC);
        return menu;
    }
    
    private JMenu createConfigureMenu() {
        JMenu menu = new JMenu(MENU_CONFIG);
        menu.setMnemonic(MNEM_CONFIG); 
        menu.add(ACTION_CONFIG_PASSCODES);
        menu.add(ACTION_CONFIG_CANNED_LABELS);
        menu.addSeparator();
        menu.add(ACTION_CONFIG_PROGRAM_BELTS);
        menu.add(ACTION_CONFIG_UPLOAD_FIRMWARE);
        return menu;
    }
    
    private JMenu createScenesMenu() {
        JMenu menu = new JMenu(MENU_SCENES);
        menu.setMnemonic(MNEM_SCENES); 
        menu.add(ACTION_SCENES_ADD_SCENE);
        menu.add(ACTION_SCENES_REMOVE_SCENES);
        menu.addSeparator();
        menu.add(ACTION_SCENES_RENAME_SCENES);
        return menu;
    }
    
    /**
     * Builds a throwaway JMenu only to get its popup; the popup has no mnemonic and uses a
     * popup-specific add action in place of the bar's add-scene action.
     */
    private static JPopupMenu createScenesPopupMenu() {
        JMenu menu = new JMenu(MENU_SCENES);
        menu.add(ACTION_POPUPS_ADD_SCENE);
        menu.add(ACTION_SCENES_REMOVE_SCENES);
        menu.addSeparator();
        menu.add(ACTION_SCENES_RENAME_SCENES);
        return menu.getPopupMenu();
    }
    
    /**
     * Offers copying base frequencies to belts, either all at once or receive and transmit
     * separately.
     */
    private static JPopupMenu createBaseFreqsPopupMenu() {
        JMenu menu = new JMenu(MENU_FREQS);
        menu.add(ACTION_FREQ_ALL_BASE_TO_BELTS);
        menu.addSeparator();
        menu.add(ACTION_FREQ_BASE_RX_TO_BELTS);
        menu.add(ACTION_FREQ_BASE_TX_TO_BELTS);
        return menu.getPopupMenu();
    }
    
    /**
     * The belt-side counterpart of the base popup, pulling frequencies from the base.
     */
    private static JPopupMenu createBeltFreqsPopupMenu() {
        JMenu menu = new JMenu(MENU_FREQS);
        menu.add(ACTION_FREQ_ALL_BELT_FROM_BASE);
        menu.addSeparator();
        menu.add(ACTION_FREQ_BELT_RX_FROM_BASE);
        menu.add(ACTION_FREQ_BELT_TX_FROM_BASE);
        return menu.getPopupMenu();
    }
    
    private JMenu createOptionsMenu() {
        JMenu menu = new JMenu(MENU_OPTIONS);
        menu.setMnemonic(MNEM_OPTIONS);        
        menu.add(ACTION_PREFS_SOFTWARE_OPTIONS);
        menu.addSeparator();
        menu.add(ACTION_PREFS_ALLOW_ASTROBAND); 
        return menu;
    }
    
    private JMenu createHelpMenu() {
        JMenu menu = new JMenu(MENU_HELP);
        menu.setMnemonic(MNEM_HELP);   
        // The device information action sits under Help, apart from the configuration actions.
        menu.add(ACTION_SHOW_DEVICE_INFO);  
        menu.addSeparator();
        menu.add(ACTION_HELP_NAVIGATOR);  
        menu.addSeparator();
        menu.add(ACTION_HELP_ABOUT_UV1G);
        return menu;
    }
}
