/*
 * Provides a non-modal Swing console for one attached base station or belt pack: the user types
 * raw protocol commands and sees the device's replies. Each line typed into the input field is
 * split on whitespace. In sendCommand the first token picks a command ID, and the remaining tokens
 * are parsed into bytes and passed to the device's DeviceHandler, either through a setting
 * object's toBytes or as a raw Request. Replies arrive through the listener callbacks:
 * handleResponse decodes data into the output field, handleAck reports bare acknowledgements, and
 * handleStatus fills the status fields. A static map holds one dialog per device key and also
 * decides where each new dialog is placed.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BaseStationProgrammer;
import com.pelnetro.uv1g.comm.BeltPackProgrammer;
import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Request;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.ResponseListener;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.model.setting.BaseHeadset;
import com.pelnetro.uv1g.model.setting.BaseLocks;
import com.pelnetro.uv1g.model.setting.BaseRssi;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseStationMode;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.BatteryInfo;
import com.pelnetro.uv1g.model.setting.BatterySettings;
import com.pelnetro.uv1g.model.setting.BatteryStatus;
import com.pelnetro.uv1g.model.setting.BatteryStatuses;
import com.pelnetro.uv1g.model.setting.BeltHeadset;
import com.pelnetro.uv1g.model.setting.BeltLocks;
import com.pelnetro.uv1g.model.setting.BeltRssi;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.IcomAuxSaGains;
import com.pelnetro.uv1g.model.setting.IcomAuxSettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.RxButtonRouting;
import com.pelnetro.uv1g.model.setting.TransmitOptions;
import com.pelnetro.uv1g.model.setting.VolumeSettings;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Builds the components inside the inherited dialog and registers itself with the device's handler
 * as both response and status listener, translating between typed text and protocol bytes in both
 * directions.
 */
public class CommandsDialog  extends BaseDialog implements ResponseListener, StatusListener {

    /**
     * Keyed by the object returned from the handler's getDevice(). An entry is added in
     * locateDialog and removed in removeDialog when the dialog is hidden, so the map's size is the
     * number of registered dialogs, which is used to tile new ones across the screen.
     */
    private static Map<Object, CommandsDialog> dialogs = new HashMap<>();
    
    /**
     * Returns null when no dialog is registered for that key. The key must be the same object
     * locateDialog stored, which is the handler's getDevice() result.
     */
    public static CommandsDialog get(Object device) {
        return dialogs.get(device);
    }
    
       // This option will load a config file directly.
    
    private static final byte LOAD_CONFIG_FILE = 0x7F;
    /**
     * Written to the output field and history by the programmers' overridden handleAck once they
     * see an acknowledgement of ID -1.
     */
    private static final String FILE_LOADED_MSG = "Programming Complete";

    /**
     * The only editable field. Pressing Enter here runs sendCommand through the action listener
     * added in addWiring.
     */
    private JTextField              inputField;
    /**
     * Cleared at the start of every command, then filled by decoded replies, "ACK", unknown status
     * types, the not-recognized message or exception text.
     */
    private JTextField              outputField;
    /**
     * This field and the four below it are written only by handleStatus, from status messages
     * rather than from replies to typed commands, so they keep their values across commands.
     */
    private JTextField              synthField;
    private JTextField              rssiField;
    private JTextField              batStatField;
    private JTextField              batInfoField;
    private JTextField              switchField;
    /**
     * Running history of every typed command, each displayed reply, each acknowledgement and the
     * programming-complete message, in arrival order.
     */
    private JTextArea               textArea;
    /**
     * Created at field initialisation so it exists before layoutComponents passes it to stdLayout
     * and before showHelp places the help window relative to it.
     */
    private JButton                    helpButton  = new JButton("Help");
            

    private Device  device;
    /**
     * Chosen from the Java class of the device, not read back from the device. The Rx and Tx index
     * ranges used by isRxId and isTxId are therefore those of the standard base station or
     * standard belt pack type.
     */
    private DeviceType  deviceType;
    /**
     * The same handler object the rest of the program uses. This dialog installs itself as
     * listener on it, and loadConfigFile attaches it to the model that a programmer sends from.
     */
    private DeviceHandler   handler;

    /**
     * Registers as listener first, then creates, lays out, positions and wires the components.
     * locateDialog reads the dialog's size, so it runs after layoutComponents, and it is also
     * where the dialog enters the static map.
     */
    public CommandsDialog(Frame owner, Device device) {
        super(owner, "Commands", false);
        
        this.device = device;
        deviceType = (device instanceof BaseStation) ? DeviceType.STD_BASE_STATION : DeviceType.STD_BELT_PACK;
        handler = device.getDeviceHandler();
        handler.setResponseListener(this);
        handler.setStatusListener(this);

        createComponents();
        layoutComponents();
        locateDialog();
        addWiring();
    }
    
    /**
     * Disables typing at once so no further command can be entered, then asks whether to close. A
     * return of 0 from the yes/no prompt hides the dialog, which fires componentHidden and removes
     * it from the map. Any other answer leaves it open with input disabled.
     */
    public void deviceDetached() {
        inputField.setEnabled(false);
        if (0 == Messages.stdErrYesNo(dialog,
                "The device has been detached "
                + "and the command window can no longer be used.\n\n"
                + "Close Commands window?",
                "Device Detached")) {
            dialog.setVisible(false);
        } 
    }

