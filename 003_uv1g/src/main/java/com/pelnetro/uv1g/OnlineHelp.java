/*
 * Lazily builds one shared help window from a help set and exposes static entry points that show a
 * topic, bind F1 on a root pane, or register a component for context-sensitive help. Both display
 * paths, showTopic and the overridden CSHManager.showHelpForComponent, ask the library to show the
 * topic first and only then call initialize and bringToFront, because those two read the navigator
 * window that exists only once the library has displayed something. initialize runs its window
 * changes once, guarded by the inited flag: it hides chosen menu and toolbar entries, recolours
 * the topic tree, and restores the saved frame bounds. Closing the window saves the bounds again.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import oracle.help.CSHManager;
import oracle.help.CustomProtocolHandler;
import oracle.help.Help;
import oracle.help.common.WindowType;
import oracle.help.java.tree.TopicTreeComponent;
import oracle.help.library.helpset.HelpSet;
import oracle.help.library.helpset.HelpSetParseException;
import oracle.help.navigator.Navigator;
import oracle.help.topicDisplay.TopicDisplayException;

/**
 * Interface to online help. Uses Oracle version to provide context-sensitive help.
 */
public class OnlineHelp {

  public static void showIntroduction() {
    showTopic(TopicID.OVERVIEW);
  }

  /**
   * Show the online help page <code>topicID</code>. If the help window is not open, it is opened and brought to the front.
   */
  public static void showTopic(TopicID topicID) {
    // getHelp() creates the Help instance on first use, so help is non-null by the time the catch
    // block reads its navigators.
    try {
      getHelp().showTopic(null, topicID.toString());
      initialize();
      bringToFront();
    } catch (TopicDisplayException tde) {
      Messages.stdErrBox(help.getAllNavigators()[0], tde);
    }
  }

  /**
   * Register <code>component</code> with the CSHManager so that F1 shows the help topic <code>topicID</code>.
   */
  public static void addComponent(Component component, TopicID topicID) {
    // Only F1 help is requested, not popup help.
    boolean needF1Help = true;
    boolean needPopupHelp = false;
    getCSHManager().addComponent(component, topicID.toString(), needF1Help, needPopupHelp);
  }

  // =======================================================================================

