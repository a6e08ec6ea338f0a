/*
 * Static front end to the help library, shared by the whole UI: topics open by id from code, by F1
 * on a root pane, or by context help on registered components. The Help object, its book and the
 * context-help manager are built lazily by getHelp, which getCSHManager also triggers. Every
 * display path shows the topic first, then runs initialize and then brings the help window to the
 * front. On its first call, initialize tweaks the window's menus, toolbars, split panes, bounds
 * and title, and hooks saving its bounds on close. Both later steps look up the first navigator's
 * window, so the help must already be shown.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Messages;
import com.pelnetro.uv1g.widget.TimeConsumingOp;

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
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import oracle.help.CSHManager;
import oracle.help.CustomProtocolHandler;
import oracle.help.Help;
import oracle.help.library.helpset.HelpSet;
import oracle.help.library.helpset.HelpSetParseException;
import oracle.help.navigator.Navigator;
import oracle.help.topicDisplay.TopicDisplayException;

/**
 * Provides an API to display online help,
 * shared among all the user interface components,
 * including one to link to a hs file and topic id.
 */
public class OnlineHelp {
    /**
     * Shows the overview topic, bracketed by TimeConsumingOp start and finish on the given
     * component.
     */
    public static void showIntroduction(Component component) {
        TimeConsumingOp.start(component);
        showTopic(TopicID.OVERVIEW);
        TimeConsumingOp.finish();
    }

    public static void showTopic(TopicID topicID) {
        try {
            // getHelp builds everything on first use; showing the topic has to come before
            // initialize and bringToFront, which need the help window to exist.
            getHelp().showTopic(null, topicID.toString());
            //Fix up the help window once it has been shown.
            initialize();
            bringToFront();

        } catch(TopicDisplayException e) {
            // The error box is parented on the first navigator.
            Messages.stdErrBox(help.getAllNavigators()[0], e);
        }
    }

    public static void addComponent(Component component, TopicID topicID) {
        // Registers the component for context help with the manager that getHelp builds.
        getCSHManager().addComponent(component, topicID.toString(),
                true, false);
    }