    /**
     * Dispatches one typed line. Parameters are taken by position, so each command expects them in
     * a fixed order. A missing token or an unparsable number throws out of this method and is
     * caught by the Enter handler in addWiring, which shows the exception text. IDs for which the
     * handler has no dedicated method are sent as a raw Request built from the parsed bytes.
     */
    private void sendCommand() {
        // Setting the listener again before each command sends replies to this dialog even if the
        // shared handler's response listener was replaced after construction.
        handler.setResponseListener(this);
        // Parse the command typed into the input field: command ID followed by its parameters
        String input = inputField.getText();
        // Clearing first means a command whose reply has no display leaves the field empty rather
        // than showing the previous result.
        outputField.setText(null);
        textArea.append("command: " + input + "\n");
        // Splitting on runs of whitespace means no parameter can contain spaces, except the
        // load-config path, which loadConfigFile re-extracts from the raw input. A line starting
        // with whitespace yields an empty first token, which parseByte rejects with a
        // NumberFormatException.
        String[] tokens = input.split("\\s+");
        // Both "0xFF" and "-1" parse to -1 and select the programming-complete case below.
        byte id = parseByte(tokens[0]);
        switch (id) {
            case -1:
                handler.setProgrammingComplete();
                break;
            case 0x00:
                setRfModuleSettings(tokens);
                break;
            case 0x01:
                // Get current values of module (one parameter)
                handler.requestRfModuleSettings(parseByte(tokens[1]));
                break;
            case 0x02:
                handler.requestCompositeFirmwareVersion();
                break;
            case 0x03:
                handler.requestMicroCtrlFirmwareVersion();
                break;
            case 0x04:
                // No request is sent for this ID: the serial number is read from the handler and
                // shown immediately.
                outputField.setText(handler.getSerialNumber());
                break;
            case 0x05:
                // Takes two byte parameters. When the reply arrives, handleResponse skips its
                // first two bytes before showing the rest as text.
                handler.requestDspFirmwareVersion(parseByte(tokens[1]), parseByte(tokens[2]));
                break;
            case 0x07:
                handler.requestFpgaFirmwareVersion();
                break;
            case 0x08:
                handler.requestDeviceType();
                break;
            case 0x09:
                setHeadsetSettings(tokens);
                break;
            case 0x0A:
                handler.requestHeadsetSettings();
                break;
            case 0x0B:
                // Set display settings for base station (5 params)
                byte blackoutMode = parseByte(tokens[1]);
                byte lcdBacklight = parseByte(tokens[2]);
                byte lcdBrightness = parseByte(tokens[3]);
                byte lcdContrast = parseByte(tokens[4]);
                byte ledBrightness = parseByte(tokens[5]);
                byte [] data = new DisplaySettings(blackoutMode, lcdBacklight, lcdBrightness,
                        lcdContrast, ledBrightness).toBytes();
                handler.setDisplaySettings(data);
                break;
            case 0x0C:
                // Get display settings
                handler.requestDisplaySettings();
                break;
            case 0x0D:
                // Set Intercom/Aux settings for base station (4 params)
                byte iAId = parseByte(tokens[1]);
                byte iAMode = parseByte(tokens[2]);
                byte twoWireType = parseByte(tokens[3]);
                byte routing = parseByte(tokens[4]);
                IcomAuxSettings iaSettings = new IcomAuxSettings(iAId, iAMode, twoWireType, routing);
                data = iaSettings.toBytes();
                handler.setIcomAuxSettings(data);
                break;
            case 0x0F:
                byte iAIndex = parseByte(tokens[1]);
                handler.requestIcomAuxSettings(iAIndex);
                break;
            case 0x10:
                // Set passcode settings on base station (2 params)
                short passcode = parseShort(tokens[1]);
                boolean passcodeEnable = parseBoolean(tokens[2]);
                PasscodeSettings passcodeSettings = new PasscodeSettings(passcode, passcodeEnable);
                data = passcodeSettings.toBytes();
                handler.setPasscodeSettings(data);
                break;
            case 0x11:
                handler.requestPasscodeSettings();
                break;
            case 0x12:
                // Set operation mode of base station (1 param)
                byte readbackMode = parseByte(tokens[1]);
                BaseStationMode mode = new BaseStationMode(readbackMode);
                handler.setBaseStationMode(mode.toBytes());
                break;
            case 0x13:
                handler.requestBaseStationMode();
                break;
            case 0x14:
                handler.requestRfModulesLockStatus();
                break;
            case 0x7E:
                handler.requestBaselineCompositeVersion();
                break;
            case 0x7D:
                // Each character of the single token becomes one byte under ISO-8859-1, so
                // characters outside that set are replaced by the encoder's substitute byte.
                byte[] newBaseline = tokens[1].getBytes(StandardCharsets.ISO_8859_1);
                handler.sendRequest(new Request((byte) 0x7D, newBaseline));
                break;
            case 0x1A:
                // The reboot target is optional. With no second token, 1 is sent.
                if (tokens.length > 1) {
                    byte which = parseByte(tokens[1]);
                    handler.requestRebootSystem(which);
                } else {
                    handler.requestRebootSystem((byte) 1);
                }
                // Hiding the dialog right after the request fires componentHidden, which saves the
                // window size and removes this dialog from the map.
                dialog.setVisible(false);
                break;
            case 0x21:
                // Set ICOM/AUX/SA gains
                byte icomIn1Gain = parseByte(tokens[1]);
                byte icomOut1Gain = parseByte(tokens[2]);
                byte icomIn2Gain = parseByte(tokens[3]);
                byte icomOut2Gain = parseByte(tokens[4]);
                byte auxInGain = parseByte(tokens[5]);
                byte auxOutGain = parseByte(tokens[6]);
                byte auxSaOut = parseByte(tokens[7]);
                IcomAuxSaGains gains = new IcomAuxSaGains(icomIn1Gain, icomOut1Gain, icomIn2Gain, icomOut2Gain,
                        auxInGain, auxOutGain, auxSaOut);
                data = gains.toBytes();
                handler.setIcomAuxSaGains(data);
                break;
            case 0x22:
                // Get ICOM/AUX/SA gains
                handler.requestIcomAuxSaGains();
                break;
            case 0x25:
                // Set button ID label
                byte bindex = parseByte(tokens[1]);
                String bName = tokens[2];
                ButtonIdLabel bLabel = new ButtonIdLabel(bindex, bName);
                data = bLabel.toBytes();
                handler.setButtonIdLabel(data);
                break;
            case 0x26:
                // Get Button ID label
                byte button = parseByte(tokens[1]);
                handler.requestButtonIdLabel(button);
                break;
            // Parameters are ratio, sync flag (0, 1, true or false) and minimum volume, in that
            // order.
            case 0x3B:
                byte ratio = parseByte(tokens[1]);
                boolean sync = parseBoolean(tokens[2]);
                byte minVolume = parseByte(tokens[3]);
                VolumeSettings volSettings = new VolumeSettings(ratio,sync,minVolume);
                data = volSettings.toBytes();
                handler.setVolumeSettings(data);
                break;
            case 0x3C:
                handler.requestVolumeSettings();
                break;
            case 0x3D:
                byte clIndex = parseByte(tokens[1]);
                String clName = tokens[2];
                CannedLabel clLabel = new CannedLabel(clIndex, clName);
                data = clLabel.toBytes();
                handler.setCannedLabel(data);
                break;
            case 0x3E:
                byte labelRequested = parseByte(tokens[1]);
                handler.requestCannedLabel(labelRequested);
                break;
            case 0x43:
                byte rssidac = parseByte(tokens[1]);
                // The IDs from here to 0x56 that have no dedicated handler method go out as raw
                // Requests carrying the parsed parameter bytes in typed order.
                handler.sendRequest(new Request((byte) 0x43, rssidac));
                break;
            case 0x44:
                handler.sendRequest(new Request((byte) 0x44));
                break;
            case 0x45:
                byte rxID = parseByte(tokens[1]);
                byte dataValid = parseByte(tokens[2]);
                byte freqTune = parseByte(tokens[3]);
                byte depthTune = parseByte(tokens[4]);
                handler.sendRequest(new Request((byte) 0x45, rxID, dataValid, freqTune, depthTune));
                break;
            case 0x46:
                byte rxIdx = parseByte(tokens[1]);
                handler.sendRequest(new Request((byte) 0x46, rxIdx));
                break;
            case 0x47:
                // Table type 5 sends a base configuration, any other type a data table row
                byte selection = parseByte(tokens[1]);
                if(selection == 0x05) {
                    sendBaseConfig(tokens);
                }
                else {
                    sendDataTableRow(tokens);
                }
                break;
            case 0x48:
                // As with 0x7D, the single token's characters are sent as ISO-8859-1 bytes, one
                // per character.
                byte [] serial = tokens[1].getBytes(StandardCharsets.ISO_8859_1);
                handler.sendRequest(new Request((byte) 0x48, serial));
                break;
            case 0x49:
                byte auxOut = parseByte(tokens[1]);
                byte mic = parseByte(tokens[2]);
                byte txSync = parseByte(tokens[3]);
                byte combined = parseByte(tokens[4]);
                // Four byte parameters in the order aux out, mic, transmit sync, combined.
                byte[] options = new TransmitOptions(auxOut, mic, txSync, combined).toBytes();
                handler.setBeltPackTxOptions(options);
                break;
            case 0x4A:
                handler.requestBeltPackTxOptions();
                break;
            case 0x4B:
                handler.requestBatteryStatuses();
                break;
            case 0x4C:
                byte micGain = parseByte(tokens[1]);
                byte store = parseByte(tokens[2]);
                handler.sendRequest(new Request((byte) 0x4C, micGain, store));
                break;
            case 0x52:
                programRfEpld(tokens);
                break;
            case 0x53:
                handler.sendRequest(new Request((byte) 0x53));
                break;
            case 0x54:
                byte histIdx = parseByte(tokens[1]);
                handler.sendRequest(new Request((byte) 0x54, histIdx));
                break;
            case 0x55:
                byte txIdx = parseByte(tokens[1]);
                byte dac = parseByte(tokens[2]);
                handler.sendRequest(new Request((byte) 0x55, txIdx, dac));
                break;
            case 0x56:
                txIdx = parseByte(tokens[1]);
                handler.sendRequest(new Request((byte) 0x56, txIdx));
                break;
            case 0x59:
                byte buStorageMode = parseByte(tokens[1]);
                boolean allowDeepSleep = parseBoolean(tokens[2]);
                boolean warnOnBatteryLow = parseBoolean(tokens[3]);
                BatterySettings batterySettings = new BatterySettings(buStorageMode, allowDeepSleep, warnOnBatteryLow);
                data = batterySettings.toBytes();
                handler.setBatterySettings(data);
                break;
            case 0x60:
                handler.requestBatterySettings();
                break;
            case 0x61:
                // A 4-byte payload: a byte at offset 0, an unsigned little-endian short at offsets
                // 1–2 and a byte at offset 3. For example, "0x61 2 1000 3" gives 1000 = 0x03E8 and
                // the bytes 2, 0xE8, 0x03, 3.
                data = new byte[4];
                data[0] = parseByte(tokens[1]);
                ByteUtilities.putUShortLE(parseInt(tokens[2]), data, 1);
                data[3] = parseByte(tokens[3]);
                handler.sendRequest(new Request((byte) 0x61, data));
                break;
            case 0x65:
                //Byte0 représente le bouton 1 du récepteur 1 - Byte23 réprsente le bouton 4 du récepteur 6
                byte b1r1 = parseByte(tokens[1]);
                byte b2r1 = parseByte(tokens[2]);
                byte b3r1 = parseByte(tokens[3]);
                byte b4r1 = parseByte(tokens[4]);
                byte b1r2 = parseByte(tokens[5]);
                byte b2r2 = parseByte(tokens[6]);
                byte b3r2 = parseByte(tokens[7]);
                byte b4r2 = parseByte(tokens[8]);
                byte b1r3 = parseByte(tokens[9]);
                byte b2r3 = parseByte(tokens[10]);
                byte b3r3 = parseByte(tokens[11]);
                byte b4r3 = parseByte(tokens[12]);
                byte b1r4 = parseByte(tokens[13]);
                byte b2r4 = parseByte(tokens[14]);
                byte b3r4 = parseByte(tokens[15]);
                byte b4r4 = parseByte(tokens[16]);
                byte b1r5 = parseByte(tokens[17]);
                byte b2r5 = parseByte(tokens[18]);
                byte b3r5 = parseByte(tokens[19]);
                byte b4r5 = parseByte(tokens[20]);
                byte b1r6 = parseByte(tokens[21]);
                byte b2r6 = parseByte(tokens[22]);
                byte b3r6 = parseByte(tokens[23]);
                byte b4r6 = parseByte(tokens[24]);
                RxButtonRouting rxButtonRouting = new RxButtonRouting(
                        b1r1, b2r1, b3r1, b4r1,
                        b1r2, b2r2, b3r2, b4r2,
                        b1r3, b2r3, b3r3, b4r3,
                        b1r4, b2r4, b3r4, b4r4,
                        b1r5, b2r5, b3r5, b4r5,
                        b1r6, b2r6, b3r6, b4r6
                );
                data = rxButtonRouting.toBytes();
                handler.setRxButtonRouting(data);
                break;
            case 0x66:
                handler.requestRxButtonRouting();
                break;
            case 0x67:
                handler.requestHardwareVersion();
                break;
            case 0x68:
                handler.requestBeltPackModelNumber();
                break;
            case 0x69:
                handler.requestSceneInfo();
                break;
            case 0x6A:
                handler.setCurrentScene(parseByte(tokens[1]));
                break;
            case 0x6B:
                handler.setSceneToProgram(parseByte(tokens[1]));
                break;
            case 0x6C:
                String proposedSceneName = tokens[1];
                // The name must be one token. Its byte form is built by createSceneNameMessage.
                handler.setSceneName(createSceneNameMessage(proposedSceneName));
                break;
            case 0x6D:
                handler.requestSceneName();
                break;
            case 0x6E:
                handler.requestAddScene(parseByte(tokens[1]));
                break;
            case 0x6F:
                handler.requestRemoveScene(parseByte(tokens[1]));
                break;
            case 0x70:
                handler.setAstronomyBandAllowed(parseByte(tokens[1]));
                break;
            case 0x71:
                handler.requestAstronomyBandAllowed();
                break;
            case 0x72:
                // The four typed bytes are passed in order as the whole payload.
                handler.setDoubleTapOptions(new byte[]{
                    parseByte(tokens[1]),
                    parseByte(tokens[2]),
                    parseByte(tokens[3]),
                    parseByte(tokens[4])
                });
                break;
            case 0x73:
                handler.requestDoubleTapOptions();
                break;
            case 0x75:
                // Two raw bytes, sent in typed order.
                byte northO = parseByte(tokens[1]);
                byte euroO = parseByte(tokens[2]);
                handler.sendRequest(new Request((byte) 0x75, northO, euroO));
                break;
            case 0x76:
                handler.requestCountryFlags();
                break;
            case 0x77:
                handler.setCountryRules(parseByte(tokens[1]));
                break;
            case 0x78:
                handler.requestCountryRules();
                break;
            case 0x79:
                handler.requestAntennaSwitchPosition();
                break;
            case 0x7A:
                byte limit = parseByte(tokens[1]);
                // Wrapped in a one-element array because the handler's setter takes the setting as
                // bytes.
                byte[] bandwidth = new byte[] { limit };
                handler.setMicBandwidth(bandwidth);
                break;
            case 0x7B:
                handler.requestMicBandwidth();
                break;
            case 0x7C:
                // A true parameter relocks the messages, false unlocks them
                boolean enable = parseBoolean(tokens[1]);
                if (enable) {
                    handler.relockMessages();
                } else {
                    handler.unlockMessages();
                }
                break;
             // Everything after the ID on the typed line is used as a file path, for example "0x7F
             // show.cfg".
             case LOAD_CONFIG_FILE:
                loadConfigFile(input, tokens);
                break;
            default:
              // Lists the typed token, not the parsed value, so the user sees exactly what was not
              // matched.
              outputField.setText("Command ID " + tokens[0] + " not recognized or not yet handled.");
              break;
        }
        // Selecting the whole line lets the next command be typed over it, or the same one re-sent
        // with Enter. Both lines are skipped when a parse error throws earlier.
        inputField.selectAll();
        inputField.requestFocusInWindow();
    }

