/*
 * Builds and keeps one row of Swing widgets that edits a belt pack's settings, spread over a top,
 * middle and bottom panel, and reports the live status of a connected pack. setBeltPack must run
 * first: it stores the pack's scene array and current scene index, fills the device-wide widgets,
 * and loads the current scene through setScene. Scene-level widgets always show one scene, and
 * their values are written back into the scene array only when the scene combo switches scene or
 * getBeltPack/getScene reads them. As a DeviceListener and StatusListener, the row turns status
 * responses into lock LEDs, signal bars and battery readings, and greys these out when the
 * connection is lost. Title and column label arrays are built on first request and cached, and
 * getCopyDownLabels is kept parallel to getCopyDownables.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.DeviceListener;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.BatteryInfo;
import com.pelnetro.uv1g.model.setting.BatterySettings;
import com.pelnetro.uv1g.model.setting.BatteryStatus;
import com.pelnetro.uv1g.model.setting.BeltHeadset;
import com.pelnetro.uv1g.model.setting.BeltLocks;
import com.pelnetro.uv1g.model.setting.BeltRssi;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.DoubleTapOptions;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.TransmitOptions;
import com.pelnetro.uv1g.model.setting.VolumeSettings;
import com.pelnetro.uv1g.widget.BatteryLabel;
import com.pelnetro.uv1g.widget.BeltLabelCombo;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.ByteIndexLabel;
import com.pelnetro.uv1g.widget.ByteValueCombo;
import com.pelnetro.uv1g.widget.IdLabelText;
import com.pelnetro.uv1g.widget.RssiLabel;
import com.pelnetro.uv1g.widget.StatusLED;
import com.pelnetro.uv1g.widget.UHFrequencyText;
import com.pelnetro.uv1g.widget.VHFrequencyText;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BeltPackRow implements DeviceListener, StatusListener {
    /**
     * Lookup keys for the localized strings below, each passed to INTL to fetch the field of the
     * same name.
     */
    private static enum Key {
        BELT_POWER_NAMES,
        ATTENUATION_NAMES,
        EARPHONE_MODE_NAMES,
        UI_BLACKOUT_NAMES,
        UI_BACKLIGHT_NAMES,
        RATIO_NAMES,
        BATTERY_NAMES,
        TX_OPTION_NAMES,
        DT_OPTION_NAMES,
        BELT_PACK_TITLE,
        BELT_PACK_LABELS,
        BELT_PACK_LABEL,
        RECEIVER1_TITLE,
        RECEIVER2_TITLE,
        RECEIVER_LABELS,
        RECEIVER_TITLE,
        RECEIVER_LABEL,
        BUTTON_LABELS_TITLE,
        BUTTON_LABELS_LABELS,
        DOUBLE_TAP_TITLE,
        DOUBLE_TAP_LABELS,
        TRANSMITTER_TITLE,
        TRANSMITTER_LABELS,
        BUTTON_ACTION_TITLE,
        BUTTON_ACTION_LABELS,
        BATTERY_TITLE,
        BATTERY_LABELS,
        UI_DISPLAY_TITLE,
        UI_DISPLAY_LABELS,
        MIC_HEADSET_TITLE,
        MIC_HEADSET_LABELS,
        VOLUME_TITLE,
        VOLUME_LABELS,
        SCENE_NAMES
    }
    
    /**
     * Resolves localized text for this class; every static name table and title below is read
     * through it once, at class load, and shared by all rows.
     */
    private final static I18N INTL = new I18N(BeltPackRow.class);
    
    /**
     * Option name tables are passed to the combos built in the constructor; their order is the
     * order of the choices shown.
     */
    private final static String[] BELT_POWER_NAMES = INTL.getSArray(Key.BELT_POWER_NAMES);
    
    private final static String[] ATTENUATION_NAMES = INTL.getSArray(Key.ATTENUATION_NAMES);
    
    private final static String[] EARPHONE_MODE_NAMES = INTL.getSArray(Key.EARPHONE_MODE_NAMES);
    
    private final static String[] UI_BLACKOUT_NAMES = INTL.getSArray(Key.UI_BLACKOUT_NAMES);
    
    private final static String[] UI_BACKLIGHT_NAMES = INTL.getSArray(Key.UI_BACKLIGHT_NAMES);
    
    private final static String[] RATIO_NAMES = INTL.getSArray(Key.RATIO_NAMES);
    
    private final static String[] BATTERY_NAMES = INTL.getSArray(Key.BATTERY_NAMES);
    
    private final static String[] TX_OPTION_NAMES = INTL.getSArray(Key.TX_OPTION_NAMES);
    
    private final static String[] DT_OPTION_NAMES = INTL.getSArray(Key.DT_OPTION_NAMES);
    
    /**
     * Filled in the static block with "0" to "32", so each entry's text equals its position; used
     * by both the mic gain and minimum volume combos.
     */
    private final static String[] GAIN_NAMES = new String[33];
    
    /**
     * Display text 1 to 11 for contrast, paired by position with CONTRAST_VALUES 0 to 10 in a
     * ByteValueCombo.
     */
    private final static String[] CONTRAST_NAMES = new String[11];
    
    /**
     * Display text 1 to 5 for LCD and LED brightness, paired by position with BRIGHTNESS_VALUES 0
     * to 4.
     */
    private final static String[] BRIGHTNESS_NAMES = new String[5];
    
    private final static byte[] CONTRAST_VALUES = new byte[11];
    
    private final static byte[] BRIGHTNESS_VALUES = new byte[5];
    
    /**
     * Column group titles and column label arrays for the three panels, turned into JLabels lazily
     * by the get*Titles and get*LabelSets methods.
     */
    private final static String BELT_PACK_TITLE = INTL.getString(Key.BELT_PACK_TITLE);
    
    private final static String[] BELT_PACK_LABELS = INTL.getSArray(Key.BELT_PACK_LABELS);
    
    private final static String[] BELT_PACK_LABEL = INTL.getSArray(Key.BELT_PACK_LABEL);
    
    private final static String RECEIVER1_TITLE = INTL.getString(Key.RECEIVER1_TITLE);
    
    private final static String RECEIVER2_TITLE = INTL.getString(Key.RECEIVER2_TITLE);
    
    private final static String[] RECEIVER_LABELS = INTL.getSArray(Key.RECEIVER_LABELS);
    
    private final static String RECEIVER_TITLE = INTL.getString(Key.RECEIVER_TITLE);
    
    private final static String[] RECEIVER_LABEL = INTL.getSArray(Key.RECEIVER_LABEL);
    
    private final static String BUTTON_LABELS_TITLE = INTL.getString(Key.BUTTON_LABELS_TITLE);
    
    private final static String[] BUTTON_LABELS_LABELS = INTL.getSArray(Key.BUTTON_LABELS_LABELS);
    
    private final static String TRANSMITTER_TITLE = INTL.getString(Key.TRANSMITTER_TITLE);
    
    private final static String[] TRANSMITTER_LABELS = INTL.getSArray(Key.TRANSMITTER_LABELS);
    
    private final static String BUTTON_ACTION_TITLE = INTL.getString(Key.BUTTON_ACTION_TITLE);
    
    private final static String[] BUTTON_ACTION_LABELS = INTL.getSArray(Key.BUTTON_ACTION_LABELS);
    
    private final static String DOUBLE_TAP_TITLE = INTL.getString(Key.DOUBLE_TAP_TITLE);
    
    private final static String[] DOUBLE_TAP_LABELS = INTL.getSArray(Key.DOUBLE_TAP_LABELS);
    
    private final static String BATTERY_TITLE = INTL.getString(Key.BATTERY_TITLE);
    
    private final static String[] BATTERY_LABELS = INTL.getSArray(Key.BATTERY_LABELS);
    
    private final static String UI_DISPLAY_TITLE = INTL.getString(Key.UI_DISPLAY_TITLE);
    
    private final static String[] UI_DISPLAY_LABELS = INTL.getSArray(Key.UI_DISPLAY_LABELS);
    
    private final static String MIC_HEADSET_TITLE = INTL.getString(Key.MIC_HEADSET_TITLE);
    
    private final static String[] MIC_HEADSET_LABELS = INTL.getSArray(Key.MIC_HEADSET_LABELS);
    
    private final static String VOLUME_TITLE = INTL.getString(Key.VOLUME_TITLE);
    
    private final static String[] VOLUME_LABELS = INTL.getSArray(Key.VOLUME_LABELS);
    
    private final static String[] SCENE_NAMES = INTL.getSArray(Key.SCENE_NAMES);
    
    static {
        // A byte counter is enough because the longest table has 33 entries, well under 127.
        for (byte i = 0; i < GAIN_NAMES.length; i++) {
            GAIN_NAMES[i] = String.valueOf(i);
        }
        for (byte i = 0; i < CONTRAST_NAMES.length; i++) {
            // Shown text is one higher than the stored value: position 0 shows "1" and stores 0,
            // position 10 shows "11" and stores 10.
            CONTRAST_NAMES[i] = String.valueOf(i + 1);
            CONTRAST_VALUES[i] = i;
        }
        for (byte i = 0; i < BRIGHTNESS_NAMES.length; i++) {
            BRIGHTNESS_NAMES[i] = String.valueOf(i + 1);
            BRIGHTNESS_VALUES[i] = i;
        }
    }
    
    /**
     * The editable belt pack ID; idTextMid and idTextBot share its Document (see addWiring), so
     * text typed in any of the three appears in all of them.
     */
    private IdLabelText idText;
    
    private IdLabelText idTextMid;
    
    private IdLabelText idTextBot;
    
    /**
     * Chooses which entry of scenes the scene-level widgets show; its item index is the scene
     * index.
     */
    private ByteIndexCombo sceneCombo;
    
    private UHFrequencyText rxOneFrequencyText;
    
    private UHFrequencyText rxTwoFrequencyText;
    
    private ByteCheckBox rxOneEnableCheck;
    
    private ByteCheckBox rxTwoEnableCheck;
    
    /**
     * Receiver and transmitter LEDs and signal labels are driven only by handleStatus and
     * setOffline; they are never saved into a Scene.
     */
    private StatusLED rxOneStatusLabel;
    
    private StatusLED rxTwoStatusLabel;
    
    private RssiLabel rxOneRssiLabel;
    
    private RssiLabel rxTwoRssiLabel;
    
    /**
     * One attenuation control serves both receivers: setScene loads it from receiver one and
     * getScene writes the same value into both.
     */
    private ByteIndexCombo attenuationCombo;
    
    private BeltLabelCombo labelOneCombo;
    
    private BeltLabelCombo labelTwoCombo;
    
    private BeltLabelCombo labelTreCombo;
    
    private BeltLabelCombo labelForCombo;
    
    private VHFrequencyText txFrequencyText;
    
    private ByteIndexCombo powerCombo;
    
    private StatusLED txStatusLabel;
    
    private ByteIndexCombo buttonOneTxCombo;
    
    private ByteIndexCombo buttonTwoTxCombo;
    
    private ByteIndexCombo buttonTreTxCombo;
    
    private ByteIndexCombo buttonForTxCombo;
    
    /**
     * Double-tap combos list the double-tap option names followed by the scene names, rebuilt in
     * setBeltPack.
     */
    private ByteIndexCombo buttonOneDTCombo;
    
    private ByteIndexCombo buttonTwoDTCombo;
    
    private ByteIndexCombo buttonTreDTCombo;
    
    private ByteIndexCombo buttonForDTCombo;
    
    private ByteCheckBox lowToneCheck;
    
    /**
     * Read-only battery type; set from the scene's battery settings and from status response 96,
     * and disabled while offline.
     */
    private ByteIndexLabel batteryTypeLabel;
    
    private BatteryLabel batteryLabel;
    
    private ByteIndexCombo blackoutModeCombo;
    
    private ByteIndexCombo lcdBacklightCombo;
    
    private ByteValueCombo lcdBrightnessCombo;
    
    private ByteValueCombo lcdContrastCombo;
    
    private ByteValueCombo ledBrightnessCombo;
    
    private ByteCheckBox passcodeCheck;
    
    private ByteIndexCombo micGainCombo;
    
    private ByteIndexCombo earphoneModeCombo;
    
    private ByteIndexCombo minVolumeCombo;
    
    private ByteIndexCombo ratioCombo;
    
    private ByteCheckBox ratioEnableCheck;
    
    /**
     * Scene array taken from the loaded BeltPack; the entry at currentScene can lag behind the
     * widgets until a scene switch or getBeltPack copies them back.
     */
    private Scene[] scenes;
    
    /**
     * Index into scenes and into the scene combo items for the scene the widgets show.
     */
    private byte currentScene;
    
    /**
     * Raised by the scene combo listener when the scene being left differs from its stored copy;
     * cleared by setBeltPack and setSceneUnchanged, and never set by getBeltPack.
     */
    private boolean sceneChanged;
    
    /**
     * Passcode digits have no widget here; only the enable flag has a check box, so the value is
     * carried unchanged into every PasscodeSettings this row builds.
     */
    private short passcode;
    
    /**
     * Starts as the defaults and is replaced by setBeltPack or setCannedLabels; handed back whole
     * inside getBeltPack.
     */
    private CannedLabel[] cannedLabels;
    
    /**
     * Label arrays are null until their getter first runs, after which the same JLabel instances
     * are returned on every call.
     */
    private JLabel[] topTitles;
    
    private JLabel[] midTitles;
    
    private JLabel[] botTitles;
    
    private JLabel[][] topLabelSets;
    
    private JLabel[][] midLabelSets;
    
    private JLabel[][] botLabelSets;
    
    private JLabel[] copyDownLabels;
    
    /**
     * Creates every widget with its option table and wires them; scenes is not assigned here, so
     * setBeltPack must run before anything that indexes it, such as getBeltPack or setScene.
     */
    public BeltPackRow() {
        sceneChanged = false;
        passcode = 0;
        cannedLabels = CannedLabel.createDefaults();
        topTitles = null;
        midTitles = null;
        botTitles = null;
        topLabelSets = null;
        midLabelSets = null;
        botLabelSets = null;
        copyDownLabels = null;
        idText = new IdLabelText();
        idTextMid = new IdLabelText();
        idTextBot = new IdLabelText();
        sceneCombo = new ByteIndexCombo(SCENE_NAMES);
        rxOneFrequencyText = new UHFrequencyText();
        rxTwoFrequencyText = new UHFrequencyText();
        rxOneEnableCheck = new ByteCheckBox();
        rxTwoEnableCheck = new ByteCheckBox();
        rxOneStatusLabel = new StatusLED();
        rxTwoStatusLabel = new StatusLED();
        rxOneRssiLabel = new RssiLabel();
        rxTwoRssiLabel = new RssiLabel();
        attenuationCombo = new ByteIndexCombo(ATTENUATION_NAMES);
        labelOneCombo = new BeltLabelCombo();
        labelTwoCombo = new BeltLabelCombo();
        labelTreCombo = new BeltLabelCombo();
        labelForCombo = new BeltLabelCombo();
        txFrequencyText = new VHFrequencyText();
        powerCombo = new ByteIndexCombo(BELT_POWER_NAMES);
        txStatusLabel = new StatusLED();
        buttonOneTxCombo = new ByteIndexCombo(TX_OPTION_NAMES);
        buttonTwoTxCombo = new ByteIndexCombo(TX_OPTION_NAMES);
        buttonTreTxCombo = new ByteIndexCombo(TX_OPTION_NAMES);
        buttonForTxCombo = new ByteIndexCombo(TX_OPTION_NAMES);
        buttonOneDTCombo = new ByteIndexCombo(DT_OPTION_NAMES);
        buttonTwoDTCombo = new ByteIndexCombo(DT_OPTION_NAMES);
        buttonTreDTCombo = new ByteIndexCombo(DT_OPTION_NAMES);
        buttonForDTCombo = new ByteIndexCombo(DT_OPTION_NAMES);
        lowToneCheck = new ByteCheckBox();
        batteryTypeLabel = new ByteIndexLabel(BATTERY_NAMES);
        batteryLabel = new BatteryLabel();
        blackoutModeCombo = new ByteIndexCombo(UI_BLACKOUT_NAMES);
        lcdBacklightCombo = new ByteIndexCombo(UI_BACKLIGHT_NAMES);
        lcdBrightnessCombo = new ByteValueCombo(BRIGHTNESS_NAMES, BRIGHTNESS_VALUES);
        lcdContrastCombo = new ByteValueCombo(CONTRAST_NAMES, CONTRAST_VALUES);
        ledBrightnessCombo = new ByteValueCombo(BRIGHTNESS_NAMES, BRIGHTNESS_VALUES);
        passcodeCheck = new ByteCheckBox();
        micGainCombo = new ByteIndexCombo(GAIN_NAMES);
        earphoneModeCombo = new ByteIndexCombo(EARPHONE_MODE_NAMES);
        minVolumeCombo = new ByteIndexCombo(GAIN_NAMES);
        ratioCombo = new ByteIndexCombo(RATIO_NAMES);
        ratioEnableCheck = new ByteCheckBox();
        // Runs last so that every widget it links or listens to already exists.
        addWiring();
    }
    
    VHFrequencyText getTxFrequencyText() {
        return txFrequencyText;
    }
    
    /**
     * Returns a new two-element array each call, receiver one first.
     */
    UHFrequencyText[] getRxFrequencyTexts() {
        return new UHFrequencyText[] {
            rxOneFrequencyText,
            rxTwoFrequencyText
        };
    }
    
    IdLabelText getIdLabelText() {
        return idText;
    }
    
    ByteIndexCombo getSceneCombo() {
        return sceneCombo;
    }
    
    /**
     * Only the three frequency fields change, from the first two rxSettings entries and the tx
     * settings; the scene array is untouched until getScene reads these fields back.
     */
    public void setDialogRadios(final BeltRxSettings[] rxSettings, final BeltTxSettings txSettings) {
        rxOneFrequencyText.setKilohertz(rxSettings[0].getFrequency());
        rxTwoFrequencyText.setKilohertz(rxSettings[1].getFrequency());
        txFrequencyText.setKilohertz(txSettings.getFrequency());
    }
    
    void setSceneUnchanged() {
        sceneChanged = false;
    }
    
    /**
     * Lets the caller learn whether any scene switch since loading found edited settings.
     */
    boolean isSceneChanged() {
        return sceneChanged;
    }
    
    @Override
    public void newConnection(final Device device) {
        // Registers this row so the device's status responses reach handleStatus.
        device.setStatusListener(this);
    }
    
    @Override
    public void lostConnection(final Device device) {
        setOffline();
    }
    
    /**
     * Property changes need no action in this row.
     */
    @Override
    public void propertyChange(final Device device) {}
    
    @Override
    public void handleStatus(final Response response) {
        // Dispatches on the response ID and decodes the message with the matching model class; the
        // IDs handled are 21, 64, 65, 66, 88 and 96, and any other ID is only logged.
        switch (response.getId()) {
        case 21: {
            Protocol.log("RES_RF_MODULES_LOCK_STATUS");
        }
        break;
        case 64: {
            // Each LED receives both the locked and the enabled flag for its module, so a disabled
            // module can be shown apart from an unlocked one.
            BeltLocks locks = new BeltLocks(response.getMessage());
            rxOneStatusLabel.setStatus(locks.getRx1Locked(), locks.getRx1Enabled());
            rxTwoStatusLabel.setStatus(locks.getRx2Locked(), locks.getRx2Enabled());
            txStatusLabel.setStatus(locks.getTxLocked(), locks.getTxEnabled());
        }
        break;
        case 65: {
            BeltRssi rssi = new BeltRssi(response.getMessage());
            // Raw RSSI readings are turned into a bar count by BeltRssi.toBars before display.
            rxOneRssiLabel.setBars(BeltRssi.toBars(rssi.getRssiRx1()));
            rxTwoRssiLabel.setBars(BeltRssi.toBars(rssi.getRssiRx2()));
        }
        break;
        case 66: {
            BatteryStatus battery = new BatteryStatus(response.getMessage());
            // Responses 66 and 88 carry battery level in different message classes, but both end
            // up as a bar count on the same battery label.
            batteryLabel.setValue(battery.getBars());
        }
        break;
        case 88: {
            BatteryInfo battery2 = new BatteryInfo(response.getMessage());
            batteryLabel.setValue(battery2.getBars());
        }
        break;
        case 96: {
            BatterySettings status = new BatterySettings(response.getMessage());
            batteryTypeLabel.setByteValue(status.getBatteryType());
            // Re-enables the type label that setOffline disabled, since a fresh reading has
            // arrived.
            batteryTypeLabel.setEnabled(true);
        }
        break;
        default: {
            Protocol.log("UNKNOWN STATUS TYPE: " + response.getId());
            break;
        }
        }
    }
    
    @Override
    public void setOffline() {
        // Resets only live indicators; editable settings keep their values, and the battery type
        // label is disabled rather than cleared.
        rxOneStatusLabel.setOffline();
        rxTwoStatusLabel.setOffline();
        txStatusLabel.setOffline();
        rxOneRssiLabel.setOffline();
        rxTwoRssiLabel.setOffline();
        batteryTypeLabel.setEnabled(false);
        batteryLabel.setOffline();
    }
    
    /**
     * Loads a whole pack into the row and then listens to it; scenes must be assigned first,
     * because getSceneNames and setScene read it.
     */
    public void setBeltPack(final BeltPack beltPack) {
        scenes = beltPack.getScenes();
        currentScene = beltPack.getCurrentScene();
        final ButtonIdLabel beltPackId = beltPack.getBeltPackId();
        idText.setStringValue(beltPackId.getLabel());
        // The mirror ID fields already show the new text through the shared Document, so they are
        // only marked unchanged here.
        idTextMid.setUnchanged();
        idTextBot.setUnchanged();
        labelOneCombo.setCannedLabels(beltPack.getCannedLabels());
        labelTwoCombo.setCannedLabels(beltPack.getCannedLabels());
        labelTreCombo.setCannedLabels(beltPack.getCannedLabels());
        labelForCombo.setCannedLabels(beltPack.getCannedLabels());
        // Double-tap choices include the scene names, so they are rebuilt for each pack before any
        // double-tap value is set.
        final String[] doubleTapItems = getDoubleTapItems();
        buttonOneDTCombo.setItems(doubleTapItems);
        buttonTwoDTCombo.setItems(doubleTapItems);
        buttonTreDTCombo.setItems(doubleTapItems);
        buttonForDTCombo.setItems(doubleTapItems);
        // The battery type label starts enabled only when the pack reports a connection; a later
        // status 96 response can enable it.
        batteryTypeLabel.setEnabled(beltPack.isConnected());
        final DisplaySettings displaySettings = beltPack.getDisplaySettings();
        final PasscodeSettings passcodeSettings = beltPack.getPasscodeSettings();
        blackoutModeCombo.setByteValue(displaySettings.getBlackoutMode());
        lcdBacklightCombo.setByteValue(displaySettings.getLcdBacklight());
        lcdBrightnessCombo.setByteValue(displaySettings.getLcdBrightness());
        lcdContrastCombo.setByteValue(displaySettings.getLcdContrast());
        ledBrightnessCombo.setByteValue(displaySettings.getLedBrightness());
        passcodeCheck.setSelected(passcodeSettings.getEnabled());
        passcode = passcodeSettings.getPasscode();
        cannedLabels = beltPack.getCannedLabels();
        // Scene names must be loaded into the combo before selecting currentScene, and the widgets
        // are then filled from that scene.
        sceneCombo.setItems(getSceneNames());
        sceneCombo.setByteValue(currentScene);
        setScene(currentScene);
        // Cleared after the combo and widgets are loaded, so a freshly loaded pack starts with no
        // recorded scene changes.
        sceneChanged = false;
        beltPack.addDeviceListener(this);
        beltPack.setStatusListener(this);
    }
    
    /**
     * Copies one stored scene into the scene-level widgets without changing scenes; the scene must
     * hold at least two rx settings and four button labels.
     */
    private void setScene(final int index) {
        final Scene scene = scenes[index];
        final BeltRxSettings[] rxSettings = scene.getRxSettings();
        final ButtonIdLabel[] buttonLabels = scene.getButtonLabels();
        rxOneFrequencyText.setKilohertz(rxSettings[0].getFrequency());
        rxTwoFrequencyText.setKilohertz(rxSettings[1].getFrequency());
        // Through the change listeners in addWiring, a scene stored with both receivers disabled
        // loads with receiver one checked and receiver two clear; a pass where receiver one goes
        // off while the previous receiver two is still off briefly turns two on, but the next line
        // then applies the scene's own value.
        rxOneEnableCheck.setSelected(rxSettings[0].getEnabled());
        rxTwoEnableCheck.setSelected(rxSettings[1].getEnabled());
        // Only receiver one's attenuation is shown, as there is a single attenuation control.
        attenuationCombo.setByteValue(rxSettings[0].getAttenuation());
        labelOneCombo.setStringValue(buttonLabels[0].getLabel());
        labelTwoCombo.setStringValue(buttonLabels[1].getLabel());
        labelTreCombo.setStringValue(buttonLabels[2].getLabel());
        labelForCombo.setStringValue(buttonLabels[3].getLabel());
        final BeltTxSettings txSettings = scene.getTxSettings();
        final TransmitOptions txOptions = scene.getTransmitOptions();
        final DoubleTapOptions dtOptions = scene.getDoubleTapOptions();
        final BatterySettings settings = scene.getBatterySettings();
        txFrequencyText.setKilohertz(txSettings.getFrequency());
        powerCombo.setByteValue(txSettings.getPower());
        buttonOneTxCombo.setByteValue(txOptions.getButton1Tx());
        buttonTwoTxCombo.setByteValue(txOptions.getButton2Tx());
        buttonTreTxCombo.setByteValue(txOptions.getButton3Tx());
        buttonForTxCombo.setByteValue(txOptions.getButton4Tx());
        buttonOneDTCombo.setByteValue(dtOptions.getButton1DT());
        buttonTwoDTCombo.setByteValue(dtOptions.getButton2DT());
        buttonTreDTCombo.setByteValue(dtOptions.getButton3DT());
        buttonForDTCombo.setByteValue(dtOptions.getButton4DT());
        lowToneCheck.setSelected(settings.getLowBatteryTone());
        batteryTypeLabel.setByteValue(settings.getBatteryType());
        final BeltHeadset headset = scene.getBeltHeadset();
        final VolumeSettings volume = scene.getVolumeSettings();
        micGainCombo.setByteValue(headset.getMicGain());
        earphoneModeCombo.setByteValue(headset.getEarphoneMode());
        minVolumeCombo.setByteValue(headset.getMinVolume());
        ratioCombo.setByteValue(volume.getRatio());
        ratioEnableCheck.setSelected(volume.getRatioEnable());
    }
    
    /**
     * One name per scene in array order, so combo item i names scene i.
     */
    private String[] getSceneNames() {
        final String[] sceneNames = new String[scenes.length];
        for (int i = 0; i < scenes.length; ++i) {
            sceneNames[i] = scenes[i].getSceneName();
        }
        return sceneNames;
    }
    
    /**
     * With k double-tap option names, item k + i in the combined list is the name of scene i.
     */
    private String[] getDoubleTapItems() {
        return ByteUtilities.concat(DT_OPTION_NAMES, getSceneNames());
    }
    
    /**
     * Same as getBeltPack(DeviceType) for a standard belt pack.
     */
    public BeltPack getBeltPack() {
        return getBeltPack(DeviceType.STD_BELT_PACK);
    }
    
    /**
     * Writes the widgets back into the current scene's slot of the scenes array held here before
     * building the pack, so the returned pack includes unsaved edits; the ID label uses index 0
     * while button labels use 1 to 4.
     */
    public BeltPack getBeltPack(final DeviceType deviceType) {
        scenes[currentScene] = getScene(deviceType);
        final ButtonIdLabel beltPackId = new ButtonIdLabel((byte)0, idText.getStringValue());
        final DisplaySettings displaySettings = new DisplaySettings(blackoutModeCombo.getByteValue(), lcdBacklightCombo.getByteValue(), lcdBrightnessCombo.getByteValue(), lcdContrastCombo.getByteValue(), ledBrightnessCombo.getByteValue());
        final PasscodeSettings passcodeSettings = new PasscodeSettings(passcode, passcodeCheck.isSelected());
        final BeltPack beltPack = new BeltPack(scenes, currentScene, beltPackId, displaySettings, passcodeSettings, cannedLabels);
        return beltPack;
    }
    
    /**
     * Reads the widgets as a standard belt pack scene.
     */
    private Scene getScene() {
        return getScene(DeviceType.STD_BELT_PACK);
    }
    
    /**
     * Builds a Scene from the widgets; the device type supplies base module indexes, so receivers
     * get base and base + 1 and the transmitter gets its base, e.g. an rx base of 2 gives receiver
     * indexes 2 and 3.
     */
    private Scene getScene(final DeviceType deviceType) {
        byte indexRx = deviceType.getIndexRxModules();
        byte indexTx = deviceType.getIndexTxModules();
        // Both receivers take the single attenuation value.
        final BeltRxSettings rx1 = new BeltRxSettings((byte)(indexRx + 0), rxOneFrequencyText.getKilohertz(), rxOneEnableCheck.isSelected(), attenuationCombo.getByteValue());
        final BeltRxSettings rx2 = new BeltRxSettings((byte)(indexRx + 1), rxTwoFrequencyText.getKilohertz(), rxTwoEnableCheck.isSelected(), attenuationCombo.getByteValue());
        final BeltRxSettings[] rxSettings = { rx1, rx2 };
        final BeltTxSettings txSettings = new BeltTxSettings((byte)(indexTx + 0), txFrequencyText.getKilohertz(), powerCombo.getByteValue());
        final ButtonIdLabel idLabel1 = new ButtonIdLabel((byte)1, labelOneCombo.getStringValue());
        final ButtonIdLabel idLabel2 = new ButtonIdLabel((byte)2, labelTwoCombo.getStringValue());
        final ButtonIdLabel idLabel3 = new ButtonIdLabel((byte)3, labelTreCombo.getStringValue());
        final ButtonIdLabel idLabel4 = new ButtonIdLabel((byte)4, labelForCombo.getStringValue());
        final ButtonIdLabel[] buttonLabels = { idLabel1, idLabel2, idLabel3, idLabel4 };
        final TransmitOptions transmitOptions = new TransmitOptions(buttonOneTxCombo.getByteValue(), buttonTwoTxCombo.getByteValue(), buttonTreTxCombo.getByteValue(), buttonForTxCombo.getByteValue());
        final DoubleTapOptions doubleTapOptions = new DoubleTapOptions(buttonOneDTCombo.getByteValue(), buttonTwoDTCombo.getByteValue(), buttonTreDTCombo.getByteValue(), buttonForDTCombo.getByteValue());
        final BatterySettings batterySettings = new BatterySettings(batteryTypeLabel.getByteValue(), true, lowToneCheck.isSelected());
        // The minimum volume combo feeds both the headset settings and the volume settings.
        final BeltHeadset headset = new BeltHeadset(earphoneModeCombo.getByteValue(), micGainCombo.getByteValue(), minVolumeCombo.getByteValue());
        final VolumeSettings volume = new VolumeSettings(ratioCombo.getByteValue(), ratioEnableCheck.isSelected(), minVolumeCombo.getByteValue());
        // Scene name and mic bandwidth have no widgets, so they are copied from the stored current
        // scene.
        final String sceneName = scenes[currentScene].getSceneName();
        final Scene scene = new Scene(sceneName, rxSettings, txSettings, headset, volume, buttonLabels, transmitOptions, doubleTapOptions, batterySettings, scenes[currentScene].getMicBandwidth());
        return scene;
    }
    
    /**
     * Updates only the check box and the held passcode value; the scene data is unaffected.
     */
    public void setPasscodeSettings(final PasscodeSettings passcodeSettings) {
        passcodeCheck.setSelected(passcodeSettings.getEnabled());
        passcode = passcodeSettings.getPasscode();
    }
    
    public PasscodeSettings getPasscodeSettings() {
        return new PasscodeSettings(passcode, passcodeCheck.isSelected());
    }
    
    /**
     * Replaces the held list and pushes it into all four button label combos; the double-tap item
     * lists are not rebuilt here.
     */
    public void setCannedLabels(final CannedLabel[] cannedLabels) {
        this.cannedLabels = cannedLabels;
        labelOneCombo.setCannedLabels(cannedLabels);
        labelTwoCombo.setCannedLabels(cannedLabels);
        labelTreCombo.setCannedLabels(cannedLabels);
        labelForCombo.setCannedLabels(cannedLabels);
    }
    
    public CannedLabel[] getCannedLabels() {
        return cannedLabels;
    }
    
    /**
     * Returns the ID field's raw text.
     */
    public String getBeltId() {
        return idText.getText();
    }
    
    private void addWiring() {
        // Sharing one Document keeps the three ID fields in step without listeners.
        idTextMid.setDocument(idText.getDocument());
        idTextBot.setDocument(idText.getDocument());
        // Prototype text sets the combo width from six wide characters rather than from the
        // longest scene name.
        sceneCombo.setPrototypeDisplayValue("HHHHHH");
        sceneCombo.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Order matters here: the widgets still show the scene being left, so they are
                // saved into its slot before currentScene moves; updating the index first would
                // write these edits into the newly chosen scene.
                final Scene oldScene = scenes[currentScene];
                final Scene newScene = getScene();
                if (!oldScene.equals(newScene)) {
                    sceneChanged = true;
                }
                scenes[currentScene] = newScene;
                currentScene = (byte)sceneCombo.getSelectedIndex();
                setScene(currentScene);
                // Focus passes through each frequency field in turn and finally returns to the
                // scene combo.
                rxOneFrequencyText.requestFocusInWindow();
                rxTwoFrequencyText.requestFocusInWindow();
                txFrequencyText.requestFocusInWindow();
                sceneCombo.requestFocusInWindow();
            }
        });
        labelOneCombo.setPrototypeDisplayValue("HHHHHHHH");
        labelTwoCombo.setPrototypeDisplayValue("HHHHHHHH");
        labelTreCombo.setPrototypeDisplayValue("HHHHHHHH");
        labelForCombo.setPrototypeDisplayValue("HHHHHHHH");
        // At least one receiver always stays enabled.
        rxOneEnableCheck.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // Example: unchecking receiver one while receiver two is already off checks
                // receiver two again.
                if (!rxOneEnableCheck.isSelected() && !rxTwoEnableCheck.isSelected()) {
                    rxTwoEnableCheck.setSelected(true);
                }
            }
        });
        rxTwoEnableCheck.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                if (!rxTwoEnableCheck.isSelected() && !rxOneEnableCheck.isSelected()) {
                    rxOneEnableCheck.setSelected(true);
                }
            }
        });
    }
    
    /**
     * Links each editable widget to its help topic; status LEDs, signal and battery indicators and
     * the mirror ID fields have no topic.
     */
    public void wireHelp() {
        OnlineHelp.addComponent(idText, TopicID.BELTPACKSTAB_ID);
        OnlineHelp.addComponent(sceneCombo, TopicID.BELTPACKSTAB_SCENE);
        OnlineHelp.addComponent(rxOneFrequencyText, TopicID.BELTPACKSTAB_RECEIVER);
        OnlineHelp.addComponent(rxOneEnableCheck, TopicID.BELTPACKSTAB_RECEIVER);
        OnlineHelp.addComponent(rxTwoFrequencyText, TopicID.BELTPACKSTAB_RECEIVER);
        OnlineHelp.addComponent(rxTwoEnableCheck, TopicID.BELTPACKSTAB_RECEIVER);
        OnlineHelp.addComponent(attenuationCombo, TopicID.BELTPACKSTAB_RECEIVER);
        OnlineHelp.addComponent(labelOneCombo, TopicID.BELTPACKSTAB_BUTTON_LABELS);
        OnlineHelp.addComponent(labelTwoCombo, TopicID.BELTPACKSTAB_BUTTON_LABELS);
        OnlineHelp.addComponent(labelTreCombo, TopicID.BELTPACKSTAB_BUTTON_LABELS);
        OnlineHelp.addComponent(labelForCombo, TopicID.BELTPACKSTAB_BUTTON_LABELS);
        OnlineHelp.addComponent(txFrequencyText, TopicID.BELTPACKSTAB_TRANSMITTER);
        OnlineHelp.addComponent(powerCombo, TopicID.BELTPACKSTAB_TRANSMITTER);
        OnlineHelp.addComponent(buttonOneTxCombo, TopicID.BELTPACKSTAB_BUTTON_ACTION);
        OnlineHelp.addComponent(buttonTwoTxCombo, TopicID.BELTPACKSTAB_BUTTON_ACTION);
        OnlineHelp.addComponent(buttonTreTxCombo, TopicID.BELTPACKSTAB_BUTTON_ACTION);
        OnlineHelp.addComponent(buttonForTxCombo, TopicID.BELTPACKSTAB_BUTTON_ACTION);
        OnlineHelp.addComponent(buttonOneDTCombo, TopicID.BELTPACKSTAB_DOUBLE_TAP_ACTION);
        OnlineHelp.addComponent(buttonTwoDTCombo, TopicID.BELTPACKSTAB_DOUBLE_TAP_ACTION);
        OnlineHelp.addComponent(buttonTreDTCombo, TopicID.BELTPACKSTAB_DOUBLE_TAP_ACTION);
        OnlineHelp.addComponent(buttonForDTCombo, TopicID.BELTPACKSTAB_DOUBLE_TAP_ACTION);
        OnlineHelp.addComponent(lowToneCheck, TopicID.BELTPACKSTAB_BATTERY);
        OnlineHelp.addComponent(blackoutModeCombo, TopicID.BELTPACKSTAB_UI_SETTINGS);
        OnlineHelp.addComponent(lcdBacklightCombo, TopicID.BELTPACKSTAB_UI_SETTINGS);
        OnlineHelp.addComponent(lcdBrightnessCombo, TopicID.BELTPACKSTAB_UI_SETTINGS);
        OnlineHelp.addComponent(lcdContrastCombo, TopicID.BELTPACKSTAB_UI_SETTINGS);
        OnlineHelp.addComponent(ledBrightnessCombo, TopicID.BELTPACKSTAB_UI_SETTINGS);
        OnlineHelp.addComponent(passcodeCheck, TopicID.BELTPACKSTAB_PASSCODE);
        OnlineHelp.addComponent(micGainCombo, TopicID.BELTPACKSTAB_HEADSET);
        OnlineHelp.addComponent(earphoneModeCombo, TopicID.BELTPACKSTAB_HEADSET);
        OnlineHelp.addComponent(minVolumeCombo, TopicID.BELTPACKSTAB_HEADSET);
        OnlineHelp.addComponent(ratioCombo, TopicID.BELTPACKSTAB_MASTER_VOLUME);
        OnlineHelp.addComponent(ratioEnableCheck, TopicID.BELTPACKSTAB_MASTER_VOLUME);
    }
    
    /**
     * Adds the top panel's fifteen components with one shared constraints object, so column order
     * follows the call order and must match getTopTitles and getTopLabelSets.
     */
    public void layoutTopComponents(final JPanel panel, final GridBagConstraints cons) {
        panel.add(idText, cons);
        panel.add(sceneCombo, cons);
        panel.add(rxOneFrequencyText, cons);
        panel.add(rxOneEnableCheck, cons);
        panel.add(rxOneStatusLabel, cons);
        panel.add(rxOneRssiLabel, cons);
        panel.add(rxTwoFrequencyText, cons);
        panel.add(rxTwoEnableCheck, cons);
        panel.add(rxTwoStatusLabel, cons);
        panel.add(rxTwoRssiLabel, cons);
        panel.add(attenuationCombo, cons);
        panel.add(labelOneCombo, cons);
        panel.add(labelTwoCombo, cons);
        panel.add(labelTreCombo, cons);
        panel.add(labelForCombo, cons);
    }
    
    public void layoutMidComponents(final JPanel panel, final GridBagConstraints cons) {
        // The middle panel's copy of the ID field is styled through makeLikeLabel before it is
        // added.
        idTextMid.makeLikeLabel(panel);
        panel.add(idTextMid, cons);
        panel.add(txFrequencyText, cons);
        panel.add(powerCombo, cons);
        panel.add(txStatusLabel, cons);
        panel.add(buttonOneTxCombo, cons);
        panel.add(buttonTwoTxCombo, cons);
        panel.add(buttonTreTxCombo, cons);
        panel.add(buttonForTxCombo, cons);
        panel.add(buttonOneDTCombo, cons);
        panel.add(buttonTwoDTCombo, cons);
        panel.add(buttonTreDTCombo, cons);
        panel.add(buttonForDTCombo, cons);
        panel.add(lowToneCheck, cons);
        panel.add(batteryTypeLabel, cons);
        panel.add(batteryLabel, cons);
    }
    
    /**
     * Bottom panel columns in order: ID copy, five display settings, passcode, three headset
     * settings and two volume settings.
     */
    public void layoutBotComponents(final JPanel panel, final GridBagConstraints cons) {
        idTextBot.makeLikeLabel(panel);
        panel.add(idTextBot, cons);
        panel.add(blackoutModeCombo, cons);
        panel.add(lcdBacklightCombo, cons);
        panel.add(lcdBrightnessCombo, cons);
        panel.add(lcdContrastCombo, cons);
        panel.add(ledBrightnessCombo, cons);
        panel.add(passcodeCheck, cons);
        panel.add(micGainCombo, cons);
        panel.add(earphoneModeCombo, cons);
        panel.add(minVolumeCombo, cons);
        panel.add(ratioCombo, cons);
        panel.add(ratioEnableCheck, cons);
    }
    
    /**
     * Returns a new array each call, in the top, middle, bottom column order of the layouts,
     * leaving out the ID fields, the scene combo, the transmit frequency and all status
     * indicators.
     */
    public JComponent[] getCopyDownables() {
        final JComponent[] components = {rxOneFrequencyText,
                rxOneEnableCheck,
                rxTwoFrequencyText,
                rxTwoEnableCheck,
                attenuationCombo,
                labelOneCombo,
                labelTwoCombo,
                labelTreCombo,
                labelForCombo,
                powerCombo,
                buttonOneTxCombo,
                buttonTwoTxCombo,
                buttonTreTxCombo,
                buttonForTxCombo,
                buttonOneDTCombo,
                buttonTwoDTCombo,
                buttonTreDTCombo,
                buttonForDTCombo,
                lowToneCheck,
                blackoutModeCombo,
                lcdBacklightCombo,
                lcdBrightnessCombo,
                lcdContrastCombo,
                ledBrightnessCombo,
                passcodeCheck,
                micGainCombo,
                earphoneModeCombo,
                minVolumeCombo,
                ratioCombo,
                ratioEnableCheck};
        return components;
    }
    
    /**
     * Cached on first call; the first title heads the ID column that begins each panel.
     */
    public JLabel[] getTopTitles() {
        if (topTitles == null) {
            topTitles = createLabelArray(BELT_PACK_TITLE, RECEIVER1_TITLE, RECEIVER2_TITLE, RECEIVER_TITLE, BUTTON_LABELS_TITLE);
        }
        return topTitles;
    }
    
    public JLabel[] getMidTitles() {
        if (midTitles == null) {
            midTitles = createLabelArray(BELT_PACK_TITLE, TRANSMITTER_TITLE, BUTTON_ACTION_TITLE, DOUBLE_TAP_TITLE, BATTERY_TITLE);
        }
        return midTitles;
    }
    
    public JLabel[] getBotTitles() {
        if (botTitles == null) {
            botTitles = createLabelArray(BELT_PACK_TITLE, UI_DISPLAY_TITLE, MIC_HEADSET_TITLE, VOLUME_TITLE);
        }
        return botTitles;
    }
    
    public JLabel[][] getTopLabelSets() {
        if (topLabelSets == null) {
            final JLabel[] set1 = createLabelArray(BELT_PACK_LABELS);
            final JLabel[] set2 = createLabelArray(RECEIVER_LABELS);
            // Each receiver gets its own JLabel instances built from the same label texts.
            final JLabel[] set3 = createLabelArray(RECEIVER_LABELS);
            final JLabel[] set4 = createLabelArray(RECEIVER_LABEL);
            final JLabel[] set5 = createLabelArray(BUTTON_LABELS_LABELS);
            topLabelSets = new JLabel[][] { set1, set2, set3, set4, set5 };
        }
        return topLabelSets;
    }
    
    public JLabel[][] getMidLabelSets() {
        if (midLabelSets == null) {
            final JLabel[] set1 = createLabelArray(BELT_PACK_LABEL);
            final JLabel[] set2 = createLabelArray(TRANSMITTER_LABELS);
            final JLabel[] set3 = createLabelArray(BUTTON_ACTION_LABELS);
            final JLabel[] set4 = createLabelArray(DOUBLE_TAP_LABELS);
            final JLabel[] set5 = createLabelArray(BATTERY_LABELS);
            midLabelSets = new JLabel[][] { set1, set2, set3, set4, set5 };
        }
        return midLabelSets;
    }
    
    public JLabel[][] getBotLabelSets() {
        if (botLabelSets == null) {
            final JLabel[] set1 = createLabelArray(BELT_PACK_LABEL);
            final JLabel[] set2 = createLabelArray(UI_DISPLAY_LABELS);
            final JLabel[] set3 = createLabelArray(MIC_HEADSET_LABELS);
            final JLabel[] set4 = createLabelArray(VOLUME_LABELS);
            botLabelSets = new JLabel[][] { set1, set2, set3, set4 };
        }
        return botLabelSets;
    }
    
    /**
     * Flattens all three panels' column labels in panel order and then removes those whose columns
     * are not in getCopyDownables, keeping the two lists parallel provided each localized label
     * array has one entry per column.
     */
    public JLabel[] getCopyDownLabels() {
        if (copyDownLabels == null) {
            final List<JLabel> labels = new LinkedList<JLabel>();
            final JLabel[][] topSets = getTopLabelSets();
            final JLabel[][] midSets = getMidLabelSets();
            final JLabel[][] botSets = getBotLabelSets();
            for (final JLabel[] element : topSets) {
                labels.addAll(Arrays.asList(element));
            }
            for (final JLabel[] element : midSets) {
                labels.addAll(Arrays.asList(element));
            }
            for (final JLabel[] element : botSets) {
                labels.addAll(Arrays.asList(element));
            }
            // Labels of columns that have no copy-down component.
            labels.remove(topSets[0][0]);
            labels.remove(topSets[0][1]);
            labels.remove(topSets[1][2]);
            labels.remove(topSets[1][3]);
            labels.remove(topSets[2][2]);
            labels.remove(topSets[2][3]);
            // In the middle panel the ID, transmit frequency, transmit status, battery type and
            // battery level columns are dropped.
            labels.remove(midSets[0][0]);
            labels.remove(midSets[1][0]);
            labels.remove(midSets[1][2]);
            labels.remove(midSets[4][1]);
            labels.remove(midSets[4][2]);
            labels.remove(botSets[0][0]);
            copyDownLabels = labels.toArray(new JLabel[0]);
        }
        return copyDownLabels;
    }
    
    /**
     * Takes a list or array of texts and returns one new JLabel per text in the same order; an
     * empty input gives an empty array.
     */
    private JLabel[] createLabelArray(final String... labels) {
        final JLabel[] result = new JLabel[labels.length];
        for (int i = 0; i < labels.length; ++i) {
            result[i] = new JLabel(labels[i]);
        }
        return result;
    }
    
}
