/*
 * ModelManager holds the current Model and keeps the base station panel, the belt pack panel, the
 * file manager and USB device events in step with it. Hub events arrive through the attach and
 * detach callbacks. Configured devices are handed to a DeviceFactory, which later calls
 * takeDelivery on whichever FactoryListener is current. That is normally this object, but a
 * firmware or auto-program dialog takes its place while it is open. Menu actions come in through
 * performAction, and most edits first copy the panels' base station and belt packs into the model,
 * so the panels hold the current values.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.actions.ActionHandler;
import com.pelnetro.uv1g.actions.BaseAction;
import com.pelnetro.uv1g.comm.BaseStationProgrammer;
import com.pelnetro.uv1g.comm.BeltPackProgrammer;
import com.pelnetro.uv1g.comm.DeviceFactory;
import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.comm.HubListener;
import com.pelnetro.uv1g.comm.UsbHubManager;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.widget.ChangeUtilities;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
 * This class is responsible for most model state management functions, as well
 * as acting as a central hub for much of the UI functions.
 * 
 */

public class ModelManager implements ActionHandler, HubListener, FactoryListener {
	//
	// Instance Data
	//
	private Model			model;				// Information model (all the values)
	private FileManager		fileManager;		// File I/O
	private Frame			parent;				// Parent frame to act as parent for most dialogs
	private ActionHandler	supervisor;			// Action manager
	private JTabbedPane		configTabs;			// Main tabbed pane
	private BaseConfigPanel	baseConfigPanel;	// Main base station panel
	private BeltConfigPanel	beltConfigPanel;	// Main belt pack panel
	private ModelMonitor	modelMonitor;		// Reports model changes to the file manager
	private UsbHubManager	usbHubManager;		// Creates event when hubs get plugged and unplugged
	/**
	 * This is this object except while a firmware or auto-program dialog is open; handleAttached
	 * compares it with this to decide whether DeviceFactory suppresses its messages.
	 */
	private FactoryListener factoryListener;	// Receives devices from the DeviceFactory
	private LogManager		logManager;
	/**
	 * Created on the first diagnostic request and reused afterwards.
	 */
	private LoggerDialog	dialogger;
	/**
	 * Both this and unpluggable are non-null only while the not-configured dialog is blocking
	 * inside handleAttached.
	 */
	private JDialog			dismissable;		// "Device not ready" dialog, hidden when the device is unplugged
	/**
	 * Compared by reference in the detach handlers to find the device whose warning dialog should
	 * close.
	 */
	private UsbDevice		unpluggable;
	//
	// Static Data
	//
	private enum Key { USB_COMM_FAILED, NOT_CONFIGURED, NO_DEVICES, NO_BASE_STATION, NO_BELT_PACKS };
	
	/**
	 * Resolved once at class load, one string per Key constant.
	 */
	private static final I18N	INTL	= new I18N(ModelManager.class);
	private static final String	USB_COMM_FAILED	= INTL.getString(Key.USB_COMM_FAILED);
	private static final String NOT_CONFIGURED	= INTL.getString(Key.NOT_CONFIGURED);
	private static final String NO_DEVICES		= INTL.getString(Key.NO_DEVICES);
	private static final String NO_BASE_STATION	= INTL.getString(Key.NO_BASE_STATION);
	private static final String NO_BELT_PACKS	= INTL.getString(Key.NO_BELT_PACKS);
	