    /**
     * Decodes a reply by its ID. Set commands that only confirm have empty cases here and are
     * reported by handleAck instead. Data replies are shown either through the matching setting
     * class's toString, as text, or as raw numbers. Unlisted IDs are only logged. The final append
     * records whatever the output field holds at that point, which for empty cases is whatever was
     * last written to it.
     */
    @Override
    public void handleResponse(Response response) {
        byte id = response.getId();
        int length = response.getLength();
        byte[] message = response.getMessage();
        switch (id) {
            // These set commands return nothing worth displaying. Their acknowledgement is
            // reported by handleAck.
            case 0x00:
            case 0x09:
            case 0x0B:
            case 0x0D:
            case 0x10:
                break;
            case 0x01:
                // Display RF module information for a single module
                handleRfModuleSettings(message);
                break;
            case 0x02:
                // Decodes only the response's reported length, not necessarily the whole message
                // array.
                outputField.setText(ByteUtilities.toString(message, 0, length));
                break;
            case 0x03:
                outputField.setText(ByteUtilities.toString(message, 0, length));
                break;
            case 0x04:
                outputField.setText(ByteUtilities.toString(message, 0, length));
                break;
            case 0x05:
                // The first two bytes are skipped and the remaining length - 2 bytes are decoded
                // as text.
                outputField.setText(ByteUtilities.toString(message, 2, length - 2));
                break;
            case 0x07:
                outputField.setText(ByteUtilities.toString(message, 0, length));
                break;
            case 0x08:
                String typeString = new DeviceType(message).toString();
                outputField.setText(typeString);
                break;
            case 0x0A:
                Object headset;
                // Base stations and belt packs lay out headset data differently, so the decoding
                // class follows deviceType.
                if (deviceType.isBaseStation()) {
                    headset = new BaseHeadset(message);
                }
                else {
                    headset = new BeltHeadset(message);
                }
                outputField.setText(headset.toString());
                break;
            case 0x0C:
                outputField.setText(new DisplaySettings(message).toString());
                break;
            case 0x0F:
                outputField.setText(new IcomAuxSettings(message).toString());
                break;
            case 0x11:
                outputField.setText(new PasscodeSettings(message).toString());
                break;
            case 0x13:
                outputField.setText(new BaseStationMode(message).toString());
                break;
            case 0x12:
                break;
            case 0x22:
                outputField.setText(new IcomAuxSaGains(message).toString());
                break;
            case 0x25:
                break;
            case 0x26:
                ButtonIdLabel buttonIdLabel = new ButtonIdLabel(message);
                outputField.setText(buttonIdLabel.toString());
                break;
            case 0x3B:
                break;
            case 0x3C:
                VolumeSettings settings = new VolumeSettings(message);
                outputField.setText(settings.toString());
                break;
            case 0x3D:
                break;
            case 0x3E:
                outputField.setText(new CannedLabel(message).toString());
                break;
            case 0x1A:
            case 0x44:
            case 0x46:
            case 0x47:
            case 0x48:
            case 0x4C:
            case 0x53:
            case 0x54:
            case 0x56:
            case 0x58:
                {
                    String s = "";
                    // Every byte goes through ByteUtilities.toUInt and is followed by a space. The
                    // other raw cases below instead concatenate bytes directly, and Java prints
                    // those signed.
                    for (byte b : message) {
                        s += ByteUtilities.toUInt(b) + " ";
                    }
                    outputField.setText(s);
                }
                break;
            case 0x4A:
                outputField.setText(new TransmitOptions(message).toString());
                break;
            case 0x4B:
                outputField.setText(new BatteryStatuses(message).toString());
                break;
            case 0x59:
                break;
            case 0x60:
                BatterySettings batterySettings = new BatterySettings(message);
                outputField.setText(batterySettings.toString());
                break;
            case 0x61:
                // Expects at least five bytes: two single bytes, a little-endian unsigned short at
                // offsets 2–3, then a byte at offset 4. The single bytes print signed, so a byte
                // of 0xFF shows as -1.
                outputField.setText(   message[0] + " " 
                                        + message[1] + " " 
                                        + ByteUtilities.toUShortLE(message,2) + " " 
                                        + message[4]);
                break;
            case 0x65:
                break;
            case 0x66:
                RxButtonRouting rxButtonRouting = new RxButtonRouting(message);
                outputField.setText(rxButtonRouting.toString());
                break;
            case 0x67:
                outputField.setText(String.valueOf(message[0]));
                break;
            case 0x68:
                outputField.setText(ByteUtilities.toString(message, 0, length));
                break;
            case 0x69:
	            // Three bytes shown as signed decimal numbers separated by spaces.
	            outputField.setText(message[0] + " " 
	                    + message[1] + " " 
	                    + message[2]);
                break;
            case 0x6A:
            case 0x6B:
            case 0x6C:
                break;
            case 0x6D:
                outputField.setText(ByteUtilities.toString(message, 0, length));
                break;
            case 0x6E:
                // Shown as two signed decimal numbers, as for the other two-byte replies below.
                outputField.setText(message[0] + " " + message[1]);
                break;
            case 0x6F:
                outputField.setText(message[0] + " " + message[1]);
                break;
            case 0x70:
                break;
            case 0x71:
                outputField.setText(String.valueOf(message[0]));
                break;
            case 0x72:
                break;
            case 0x73:
                // Four bytes shown as signed decimal numbers separated by spaces.
                outputField.setText(   message[0] + " " 
                        + message[1] + " " 
                        + message[2] + " " 
                        + message[3]);
                break;
            case 0x76:
                outputField.setText(message[0] + " " + message[1]);
                break;
            case 0x78:
                outputField.setText(String.valueOf(message[0]));
                break;
            case 0x79:
                outputField.setText(String.valueOf(message[0]));
                break;
            case 0x7B:
                outputField.setText(String.valueOf(message[0]));
                break;
            case 0x43:
                break;
            case 0x45:
                break;
            case 0x49:
                break;
            case 0x52:
                break;
            case 0x55:
                break;
            case 0x21:
                break;
            case -1:
                break;
            case 0x7E:
                outputField.setText(ByteUtilities.toString(message, 0, length));
                break;
            default:
            // Unlisted IDs leave the output field untouched, but the history line below is still
            // appended.
            Protocol.log("handleResponse(0x" + ByteUtilities.toHexString(id) + ") not handling it.");
            break;
        }
        // Runs for every ID, including the empty cases, so each reply adds one "returns:" line to
        // the history.
        textArea.append("returns: " + outputField.getText() + "\n");
    }

