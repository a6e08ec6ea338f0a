/*
 * Builds and shows the application's main window: creates the two configuration panels, the menu
 * bar and the model manager, puts the panels in tabs, restores the saved window bounds, then opens
 * a file. The constructor creates components, lays them out and wires them, in that order. Wiring
 * routes every menu action to the model manager, which has this frame as supervisor for the
 * actions it does not handle. Files come from the first command-line argument, from the
 * open-last-file preference, or from later startup notifications, and each is passed to the model
 * manager's readFile.
 */
package com.pelnetro.uv1g;

import com.install4j.api.launcher.StartupNotification;
import com.pelnetro.uv1g.actions.ActionHandler;
import com.pelnetro.uv1g.actions.BaseAction;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MainFrame implements ActionHandler, StartupNotification.Listener {
  
  public static final int  DEF_WIDTH = 1024;
  public static final int DEF_HEIGHT = 768;
  
  private JFrame frame;
  
  private MenuManager menuManager;
  
  private JTabbedPane configTabs;
  
  private FileManager fileManager;
  private ModelManager modelManager;
  
  private BaseConfigPanel baseConfigPanel;
  private BeltConfigPanel beltConfigPanel;
  private BaseMonitorPanel baseMonitorPanel;
  
  public MainFrame(String title, String[] args) {
    
    frame = new JFrame(title);
    
    createComponents();
    layoutComponents();
    addWiring();
    
    // Packing first gives the window its preferred size; that size is kept only when no saved
    // bounds exist, in which case the window is centred on screen.
    frame.pack();
    
    Rectangle bounds = PreferenceManager.getMainFrameBounds();
    int extendedState = PreferenceManager.getMainFrameState();
    
    if (bounds != null) {
      frame.setBounds(bounds);
      // An extended state of 0 is Frame.NORMAL, so only maximized or iconified states are
      // reapplied over the restored bounds.
      if (extendedState != 0) { 
        // only extend the state if it is not the default one
        frame.setExtendedState(extendedState);
      }
    } else {
      frame.setLocationRelativeTo(null);
    }
    
    frame.setVisible(true);
    
    // With args {"-console"} or no args, the open-last-file preference decides; with {"a.cfg"}
    // that file is read and the preference is ignored.
    if (args.length > 0 && !args[0].equals("-console")) {
      modelManager.readFile(args[0]);
    } else if (PreferenceManager.getOpenLastOnStartup()) {
      modelManager.readLastFile();
    }
    
    // Registering after the first read means the model manager and window already exist when any
    // later startup parameters are delivered.
    StartupNotification.registerStartupListener(this);
    
    // Help wiring waits 1200 ms and then runs on the java.util.Timer thread, not on the Swing
    // event thread.
    new Timer().schedule(new TimerTask() {
      public void run() {
        baseConfigPanel.wireHelp();
        beltConfigPanel.wireHelp();
      }
    }, 1200);
    
  }
  
  /** implements {@link StartupNotification.Listener} */
  @Override
  public void startupPerformed(String parameters) {
    // A leading quote keeps only the text up to the next quote, e.g. "\"C:\\a b.cfg\" -x" becomes
    // C:\a b.cfg; unquoted parameters are used whole as the path.
    if (parameters.startsWith("\"")) {
      parameters = parameters.substring(1, parameters.indexOf("\"", 1));
    }
    final String filePath = parameters;
    // The read is queued on the Swing event thread instead of running on the thread that delivered
    // the notification.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        modelManager.readFile(filePath);
      }
    });
  }
  
  /** implement {@link ActionHandler} for action categories which cannot be handled by a model */
  public void setSupervisor(ActionHandler supervisor) {
  }

  @Override
  public void performAction(BaseAction action, ActionEvent event) {
    
    // Only the two help actions are handled here; any other action the model manager passes up
    // shows a not-implemented notice with the action's name.
    switch (action.getID()) {
      
      case HELP_NAVIGATOR:
        OnlineHelp.showIntroduction(frame);
        break;
      case HELP_ABOUT_UV1G:
        showAboutDialog();
        break;
      
      default:
        Messages.stdInfoBox(frame, action.getName() + " is not implemented yet.");
        break;
    }
  }
  
  private void showAboutDialog() {
    AboutDialog dialog = new AboutDialog(frame);
    dialog.setVisible(true);
  }
  
  private void addWiring() {
    
    PreferenceManager.setFrequencyRules(PreferenceManager.getFrequencyRules());
    
    fileManager.adjustTitle();
    
    // Automatic closing is turned off, so the close button only ends the application through
    // modelManager.doExit.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        modelManager.doExit();
      }
    });
    
    // Every action goes to the model manager first; setting this frame as its supervisor lets the
    // model manager pass up the actions it does not handle.
    BaseAction.setActionHandler(modelManager);
    modelManager.setSupervisor(this);
    
  }
  
  private void createComponents() {
    
    configTabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
    
    menuManager = new MenuManager();
    
    fileManager = new FileManager(frame);
    
    baseConfigPanel = new BaseConfigPanel();
    beltConfigPanel = new BeltConfigPanel();
    baseMonitorPanel = new BaseMonitorPanel();
    
    // The model manager needs the file manager, tabs and all three panels, so it is built after
    // them.
    modelManager = new ModelManager(
        fileManager,
        frame,
        configTabs,
        baseConfigPanel,
        beltConfigPanel,
        baseMonitorPanel);
    
    // Only the two configuration panels become tabs; the monitor panel is handed to the model
    // manager but not added here.
    configTabs.add(baseConfigPanel.getTitle(), baseConfigPanel.getPanel());
    configTabs.add(beltConfigPanel.getTitle(), beltConfigPanel.getPanel());
    
  }
  
  private void layoutComponents() {
    
    frame.setIconImages(LayoutHelpers.getIconImageList());
    
    frame.setJMenuBar(menuManager.getMenuBar());
    
    Container content = frame.getContentPane();
    content.add(configTabs);
    
  }

}