	/**
	 * The model is created before the monitor that watches it, and the panels are loaded through
	 * setModel before addWiring attaches listeners to them.
	 */
	public ModelManager(FileManager fm, Frame parent, JTabbedPane tabs, BaseConfigPanel bcp, BeltConfigPanel bel) {
		this.model = Model.createModel();
		this.modelMonitor = new ModelMonitor(model);
		this.dialogger = null;
		this.dismissable = null;
		this.unpluggable = null;
		this.fileManager = fm;
		this.parent = parent;
		this.configTabs = tabs;
		this.baseConfigPanel = bcp;
		this.beltConfigPanel = bel;
		setModel(model);
		addWiring();
		logManager = new LogManager(parent);
		// Start device monitoring a second from now
		final Timer timer = new Timer();
		// One-shot timer: after 1000 ms the hub manager is built on the timer thread, and cancel
		// ends that thread, so no hub callbacks arrive during the first second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() { 
				usbHubManager = new UsbHubManager(ModelManager.this);
				timer.cancel();
			}
		}, 1000);
		factoryListener = this;
	}
	
	/**
	 * Connects panel buttons, the canned-label column title, tab changes and focus changes to the
	 * methods of this class.
	 */
	private void addWiring() {
		baseConfigPanel.addProgramButtonListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						programBaseStation();
					}
		});
		beltConfigPanel.addProgramButtonListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						programBeltPack();
					}
		});		
		// Clicking the canned label column title opens the canned labels dialog
		BeltPackRow.getTopTitles()[4].addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				doCannedLabels();
			}
		});
		// Whenever the selected tab changes, run the check conflicts functions
		// that will synchronize the potential base station and belt pack channel conflict markers
		configTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				baseConfigPanel.checkConflicts();
				beltConfigPanel.checkConflicts();
			}
		});
		// The monitor reports model changes to the file manager so its dirty flag follows edits.
		modelMonitor.addDirtyListener(fileManager);
		ChangeUtilities.addFocusChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// The changed flag is only refreshed from the tabs while the file is not yet
				// dirty; once dirty, focus changes leave the state alone.
				if (!fileManager.isDirty()) {
					fileManager.setChanged(ChangeUtilities.isChanged(configTabs));
				}
			}
		});
	}
	
	/**
	 * Points the panels and the monitor at the given model so that display and dirty tracking
	 * follow whichever model is current.
	 */
	private void setModel(Model model) {
		this.model = model;
		baseConfigPanel.setBaseStation(model.getBaseStation());
		beltConfigPanel.setBeltPacks(model.getBeltPacks());
		modelMonitor.setModel(model);
	}
	
	/**
	 * Receive connected devices from the UsbHubManager
	 * Pass configured ones to the DeviceFactory for initialization
	 */
	@Override
	public void baseAttached(UsbDevice newDevice) {
		handleAttached(newDevice);
	}
	
	@Override
	public void beltAttached(UsbDevice newDevice) {
		handleAttached(newDevice);
	}
	
	/**
	 * Configured devices go to a DeviceFactory bound to the current factoryListener, with messages
	 * suppressed whenever a dialog holds that role. Unconfigured devices raise a modal warning
	 * instead.
	 */
	private void handleAttached(UsbDevice newDevice) {
		if (newDevice.isConfigured()) {
			try {
				DeviceHandler deviceHandler = new DeviceHandler(newDevice);
				boolean supressMessage = factoryListener != this;
				new DeviceFactory(deviceHandler, factoryListener, supressMessage);
			} catch (UsbException ue) {
				Messages.stdErrBox(parent, USB_COMM_FAILED, ue);
			}
		} else {
			// The dialog is modal, so setVisible blocks here until the user closes it or a detach
			// callback hides it; unpluggable is set only for that span.
			dismissable = new JOptionPane(NOT_CONFIGURED, JOptionPane.WARNING_MESSAGE).createDialog(parent, "Device Not Ready");
			unpluggable = newDevice;
			dismissable.setVisible(true);
			unpluggable = null;
			dismissable = null;
		}
	}
	
	@Override
	public void baseDetached(UsbDevice detached) {
		// Hides the not-configured warning if the device being removed is the one it was shown
		// for.
		if (detached == unpluggable && dismissable != null) {
			dismissable.setVisible(false);
		}
		BaseStation modelBase = model.getBaseStation();
		// Connections close only when the model's base station is bound to this device; other
		// devices are ignored.
		if (modelBase.handlesDevice(detached)) {
			modelBase.closeConnections();
		}
	}

	@Override
	public void beltDetached(UsbDevice detached) {
		if (detached == unpluggable && dismissable != null) {
			dismissable.setVisible(false);
		}
		BeltPack[] modelBeltPacks = model.getBeltPacks();
		// Only the first belt pack that handles the device is closed.
		for (BeltPack bp : modelBeltPacks) {
			if (bp.handlesDevice(detached)) {
				bp.closeConnections();
				break;
			}
		}
	}

	/**
	 * The DeviceFactory passes the initialized Belt Pack to this object for further action.
	 * If it needs a firmware update the firmware dialog is shown, otherwise the user
	 * matches it up to a belt pack of the model.
	 */
	@Override
	public void takeDelivery(BeltPack connected) {
		// Brings the belt tab forward before the dialog, and again after it closes, so the user
		// sees the slot being filled.
		configTabs.setSelectedComponent(beltConfigPanel.getPanel());
		if (!connected.needsFwUpdate() && !connected.inBootloader()) {		// Device ready, no firmware update needed?
			BeltPack[] packs = beltConfigPanel.getBeltPacks();
			// The panel's packs are copied into the model first so the dialog offers the current
			// edits as targets.
			model.setBeltPacks(packs);
			BeltConnectedDialog dialogger = new BeltConnectedDialog(parent, connected.getId(), packs);
			dialogger.setVisible(true);
			int index = dialogger.getSelectedIndex();
			// Reading from the device puts the connected pack itself into the chosen slot of both
			// the model and the panel. Otherwise the panel's pack in that slot keeps its settings
			// and takes over the device's handler.
			if (dialogger.readFrom()) {
				model.setBeltPack(connected, index);
				beltConfigPanel.setBeltPack(connected, index);
			} else {
				BeltPack ui = dialogger.getSelected();
				ui.setDeviceHandler(connected.getDeviceHandler());		// Make sure UI knows about connections
				model.setBeltPack(ui, index);
				ui.setStatusListener(beltConfigPanel.getStatusListener(index));	// It's now online, let UI update status
				// Writing pushes the panel settings to the device. Without writing, the slot only
				// records the connected id.
				if (dialogger.writeTo()) {
					new BeltPackProgrammer(ui, parent).startProgram();	// Fire and forget programmer
				} else {												// If we're not going to program it, note
					ui.setConnectedId(connected.getId());				// the connected BP as connected
				}
			}
			dialogger.dispose();
			configTabs.setSelectedComponent(beltConfigPanel.getPanel());
		} else {
			// Devices needing new firmware or sitting in the bootloader skip the matching dialog
			// and go to the firmware dialog.
			doDeviceFirmware(connected);
		}
	}
	
	@Override
	public void takeDelivery(BaseStation connected) {
		// Mirrors the belt pack path, but a base station has a single slot, so the dialog asks
		// only whether to read from or write to the device.
		configTabs.setSelectedComponent(baseConfigPanel.getPanel());
		if (!connected.needsFwUpdate() && !connected.inBootloader()) {		// Device ready, no firmware update needed?
			BaseConnectedDialog dialogger = new BaseConnectedDialog(parent);
			dialogger.setVisible(true);
			if (dialogger.readFrom()) {
				model.setBaseStation(connected);
				baseConfigPanel.setBaseStation(connected);
			} else {
				// The panel's base station keeps its settings and becomes the connected one by
				// taking the device handler.
				BaseStation ui = baseConfigPanel.getBaseStation();
				ui.setDeviceHandler(connected.getDeviceHandler());		// Make sure UI knows about connections
				model.setBaseStation(ui);
				ui.setStatusListener(baseConfigPanel);					// It's now online, let UI update status
				if (dialogger.writeTo()) {
					new BaseStationProgrammer(ui, parent).startProgram();	// Fire and forget programmer
				}
			}
			dialogger.dispose();
			configTabs.setSelectedComponent(baseConfigPanel.getPanel());
		} else {
			doDeviceFirmware(connected);
		}
	}
	
	/**
	 * The panel's base station is copied into the model first, then programmed only if a device is
	 * attached. Before programming, the panel is registered for device and status events.
	 */
	private void programBaseStation() {
		BaseStation baseStation = baseConfigPanel.getBaseStation();
		model.setBaseStation(baseStation);
		if (baseStation.isConnected()) {
			baseStation.addDeviceListener(baseConfigPanel);
			baseStation.setStatusListener(baseConfigPanel);
			new BaseStationProgrammer(baseStation, parent).startProgram();
		} else {
			Messages.stdInfoBox(parent, NO_BASE_STATION);
		}
	}
	
	/**
	 * With at least one pack connected, the user picks which connected packs to program. With none
	 * connected, it falls back to the auto-program dialog.
	 */
	private void programBeltPack() {
		BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
		model.setBeltPacks(beltPacks);
		boolean canProgram = false;
		for (BeltPack bp : beltPacks) {
			if (bp.isConnected()) {
				canProgram= true;
				break;
			}
		}
		if (canProgram) {
			BeltProgrammerDialog bpd = new BeltProgrammerDialog(parent, beltPacks);
			bpd.setVisible(true);
			if (!bpd.canceled()) {
				BeltPack[] selected = bpd.getSelectedBeltPacks();
				// Each selected pack gets its own programmer started without waiting for it to
				// finish.
				for (BeltPack s : selected) {
					new BeltPackProgrammer(s, parent).startProgram();
				}
			}
		} else {
			doAutoProgram();
		}
	}
	
	@Override
	public void setSupervisor(ActionHandler handler) {
		this.supervisor = handler;
	}
	
	/**
	 * Maps action ids to handlers; paired ids share one handler, e.g. FILE_QUIT and FILE_EXIT both
	 * exit, and each base-to-belt frequency id matches its belt-from-base twin.
	 */
	@Override
	public void performAction(BaseAction action, ActionEvent evt) {
		switch (action.getID()) {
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
		case FILE_QUIT:
			doExit();
			break;
		case FILE_EXIT:
			doExit();
			break;
		case LOGGING_START_LOGGING:
			toggleLogging();
			break;
		case LOGGING_AUTO_LOGGING:
			toggleAutoLog();
			break;
		case LOGGING_SHOW_DIAGNOSTIC:
			doDiagnostic();
			break;
		case SHOW_DEVICE_INFO:
			doDeviceInfo();
			break;
		case FREQ_ALL_BASE_TO_BELTS:
			doMigrateAllFreqs();
			break;
		case FREQ_ALL_BELT_FROM_BASE:
			doMigrateAllFreqs();
			break;
		case FREQ_BASE_RX_TO_BELTS:
			doMigrateRxFreqs();
			break;
		case FREQ_BELT_TX_FROM_BASE:
			doMigrateRxFreqs();
			break;
		case FREQ_BASE_TX_TO_BELTS:
			doMigrateTxFreqs();
			break;
		case FREQ_BELT_RX_FROM_BASE:			
			doMigrateTxFreqs();
			break;
		case CONFIG_PASSCODES:
			doPasscodes();
			break;
		case CONFIG_CANNED_LABELS:
			doCannedLabels();
			break;
		case CONFIG_PROGRAM_BELTS:
			doAutoProgram();
			break;
		case CONFIG_UPLOAD_FIRMWARE:
			doFirmware();
			break;
		// No break: the menu version clears the preselected pack index, then falls through to the
		// same dialog the popup uses, which keeps its index.
		case SCENES_ADD_SCENE:
			clearPackIndex();
		case POPUPS_ADD_SCENE:
			doAddScene();
			break;
		case SCENES_REMOVE_SCENES:
			doRemoveScenes();
			break;
		case SCENES_RENAME_SCENES:
			doRenameScenes();
			break;
		case PREFS_ALLOW_ASTROBAND:
			doAstroBand();
			break;
		case PREFS_SOFTWARE_OPTIONS:
			doPreferences();
			break;
		case PREFS_CLEAR_PREFS:
			doClearPrefs();
			break;
		default:
			// Ids not handled here are forwarded, so setSupervisor must have been called before
			// any such action arrives.
			supervisor.performAction(action, evt);
		}
	}
	
	/**
	 * Opens the project file at the given path as the model
	 * @param path path of the project file
	 */
	public void readFile(String path) {
		// Prevent non project files from being opened as models
		if (path.endsWith(".uv1g")) {
			// A null result leaves the current model in place. Unlike doNew and doOpen, no
			// connections are carried over here.
			Model newModel = fileManager.readFile(path);
			if (newModel != null) {
				setModel(newModel);
			}
		}
	}
	
	private void doNew() {
		// Unsaved work counts both the dirty flag and any changed panel field; choosing cancel in
		// the save prompt aborts the new file.
		if (fileManager.isDirty() || ChangeUtilities.isChanged(configTabs)) {
			if (fileManager.askToSave(model) == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}
		Model newModel = fileManager.doNew();
		// Must run before setModel, because transferConnections reads the old model through the
		// model field.
		transferConnections(newModel);
		setModel(newModel);
	}
	
	private void doOpen() {
		if (fileManager.isDirty() || ChangeUtilities.isChanged(configTabs)) {
			if (fileManager.askToSave(model) == JOptionPane.CANCEL_OPTION) {
				return;	
			}
		}
		Model newModel = fileManager.doOpen();
		if (newModel != null) {
			transferConnections(newModel);
			setModel(newModel);
		}
	}
	
	private void doSave() {
		// The model is refreshed from the panels before writing, and the panels' changed markers
		// are reset after the save.
		model.setBaseStation(baseConfigPanel.getBaseStation());
		model.setBeltPacks(beltConfigPanel.getBeltPacks());
		fileManager.doSave(model);
		ChangeUtilities.setUnchanged(configTabs);
	}
	
	private void doSaveAs() {
		model.setBaseStation(baseConfigPanel.getBaseStation());
		model.setBeltPacks(beltConfigPanel.getBeltPacks());
		fileManager.doSaveAs(model);
		ChangeUtilities.setUnchanged(configTabs);
	}
	
	public void doExit() {
		// Same save prompt as doNew; cancel keeps the application running.
		if (fileManager.isDirty() || ChangeUtilities.isChanged(configTabs)) {
			if (fileManager.askToSave(model) == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}
		logManager.close();
		if (!PreferenceManager.keepCleared()) {
			// The frame is set back to NORMAL before its bounds are read, so the saved bounds are
			// the normal size, while the saved state is the one it had before, e.g. maximized.
			int state = parent.getExtendedState();
			if (state != Frame.NORMAL) {
				parent.setExtendedState(Frame.NORMAL);
			}
			PreferenceManager.setMainFrameBounds(parent.getBounds());
			PreferenceManager.setMainFrameState(state);
		}
		// All device connections are closed before System.exit ends the process; this method does
		// not return unless the user cancels.
		BaseStation station = model.getBaseStation();
		station.closeConnections();
		for (BeltPack bp : model.getBeltPacks()) {
			bp.closeConnections();
		}
		System.exit(0);
	}
	
	private void toggleLogging() {
		boolean logging = logManager.isLogging();
		logging = !logging;
		logManager.setLogging(logging);
	}

	private void toggleAutoLog() {
		boolean autoLog = PreferenceManager.getAutoLogging();
		autoLog = !autoLog;
		// The log path is checked only when auto logging is being turned on.
		if (autoLog) {
			logManager.checkAutoLogPath();
		}
		PreferenceManager.setAutoLogging(autoLog);
	}

	private void doDiagnostic() {
		if (dialogger == null) {
			dialogger = new LoggerDialog(parent);
		}
		dialogger.setVisible(true);
	}
	
	/**
	 * Shows one dialog per connected device. The base station comes first if the base tab is
	 * selected and last if the belt tab is. For example, with the base tab selected, the base and
	 * two packs connected, three dialogs appear, base first. With neither tab selected, the base
	 * is not shown.
	 */
	private void doDeviceInfo() {
		BaseStation base = model.getBaseStation();
		int connectedCount = 0;
		if (configTabs.getSelectedComponent() == baseConfigPanel.getPanel()) {
			if (base.isConnected()) {
				++connectedCount;
				DeviceInfoDialog did = new DeviceInfoDialog(parent, base);
				did.setVisible(true);
			}
		}
		for (BeltPack bp : model.getBeltPacks()) {
			if (bp.isConnected()) {
				++connectedCount;
				DeviceInfoDialog did = new DeviceInfoDialog(parent, bp);
				did.setVisible(true);
			}
		}
		if (configTabs.getSelectedComponent() == beltConfigPanel.getPanel()) {
			if (base.isConnected()) {
				++connectedCount;
				DeviceInfoDialog did = new DeviceInfoDialog(parent, base);
				did.setVisible(true);
			}
		}
		if (connectedCount == 0) {
			Messages.stdInfoBox(parent, NO_DEVICES);
		}
	}
	
	/**
	 * Crosses the directions: each belt pack transmits on the base receive frequencies and
	 * receives on the base transmit frequencies. Base conflicts are checked before copying.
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
	 * While the modal dialog is open, it receives newly initialized devices in place of this
	 * object; the listener is restored as soon as the dialog closes.
	 */
	private void doAutoProgram() {
		configTabs.setSelectedComponent(beltConfigPanel.getPanel());
		BeltPack[] beltPacks = beltConfigPanel.getBeltPacks();
		model.setBeltPacks(beltPacks);
		AutoProgrammerDialog apd = new AutoProgrammerDialog(parent, beltPacks);
		factoryListener = apd;
		apd.setVisible(true);
		factoryListener = this;
		apd.dispose();
	}
	
	private void doFirmware() {
		int count = 0;
		BaseStation base = model.getBaseStation();
		if (base.isConnected()) {
			++count;
		}
		for (BeltPack bp : model.getBeltPacks()) {
			if (bp.isConnected()) {
				++count;
			}
		}
		// More than one connected device only triggers a warning; the method still goes on to pick
		// one.
		if (count > 1) {
			Messages.stdWarningBox(parent, FirmwareDialog.CONNECT_ONE_DEVICE);
		}
		// The target follows the selected tab: the base station on the base tab, the first
		// connected pack on the belt tab. For example, on the base tab with only a pack connected,
		// nothing is picked and the info box appears.
		if (configTabs.getSelectedComponent() == baseConfigPanel.getPanel()) {
			if (base.isConnected()) {
				doDeviceFirmware(base);
				return;
			}
		}
		if (configTabs.getSelectedComponent() == beltConfigPanel.getPanel()) {
			for (BeltPack bp : model.getBeltPacks()) {
				if (bp.isConnected()) {
					doDeviceFirmware(bp);
					return;
				}
			}
		} 
		Messages.stdInfoBox(parent, FirmwareDialog.NO_DEVICES_CONNECTED);
	}
	
	private void clearPackIndex() {
		beltConfigPanel.clearPackIndex();
	}
	
	private void doAddScene() {
		// The selections come back parallel to the panel's pack array, so index i marks packs[i].
		AddSceneDialog asd = new AddSceneDialog(parent, beltConfigPanel.getBeltPacks(), beltConfigPanel.getPackIndex());
		asd.setVisible(true);
		if (!asd.canceled()) {
			configTabs.setSelectedComponent(beltConfigPanel.getPanel());
			BeltPack[] packs = beltConfigPanel.getBeltPacks();
			String scene = asd.getSceneName();
			boolean[] selections = asd.getSelections();
			for (int i=0; i<packs.length; ++i) {
				if (selections[i]) {
					packs[i].addScene(scene);
				}
			}
			model.setBeltPacks(packs);
			beltConfigPanel.setBeltPacks(packs);
			// Scene edits bypass the model monitor, so the file is marked dirty here.
			fileManager.setDirty(true);
		}
		asd.dispose();
	}
	
	private void doRemoveScenes() {
		RemoveScenesDialog rsd = new RemoveScenesDialog(parent, beltConfigPanel.getBeltPacks());
		rsd.setVisible(true);
		if (!rsd.canceled()) {
			configTabs.setSelectedComponent(beltConfigPanel.getPanel());
			BeltPack[] packs = beltConfigPanel.getBeltPacks();
			for (int i=0; i<packs.length; ++i) {
				// For example, with selections [true, false, true] index 2 goes first, then index
				// 0.
				boolean[] selections = rsd.getSelections(i);
				// Removing in reverse order so that the selections don't get swapped 
				// around on removal.
				for (int j=selections.length-1; j>-1; --j) {
					if (selections[j]) {
						packs[i].removeScene(j);
					}
				}
			}
			model.setBeltPacks(packs);
			beltConfigPanel.setBeltPacks(packs);
			fileManager.setDirty(true);
		}
		rsd.dispose();
	}

	private void doRenameScenes() {
		RenameScenesDialog rsd = new RenameScenesDialog(parent, beltConfigPanel.getBeltPacks());
		rsd.setVisible(true);
		if (!rsd.canceled()) {
			configTabs.setSelectedComponent(beltConfigPanel.getPanel());
			BeltPack[] packs = beltConfigPanel.getBeltPacks();
			for (int i=0; i<packs.length; ++i) {
				// Each pack gets its own list of names from the dialog.
				packs[i].renameScenes(rsd.getSceneNames(i));
			}
			model.setBeltPacks(packs);
			beltConfigPanel.setBeltPacks(packs);
			fileManager.setDirty(true);
		}
		rsd.dispose();
	}

	private void doPasscodes() {
		PasscodesDialog pd = new PasscodesDialog(parent, baseConfigPanel.getPasscodeSettings(), beltConfigPanel.getPasscodeSettings(), beltConfigPanel.getBeltIds());
		pd.setVisible(true);
		if (!pd.canceled()) {
			// Settings are applied whenever the dialog is not cancelled, but the file is only
			// marked dirty if the dialog reports a change.
			baseConfigPanel.setPasscodeSettings(pd.getBaseSettings());
			beltConfigPanel.setPasscodeSettings(pd.getBeltSettings());
			if (pd.isChanged()) {
				fileManager.setDirty(true);
			}
		}
		pd.dispose();
	}
	
	private void doAstroBand() {
		AstroBandDialog applyAstroBand = new AstroBandDialog(parent);
		applyAstroBand.setVisible(true);
		if (!applyAstroBand.canceled()) {
			// Only the visible panel is rechecked; any tab other than the base tab rechecks the
			// belt panel.
			if (configTabs.getSelectedComponent() == baseConfigPanel.getPanel()) {
					baseConfigPanel.checkConflicts();
			} else {
				beltConfigPanel.checkConflicts();
			}
		}
		applyAstroBand.dispose();
	}
	
	private void doCannedLabels() {
		CannedLabelsDialog cld = new CannedLabelsDialog(parent, beltConfigPanel.getCannedLabels(), beltConfigPanel.getBeltIds());
		cld.setVisible(true);
		if (!cld.canceled()) {
			// As with passcodes, labels are applied on any non-cancelled close, and the file is
			// marked dirty only when the dialog reports a change.
			beltConfigPanel.setCannedLabels(cld.getCannedLabels());
			if (cld.isChanged()) {
				fileManager.setDirty(true);
			}
		}
		cld.dispose();
	}
	
	public void doDeviceFirmware(Device device) {
		FirmwareDialog firmDialog = new FirmwareDialog(parent, device);
		factoryListener = firmDialog;
		firmDialog.setVisible(true);
		// The listener is restored before the new factory is created, so the reinitialized device
		// is delivered back to takeDelivery here.
		factoryListener = this;
		if (!firmDialog.canceled()) {
			// Fire and forget a new comm/initialization thread
			// on the device's existing handler
			new DeviceFactory(device.getDeviceHandler(), factoryListener);
		}
		firmDialog.dispose();
	}
	
	private void doChangeLaF() {
		ChangeLookAndFeelDialog clafd = new ChangeLookAndFeelDialog(parent);
		clafd.setVisible(true);
		clafd.dispose();
	}
	
	private void doPreferences() {
		PreferencesDialog prefsDialog = new PreferencesDialog(parent);
		prefsDialog.setVisible(true);
		prefsDialog.dispose();
	}
	
	private void doClearPrefs() {
		PreferenceManager.clearAll();
	}

	/**
	 * Belt pack slots 0 to 5 are matched by index, so both models must have six slots. A device
	 * bound to old slot i stays bound to new slot i, and the base handler moves the same way.
	 */
	private void transferConnections(Model newModel) {
		//Transfer connection references from the old to the new model
		Model oldModel = model;
		BaseStation oldBase = oldModel.getBaseStation();
		BaseStation newBase = newModel.getBaseStation();
		newBase.setDeviceHandler(oldBase.getDeviceHandler());
		for (int i=0; i<6; ++i) {
			BeltPack oldBP = oldModel.getBeltPack(i);
			BeltPack newBP = newModel.getBeltPack(i);
			newBP.setDeviceHandler(oldBP.getDeviceHandler());
		}
	}
	
}