    /**
     * Splits acknowledged IDs into two groups. Commands that only set or trigger something put
     * "ACK" in the output field and an "acknowledged" history line. Commands that expect data are
     * silent here because their reply is shown by handleResponse. Any other ID is only logged.
     */
    @Override
    public void handleAck(byte ackedId) {
        switch (ackedId) {
            case -1:
            case 0x00:
            case 0x09:
            case 0x0B:
            case 0x0D:
            case 0x10:
            case 0x12:
            case 0x14:
            case 0x1A:
            case 0x21:
            case 0x25:
            case 0x3B:
            case 0x3D:
            case 0x43:
            case 0x45:
            case 0x49:
            case 0x52:
            case 0x55:
            case 0x59:
            case 0x65:
            case 0x6A:
            case 0x6B:
            case 0x6C:
            case 0x70:
            case 0x72:
            case 0x75:
            case 0x77:
            case 0x7A:
            case 0x7C:
            case 0x7D:
                // Overwrites the output field that sendCommand cleared, so the user sees
                // confirmation for commands that return no data.
                outputField.setText("ACK");
                textArea.append("acknowledged\n");
                break;
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x07:
            case 0x08:
            case 0x0A:
            case 0x0C:
            case 0x0F:
            case 0x11:
            case 0x13:
            case 0x22:
            case 0x26:
            case 0x3C:
            case 0x3E:
            case 0x44:
            case 0x46:
            case 0x47:
            case 0x48:
            case 0x4A:
            case 0x4B:
            case 0x4C:
            case 0x53:
            case 0x54:
            case 0x56:
            case 0x58:
            case 0x60:
            case 0x61:
            case 0x66:
            case 0x67:
            case 0x68:
            case 0x69:
            case 0x6D:
            case 0x6E:
            case 0x6F:
            case 0x71:
            case 0x73:
            case 0x76:
            case 0x78:
            case 0x79:
            case 0x7B:
            case 0x7E:
                // Intentionally silent: these IDs produce a data reply that handleResponse
                // displays and logs.
                break;
            default:
                Protocol.log("handleAck(0x" + ByteUtilities.toHexString(ackedId) + ") not handling it.");
                break;
        }
    }

