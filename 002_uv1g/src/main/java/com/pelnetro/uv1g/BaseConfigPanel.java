/*
 * Builds the base station configuration tab by combining eight settings sub-panels, four frequency
 * warning components and a program button into one Swing panel. Settings come in through
 * setBaseStation or setDialogRadios, which fill the sub-panels and then run checkConflicts.
 * Settings go out through getBaseStation, which reads every sub-panel back into a new BaseStation.
 * After setBaseStation has run, this object also receives device and status callbacks. A lost
 * connection puts the TX and RX panels offline, and status responses update locks, signal strength
 * and antenna position. The warning objects are built from the TX and RX panels' frequency text
 * fields during construction.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.DeviceListener;
import com.pelnetro.uv1g.model.setting.BaseHeadset;
import com.pelnetro.uv1g.model.setting.BaseLocks;
import com.pelnetro.uv1g.model.setting.BaseRssi;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseStationMode;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.IcomAuxSaGains;
import com.pelnetro.uv1g.model.setting.IcomAuxSettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.RxButtonRouting;
import com.pelnetro.uv1g.widget.UHFrequencyText;
import com.pelnetro.uv1g.widget.VHFrequencyText;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base station config tab.  Assembles sub-panels for each group of settings.
 *
 * <p>{@link #createDialogBox} and {@link #setDialogRadios} let the same
 * settings panels be shown in a dialog box as well.</p>
 */
public class BaseConfigPanel implements DeviceListener, StatusListener {
    
    /**
     * Strings are looked up once, when the class loads, using the Key enum at the bottom of the
     * class.
     */
    private static final I18N INTL = new I18N(BaseConfigPanel.class);
    private static final String TAB_TITLE = INTL.getString(Key.TAB_TITLE);
    private static final String PROGRAM_BUTTON = INTL.getString(Key.PROGRAM_BUTTON);

    private JPanel panel;
    //  Main JPanel built by this class.
    private JButton programButton = new JButton(PROGRAM_BUTTON);

    private BaseTxPanel baseTxPanel = new BaseTxPanel();
    private BaseRxPanel baseRxPanel = new BaseRxPanel();
    private BaseRoutingPanel baseRoutingPanel = new BaseRoutingPanel();
    private BaseIcomPanel baseIcomPanel = new BaseIcomPanel();
    private BaseGainPanel baseGainPanel = new BaseGainPanel();
    private BaseDisplayPanel baseDisplayPanel = new BaseDisplayPanel();
    private BaseModePanel baseModePanel = new BaseModePanel();
    private BaseHeadsetPanel baseHeadsetPanel = new BaseHeadsetPanel();

    /**
     * Each overlap warning is given one band's frequency texts, and the harmonic warning is given
     * both.
     */
    private OverlapWarning txOverlapWarning;
    private OverlapWarning rxOverlapWarning;
    private HarmonicWarning harmonicWarning;
    private ExclusionWarning exclusionWarning;
    //  Warning components shown beside the PROGRAM button.  See the
    //  createWarnings() method below.

    public BaseConfigPanel() {
        // BorderLayout lets layoutComponents put fixed struts on the four edges and the main box
        // in the centre.
        panel = new JPanel(new BorderLayout());
        // createWarnings must run before layoutComponents, because createWarningsBox reads the
        // four warning fields and would fail on null if they were not yet set.
        createWarnings();
        layoutComponents();
        addWiring();
        panel.setName("_base_tab");
    }

    /**
     * Returns one kilohertz value per RX frequency text, in the order the RX panel returns its
     * texts.
     */
    public int[] getRxFrequencies() {
        VHFrequencyText[] rxTexts = baseRxPanel.getFrequencyTexts();
        int[] freqs = new int[rxTexts.length];
        for (int i = 0; i < rxTexts.length; i++) {
            freqs[i] = rxTexts[i].getKilohertz();
        }
        return freqs;
    }

    /**
     * Returns one kilohertz value per TX frequency text, in the order the TX panel returns its
     * texts.
     */
    public int[] getTxFrequencies() {
        UHFrequencyText[] txTexts = baseTxPanel.getFrequencyTexts();
        int[] freqs = new int[txTexts.length];
        for (int i = 0; i < txTexts.length; i++) {
            freqs[i] = txTexts[i].getKilohertz();
        }
        return freqs;
    }

