/*
 * Builds the main menu bar of six menus whose items are shared action objects from ActionManager,
 * plus three static popup menus for scenes and for base and belt frequencies. Menu titles and
 * mnemonics come from I18N when the class loads. Items depend on the platform: macOS gets a quit
 * item where others get exit, the USB driver item appears only on Windows, and on Windows the bar
 * menus get a fixed foreground and no background. Because the same Swing Action instances back
 * menus and popups, enabling or disabling one action changes every item built from it.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.actions.ActionManager;

import java.awt.Color;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

public class MenuManager {
  
  /**
   * The constant names are the lookup keys passed to I18N for menu titles and mnemonic characters.
   */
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
    MNEM_HELP
  }
  
  
  private static final I18N INTL = new I18N(MenuManager.class);
  
  private static final String   MENU_FILE = INTL.getString(Key.MENU_FILE);
  private static final String   MENU_LOGGING = INTL.getString(Key.MENU_LOGGING);
  private static final String   MENU_CONFIG = INTL.getString(Key.MENU_CONFIG);
  private static final String   MENU_SCENES = INTL.getString(Key.MENU_SCENES);
  private static final String   MENU_OPTIONS = INTL.getString(Key.MENU_OPTIONS);
  private static final String   MENU_HELP = INTL.getString(Key.MENU_HELP);
  private static final String   MENU_FREQS = INTL.getString(Key.MENU_FREQS);
  
  private static final char   MNEM_FILE = INTL.getChar(Key.MNEM_FILE);
  private static final char   MNEM_LOGGING = INTL.getChar(Key.MNEM_LOGGING);
  private static final char   MNEM_CONFIG = INTL.getChar(Key.MNEM_CONFIG);
  private static final char   MNEM_SCENES = INTL.getChar(Key.MNEM_SCENES);
  private static final char   MNEM_OPTIONS = INTL.getChar(Key.MNEM_OPTIONS);
  private static final char   MNEM_HELP = INTL.getChar(Key.MNEM_HELP);
  
  
  /**
   * Copying the default menu foreground's RGB into a plain Color makes it opaque, and a plain
   * Color is not replaced when the look and feel reinstalls its UIResource defaults.
   */
  private static final Color FOREGROUND = new Color(new JMenu().getForeground().getRGB());
  
  /**
   * The popups are built once at class load, before any MenuManager exists, and every caller of
   * the getters gets the same instances.
   */
  private static final JPopupMenu scenesPopup = createScenesPopupMenu();
  private static final JPopupMenu  baseFreqPopup = createBaseFreqsPopupMenu();
  private static final JPopupMenu   beltFreqPopup = createBeltFreqsPopupMenu();
  
  public static JPopupMenu getScenesPopupMenu() {
    return scenesPopup;
  }
  
  public static JPopupMenu getBaseFreqsPopupMenu() {
    return baseFreqPopup;
  }
  
  public static JPopupMenu getBeltFreqsPopupMenu() {
    return beltFreqPopup;
  }
  
  private JMenuBar menuBar;
  
  public MenuManager() {
    this.menuBar = new JMenuBar();
    this.menuBar.setName("_menubar");
    createAllMenus();
  }
  
  public JMenuBar getMenuBar() {
    return menuBar;
  }
  
  /**
   * The order of these adds is the left-to-right order of the menus on the bar.
   */
  private void createAllMenus() {
    menuBar.add(createFileMenu());
    menuBar.add(createLoggingMenu());
    menuBar.add(createConfigureMenu());
    menuBar.add(createScenesMenu());
    menuBar.add(createOptionsMenu());
    menuBar.add(createHelpMenu());
  }
  
  /**
   * Only the menu bar menus go through here; the popup builders use plain JMenus without mnemonic
   * or Windows colours.
   */
  private JMenu createMenu(String title, char mnem) {
    JMenu menu = new JMenu(title);
    if (LayoutHelpers.RUNNING_WINDOWS) {
      menu.setForeground(FOREGROUND);
      menu.setOpaque(false);
    }
    menu.setMnemonic(mnem);
    return menu;
  }
  
  private JMenu createFileMenu() {
    JMenu menu = createMenu(MENU_FILE, MNEM_FILE);
    menu.add(ActionManager.ACTION_FILE_NEW);
    menu.add(ActionManager.ACTION_FILE_OPEN);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_FILE_SAVE);
    menu.add(ActionManager.ACTION_FILE_SAVE_AS);
    menu.addSeparator();
    // macOS gets the quit action and every other platform gets exit, so only one of the two
    // appears.
    if (LayoutHelpers.RUNNING_OS_X) {
      menu.add(ActionManager.ACTION_FILE_QUIT);
    } else {
      menu.add(ActionManager.ACTION_FILE_EXIT);
    }
    return menu;
  }
  
  private JMenu createLoggingMenu() {
    JMenu menu = createMenu(MENU_LOGGING, MNEM_LOGGING);
    menu.add(ActionManager.ACTION_LOGGING_START_LOGGING);
    // add returns the new item, so setSelected sets the checkbox's initial state from the
    // auto-logging preference.
    menu.add(new JCheckBoxMenuItem(ActionManager.ACTION_LOGGING_AUTO_LOGGING)).setSelected(PreferenceManager.getAutoLogging());
    menu.addSeparator();
    menu.add(ActionManager.ACTION_LOGGING_SHOW_DIAGNOSTIC);
    menu.add(ActionManager.ACTION_TROUBLE_SHOOTING_INFO);
    return menu;
  }
  
  private JMenu createConfigureMenu() {
    JMenu menu = createMenu(MENU_CONFIG, MNEM_CONFIG);
    menu.add(ActionManager.ACTION_CONFIG_PASSCODES);
    menu.add(ActionManager.ACTION_CONFIG_CANNED_LABELS);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_CONFIG_PROGRAM_BELTS);
    return menu;
  }
  
  private JMenu createScenesMenu() {
    JMenu menu = createMenu(MENU_SCENES, MNEM_SCENES);
    menu.add(ActionManager.ACTION_SCENES_ADD_SCENE);
    menu.add(ActionManager.ACTION_SCENES_REMOVE_SCENES);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_SCENES_RENAME_SCENES);
    return menu;
  }
  
  /**
   * The popup uses its own add-scene action but shares remove and rename with the Scenes menu, so
   * those two stay in step across both places.
   */
  private static JPopupMenu createScenesPopupMenu() {
    JMenu menu = new JMenu(MENU_SCENES);
    menu.add(ActionManager.ACTION_POPUPS_ADD_SCENE);
    menu.add(ActionManager.ACTION_SCENES_REMOVE_SCENES);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_SCENES_RENAME_SCENES);
    // The JMenu only collects the items; its popup menu is what callers get and show.
    return menu.getPopupMenu();
  }
  
  private static JPopupMenu createBaseFreqsPopupMenu() {
    // Both frequency popups have the same shape: an all-frequencies item, a separator, then
    // separate RX and TX items.
    JMenu menu = new JMenu(MENU_FREQS);
    menu.add(ActionManager.ACTION_FREQ_ALL_BASE_TO_BELTS);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_FREQ_BASE_RX_TO_BELTS);
    menu.add(ActionManager.ACTION_FREQ_BASE_TX_TO_BELTS);
    return menu.getPopupMenu();
  }
  
  private static JPopupMenu createBeltFreqsPopupMenu() {
    JMenu menu = new JMenu(MENU_FREQS);
    menu.add(ActionManager.ACTION_FREQ_ALL_BELT_FROM_BASE);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_FREQ_BELT_RX_FROM_BASE);
    menu.add(ActionManager.ACTION_FREQ_BELT_TX_FROM_BASE);
    return menu.getPopupMenu();
  }
  
  private JMenu createOptionsMenu() {
    JMenu menu = createMenu(MENU_OPTIONS, MNEM_OPTIONS);
    menu.add(ActionManager.ACTION_PREFS_SOFTWARE_OPTIONS);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_CONFIG_UPLOAD_FIRMWARE);
    // The USB driver installer item is added only on Windows.
    if (LayoutHelpers.RUNNING_WINDOWS) {
      menu.add(ActionManager.ACTION_INSTALL_USB_DRIVERS);
    }
    return menu;
  }
  
  private JMenu createHelpMenu() {
    JMenu menu = createMenu(MENU_HELP, MNEM_HELP);
    
    menu.add(ActionManager.ACTION_SHOW_DEVICE_INFO);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_HELP_NAVIGATOR);
    menu.addSeparator();
    menu.add(ActionManager.ACTION_HELP_ABOUT_UV1G);
    return menu;
  }

}