    /**
     * Writes each status type to its own field, so periodic status traffic does not overwrite the
     * result of the last typed command. Only an unknown type reaches the output field.
     */
    @Override
    public void handleStatus(Response response) {
        byte id = response.getId();
        int length = response.getLength();
        byte[] message = response.getMessage();
        switch (id) {
            case 0x15:
	            Protocol.log("Not handled: RES_RF_MODULES_LOCK_STATUS");
                break;
	        case 0x40:
	            // Lock states for all the receivers and transmitters of the device.
                Object synthesizerLockStatus;
                // Lock and RSSI payloads differ between base station and belt pack, so the decoder
                // follows deviceType.
                if (deviceType.isBaseStation()){
                    synthesizerLockStatus = new BaseLocks(message);
                }
                else{
                    synthesizerLockStatus = new BeltLocks(message);
                }
	            synthField.setText(synthesizerLockStatus.toString());
                break;
	        case 0x41:
                Object rssi;
                if (deviceType.isBaseStation()){
                    rssi = new BaseRssi(message);
                }
                else{
                    rssi = new BeltRssi(message);
                }
	            rssiField.setText(rssi.toString());
                break;
            case 0x42:
	            BatteryStatus batStatus = new BatteryStatus(message);
	            batStatField.setText(batStatus.toString());
                break;
			case 0x58:
	            BatteryInfo batInfo = new BatteryInfo(message);
	            batInfoField.setText(batInfo.toString());
                break;
            case 0x79:
                // A zero byte shows as COMBINED and any other value as SEPARATE.
                switchField.setText(message[0] == 0 ? "COMBINED" : "SEPARATE");
                break;
            default:
                // The ID prints as a signed decimal byte here, not in hex as in the log messages.
                outputField.setText("UNKNOWN STATUS TYPE: " + id);
                break;
        }
    }