    /**
     * Builds a full standard base station from the current panel values and returns true at the
     * first TX setting whose frequency fails UHFrequencyText.isLegal. If every frequency is legal,
     * or there are no TX settings, it returns false. RX frequencies are not checked here.
     */
    public boolean hasBadFrequencies() {
        for (BaseTxSettings baseTxSetting : getBaseStation().getTxSettings()) {
            if (!UHFrequencyText.isLegal(baseTxSetting.getFrequency())) { return true; }
        }
        return false;
    }
    
    private void createWarnings() {
        //  Create the 4 warning component objects.  Called in constructor.
        UHFrequencyText[] txTexts = baseTxPanel.getFrequencyTexts();
        VHFrequencyText[] rxTexts = baseRxPanel.getFrequencyTexts();
        this.txOverlapWarning = new OverlapWarning(txTexts);
        this.rxOverlapWarning = new OverlapWarning(rxTexts);
        this.harmonicWarning = new HarmonicWarning(rxTexts, txTexts);
        this.exclusionWarning = new ExclusionWarning();
        //  Use the exclusion warning as the I/F for the per-row checks as the
        //  base TX grid is edited.
        for (UHFrequencyText text : txTexts) {
            // The same exclusion warning component is handed to every TX row, so all rows of the
            // TX grid share one display for their results.
            text.setWarning(this.exclusionWarning.getComponent());
        }
    }

    public void checkConflicts() {
        //  Re-runs every frequency text's input verifier, checks the TX power
        //  levels, then runs the 4 warning tests.
        for (UHFrequencyText text : baseTxPanel.getFrequencyTexts()) {
            // shouldYieldFocus is called only so the verifier runs on the text, and its boolean
            // result is ignored. A failing entry therefore does not stop the remaining texts and
            // warnings from being checked.
            text.getInputVerifier().shouldYieldFocus(text);
        }
        for (VHFrequencyText text : baseRxPanel.getFrequencyTexts()) {
            text.getInputVerifier().shouldYieldFocus(text);
        }
        baseTxPanel.checkPowerLevels(true);
        txOverlapWarning.checkConflicts();
        rxOverlapWarning.checkConflicts();
        harmonicWarning.checkConflicts();
        exclusionWarning.checkConflicts();
    }

    @Override
    public void newConnection(Device device) {
        //  Do Nothing
    }

    @Override
    public void lostConnection(Device device) {
        // A dropped connection is handled the same way as an explicit setOffline call.
        setOffline();
    }

    @Override
    public void handleStatus(Response response) {
        // Only ids 64, 121 and 65 change the panels. Id 21 is logged by name, 75 is dropped
        // silently, and any other id is logged as unknown.
        switch (response.getId()) {
            case 64: {
                // The same BaseLocks object is given to both the TX and RX panels.
                BaseLocks baseLocks = new BaseLocks(response.getMessage());
                baseTxPanel.setBaseLocks(baseLocks);
                baseRxPanel.setBaseLocks(baseLocks);
                break;
            }
            case 121: {
                // Only the first byte of the message is read, as the antenna position. The power
                // levels are then rechecked against it at once, rather than waiting for the next
                // checkConflicts.
                byte position = response.getMessage()[0];
                baseTxPanel.setAntennaPosition(position);
                baseTxPanel.checkPowerLevels(true);
                break;
            }
            case 65: {
                BaseRssi baseRssi = new BaseRssi(response.getMessage());
                baseRxPanel.setBaseRssi(baseRssi);
                break;
            }
            case 21: {
                Protocol.log("RES_RF_MODULES_LOCK_STATUS");
                break;
            }
            case 75: { break; } // Ignore
            default: {
                Protocol.log("UNKNOWN STATUS TYPE: " + response.getId());
            }
        }
    }

    @Override
    public void setOffline() {
        //  Puts the base TX/RX panels into their offline state.
        baseTxPanel.setOffline();
        baseRxPanel.setOffline();
    }

