/*
 * Coordinates the configuration application. It binds a Model holding one base station and its
 * belt packs to the base and belt configuration panels, reacts to USB attach and detach and to
 * incoming network sockets, and dispatches menu actions. Each device found over USB or a socket is
 * wrapped in a DeviceHandler and handed to a DeviceFactory, which reports back through whatever
 * FactoryListener is stored in factoryListener at that moment. By default that is this class, but
 * firmware, trouble-shooting and auto-programming dialogs take it over while they are shown. Panel
 * edits are copied into the model before saving, prompting or programming, and new or opened files
 * inherit the live device connections before the panels are rebound.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.actions.ActionHandler;
import com.pelnetro.uv1g.actions.BaseAction;
import com.pelnetro.uv1g.comm.BaseStationProgrammer;
import com.pelnetro.uv1g.comm.BeltPackProgrammer;
import com.pelnetro.uv1g.comm.DetachListener;
import com.pelnetro.uv1g.comm.DeviceFactory;
import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.comm.HubListener;
import com.pelnetro.uv1g.comm.NetDeviceHandler;
import com.pelnetro.uv1g.comm.NetworkListener;
import com.pelnetro.uv1g.comm.NetworkManager;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.UsbDeviceHandler;
import com.pelnetro.uv1g.comm.UsbHubManager;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.usb.UsbDevice;
import javax.usb.UsbException;

/**
 * Implements four listener roles over the same model and panels: menu ActionHandler, USB
 * HubListener, FactoryListener for identified devices and NetworkListener for accepted sockets. A
 * menu action and a device event can therefore both read or replace the same BeltPack slot or base
 * station.
 */