    @Override
    public void setOffline() {
    }

    /**
     * The first payload byte is the module ID. Whether it falls in deviceType's Rx range or Tx
     * range selects the decoder. An ID in neither range leaves the output field unchanged.
     */
    private void handleRfModuleSettings(byte[] message) {
        byte moduleId = message[0];
        if (isRxId(moduleId)) {
            Object rfRxData;
            if (deviceType.isBaseStation()) {
                rfRxData = new BaseRxSettings(message);
            }
            else {
                rfRxData = new BeltRxSettings(message);
            }
            outputField.setText(rfRxData.toString());
        }
        else if (isTxId(moduleId)) {
            Object rfTxData;
            if (deviceType.isBaseStation()) {
                rfTxData = new BaseTxSettings(message);
            }
            else {
                rfTxData = new BeltTxSettings(message);
            }
            outputField.setText(rfTxData.toString());
        }
    }

    /**
     * Both device kinds take three parameters, but with different meanings. A base station takes
     * mode, earphone and mic gain. A belt pack takes earphone mode, mic gain and minimum volume.
     */
    private void setHeadsetSettings(String[] tokens) {
        if (deviceType.isBaseStation()) {
            // Set headset settings for base station (3 params)
            byte mode = parseByte(tokens[1]);
            byte earphone = parseByte(tokens[2]);
            byte micGain = parseByte(tokens[3]);
            BaseHeadset headset = new BaseHeadset(mode, earphone, micGain);
            handler.setHeadsetSettings(headset.toBytes());
        }
        else if (deviceType.isBeltPack()) {
            // Set headset settings for belt pack (3 params)
            byte earPhoneMode = parseByte(tokens[1]);
            byte micGain = parseByte(tokens[2]);
            byte minVolume = parseByte(tokens[3]);
            BeltHeadset headset = new BeltHeadset(earPhoneMode, micGain, minVolume);
            handler.setHeadsetSettings(headset.toBytes());
        }        
    }
    
    /**
     * The expected tokens depend on device kind and module direction. Base Rx: id, frequency,
     * enabled, squelch, attenuation. Base Tx: id, frequency, enabled, power. Belt Rx: id,
     * frequency, enabled, attenuation. Belt Tx: id, frequency, power. The frequency is parsed as
     * an int and may be decimal or "0x" hex.
     */
    private void setRfModuleSettings(String[] tokens) {
        // Set RF module information for a single module
        byte moduleId = parseByte(tokens[1]);
        int frequency = parseInt(tokens[2]);
        if (deviceType.isBaseStation()) {
            boolean enabled = parseBoolean(tokens[3]);
            if (isRxId(moduleId)) {
                byte squelch = parseByte(tokens[4]);
                byte attenuation = parseByte(tokens[5]);
                BaseRxSettings rxSettings = new BaseRxSettings(
                        moduleId,
                        frequency,
                        enabled,
                        squelch,
                        attenuation);
                handler.setRfModuleSettings(rxSettings.toBytes());
            }
            // A separate if rather than else-if; an ID outside both ranges sends nothing.
            if (isTxId(moduleId)) {
                byte power = parseByte(tokens[4]);
                BaseTxSettings txSettings = new BaseTxSettings(
                        moduleId, frequency, enabled, power);
                handler.setRfModuleSettings(txSettings.toBytes());
            }
        }
        else if (deviceType.isBeltPack()) {
            // Belt pack Tx has no enable flag
            if (isRxId(moduleId)) {
                boolean enabled = parseBoolean(tokens[3]);
                byte attenuation = parseByte(tokens[4]);
                BeltRxSettings beltRxSettings = new BeltRxSettings(
                        moduleId, frequency, enabled, attenuation);
                handler.setRfModuleSettings(beltRxSettings.toBytes());
            }
            if (isTxId(moduleId)) {
                // The belt-pack Tx power is at token 3, where the other layouts have the enable
                // flag.
                byte power = parseByte(tokens[3]);
                BeltTxSettings beltTxSettings = new BeltTxSettings(moduleId, frequency, power);
                handler.setRfModuleSettings(beltTxSettings.toBytes());
            }
        }
            
    }
    
    /**
     * Builds a 36-byte packet with four header bytes (selection, packet index, total packets,
     * record size 32) and a 32-byte record. The record's first byte is config and its other 31
     * bytes stay zero. Tokens after the fourth parameter are ignored.
     */
    private void sendBaseConfig(String[] tokens) {

        byte selection = parseByte(tokens[1]);
        byte packetIndex = parseByte(tokens[2]);
        byte total = parseByte(tokens[3]);
        byte config = parseByte(tokens[4]);
        byte recordSize = 32;
        byte[] message = new byte[4 + recordSize];
        message[0] = selection;
        message[1] = packetIndex;
        message[2] = total;
        message[3] = recordSize;
        message[4] = config;
        handler.sendRequest(new Request((byte) 0x47, message));
    }

    
    /**
     * Builds a table-row packet with the same four-byte header as sendBaseConfig, followed by a
     * 4-byte frequency and one byte per remaining token. The record size is 4 + (tokens.length -
     * 5), which equals tokens.length - 1. For example, 7 tokens give recordSize 6 and a 10-byte
     * message.
     */
    private void sendDataTableRow(String[] tokens) {
        
        byte selection = parseByte(tokens[1]);
        byte packetIndex = parseByte(tokens[2]);
        byte total = parseByte(tokens[3]);
        int freq = parseInt(tokens[4]);
        byte recordSize = (byte) (tokens.length-1);
        byte [] message = new byte[4 + recordSize];
        message[0] = selection;
        message[1] = packetIndex;
        message[2] = total;
        message[3] = recordSize;
        // The typed frequency is multiplied by 1000 and written little-endian at offsets 4–7, so
        // 470 is stored as 470000.
        ByteUtilities.putIntLE(freq*1000, message, 4);
        // Token i goes to byte 3 + i, so token 5 lands at byte 8, right after the frequency. With
        // 7 tokens, tokens 5 and 6 fill bytes 8 and 9.
        for (int i = 5; i < tokens.length; i++) {
            message[3+i] = parseByte(tokens[i]);
        }
        handler.sendRequest(new Request((byte) 0x47, message));
    }    
    