    public void setBaseStation(BaseStation baseStation) {
        // Each part of the station goes to the panel that edits it, and the display panel receives
        // both the display and the passcode settings.
        baseTxPanel.setBaseTxSettings(baseStation.getTxSettings());
        baseRxPanel.setBaseRxSettings(baseStation.getRxSettings());
        baseRoutingPanel.setRxButtonRouting(baseStation.getRxButtonRouting());
        baseHeadsetPanel.setBaseHeadset(baseStation.getBaseHeadset());
        baseDisplayPanel.setDisplaySettings(baseStation.getDisplaySettings());
        baseDisplayPanel.setPasscodeSettings(baseStation.getPasscodeSettings());
        baseModePanel.setBaseStationMode(baseStation.getBaseStationMode());
        baseIcomPanel.setIcomAuxSettings(baseStation.getIcomAuxSettings());
        IcomAuxSaGains icomAuxSaGains = baseStation.getIcomAuxSaGains();
        baseGainPanel.setIcomAuxSaGains(icomAuxSaGains);
        // Listeners are registered only after every panel holds the new values. checkConflicts
        // runs last, so the warnings describe the loaded settings rather than the previous ones.
        baseStation.addDeviceListener(this);
        baseStation.setStatusListener(this);
        checkConflicts();
    }

    public BaseStation getBaseStation() {
        //  Builds a new base station object from the current panel values.
        return getBaseStation(DeviceType.STD_BASE_STATION);
    }

    public BaseStation getBaseStation(DeviceType deviceType) {
        // The device type's TX and RX module indices are passed to the two frequency panels. Every
        // other setting is read the same way whatever the device type.
        BaseTxSettings[] txSettings = baseTxPanel.getBaseTxSettings(deviceType.getIndexTxModules());
        BaseRxSettings[] rxSettings = baseRxPanel.getBaseRxSettings(deviceType.getIndexRxModules());
        BaseHeadset baseHeadset = baseHeadsetPanel.getBaseHeadset();
        DisplaySettings displaySettings = baseDisplayPanel.getDisplaySettings();
        BaseStationMode baseStationMode = baseModePanel.getBaseStationMode();
        IcomAuxSettings[] icomAuxSettings = baseIcomPanel.getIcomAuxSettings();
        IcomAuxSaGains icomAuxSaGains = baseGainPanel.getIcomAuxSaGains();
        RxButtonRouting rxButtonRouting = baseRoutingPanel.getRxButtonRouting();
        PasscodeSettings passcodeSettings = baseDisplayPanel.getPasscodeSettings();
        return new BaseStation(deviceType, txSettings, rxSettings, baseHeadset,
                displaySettings, baseStationMode, icomAuxSettings,
                icomAuxSaGains, rxButtonRouting, passcodeSettings);
    }

    public void setPasscodeSettings(PasscodeSettings passcodeSettings) {
        // Passcode settings live in the display panel, the same place setBaseStation and
        // getBaseStation use for them.
        baseDisplayPanel.setPasscodeSettings(passcodeSettings);
    }

    public PasscodeSettings getPasscodeSettings() {
        return baseDisplayPanel.getPasscodeSettings();
    }