public class ModelManager implements ActionHandler, HubListener,
        FactoryListener, NetworkListener {
    /**
     * Keys for the localized strings resolved once below; each constant name matches the static
     * field that holds its text.
     */
    private enum Key {
        USB_COMM_FAILED, NET_COMM_FAILED, NOT_CONF_TITLE, NOT_CONFIGURED,
        NO_DEVICES, NO_BASE_STATION, NO_BELT_PACKS,
        NOT_CAPABLE, RULE_NAMES,
        FIRMWARE_NEEDED, IF_FIRMWARE_USB, OLD_HARDWARE, FREQS_ADJUSTED,
        CONNECT_ONE
    }
    /**
     * Resource lookup scoped to this class; every message field below is read from it once, when
     * the class is initialized, not each time a box is shown.
     */
    private static final I18N INTL = new I18N(ModelManager.class);

    private static final String USB_COMM_FAILED = INTL.getString(Key.USB_COMM_FAILED);
    private static final String NET_COMM_FAILED = INTL.getString(Key.NET_COMM_FAILED);
    private static final String NOT_CONF_TITLE = INTL.getString(Key.NOT_CONF_TITLE);
    private static final String NOT_CONFIGURED = INTL.getString(Key.NOT_CONFIGURED);
    private static final String NO_DEVICES = INTL.getString(Key.NO_DEVICES);
    private static final String NO_BASE_STATION = INTL.getString(Key.NO_BASE_STATION);
    private static final String NO_BELT_PACKS = INTL.getString(Key.NO_BELT_PACKS);
    private static final String NOT_CAPABLE = INTL.getString(Key.NOT_CAPABLE);
    /**
     * Display names of the frequency rule sets, indexed directly by the integer rules value, so a
     * rules value of 2 is named in the NOT_CAPABLE message as RULE_NAMES[2].
     */
    private static final String[] RULE_NAMES = INTL.getSArray(Key.RULE_NAMES);
    private static final String FIRMWARE_NEEDED = INTL.getString(Key.FIRMWARE_NEEDED);
    private static final String IF_FIRMWARE_USB = INTL.getString(Key.IF_FIRMWARE_USB);
    private static final String OLD_HARDWARE = INTL.getString(Key.OLD_HARDWARE);
    private static final String FREQS_ADJUSTED = INTL.getString(Key.FREQS_ADJUSTED);
    private static final String CONNECT_ONE = INTL.getString(Key.CONNECT_ONE);

    /** The file data manager */
    private FileManager fileManager;
    /** driving frame */
    private Frame parent;
    /** menu action supervisor */
    private ActionHandler supervisor;
    /** Owner of main UV1G data */
    private Model model = Model.createModel();
     /**
    * Tabbed panel containing base and belt pack configuration panels.
    */
    private JTabbedPane configTabs;
    /** The base station configuration panel */
    private BaseConfigPanel baseConfigPanel;
    /** The belt pack configuration panel */
    private BeltConfigPanel beltConfigPanel;
    /** The base status monitor panel */
    private BaseMonitorPanel baseMonitorPanel;
    /**
     * Watches the current model for changes. It is created with the initial model, rebound by
     * setModel whenever a new or loaded model replaces it, and reports to fileManager as its dirty
     * listener once addWiring has run.
     */
    private ModelMonitor modelMonitor = new ModelMonitor(model);


    /** USB hub monitor */
    private UsbHubManager usbHubManager;
    /** Device factory creation listener used depending on what modal prompts the user */
    private FactoryListener factoryListener;
    /** Monitors the data flowing between the UV1G and this program */
    private LogManager logManager;
    /** GUI that displays data traffic from the UV1G */
    private LoggerDialog dialogger = null;
    /** network connection manager */
    private NetworkManager networkManager = null;
    /** listens for USB disconnections and relays them to the autoProgrammer */
    private DetachListener detachListener = null;
    /**
     * Warning dialog shown by handleAttached for an unconfigured USB device; it is non-null only
     * while that dialog is up, so a detach handler can hide it and let handleAttached continue.
     */
    private JDialog dismissable = null;
    /**
     * The unconfigured device behind dismissable; both detach handlers compare against it by
     * identity to tell that the device being warned about was just unplugged.
     */
    private UsbDevice unpluggable = null;

    /**
     * Constructor
     */
    public ModelManager(FileManager fileManager, Frame parent,
            JTabbedPane configTabs, BaseConfigPanel baseConfigPanel,
            BeltConfigPanel beltConfigPanel, BaseMonitorPanel baseMonitorPanel) {
        // Collaborators are stored first because setModel and addWiring below dereference the
        // panels and fileManager.
        this.fileManager = fileManager;
        this.parent = parent;
        this.configTabs = configTabs;
        this.baseConfigPanel = baseConfigPanel;
        this.beltConfigPanel = beltConfigPanel;
        this.baseMonitorPanel = baseMonitorPanel;
        // Binds the panels and modelMonitor to the initial empty model before any listener is
        // installed.
        setModel(model);

        addWiring();

        logManager = new LogManager(parent);
        //  Delay the USB manager and its discovery of devices
        Timer timer = new Timer();
        // Both tasks run on this one Timer thread, not on the Swing event thread. The USB hub
        // manager is created after 1000 ms and the network manager after 1200 ms, so USB discovery
        // is always set up first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                usbHubManager = new UsbHubManager(ModelManager.this);
            }
        }, 1000);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    networkManager = new NetworkManager(ModelManager.this);
                } catch (IOException ex) {
                    Messages.stdErrBox(parent, NET_COMM_FAILED, ex);
                }
                // The network task is the later of the two and a Timer runs its tasks one after
                // another, so cancelling here ends the thread only after both have run. If opening
                // the network side fails, the error is shown and networkManager stays null.
                timer.cancel();
            }
        }, 1200);
        // Makes this object the default recipient of DeviceFactory results; dialogs swap in their
        // own listener while shown and restore one afterwards.
        factoryListener = this;
    }

    /**
     * Add the event listeners.
     */
    private void addWiring() {
        // The panels' Program buttons reach the same methods as menu programming, and each of
        // those copies panel state into the model before it starts.
        baseConfigPanel.addProgramButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                programBaseStation();
            }
        });
        beltConfigPanel.addProgramButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                programBeltPack();
            }
        });
        baseMonitorPanel.setManager(this);
        // add listener for Canned labels
        beltConfigPanel.getButtonLabelsLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doCannedLabels();
            }
        });
        // recheck conflicts whenever the selected tab changes
        configTabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ce) {
                baseConfigPanel.checkConflicts();
                beltConfigPanel.checkConflicts();
            }
		});

        // listeners for model changes
        modelMonitor.addDirtyListener(fileManager);
        // On every focus change, while the file is not already dirty, the changed flag is
        // recomputed from the edit state of the tabs. Once the file is dirty the flag is left
        // alone, so a later scan that finds no edits cannot clear it.
        ChangeUtilities.addFocusChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (!fileManager.isDirty()) {
                    fileManager.setChanged(ChangeUtilities.isChanged(
                            ModelManager.this.configTabs));
                }
            }
        });
        // listen for clicks to auto pack main frame
        configTabs.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount() == 2) {
                    ModelManager.this.parent.pack();
                }
            }
        });

        // ctrl+shift+alt click on the base panel opens the country rules dialog
         baseConfigPanel.getPanel().addMouseListener(new MouseAdapter() {
             @Override
             public void mouseClicked(MouseEvent e) {
                 if (e.isControlDown() && e.isShiftDown() && e.isAltDown()) {
                     changeCountryRules();
                 }
             }
         });
    }

    /**
     * Replaces the current model and rebinds both configuration panels and modelMonitor to its
     * base station and belt packs. Callers that must keep live connections call
     * transferConnections first, because the old model is unreachable after this.
     */
    private void setModel(Model model) {
        this.model = model;
        baseConfigPanel.setBaseStation(model.getBaseStation());
        beltConfigPanel.setBeltPacks(model.getBeltPacks());
        modelMonitor.setModel(model);
    }

    /*
    **************************************************************************
    * HubListener implementation
    **************************************************************************
    */
    @Override
	public void baseAttached(UsbDevice attachedDevice) {
        // Base stations and belt packs attached over USB take the same path; nothing here
        // distinguishes the two device types.
        handleAttached(attachedDevice);
    }

    @Override
	public void beltAttached(UsbDevice attachedDevice) {
        handleAttached(attachedDevice);
    }

    private void handleAttached(UsbDevice attachedDevice) {
        // A configured device gets a USB handler and a DeviceFactory bound to the factoryListener
        // installed at this moment. A device plugged in while a firmware or auto-program dialog is
        // open therefore reaches that dialog rather than this class. The factory object is not
        // kept here.
        if (attachedDevice.isConfigured()) {
            DeviceHandler deviceHandler;
            try {
                deviceHandler = new UsbDeviceHandler(attachedDevice);
                new DeviceFactory(deviceHandler, factoryListener);
            } catch (UsbException ex) {
                Messages.stdErrBox(parent, USB_COMM_FAILED, ex);
            }
        } else {
            // Newlines are flattened so the warning takes a single log line.
            Protocol.log(NOT_CONFIGURED.replaceAll("\n", " "));
            // JOptionPane.createDialog yields a modal dialog, so setVisible(true) below blocks
            // until the user closes it or a detach handler hides it. unpluggable is set before
            // showing, and both fields are cleared only after it returns.
            dismissable = new JOptionPane(NOT_CONFIGURED,
                    JOptionPane.WARNING_MESSAGE).createDialog(parent,
                    NOT_CONF_TITLE);
            unpluggable = attachedDevice;
            dismissable.setResizable(true);
            dismissable.pack();
            dismissable.setVisible(true);
            unpluggable = null;
            dismissable = null;
        }
    }

    /*
    * Unexpected and unwanted disconnect handlers
    */
    @Override
    public void baseDetached(UsbDevice detachedDevice) {
        if (detachedDevice == unpluggable) { //  our own doing
            if (dismissable != null) {
                dismissable.setVisible(false);
            }
        }
        // Separately from the warning, a detached device that backs the base station has its
        // connections closed; no detachListener is notified on this path, unlike beltDetached.
        BaseStation baseStation = model.getBaseStation();
        if (baseStation.handlesDevice(detachedDevice)) {
            baseStation.closeConnections();
        }
    }

    @Override
    public void beltDetached(UsbDevice detachedDevice) {
        if (detachedDevice == unpluggable) { //  our own doing
            if (dismissable != null) {
                dismissable.setVisible(false);
            }
        }
        // Forwarded first to the auto-programmer dialog, which is registered as detachListener
        // only while manageAutoProgammer is showing it.
        if (detachListener != null) {
            detachListener.deviceDetached(detachedDevice);
        }
        BeltPack[] beltPacks = model.getBeltPacks();
        // Stops at the first pack whose handler owns the device, so at most one slot is closed per
        // detach.
        for (BeltPack beltPack : beltPacks) {
            if (beltPack.handlesDevice(detachedDevice)) {
                beltPack.closeConnections();
                break;
            }
        }
    }

    /*
    **************************************************************************
    * NetworkListener implementation
    **************************************************************************
    */
    @Override
    public void addConnection(Socket socket) {
        // Each accepted socket gets its own network handler and factory, using the listener
        // installed at that time. An IOException while wrapping the socket is shown as a network
        // error, and this method does nothing further with the socket.
        try {
            DeviceHandler deviceHandler = new NetDeviceHandler(socket);
            new DeviceFactory(deviceHandler, factoryListener);
        } catch (IOException ex) {
            Messages.stdErrBox(parent, NET_COMM_FAILED, ex);
        }
    }

    /*
    **************************************************************************
    * FactoryListener implementation
    **************************************************************************
    */
	/**
	 * Acts on a belt pack device becoming accessible.
	 * @param connected the newly connected belt pack
	 */
    @Override
    public void takeDelivery(final BeltPack connected) {
        // The belt tab is selected first so any error or dialog that follows appears over the
        // relevant panel.
        configTabs.setSelectedComponent(beltConfigPanel.getPanel());
        // A pack that needs firmware is not offered for slot assignment. After a finished update a
        // fresh DeviceFactory reads the pack again over the same handler and reports to
        // factoryListener, which doDeviceFirmware has reset to this object.
        if (connected.needsFwUpdate() || connected.inBootloader()) { // do fw immediately
            boolean programmed = doDeviceFirmware(connected);
            // get a new factory to get the beltpack model off the new firmware
            if (programmed) {
                new DeviceFactory(connected.getDeviceHandler(), factoryListener);
            }
        } else {
            // The pack must support the rule set currently stored in preferences. That same value
            // indexes RULE_NAMES to name the set in the error, and the pack is then left
            // unassigned.
            int rules = PreferenceManager.getFrequencyRules();
            if (!connected.isCapable(rules)) {
                Messages.stdErrBox(parent, String.format(NOT_CAPABLE,
                        RULE_NAMES[rules]));
                return;
            }
            // put up the auto-detected connection/programming dialog
            BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
            // double check that current belt model settings are as expected
            model.setBeltPacks(beltPacks);

            // The dialog offers a slot and a direction. readFrom makes the device's own settings
            // replace the slot; otherwise the panel's settings for that slot are kept and the
            // device connection is attached to them.
            BeltConnectedDialog dlg = new BeltConnectedDialog(parent, connected.getId(), beltPacks);
            dlg.setVisible(true);
            int connectedIndex = dlg.getSelectedIndex();
            if (connectedIndex == -1) {
                // no row chosen (every slot already connected): the pack is left unassigned
            } else if (dlg.readFrom()) {
                // The connected pack object itself replaces slot connectedIndex in both model and
                // panel.
                model.setBeltPack(connected, connectedIndex);
                beltConfigPanel.setBeltPack(connected, connectedIndex);
            } else {
                // The configured pack is kept, but the live handler and the country flags and
                // rules reported by the device are moved onto it, so later programming uses the
                // real hardware's connection and region limits.
                BeltPack selectedPack = dlg.getSelected();
                selectedPack.setDeviceHandler(connected.getDeviceHandler());
                selectedPack.setCountryFlags(connected.getCountryFlags());
                selectedPack.setCountryRules(connected.getCountryRules());
                model.setBeltPack(selectedPack, connectedIndex);
                // connect panel to status events based on current combo selection
                selectedPack.setStatusListener(beltConfigPanel.getStatusListener(connectedIndex));
                // writeTo programs the slot's settings into the device using the preference rules
                // already checked above; otherwise only the device id is recorded on the slot.
                if (dlg.writeTo()) {
                    boolean astroBandAllowed = PreferenceManager.getAstronomyBandAllowed();
                    new BeltPackProgrammer(selectedPack, rules, astroBandAllowed).startProgram();
                } else {
                    selectedPack.setConnectedId(connected.getId());
                }
            }
            dlg.dispose();
            configTabs.setSelectedComponent(beltConfigPanel.getPanel());
        }
    }

	/**
	 * Acts on a base station device becoming accessible.
	 *
	 * @param connected the newly connected base station
	 */
    @Override
    public void takeDelivery(final BaseStation connected) {
        configTabs.setSelectedComponent(baseConfigPanel.getPanel());
        // check firmware first
        if (connected.needsFwUpdate() || connected.inBootloader()) { // do fw immediately
            // A networked base in need of firmware only gets a message. A USB base is flashed, and
            // after a finished update it is read again by a fresh DeviceFactory.
            if (connected.isNetworked()) {
                Messages.stdErrBox(parent, FIRMWARE_NEEDED);
            } else {
                boolean programmed = doDeviceFirmware(connected);
                // get a new factory to get the base station model off the new firmware
                if (programmed) {
                    new DeviceFactory(connected.getDeviceHandler(), factoryListener);
                }
            }
        } else if (connected.isNetworked()) { // monitor it
            // put up the base status monitor panel
            if (configTabs.getTabCount() == 2) { // monitor tab not there yet
                // With only the base and belt tabs present the count is 2, so the monitor tab is
                // added once; later networked bases are added to the existing monitor panel.
                configTabs.add(baseMonitorPanel.getTitle(), baseMonitorPanel.getPanel());
            }
            baseMonitorPanel.addBaseStation(connected);
            configTabs.setSelectedComponent(baseMonitorPanel.getPanel());
        } else {
            // For a USB base the device's own rules win. If they differ from preferences,
            // preferences are updated, the title is refreshed, base conflicts are rechecked and
            // the first connected belt pack found unable to meet the new rules is disconnected.
            int rules = connected.getCountryRules();
            if (rules != PreferenceManager.getFrequencyRules()) { // adjust Title
                PreferenceManager.setFrequencyRules(rules);
                fileManager.adjustTitle();
                baseConfigPanel.checkConflicts();
                checkBeltPackCapabilities();
            }
            // put up the auto-detected connection/programming dialog
            configTabs.setSelectedComponent(baseConfigPanel.getPanel());
            // Offers the same read or write choice as for belt packs, without slot selection.
            // readFrom adopts the device's base station; otherwise the panel's station receives
            // the connection and the device's country data, and writeTo programs it.
            BaseConnectedDialog dlg = new BaseConnectedDialog(parent);
            dlg.setVisible(true);
            if (dlg.readFrom()) {
                model.setBaseStation(connected);
                baseConfigPanel.setBaseStation(connected);
            } else {
                BaseStation empaneled = baseConfigPanel.getBaseStation();
                empaneled.setDeviceHandler(connected.getDeviceHandler());
                empaneled.setCountryFlags(connected.getCountryFlags());
                empaneled.setCountryRules(connected.getCountryRules());
                model.setBaseStation(empaneled);
                // connect panel to status events
                empaneled.setStatusListener(baseConfigPanel);
                // Without writeTo, the panel's station simply keeps the live connection for later
                // programming.
                if (dlg.writeTo()) {
                    boolean astroBandAllowed = PreferenceManager.getAstronomyBandAllowed();
                    new BaseStationProgrammer(empaneled, astroBandAllowed).startProgram();
                }
            }
            dlg.dispose();
            configTabs.setSelectedComponent(baseConfigPanel.getPanel());
        }
    }

    /**
     * This listener answers false unconditionally.
     */
    @Override
    public boolean earlyDelivery() {
        return false;
    }

    /**
     * Uses the rules from preferences. Only the first connected pack that fails isCapable is
     * reported and disconnected before the scan stops, so of two incapable packs the second
     * remains connected.
     */
    private void checkBeltPackCapabilities() {
        BeltPack[] beltPacks = model.getBeltPacks();
        for (BeltPack beltPack : beltPacks) {
            if (beltPack.isConnected()) {
                int rules = PreferenceManager.getFrequencyRules();
                if (!beltPack.isCapable(rules)) {
                    configTabs.setSelectedComponent(beltConfigPanel.getPanel());
                    Messages.stdErrBox(parent, String.format(NOT_CAPABLE,
                            RULE_NAMES[rules]));
                    beltPack.closeConnections();
                    return;
                }
            }
        }
    }

    /*
    **************************************************************************
    * Menu bar control methods
    **************************************************************************
    */
    private void programBaseStation() {
        Protocol.log("Program Base Station");

        // The panel's base station is copied into the model before programming, so the programmer
        // sees unsaved edits.
        BaseStation baseStation = baseConfigPanel.getBaseStation();
        model.setBaseStation(baseStation);

        if (baseStation.isConnected()) {
            // The panel is registered for device and status events before startProgram, so events
            // from the run reach it.
            baseStation.addDeviceListener(baseConfigPanel);
            baseStation.setStatusListener(baseConfigPanel);
            boolean astroBandAllowed = PreferenceManager.getAstronomyBandAllowed();
            new BaseStationProgrammer(baseStation, astroBandAllowed).startProgram();
        } else {
            Messages.stdInfoBox(parent, NO_BASE_STATION);
        }

    }

    private void programBeltPack() {
        Protocol.log("Program Belt Pack");
        // Panel packs are copied into the model first. If any pack is connected, a selection
        // dialog chooses which to program; with none connected, the auto-programmer opens instead.
        BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
        model.setBeltPacks(beltPacks);
        boolean areAnyConnected = false;
        for (BeltPack beltPack : beltPacks) {
            if (beltPack.isConnected()) {
				areAnyConnected = true;
				break;
			}
        }
        if (areAnyConnected) {
            BeltProgrammerDialog dlg = new BeltProgrammerDialog(parent, beltPacks);
            dlg.setVisible(true);
            // Each selected pack gets its own programmer with the current preference rules and
            // astronomy-band setting.
            if (!dlg.canceled()) {
                int rules = PreferenceManager.getFrequencyRules();
                boolean astroBandAllowed = PreferenceManager.getAstronomyBandAllowed();
                for (BeltPack beltPack : dlg.getSelectedBeltPacks()) {
                    new BeltPackProgrammer(beltPack, rules, astroBandAllowed).startProgram();
                }
            }
        } else {
            doAutoProgram();
        }
    }


    /*
    **************************************************************************
    * ActionHandler implementation
    **************************************************************************
    */
    @Override
	public void setSupervisor(ActionHandler supervisor) {
		this.supervisor = supervisor;
	}

    /**
     * Every action is logged by name before dispatch. IDs not handled here go to supervisor, which
     * must have been set through setSupervisor beforehand.
     */
    @Override
	public void performAction(BaseAction bAction, ActionEvent ae) {
        Protocol.log(bAction.getName());
        switch (bAction.getID()) {
            // File menu
			case FILE_NEW:
                doNew();
				break;
            case FILE_OPEN:
                doOpen();
                break;
            case FILE_SAVE:
                doSave();
                break;
            case FILE_SAVE_AS:
                doSaveAs();
                break;
            // Quit and Exit share doExit, which returns without exiting if the user cancels the
            // save prompt.
            case FILE_QUIT:
            case FILE_EXIT:
                doExit();
                break;

            // Frequencies menu
            case FREQ_ALL_BASE_TO_BELTS:
            case FREQ_ALL_BELT_FROM_BASE:
                // Each menu pair names the same copy from the two ends: base receive frequencies
                // become belt transmit frequencies, and base transmit become belt receive.
                doMigrateAllFreqs();
                break;
            case FREQ_BASE_RX_TO_BELTS:
            case FREQ_BELT_TX_FROM_BASE:
                doMigrateRxFreqs();
                break;
            case FREQ_BASE_TX_TO_BELTS:
            case FREQ_BELT_RX_FROM_BASE:
                doMigrateTxFreqs();
                break;
            // Configure menu (and belt pack panel pop ups)
            case CONFIG_PASSCODES:
                doPasscodes();
                break;
            case CONFIG_CANNED_LABELS:
                doCannedLabels();
                break;

            // Configure/scene popup
            case SCENES_ADD_SCENE:  // clearPackIndex
                // No break: SCENES_ADD_SCENE clears the panel's pack index, then falls into
                // POPUPS_ADD_SCENE, so the menu opens the dialog with the index cleared while the
                // popup keeps the clicked pack.
                clearPackIndex();
            case POPUPS_ADD_SCENE:  // keeps the clicked pack index
                doAddScene();
                break;
            case SCENES_REMOVE_SCENES:
                doRemoveScenes();

                break;
            case SCENES_RENAME_SCENES:
                doRenameScenes();
                break;

            // Show menu item
            case SHOW_DEVICE_INFO:
                doDeviceInfo();
                 break;

            // Logging menu item
            case LOGGING_START_LOGGING:
                toggleLogging();
                break;
            case LOGGING_AUTO_LOGGING:
                toggleAutoLog();
                break;
            case LOGGING_SHOW_DIAGNOSTIC:
                doDiagnostic();
                break;

            // Programming menu items
            case CONFIG_PROGRAM_BELTS:
                // Menu programming always opens the auto-programmer, unlike the panel button,
                // which first offers the packs already connected.
                doAutoProgram();
                break;
			case CONFIG_UPLOAD_FIRMWARE:
				doFirmware();
				break;

            // Preferences menu
            case PREFS_CLEAR_PREFS:
                doClearPrefs();
                break;
            case PREFS_SOFTWARE_OPTIONS:
                doPreferences();
                break;

            // Help menu items
            case INSTALL_USB_DRIVERS:
                doUsbDrivers();
                break;
            case TROUBLE_SHOOTING_INFO:
                doTroubleShooting();
                break;


            // everything else goes to the supervisor
            default:
                supervisor.performAction(bAction, ae);
        }
    }

    /**
	 * Attempts to read the last used configuration file; the preference
	 * gets cleared if that file no longer exists.
	 */
	public void readLastFile() {
        // Loading goes through readFile, so unsaved edits still trigger the save prompt before the
        // stored file replaces them.
        String savedName = PreferenceManager.getConfigFile();
        if (savedName != null) {
            File file = new File(savedName);
            if (file.exists()) { //  attempt read
					readFile(savedName);
			} else { // orphaned reference
					PreferenceManager.clearConfigFile();
				}
			}
	}

    public void readFile(String filePath) {
        // Unsaved work is detected by the dirty flag or by panel edits not yet in the model.
        // Panels are copied into the model before asking, so a save writes what is on screen, and
        // Cancel aborts the load.
        if (fileManager.isDirty() || ChangeUtilities.isChanged(configTabs)) {
            setModelFromPanels();
            int response = fileManager.askToSave(model);
            if (response == JOptionPane.CANCEL_OPTION) {
				return;
			}
        }
        // Only paths ending in .uv1g are read; any other path is ignored after the prompt. A null
        // read keeps the current model, and unlike doOpen no live connections are transferred to
        // the loaded model.
        if (filePath.endsWith(".uv1g")) {
            Model mod = fileManager.readFile(filePath);
            if (mod != null) {
                setModel(mod);
            }
        }
    }

    /**
	 * This is the public access method for loading belt pack info
	 *
	 * @param owner
	 *            for any dialogs
	 * @return the belt packs from an opened config file, or null if cancelled.
	 */
	public BeltPack[] loadBeltPacks(Component owner) {
		// Reads a model only to return its belt packs; the current model and panels stay
		// unchanged.
		Model mod = fileManager.load(owner);
		if (mod != null) {
            return mod.getBeltPacks();
        }
        return null;
    }

    /**
     * Uses the same save prompt as readFile, then gives the fresh model the live connections
     * before the panels rebind.
     */
    private void doNew() {
        if (fileManager.isDirty() || ChangeUtilities.isChanged(configTabs)) {
            setModelFromPanels();
            int response = fileManager.askToSave(model);
            if (response == JOptionPane.CANCEL_OPTION) {
				return;
			}
        }
        Model mod = fileManager.doNew();
        // transferConnections reads the old model from this.model, so it must run before setModel
        // replaces it.
        transferConnections(mod);
        setModel(mod);
    }

    private void doOpen() {
        if (fileManager.isDirty() || ChangeUtilities.isChanged(configTabs)) {
            setModelFromPanels();
            int response = fileManager.askToSave(model);
			if (response == JOptionPane.CANCEL_OPTION) {
				return;
			}
        }
        // A null result keeps the current model and its connections untouched.
        Model mod = fileManager.doOpen();
        if (mod != null) {
            transferConnections(mod);
            setModel(mod);
        }
    }

	private void doSave() {
        setModelFromPanels();
        fileManager.doSave(model);
        // The change markers are reset right after the save call, whatever that call did.
        ChangeUtilities.setUnchanged(configTabs);
	}

	private void doSaveAs() {
        setModelFromPanels();
        fileManager.doSaveAs(model);
        ChangeUtilities.setUnchanged(configTabs);
	}

	/**
	 * Exits the JVM after the save prompt; on Cancel it returns and the application keeps running.
	 */
	public void doExit() {
        if (fileManager.isDirty() || ChangeUtilities.isChanged(configTabs)) {
            setModelFromPanels();
            int response = fileManager.askToSave(model);
			if (response == JOptionPane.CANCEL_OPTION) {
				return;
			}
        }

        logManager.close();

        // When keepCleared is false the window geometry is stored. The frame is restored to NORMAL
        // before its bounds are read, so the stored bounds are the unmaximized ones, while the
        // stored state is the value read before restoring, for example MAXIMIZED_BOTH.
        if (!PreferenceManager.keepCleared()) {
            int state = parent.getExtendedState();
            if (state != Frame.NORMAL) {
                parent.setExtendedState(Frame.NORMAL);
            }
            PreferenceManager.setMainFrameBounds(parent.getBounds());
            PreferenceManager.setMainFrameState(state);
		}

        // Every device connection in the model is closed before System.exit.
        BaseStation baseStation = model.getBaseStation();
        baseStation.closeConnections();
        BeltPack[] beltPacks = model.getBeltPacks();
		for (BeltPack beltPack : beltPacks) {
            beltPack.closeConnections();
        }

        System.exit(0);
	}

    /**
     * Copies on-screen edits into the model; it runs before every save, save prompt and
     * programming step so the model matches the panels.
     */
    private void setModelFromPanels() {
        model.setBaseStation(baseConfigPanel.getBaseStation());
        model.setBeltPacks(beltConfigPanel.getBeltPacks());
    }

    private void toggleLogging() {
        boolean logging = logManager.isLogging();
        logging = !logging;
        logManager.setLogging(logging);
    }
    /**
     * Turning auto logging on checks the log path and starts logging at once; turning it off only
     * updates the preference here.
     */
    private void toggleAutoLog() {
        boolean autoLogging = PreferenceManager.getAutoLogging();
        autoLogging = !autoLogging;
        if (autoLogging) {
            logManager.checkAutoLogPath();
            logManager.startAutoLogging();
        }
		PreferenceManager.setAutoLogging(autoLogging);
    }
    private void doDiagnostic() {
        if (dialogger == null) {
            dialogger = new LoggerDialog(parent);
		}
        dialogger.setVisible(true);
    }

    /**
     * The order depends on the selected tab. On the base tab the base dialog comes before the belt
     * pack dialogs, on the belt tab it comes after them, and on the monitor tab the base is not
     * shown at all. For example, with the monitor tab selected and only a base connected,
     * deviceCount stays 0 and NO_DEVICES is shown.
     */
    private void doDeviceInfo() {
        BaseStation baseStation = model.getBaseStation();
        // precedence given to base station if it's the current tab
        int deviceCount = 0;
        if ((configTabs.getSelectedComponent() == baseConfigPanel.getPanel())
                && baseStation.isConnected()) {
            deviceCount++;
            DeviceInfoDialog infoDialog = new DeviceInfoDialog(parent,
                    baseStation);
            infoDialog.setVisible(true);
        }
        BeltPack[] beltPacks = model.getBeltPacks();
        for (BeltPack beltPack : beltPacks) {
            if (beltPack.isConnected()) {
                deviceCount++;
                DeviceInfoDialog infoDialog = new DeviceInfoDialog(parent, beltPack);
                infoDialog.setVisible(true);
            }
        }
        if ((configTabs.getSelectedComponent() == beltConfigPanel.getPanel())
                && baseStation.isConnected()) {
            deviceCount++;
            DeviceInfoDialog infoDialog = new DeviceInfoDialog(parent,
                    baseStation);
            infoDialog.setVisible(true);
        }
        if (deviceCount == 0) {
            Messages.stdInfoBox(parent, NO_DEVICES);
        }
    }

    /**
     * While the dialog is shown, newly identified devices are delivered to it; the previous
     * listener, not necessarily this object, is restored afterwards.
     */
    private void doTroubleShooting() {
        TroubleShooterDialog tsDialog = new TroubleShooterDialog(parent, model, logManager);
        FactoryListener lastListener = factoryListener;
        factoryListener = tsDialog;
        tsDialog.setVisible(true);
        factoryListener = lastListener;
        tsDialog.dispose();
    }

	private void doUsbDrivers() {
		UsbDriversDialog dlg = new UsbDriversDialog(parent);
		dlg.setVisible(true);
		dlg.dispose();
    }

    /**
     * Base conflicts are checked first, then base receive frequencies become the belts' transmit
     * set and base transmit frequencies become the belts' receive set.
     */
    private void doMigrateAllFreqs() {
        baseConfigPanel.checkConflicts();
        beltConfigPanel.setTxFrequencies(baseConfigPanel.getRxFrequencies());
        beltConfigPanel.setRxFrequencies(baseConfigPanel.getTxFrequencies());
    }
    private void doMigrateRxFreqs() {
        baseConfigPanel.checkConflicts();
        beltConfigPanel.setTxFrequencies(baseConfigPanel.getRxFrequencies());
    }
    private void doMigrateTxFreqs() {
        baseConfigPanel.checkConflicts();
        beltConfigPanel.setRxFrequencies(baseConfigPanel.getTxFrequencies());
    }

    /**
     * Selects the belt tab and copies the panel's packs into the model before handing a new
     * auto-programmer dialog to manageAutoProgammer.
     */
    private void doAutoProgram() {
        configTabs.setSelectedComponent(beltConfigPanel.getPanel());
        BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
        model.setBeltPacks(beltPacks);

        BaseDialog programer = new AutoProgrammerDialog(parent, beltPacks);
        manageAutoProgammer(programer);
    }

    /**
     * The dialog must implement both FactoryListener and DetachListener, or these casts throw
     * ClassCastException. While it is visible it receives identified devices and belt detaches;
     * after setVisible returns, detachListener is cleared and the previous factory listener is
     * restored.
     */
    public void manageAutoProgammer(BaseDialog programer) {
        FactoryListener lastFactoryListener = factoryListener;
        factoryListener = (FactoryListener) programer;
        detachListener = (DetachListener) programer;
        programer.setVisible(true);
        detachListener = null;
        factoryListener = lastFactoryListener;
        programer.dispose();
    }

    /**
     * Unlike manageAutoProgammer, no detach listener is set, the factory listener is reset to this
     * object rather than to the previous one, and the configurator is not disposed here.
     */
    public void manageBeltsConfig(BaseDialog configurator) {
        factoryListener = (FactoryListener) configurator;
        configurator.setVisible(true);
        factoryListener = this;
    }

    /**
     * Counts the connected devices. With more than one, a warning is shown but the update still
     * goes ahead on the device chosen by the selected tab.
     */
    private void doFirmware() {
        // count the connected devices and warn if more than one
        int numberConnected = 0;
        if (model.getBaseStation().isConnected()) {
            numberConnected++;
        }
        BeltPack[] beltPacks = model.getBeltPacks();
        for (BeltPack beltPack : beltPacks) {
            if (beltPack.isConnected()) {
                numberConnected++;
            }
        }
        if (numberConnected > 1) {
            Messages.stdWarningBox(parent, CONNECT_ONE);
        }
        // if base is selected use base station
		if (configTabs.getSelectedComponent() == baseConfigPanel.getPanel()) {
            // On the base tab a connected base is flashed and the method returns whatever the
            // outcome. An unconnected base falls through, fails the belt-tab test below and ends
            // at NO_DEVICES.
            BaseStation baseStation = model.getBaseStation();
            if (baseStation.isConnected()) {
				if (doDeviceFirmware(baseStation)) {
					baseStation.setStatusListener(baseConfigPanel);
				}
				return;
			}
		}
        // else if belt pack check those
		if (configTabs.getSelectedComponent() == beltConfigPanel.getPanel()) {
            BeltPack[] packs = model.getBeltPacks();
            // Only the first connected pack is flashed; after a finished update its index i
            // selects the matching panel status listener.
            for (int i = 0; i < packs.length; i++) {
                BeltPack beltPack = packs[i];
                if (beltPack.isConnected()) {
					if (doDeviceFirmware(beltPack)) {
						beltPack.setStatusListener(beltConfigPanel.getStatusListener(i));
					}
					return;
				}
			}
        }
        // no connected device for the selected tab
        Messages.stdInfoBox(parent, NO_DEVICES);
    }

    /*
    **************************************************************************
    * Belt Pack specific methods
    **************************************************************************
    */
    private void clearPackIndex() {
        beltConfigPanel.clearPackIndex();
    }

    /**
     * The dialog starts from the panel's current pack index, which SCENES_ADD_SCENE clears first.
     * Selections are read by pack position, so selection i targets beltPacks[i]; each targeted
     * pack gets the scene, then model, panel and dirty flag are updated.
     */
    private void doAddScene() {
        AddSceneDialog dlg = new AddSceneDialog(parent,
                beltConfigPanel.getBeltPacks(),
                beltConfigPanel.getPackIndex());
        dlg.setVisible(true);
        if (!dlg.canceled()) {
            configTabs.setSelectedComponent(beltConfigPanel.getPanel());
            BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
            String sceneName = dlg.getSceneName();
            boolean[] targeted = dlg.getSelections();
            for (int i = 0; i < beltPacks.length; i++) {
                if (targeted[i]) {
                    beltPacks[i].addScene(sceneName);
                }
            }
            model.setBeltPacks(beltPacks);
            beltConfigPanel.setBeltPacks(beltPacks);
            fileManager.setDirty(true);
        }
        dlg.dispose();
    }

    private void doRemoveScenes() {
        RemoveScenesDialog dlg = new RemoveScenesDialog(parent,
                beltConfigPanel.getBeltPacks());
        dlg.setVisible(true);
        if (!dlg.canceled()) {
            configTabs.setSelectedComponent(beltConfigPanel.getPanel());
            BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
            for (int i = 0; i < beltPacks.length; i++) {
                boolean[] toDelete = dlg.getSelections(i);
                // Removal runs from the highest index down, so deleting one scene does not shift
                // the positions still to be checked. With selections {true, false, true}, scene 2
                // is removed, then scene 0.
                for (int j = toDelete.length - 1; -1 < j; j--) {
                    if (toDelete[j]) {
                        beltPacks[i].removeScene(j);
                    }
                }
            }
            model.setBeltPacks(beltPacks);
            beltConfigPanel.setBeltPacks(beltPacks);
            fileManager.setDirty(true);
        }
        dlg.dispose();
    }

    private void doRenameScenes() {
        RenameScenesDialog dlg = new RenameScenesDialog(parent,
                beltConfigPanel.getBeltPacks());
        dlg.setVisible(true);
        if (!dlg.canceled()) {
            configTabs.setSelectedComponent(beltConfigPanel.getPanel());
            BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
            for (int i = 0; i < beltPacks.length; i++) {
                // Each pack receives the full list of names edited for its position.
                beltPacks[i].renameScenes(dlg.getSceneNames(i));
            }
            model.setBeltPacks(beltPacks);
            beltConfigPanel.setBeltPacks(beltPacks);
            fileManager.setDirty(true);
        }
        dlg.dispose();
    }

    /**
     * Passcode settings of both panels are edited together. They are written back whenever the
     * dialog is not cancelled, but the file is marked dirty only if the dialog reports a change.
     */
    private void doPasscodes() {
        PasscodesDialog dlg = new PasscodesDialog(parent,
                baseConfigPanel.getPasscodeSettings(),
                beltConfigPanel.getPasscodeSettings(),
                beltConfigPanel.getBeltIds());
        dlg.setVisible(true);
        if (!dlg.canceled()) {
            baseConfigPanel.setPasscodeSettings(dlg.getBaseSettings());
            beltConfigPanel.setPasscodeSettings(dlg.getBeltSettings());
            if (dlg.isChanged()) {
				fileManager.setDirty(true);
			}
        }
        dlg.dispose();
    }

    /**
     * Reached only by a ctrl+shift+alt click on the base panel. After the dialog the title is
     * refreshed, and out-of-range frequencies in either panel bring up a warning. If the base has
     * them while the belt tab is showing, switching to the base tab fires the tab change listener,
     * which runs the base conflict check; belt conflicts and belt capabilities are rechecked in
     * every case.
     */
    private void changeCountryRules() {
        CountryRulesDialog dlg = new CountryRulesDialog(parent, model.getBaseStation());
        dlg.setVisible(true);
        if (!dlg.canceled()) {
            fileManager.adjustTitle();
            boolean baseChanged = baseConfigPanel.hasBadFrequencies();
            boolean beltChanged = beltConfigPanel.hasBadFrequencies();
            if (baseChanged || beltChanged) {
                Messages.stdWarningBox(parent, FREQS_ADJUSTED);
            }
            if (baseChanged && configTabs.getSelectedComponent() == beltConfigPanel.getPanel()) {
                configTabs.setSelectedComponent(baseConfigPanel.getPanel());
            } else {
                baseConfigPanel.checkConflicts();
            }
            beltConfigPanel.checkConflicts();
            checkBeltPackCapabilities();
        }
        dlg.dispose();
    }

    /**
     * Follows the passcode pattern: labels are written back unless cancelled, and dirty is set
     * only when the dialog reports a change.
     */
    private void doCannedLabels() {
        CannedLabelsDialog dlg = new CannedLabelsDialog(parent,
                beltConfigPanel.getCannedLabels(),
                beltConfigPanel.getBeltIds());
        dlg.setVisible(true);
        if (!dlg.canceled()) {
            beltConfigPanel.setCannedLabels(dlg.getCannedLabels());
            if (dlg.isChanged()) {
                fileManager.setDirty(true);
            }
        }
        dlg.dispose();
    }

    /**
     * Returns true only when the firmware dialog reports it finished. Networked devices, and
     * devices whose update info flags old hardware, are refused with a message. While the dialog
     * is up it is the factory listener, so devices identified meanwhile reach it; afterwards the
     * listener is reset to this object, not to any earlier one.
     */
    private boolean doDeviceFirmware(Device device) {
        if (device.isNetworked()) {
            Messages.stdErrBox(parent, IF_FIRMWARE_USB);
            return false;
        }
        // A null update info is not treated as old hardware, so the firmware dialog still opens.
        if (device.getUpdateInfo() != null && device.getUpdateInfo().isOldHardware()) {
                Messages.stdErrBox(parent, OLD_HARDWARE);
                return false;
        } else {
            FirmwareDialog dlg = new FirmwareDialog(parent, device);
            factoryListener = dlg;
            dlg.setVisible(true);
            factoryListener = this;
            boolean programmed = dlg.wasFinished();
            dlg.dispose();
            return programmed;
        }
    }

    private void doPreferences() {
        PreferencesDialog dlg = new PreferencesDialog(parent);
        dlg.setVisible(true);
        dlg.dispose();
    }

    private void doClearPrefs() {
        PreferenceManager.clearAll();
    }

    /**
     * Copies the device handler, country flags and country rules from the current model's base
     * station and from belt pack slots 0 to 5 onto the matching objects in mod, so a new or opened
     * configuration stays attached to the plugged-in hardware. It must run while this.model still
     * holds the old model.
     */
    private void transferConnections(Model mod) {
        // move current connections to replacement devices
        Model lastModel = model;
        BaseStation lastbase = lastModel.getBaseStation();
        BaseStation newbase = mod.getBaseStation();
        newbase.setDeviceHandler(lastbase.getDeviceHandler());
        newbase.setCountryFlags(lastbase.getCountryFlags());
        newbase.setCountryRules(lastbase.getCountryRules());
        for (int i = 0; i < 6; i++) {
            BeltPack last = lastModel.getBeltPack(i);
            BeltPack newpack = mod.getBeltPack(i);
            newpack.setDeviceHandler(last.getDeviceHandler());
            newpack.setCountryFlags(last.getCountryFlags());
            newpack.setCountryRules(last.getCountryRules());
        }
    }
}