    /**
     * A base station needs 11 byte parameters and a belt pack 5. Each is sent in typed order as a
     * raw 0x52 request.
     */
    private void programRfEpld(String[] tokens) {
        // Program RF EPLD Settings
        if (deviceType.isBaseStation()) {
            byte chip1b0 = parseByte(tokens[1]);
            byte chip1b1 = parseByte(tokens[2]);
            byte synthBias = parseByte(tokens[3]);
            byte tx1 = parseByte(tokens[4]);    // Tx1-Tx2
            byte tx2 = parseByte(tokens[5]);
            byte rx1 = parseByte(tokens[6]);
            byte rx2 = parseByte(tokens[7]);
            byte rx3 = parseByte(tokens[8]);
            byte rx4 = parseByte(tokens[9]);
            byte rx5 = parseByte(tokens[10]);
            byte rx6 = parseByte(tokens[11]);
            handler.sendRequest(new Request((byte) 0x52,
                    chip1b0, chip1b1, synthBias, tx1, tx2, rx1, rx2, rx3, rx4, rx5, rx6 ));
        }
        else if (deviceType.isBeltPack()) {
            byte chip1b0 = parseByte(tokens[1]);
            byte synthBias = parseByte(tokens[2]);
            byte tx1 = parseByte(tokens[3]);
            byte rx1 = parseByte(tokens[4]);
            byte rx2 = parseByte(tokens[5]);
            handler.sendRequest(new Request((byte) 0x52,
                    chip1b0, synthBias, tx1, rx1, rx2 ));
        }        
    }

    /**
     * Loads a saved configuration and programs it into this device. The file is parsed by
     * FileManager, the model matching the device's class is taken from it, and the live device's
     * handler is attached to that model. A programmer subclass then runs startProgram and reports
     * completion here when ID -1 is acknowledged.
     */
    private void loadConfigFile(String input, String[] tokens) {
        // [ID] command extracts everything after the ID and 
        //  assumes same as file path/name
        String id = tokens[0];
        // Taking the substring after the first token keeps the path exactly as typed, including
        // spaces the whitespace split would have broken up. For example, "0x7F my show.cfg" gives
        // start 4 and the path "my show.cfg".
        int start = input.indexOf(id) + id.length();
        String path = input.substring(start).trim();
        // FileManager needs a Frame owner, so a new Frame that is never shown is passed instead of
        // this dialog's owner.
        Frame temp = new Frame();
        FileManager fm = new FileManager(temp);
        Model model = fm.loadConfig(path);
        // The stored frequency rules and a fixed astronomy band flag are passed to the programmers;
        // the command has no tokens for them.
        int rules = PreferenceManager.getFrequencyRules();
        boolean enableAstroBand = true;
        
        // The choice follows the live device's class, not what the file contains.
        if (device instanceof BaseStation) {
            BaseStation modelBS = model.getBaseStation();
            // Attaching the live device's handler to the loaded model is what lets the programmer
            // send the file's settings to this device.
            modelBS.setDeviceHandler(device.getDeviceHandler());
            BaseStationProgrammer bsp = new BaseStationProgrammer(modelBS,enableAstroBand) {
                @Override
                public void handleAck(byte ackedId) {
                    // The base behaviour runs first, so the programmer's own acknowledgement
                    // handling is kept. The override only adds the completion message.
                    super.handleAck(ackedId);
                    if(ackedId == -1) {
                        outputField.setText(FILE_LOADED_MSG);
                        textArea.append(FILE_LOADED_MSG + "\n");
                    }
                }
            };
            bsp.startProgram();
        }else {
            // uses first belt pack
            BeltPack modelBP = model.getBeltPacks()[0];
            // As for the base station, the loaded belt pack is given the live device's handler
            // before programming starts.
            modelBP.setDeviceHandler(device.getDeviceHandler());
            BeltPackProgrammer bp = new BeltPackProgrammer(modelBP, rules, enableAstroBand) {
                @Override
                public void handleAck(byte ackedId) {
                    super.handleAck(ackedId);
                    if(ackedId == -1) {
                        outputField.setText(FILE_LOADED_MSG);
                        textArea.append(FILE_LOADED_MSG + "\n");
                    }
                }
            }; 
            bp.startProgram();
        }
    }


    /**
     * "0" and "1" are accepted first. Anything else goes to Boolean.parseBoolean, which returns
     * true only for "true" in any letter case, so a typo such as "yes" silently becomes false.
     */
    private boolean parseBoolean(String token) {
        if (token.equals("0")) {
            return false;
        }
        if (token.equals("1")) {
            return true;
        }
        return Boolean.parseBoolean(token);
    }
    
    /**
     * Accepts "0xFF" as -1, "0x"-prefixed hex, and decimal. Decimal tokens of three or more
     * characters, such as "200" or "-100", are parsed as int and passed through
     * ByteUtilities.toUByte. Shorter ones go straight to Byte.parseByte, which would reject "200".
     */
    private byte parseByte(String token) {
        // Special case: 0xFF is outside the signed range of Byte.parseByte
        if (token.equals("0xFF")) {
            return -1;
        }
        if (token.startsWith("0x")) {
            return Byte.parseByte(token.substring(2), 16);
        }
        if (token.length() > 2) {
            return ByteUtilities.toUByte(parseInt(token));
        }
        return Byte.parseByte(token);
    }

    /**
     * A "0x" prefix selects base 16; otherwise base 10.
     */
    private int parseInt(String token) {
        if (token.startsWith("0x")) {
            return Integer.parseInt(token.substring(2), 16);
        }
        return Integer.parseInt(token);
    }

    /**
     * A "0x" prefix selects base 16; otherwise base 10, parsed directly as a short.
     */
    private short parseShort(String token) {
        if (token.startsWith("0x")) {
            return Short.parseShort(token.substring(2), 16);
        }
        return Short.parseShort(token);
    }
    
    /**
     * Checks a half-open range: with a start index of 2 and a count of 2, IDs 2 and 3 match but 4
     * does not. The byte values are promoted to int, so start + count does not wrap.
     */
    private boolean isTxId(byte moduleId) {
        byte start = deviceType.getIndexTxModules();
        byte count = deviceType.getNumTxModules();
        return start <= moduleId && moduleId < start + count;
    }
    