    public String getTitle() {
        return TAB_TITLE;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void addProgramButtonListener(ActionListener listener) {
        // Listeners accumulate, and each one added is called on every click.
        programButton.addActionListener(listener);
    }

    private void addWiring() {
    }

    public void wireHelp() {
        // Attaches the program button's help topic, then has each of the eight sub-panels attach
        // its own.
        OnlineHelp.addComponent(programButton, TopicID.BASESTATIONTAB_PROGRAM);
        baseTxPanel.wireHelp();
        baseRxPanel.wireHelp();
        baseRoutingPanel.wireHelp();
        baseIcomPanel.wireHelp();
        baseGainPanel.wireHelp();
        baseDisplayPanel.wireHelp();
        baseModePanel.wireHelp();
        baseHeadsetPanel.wireHelp();
    }

    private void layoutComponents() {
        // Fixed margins of 13, 11, 12 and 11 pixels on the top, bottom, left and right edges. The
        // main box, added without a constraint, goes into the BorderLayout centre.
        panel.add(LayoutHelpers.vertStrut(13), BorderLayout.NORTH);
        panel.add(LayoutHelpers.vertStrut(11), BorderLayout.SOUTH);
        panel.add(LayoutHelpers.horzStrut(12), BorderLayout.WEST);
        panel.add(LayoutHelpers.horzStrut(11), BorderLayout.EAST);
        panel.add(createMainBox());
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        // Only the settings area scrolls. The program box below it sits outside the scroller.
        box.add(LayoutHelpers.createScroller(createScrolledBox(), panel));
        box.add(LayoutHelpers.vertStrut(11));
        box.add(createProgramBox());
        return box;
    }

    public Box createDialogBox() {
        // Calling createScrolledBox again adds the same sub-panel components to a new Box. Because
        // a Swing component has only one parent, they move out of the tab's layout while this box
        // holds them.
        return createScrolledBox();
        //  Note: Returning a Box, not a Box inside a JScrollPane.
    }

    public void setDialogRadios(BaseTxSettings[] txSettings, BaseRxSettings[] rxSettings) {
        // Only the TX and RX settings are replaced, and the other panels keep their values. The
        // conflict checks then rerun on the new frequencies.
        baseTxPanel.setBaseTxSettings(txSettings);
        baseRxPanel.setBaseRxSettings(rxSettings);
        checkConflicts();
    }

    private Box createScrolledBox() {
        // Three rows are stacked with 11-pixel gaps: RX with routing, then TX with Icom and gain,
        // then display with mode and headset.
        Box box = Box.createVerticalBox();
        box.add(createTopBox());
        box.add(LayoutHelpers.vertStrut(11));
        box.add(createMidBox());
        box.add(LayoutHelpers.vertStrut(11));
        box.add(createBotBox());
        return box;
    }

    private Box createTopBox() {
        Box box = Box.createHorizontalBox();
        box.add(baseRxPanel.getPanel());
        box.add(LayoutHelpers.horzStrut(11));
        box.add(baseRoutingPanel.getPanel());
        return box;
    }

    private Box createMidBox() {
        Box box = Box.createHorizontalBox();
        box.add(baseTxPanel.getPanel());
        box.add(LayoutHelpers.horzStrut(11));
        box.add(baseIcomPanel.getPanel());
        box.add(LayoutHelpers.horzStrut(11));
        box.add(baseGainPanel.getPanel());
        return box;
    }

    private Box createBotBox() {
        Box box = Box.createHorizontalBox();
        box.add(baseDisplayPanel.getPanel());
        box.add(LayoutHelpers.horzStrut(11));
        box.add(baseModePanel.getPanel());
        box.add(LayoutHelpers.horzStrut(11));
        box.add(baseHeadsetPanel.getPanel());
        return box;
    }

    private Box createProgramBox() {
        Box box = Box.createHorizontalBox();
        // The logo image is loaded as a class resource, relative to this class's package.
        JLabel logoLabel = new JLabel(new ImageIcon(getClass().getResource("rad_logo_small.png")));
        box.add(logoLabel);
        // Glue on both sides of the button and warnings splits the spare width equally. Together
        // with the closing strut, this keeps them centred.
        box.add(LayoutHelpers.horzGlue());
        box.add(LayoutHelpers.horzStrut(11));
        box.add(programButton);
        box.add(LayoutHelpers.horzStrut(11));
        box.add(createWarningsBox());
        box.add(LayoutHelpers.horzGlue());
        box.add(LayoutHelpers.horzStrut(logoLabel.getPreferredSize().width));
        //  Balances the logo on the left so the button and warnings stay centered.
        return box;
    }

    private Box createWarningsBox() {
        Box box = Box.createVerticalBox();
        // The four warnings are given matching sizes so they line up in one column. The glue above
        // and below centres that column vertically beside the button.
        LayoutHelpers.matchSize(txOverlapWarning.getComponent(), rxOverlapWarning.getComponent(),
                harmonicWarning.getComponent(), exclusionWarning.getComponent());
        box.add(LayoutHelpers.vertGlue());
        box.add(txOverlapWarning.getComponent());
        box.add(rxOverlapWarning.getComponent());
        box.add(harmonicWarning.getComponent());
        box.add(exclusionWarning.getComponent());
        box.add(LayoutHelpers.vertGlue());
        return box;
    }

    /** Internationalization keys */
    private enum Key {
        /**
         * Keys passed to I18N to look up the tab title and the program button text.
         */
        TAB_TITLE, PROGRAM_BUTTON
    }
}