    //F1 opens help for the given topic.
    private static final KeyStroke F1_KEYSTROKE =
            KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);

    private static final int WHEN = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

    public static void addF1Action(final JRootPane rootPane, final TopicID topicID) {
        AbstractAction action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TimeConsumingOp.start(rootPane);

                showTopic(topicID);

                TimeConsumingOp.finish();
            }
        };

        rootPane.getActionMap().put("Help", action);
        // Binding in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes F1 fire whenever focus is
        // anywhere inside this root pane; the shared "Help" key links this binding to the action
        // stored above.
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(F1_KEYSTROKE, "Help");
    }

    //Default help frame size.
    private static final int DEF_WIDTH = 984;
    private static final int DEF_HEIGHT = 728;

    private static boolean inited = false;
    private static Help help = null;
    private static HelpSet helpSet = null;
    private static CSHManager cshManager = null;

    private static Help getHelp() {
        if(help == null) {
            boolean combineBooks = true;
            boolean useLabelInfo = true;
            boolean dockedByDefault = true;

            help = new Help(combineBooks, useLabelInfo, dockedByDefault);
            help.setIconImage(new ImageIcon(OnlineHelp.class.getResource(
                    "icon_16x16.png")).getImage());

            // This local hides the static helpSet field. Both addBook and the manager's default
            // book below use this local, which is null when the helpset failed to parse.
            HelpSet helpSet = getLookAndFeelHelpSet();

            if(helpSet != null) {
                help.addBook(helpSet);
                help.setDefaultBook(helpSet);
            }

            // Links using the browse protocol open their value as a URI in the system browser, and
            // do nothing when the desktop can't browse. A malformed URI or an IO failure is
            // reported in an error box on the first navigator.
            help.registerCustomProtocolHandler("browse",
                    new CustomProtocolHandler() {
                        public void handleValue(String s) {
                            Desktop desktop = Desktop.getDesktop();
                            if(desktop.isSupported(Desktop.Action.BROWSE)) {
                                try {
                                    desktop.browse(new URI(s));

                                } catch(URISyntaxException e) {
                                    Messages.stdErrBox(OnlineHelp.help.getAllNavigators()[0], e);

                                } catch(IOException e) {
                                    Messages.stdErrBox(OnlineHelp.help.getAllNavigators()[0], e);
                                }
                            }
                        }
                    } );

            // Context help follows the same sequence as showTopic: show the topic, initialize
            // once, bring the window to front.
            cshManager = new CSHManager(help) {
                @Override
                public void showHelpForComponent(Component component) {
                    TimeConsumingOp.start(component);

                    super.showHelpForComponent(component);
                    OnlineHelp.initialize();
                    OnlineHelp.bringToFront();
                    TimeConsumingOp.finish();
                }
            };

            cshManager.setDefaultBook(helpSet);
        }

        return help;
    }

    private static void bringToFront() {
        Navigator navigator = help.getAllNavigators()[0];
        Window window = SwingUtilities.getWindowAncestor(navigator);

        //Bring to front
        window.toFront();
    }

    public static void initialize() {
        // inited is set at the end even when no window was found, so the tweaks run at most once.
        if(inited) return;

        Navigator navigator = help.getAllNavigators()[0];
        Window window = SwingUtilities.getWindowAncestor(navigator);

        if(window != null) {
            // Excluding the help window from application modality keeps it usable while one of the
            // application's modal dialogs is open.
            window.setModalExclusionType(
                    Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

            if(window instanceof JFrame) {
                JFrame frame = (JFrame) window;

                //Tweak components so the help is less annoying.
                recurseAndRepair(frame.getContentPane());

                setPreferences(frame);

                frame.setTitle(UV1GApplication.TITLE + " Help");
            }

            // Bounds and state are saved to preferences each time the window starts closing.
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    savePreferences();
                }
            });
        }

        inited = true;
    }

    /**
     * Walks the whole component tree depth-first; menu bars and toolbars are repaired, but their
     * own children aren't descended into.
     */
    private static void recurseAndRepair(Component component) {
        //Menu bars and toolbars are Containers too, so test them first.
        if(component instanceof JMenuBar) {
            repair((JMenuBar) component);

        } else if(component instanceof JToolBar) {
            repair((JToolBar)component);

        } else if(component instanceof Container) {
            //Set divider to 30%.
            if(component instanceof JSplitPane) {
                ((JSplitPane)component).setDividerLocation(.3);
            }

            for(Component sub : ((Container) component).getComponents()) {
                recurseAndRepair(sub);
            }
        }

    }

    private static void repair(JToolBar toolBar) {
        //Note the two toolbars have different indices for their buttons.
        Component[] components = toolBar.getComponents();

        // A toolbar whose class is named NavigatorToolBar loses the button at position 1, and any
        // other toolbar loses the one at position 5.
        if(toolBar.getClass().getSimpleName().equals("NavigatorToolBar")) {
            disable((AbstractButton)components[1]);

        } else {
            disable((AbstractButton)components[5]);
        }

        // strip margins from the rest:
        for(Component component : components) {
            // Every button, including the one just hidden, loses focusability and margins;
            // separators and other non-buttons are hidden.
            if(component instanceof AbstractButton) {
                AbstractButton item = (AbstractButton) component;
                item.setFocusable(false);
                item.setMargin(new Insets(0, 0, 0, 0));
            } else {
                //Hide everything that isn't a button.
                component.setVisible(false);
            }
        }
    }

    private static void repair(JMenuBar menuBar) {
        MenuElement[] menuElems = menuBar.getSubElements();
        Component[] components;

        // Items are chosen by position in the library's menus. The navigator bar loses four items
        // of its first menu, the first item of its fourth menu and its whole fifth menu. Any other
        // bar loses one item from each of its first two menus.
        if(menuBar.getClass().getSimpleName().equals("NavigatorWindowMenuBar")) {
            //Navigator's JMenuBars.
            components = ((JMenu)menuElems[0]).getMenuComponents();
            disable((JMenuItem)components[1]);
            disable((JMenuItem)components[3]);
            disable((JMenuItem)components[5]);
            disable((JMenuItem)components[8]);

            components = ((JMenu)menuElems[3]).getMenuComponents();
            disable((JMenuItem)components[0]);

            disable((JMenu)menuElems[4]);

        } else {
            //Help Display's JMenuBars.
            components = ((JMenu)menuElems[0]).getMenuComponents();
            disable((JMenuItem)components[3]);

            components = ((JMenu)menuElems[1]).getMenuComponents();
            disable((JMenuItem)components[6]);
        }
    }


    /**
     * Accepts menus and menu items as well as toolbar buttons, since all of them extend
     * AbstractButton.
     */
    private static void disable(AbstractButton item) {
        //Hide as well as disable.
        item.setVisible(false);
        item.setEnabled(false);
    }

    /**
     * Restores what savePreferences stored: the saved bounds first, then any non-normal extended
     * state, such as maximized, on top of them. Without saved bounds, the frame gets the default
     * size and setLocationRelativeTo(null) centres it on screen.
     */
    private static void setPreferences(JFrame frame) {
        Rectangle bounds = PreferenceManager.getHelpFrameBounds();
        int state = PreferenceManager.getHelpFrameState();

        // Restore last position and size, if any.
        if(bounds != null) {
            frame.setBounds(bounds);
            if(state != Frame.NORMAL) {
                frame.setExtendedState(state);
            }

        } else {
            frame.setBounds(0, 0, DEF_WIDTH, DEF_HEIGHT);
            frame.setLocationRelativeTo(null);
        }
    }

    private static void savePreferences() {
        Navigator navigator = help.getAllNavigators()[0];
        Window window = SwingUtilities.getWindowAncestor(navigator);

        if(window instanceof JFrame) {
            JFrame frame = (JFrame) window;

            // The state is read before it is reset, so the stored state is the one the user left.
            int state = frame.getExtendedState();
            if (state != Frame.NORMAL) {
                // Set back to normal so the saved bounds are the normal ones.
                frame.setExtendedState(Frame.NORMAL);
            }

            PreferenceManager.setHelpFrameBounds(frame.getBounds());
            PreferenceManager.setHelpFrameState(state);
        }
    }

    private static CSHManager getCSHManager() {
        // Building the help also builds the manager.
        if(cshManager == null) getHelp();

        return cshManager;
    }

    private static HelpSet getLookAndFeelHelpSet() {
        HelpSet helpSet = null;
        // Every locale loads help/helpset.hs from this class's package resources. On a parse error
        // an ownerless error box is shown and null is returned, leaving the help without a book.
        String helpDir = "help";
        String language = Locale.getDefault().getLanguage();

        // All languages currently share the same help directory.
        if(language.equals(Locale.FRENCH.getLanguage()) ||
                language.equals(Locale.GERMAN.getLanguage()) ||
                language.equals(Locale.ITALIAN.getLanguage()) ||
                language.equals(new Locale("es").getLanguage())) {
        }

        try {
            helpSet = new HelpSet(OnlineHelp.class,
                    helpDir + "/helpset.hs");

        } catch(HelpSetParseException e) {
            Messages.stdErrBox(null, e);
        }

        return helpSet;
    }
}