    /**
     * The same half-open range check as isTxId, using the receiver index and count of deviceType.
     */
    private boolean isRxId(byte moduleId) {
        byte start = deviceType.getIndexRxModules();
        byte count = deviceType.getNumRxModules();
        return start <= moduleId && moduleId< start + count;
    }

    /**
     * The buffer is exactly as long as the Java string, one slot per character, and putString
     * fills it from offset 0.
     */
    private byte[] createSceneNameMessage(String proposedSceneName) {
        int length = proposedSceneName.length();
        byte [] message = new byte[length];
        ByteUtilities.putString(proposedSceneName, message, 0, length);
        return message;
    }

    /**
     * Reads the command_cheats.txt resource, found relative to this class's package, into a
     * monospaced text area. A read failure is logged and leaves the area empty. The help window is
     * non-modal and owned by this dialog, so commands can be typed while it is open.
     */
    private void showHelp() {
        JTextArea ta = new JTextArea(35, 120);
        ta.setFont(new Font(Font.MONOSPACED, Font.PLAIN, ta.getFont().getSize()));
        try (InputStreamReader in
                = new InputStreamReader(getClass().getResourceAsStream("command_cheats.txt"))) {
            ta.read(in, "Help");
        } catch (IOException e) {
            Protocol.logBlame(e);
        }
        JDialog hd = new JDialog(dialog, "Commands Help", false);
        hd.getContentPane().add(new JScrollPane(ta));
        hd.pack();
        hd.setLocationRelativeTo(helpButton);
        hd.setVisible(true);
    }
    
    /*=========================================================*
     *                  GUI BUILDING STUFF                     *
     *=========================================================*/

    private void createComponents() {
        // Every text component gets one monospaced font sized from the text area's default, so
        // columns of raw numbers line up.
        textArea = new JTextArea(20, 80);
        inputField = LayoutHelpers.stdTextField(80);
        outputField = LayoutHelpers.stdTextField(80);
        synthField = LayoutHelpers.stdTextField(20);
        rssiField = LayoutHelpers.stdTextField(20);
        batStatField = LayoutHelpers.stdTextField(20);
        batInfoField = LayoutHelpers.stdTextField(20);
        switchField = LayoutHelpers.stdTextField(20);
        final Font MONO = new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize());
        textArea.setFont(MONO);
        inputField.setFont(MONO);
        // These fields only display results, so they are made read-only.
        JTextField[] nonEdits = {
            outputField, synthField, rssiField, batStatField, batInfoField, switchField
        };
        for (JTextField f : nonEdits) {
            f.setEditable(false);
            f.setFont(MONO);
        }
        // Keeping the help button out of the focus cycle means clicking it leaves focus and Enter
        // in the input field.
        helpButton.setFocusable(false);
    }

    /**
     * Connects Enter in the input field to sendCommand, the help button to showHelp, and hiding
     * the dialog to removeDialog.
     */
    private void addWiring() {
        inputField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Any exception from parsing or sending is caught so a bad line only shows the
                // exception text instead of escaping into the Swing event thread.
                try {
                    sendCommand();
                } catch (Exception ex) {
                    outputField.setText(ex.toString());
                    Protocol.logBlame(ex);
                }
            }
        });
    
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });

        // Closing or hiding the dialog by any route, including the reboot command and
        // deviceDetached, saves its size and unregisters it.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                removeDialog();
            }
        });

    }
    
    /**
     * Applies the saved size if there is one, then places the dialog to the right of those already
     * open, all at the top of the screen. For example, with one dialog already registered and a
     * width of 700, the new one goes to x = 700, y = 0.
     */
    private void locateDialog() {
        Dimension size = PreferenceManager.getCommandsSize();
        if (size != null) {
            dialog.setSize(size);
        }
        size = dialog.getSize();
        int x = dialogs.size() * size.width;
        // With no other dialog registered, x is 0 and the default location is kept.
        if (x != 0) {           // Leave the first dialog where it is
            dialog.setLocation(new Point(x, 0));
        }
        // Registering after x is computed means the count above excludes this dialog.
        dialogs.put(device.getDeviceHandler().getDevice(), this);
    }

    /**
     * The size saved here is the one locateDialog applies to the next dialog, and dropping the
     * entry lets a later dialog take this horizontal slot.
     */
    private void removeDialog() {
        PreferenceManager.setCommandsSize(dialog.getSize());
        dialogs.remove(device.getDeviceHandler().getDevice());
    }

    private void layoutComponents() {
        // The help button and the standard close button are passed to stdLayout together with the
        // main box.
        stdLayout(createMainBox(), helpButton, stdCloseButton());
    }

    private Box createMainBox() {
        // Stacked top to bottom: input line, output line, status block, then the scrolling
        // history, with 10-pixel struts between them.
        Box mainBox = Box.createVerticalBox();
        mainBox.add(inputField);
        mainBox.add(LayoutHelpers.vertStrut(10));
        mainBox.add(outputField);
        mainBox.add(LayoutHelpers.vertStrut(10));
        mainBox.add(createStatusBox());
        mainBox.add(LayoutHelpers.vertStrut(10));
        mainBox.add(new JScrollPane(textArea));
        return mainBox;
    }

    /**
     * Pairs each status field with its label in a row, in the order handleStatus's cases fill
     * them.
     */
    private Box createStatusBox() {
        JLabel synthLabel = new JLabel("Synth Lock");
        JLabel rssiLabel = new JLabel("RSSI");
        JLabel batStatLabel = new JLabel("Battery Status");
        JLabel batInfoLabel = new JLabel("Battery Info");
        JLabel switchLabel = new JLabel("Antenna Switch");
        LayoutHelpers.matchSize(synthLabel, rssiLabel, batStatLabel, batInfoLabel, switchLabel);
        Box statusBox = Box.createVerticalBox();
        statusBox.add(LayoutHelpers.spaceHorz(5, synthLabel, synthField));
        statusBox.add(LayoutHelpers.vertStrut(10));
        statusBox.add(LayoutHelpers.spaceHorz(5, rssiLabel, rssiField));
        statusBox.add(LayoutHelpers.vertStrut(10));
        statusBox.add(LayoutHelpers.spaceHorz(5, batStatLabel, batStatField));
        statusBox.add(LayoutHelpers.vertStrut(10));
        statusBox.add(LayoutHelpers.spaceHorz(5, batInfoLabel, batInfoField));
        statusBox.add(LayoutHelpers.vertStrut(10));
        statusBox.add(LayoutHelpers.spaceHorz(5, switchLabel, switchField));
        return statusBox;
    }   
    
}