  private final static KeyStroke F1_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);

  // so that when the user presses the help key (F1), a help topic will pop up!
  private final static int WHEN = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

  /**
   * Used only when no bounds have been saved, for example on first launch, with the frame then
   * centred on screen.
   */
  private static final int DEF_WIDTH = 984;
  private static final int DEF_HEIGHT = 728;

  /**
   * Give the root pane <code>rootPane</code> the ability to respond to F1 events with the topic <code>topicID</code>.
   */
  public static void addF1Action(JRootPane rootPane, final TopicID topicID) {
    // Binding through the root pane's ancestor-of-focused-component input map makes F1 work from
    // whichever child has focus, without registering each field.
    AbstractAction help = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        showTopic(topicID);
      }
    };
    rootPane.getActionMap().put("Help", help);
    rootPane.getInputMap(WHEN).put(F1_KEYSTROKE, "Help");
  }

  // =======================================================================================

  private static boolean inited = false;
  private static Help help = null;
  private static HelpSet helpSet = null;
  private static CSHManager cshManager = null;

  /**
   * Get (or create) the shared Help instance, together with its CSHManager.
   */
  private static Help getHelp() {
    // Every static helper reaches help through this method, directly or through getCSHManager, so
    // the instance and its CSHManager are created together exactly once.
    if (help == null) {
      boolean combineBooks = true;
      boolean useLabelInfo = true;
      boolean dockedByDefault = true;
      help = new Help(combineBooks, useLabelInfo, dockedByDefault);
      help.setIconImage(new ImageIcon(OnlineHelp.class.getResource("icon_16x16.png")).getImage());
      HelpSet helpSet = getLookAndFeelHelpSet();
      // A help set that fails to parse comes back as null; the window is still built, just without
      // a book.
      if (helpSet != null) {
        help.addBook(helpSet);
        help.setDefaultBook(helpSet);
      }
      // Links in help pages that use the "browse" protocol hand their text to the desktop browser;
      // if the desktop cannot browse, the link does nothing.
      help.registerCustomProtocolHandler("browse", new CustomProtocolHandler() {
        @Override
        public void handleValue(final String text) {
          Desktop desktop = Desktop.getDesktop();
          if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
              URI uri = new URI(text);
              desktop.browse(uri);
            } catch (URISyntaxException urise) {
              Messages.stdErrBox(help.getAllNavigators()[0], urise);
            } catch (IOException ioe) {
              Messages.stdErrBox(help.getAllNavigators()[0], ioe);
            }
          }
        }
      });
      // Context-sensitive help applies the same first-time window setup and raise as showTopic, so
      // F1 help and menu-driven help look alike.
      cshManager = new CSHManager(help) {
        @Override
        public void showHelpForComponent(Component component) {
          super.showHelpForComponent(component);
          OnlineHelp.initialize();
          OnlineHelp.bringToFront();
        }
      };
      cshManager.setDefaultBook(helpSet);
    }
    return help;
  }

  private static void bringToFront() {
    // Only the first navigator's window is raised; the code assumes every view shares that window.
    Navigator navigator = help.getAllNavigators()[0];
    Window window = SwingUtilities.getWindowAncestor(navigator);
    window.toFront();
  }

  /**
   * The first time, pretty the help window.
   */
  public static void initialize() {
    // Repairs happen once. Later calls return at once, so components the library creates
    // afterwards are not revisited.
    if (inited) {
      return;
    }

    Navigator navigator = help.getAllNavigators()[0];
    Window window = SwingUtilities.getWindowAncestor(navigator);
    if (window != null) {
      // Excluding the help window from modality keeps it usable while an application dialog such
      // as PasscodesDialog is open.
      window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
      // this code assumes that help is in its own window.
      if (window instanceof JFrame) {
        JFrame jframe = (JFrame) window;
        recurseAndRepair(jframe.getContentPane());
        setPreferences(jframe);
        jframe.setTitle(UV1GApplication.TITLE + " Help");
      }
      // Bounds are saved on close, so a restart reopens the frame where the user left it.
      window.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent we) {
          savePreferences();
        }
      });
    }

    inited = true;
  }

  /**
   * Look for things we know how to fix in the help window.
   */
  private static void recurseAndRepair(Component component) {
    // Menu bars and toolbars are tested before the generic Container branch, since they are
    // containers too. Their children are repaired directly and not searched further.
    if (component instanceof JMenuBar) {
      repair((JMenuBar) component);
    } else if (component instanceof JToolBar) {
      repair((JToolBar) component);
    } else if ((Object) component instanceof TopicTreeComponent) {
      if (Colors.isGuiDark()) {
        // Alpha 204 out of 255 gives the tree text about 80% opacity over the theme background.
        component.setForeground(new Color(255, 255, 255, 204));
      } else {
        component.setForeground(new Color(0, 60, 100, 204));
      }
    } else if (component instanceof Container) {
      // 0.3 gives the first (navigator) pane 30% of the split.
      if (component instanceof JSplitPane) {
        ((JSplitPane) component).setDividerLocation(0.3);
      }
      for (Component kid : ((Container) component).getComponents()) {
        recurseAndRepair(kid);
      }
    }
  }

  private static void repair(JToolBar head) {
    Component[] comps = head.getComponents();
    // The two toolbar classes keep the button to hide at different positions, so the runtime
    // simple class name selects the index.
    if (head.getClass().getSimpleName().equals("NavigatorToolBar")) {
      disable((AbstractButton) comps[1]);
    } else {
      disable((AbstractButton) comps[5]);
    }
    // Every button loses focus and margins; any child that is not a button is hidden.
    for (Component comp : comps) {
      if (comp instanceof AbstractButton) {
        AbstractButton button = (AbstractButton) comp;
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
      } else {
        comp.setVisible(false);
      }
    }
  }

  /**
   * Hide some of the menu items of the help window.
   */
  private static void repair(JMenuBar head) {
    MenuElement[] elems = head.getSubElements();
    Component[] comps;
    // The positions below must match the menus the help library builds for each kind of menu bar;
    // the simple class name decides which layout applies.
    if (head.getClass().getSimpleName().equals("NavigatorWindowMenuBar")) {
      comps = ((JMenu) elems[0]).getMenuComponents();
      disable((JMenuItem) comps[1]);
      disable((JMenuItem) comps[3]);
      disable((JMenuItem) comps[5]);
      disable((JMenuItem) comps[8]);
      comps = ((JMenu) elems[3]).getMenuComponents();
      disable((JMenuItem) comps[0]);
      disable((JMenu) elems[4]);
    } else {
      comps = ((JMenu) elems[0]).getMenuComponents();
      disable((JMenuItem) comps[3]);
      comps = ((JMenu) elems[1]).getMenuComponents();
      disable((JMenuItem) comps[6]);
    }
  }

  /**
   * Hiding removes the entry from view, and disabling stops it from acting.
   */
  private static void disable(AbstractButton button) {
    button.setVisible(false);
    button.setEnabled(false);
  }

  private static void setPreferences(JFrame window) {
    Rectangle bounds = PreferenceManager.getHelpFrameBounds();
    int state = PreferenceManager.getHelpFrameState();
    // The saved extended state is reapplied only after the bounds are set, so un-maximizing a
    // frame returns it to the saved size.
    if (bounds != null) {
      window.setBounds(bounds);
      if (state != Frame.NORMAL) {
        window.setExtendedState(state);
      }
    } else {
      window.setBounds(0, 0, DEF_WIDTH, DEF_HEIGHT);
      window.setLocationRelativeTo(null);
    }
  }

  private static void savePreferences() {
    Navigator navigator = help.getAllNavigators()[0];
    Window window = SwingUtilities.getWindowAncestor(navigator);
    if (window instanceof JFrame) {
      JFrame jframe = (JFrame) window;
      int state = jframe.getExtendedState();
      // The frame is set back to NORMAL before its bounds are read, so a maximized window stores
      // its restored size rather than the full-screen one; the maximized state is saved
      // separately.
      if (state != Frame.NORMAL) {
        jframe.setExtendedState(Frame.NORMAL);
      }
      PreferenceManager.setHelpFrameBounds(jframe.getBounds());
      PreferenceManager.setHelpFrameState(state);
    }
  }

  // ------------------------------------------------------------

  private static CSHManager getCSHManager() {
    // cshManager is assigned inside getHelp, so a single call creates both.
    if (cshManager == null) {
      getHelp();
    }
    return cshManager;
  }

  /**
   * Figure out and return the correct help set to use.
   */
  private static HelpSet getLookAndFeelHelpSet() {
    HelpSet helpSet = null;
    String helpDir = "help";
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    if (language.equals(Locale.FRENCH.getLanguage())) {
    } else if (language.equals(Locale.GERMAN.getLanguage())) {
    } else if (language.equals(Locale.ITALIAN.getLanguage())) {
    } else if (language.equals(new Locale("es").getLanguage())) {
    } else {
    }
    // The help set always loads from help/helpset.hs relative to this class, whatever the locale.
    // A parse error is reported with no parent window, and null is returned.
    try {
      helpSet = new HelpSet(OnlineHelp.class, helpDir + "/helpset.hs");
      fixColors(helpSet);
    } catch (HelpSetParseException hspe) {
      Messages.stdErrBox(null, hspe);
    }
    return helpSet;
  }

  private static void fixColors(HelpSet helpSet) {
    JTextField field = new JTextField();
    Color fore = field.getForeground();
    Color back = field.getBackground();
    // The link colour takes red and green from the text and blue from the page: black text on a
    // white page gives (0, 0, 255).
    Color link = new Color(fore.getRed(), fore.getGreen(), back.getBlue());
    if (Colors.isGuiDark()) {
      // On a dark theme the link colour mixes the two. Text (200, 200, 200) on a (40, 40, 40) page
      // gives ((40+200)/2, (40+200)/2, 200) = (120, 120, 200).
      link = new Color((back.getRed() + fore.getRed()) / 2, (back.getGreen() + fore.getGreen()) / 2, fore.getBlue());
    }

    for (WindowType wt : helpSet.getWindowTypes()) {
      // Only the default window type is recoloured, so help pages follow the text-field colours of
      // the current look and feel.
      if (wt.isDefault()) {
        wt.setTextFG(fore);
        wt.setPageBG(back);
        wt.setLinkFG(link);
      }
    }
  }
}
