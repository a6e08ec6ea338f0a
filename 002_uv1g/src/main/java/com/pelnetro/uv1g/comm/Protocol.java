/*
 * Holds the one-byte message ids and option values of the device protocol, plus a static log that
 * stamps each line with the time of day and the milliseconds since the previous line. Log output
 * goes to any mix of console, a PrintWriter set by setLogFile and a Dialogger set by setDialogger,
 * each guarded by its own flag. The request and response overloads turn a message id into a padded
 * name by using the id as an index into MESSAGE_NAMES, so a name is found only for ids 0 to 127.
 * An id of -1, the byte 0xFF, is sent to slot 0x7F instead.
 */
package com.pelnetro.uv1g.comm;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Message ids, option values and logging helpers for the device protocol.
 */
public class Protocol {

    /* REBOOT_SYSTEM options */
    public static final byte REBOOT_NORMAL = 0x01;
    /**
     * Option bytes carried with a REBOOT_SYSTEM request: a normal restart or a restart into the
     * boot loader.
     */
    public static final byte REBOOT_INTO_BOOLOADER = 0x02;

    /* SET_COUNTRY_RULES */
    public static final byte NA_RULES = 0x00;
    public static final byte EU_RULES = 0x01;

    /* VERSION_REPORT/VERSION_REQUEST */
    public static final byte VERSION_TYPE_TX = 0x00;
    /**
     * Selectors for which version a VERSION_REQUEST asks about or a VERSION_REPORT describes. They
     * are numbered apart from the DEVICE_TYPE values below: TX and RX match, but AUDIO is 0x02
     * here and 0x03 there, and ICOM is 0x03 here and 0x04 there.
     */
    public static final byte VERSION_TYPE_RX = 0x01;
    public static final byte VERSION_TYPE_AUDIO = 0x02;
    public static final byte VERSION_TYPE_ICOM = 0x03;

    /* GET_DEVICE_TYPE */
    public static final byte DEVICE_TYPE_TX = 0x00;
    /**
     * Device type codes for GET_DEVICE_TYPE, which add FPGA and MICRO kinds that have no version
     * selector above.
     */
    public static final byte DEVICE_TYPE_RX = 0x01;
    public static final byte DEVICE_TYPE_FPGA = 0x02;
    public static final byte DEVICE_TYPE_AUDIO = 0x03;
    public static final byte DEVICE_TYPE_ICOM = 0x04;
    public static final byte DEVICE_TYPE_MICRO = 0x05;


    /**
     * Acknowledgement bytes. As signed Java bytes, NAK equals -2 and ACK equals -1.
     */
    public static final byte NAK = (byte) 0xFE;
    public static final byte ACK = (byte) 0xFF;

    /**
     * Message ids. Each id below 0x80 also indexes its padded name in MESSAGE_NAMES, so a new id
     * needs a matching entry in the static block, or the log prints null in place of its name.
     */
    public static final byte SET_RF_MODULE_SETTINGS = 0x00;
    public static final byte GET_RF_MODULE_SETTINGS = 0x01;
    public static final byte GET_COMPOSITE_FW_VERSION = 0x02;
    public static final byte GET_MICRO_C_FW_VERSION = 0x03;
    public static final byte GET_DEVICE_SERIAL_NUMBER = 0x04;
    public static final byte GET_DSP_FW_VERSION = 0x05;
    public static final byte DEVICE_DIAGNOSTIC_MESSAGE = 0x06;
    public static final byte GET_FPGA_FW_VERSION = 0x07;
    public static final byte GET_DEVICE_TYPE = 0x08;
    public static final byte SET_HEADSET_SETTINGS = 0x09;
    public static final byte GET_HEADSET_SETTINGS = 0x0A;
    public static final byte SET_DISPLAY_SETTINGS = 0x0B;
    public static final byte GET_DISPLAY_SETTINGS = 0x0C;
    public static final byte SET_INTERCOM_AUX_SETTINGS = 0x0D;
    public static final byte GET_INTERCOM_AUX_SETTINGS = 0x0F;
    public static final byte SET_PASSCODE_SETTINGS = 0x10;
    public static final byte GET_PASSCODE_SETTINGS = 0x11;
    public static final byte SET_BASE_STATION_MODE = 0x12;
    public static final byte GET_BASE_STATION_MODE = 0x13;
    public static final byte REQ_RF_MODULES_LOCK_STATUS = 0x14;
    public static final byte RES_RF_MODULES_LOCK_STATUS = 0x15;
    public static final byte START_IMAGE_TRANSFER = 0x16;
    public static final byte SEND_IMAGE_FRAME = 0x17;
    public static final byte SEND_IMAGE_COMPLETE = 0x18;
    public static final byte REBOOT_SYSTEM = 0x1A;
    public static final byte IMAGE_TRANSFER_ERROR = 0x1B;
    public static final byte GET_FIRMWARE_EXECUTING = 0x1C;
    public static final byte START_FIRMWARE_TRANSFER = 0x1D;
    public static final byte SEND_FIRMWARE_RECORD = 0x1E;
    public static final byte FIRMWARE_TRANSFER_ERROR = 0x1F;
    public static final byte TASK_INIT_COMPLETE = 0x20;
    public static final byte SET_ICOM_AUX_GAIN_SETTINGS = 0x21;
    public static final byte GET_ICOM_AUX_GAIN_SETTINGS = 0x22;
    public static final byte SET_TX_ANTENNA_MODE = 0x23;
    public static final byte GET_TX_ANTENNA_MODE = 0x24;
    public static final byte SET_BELT_PACK_BUTTON_ID = 0x25;
    public static final byte GET_BELT_PACK_BUTTON_ID = 0x26;
    public static final byte SET_BELT_PACK_VOLUMES = 0x3B;
    public static final byte GET_BELT_PACK_VOLUMES = 0x3C;
    public static final byte SET_CANNED_LABEL = 0x3D;
    public static final byte GET_CANNED_LABEL = 0x3E;
    public static final byte DIRECT_TUNE_COMMAND = 0x3F;
    public static final byte SYNTHESIZER_LOCK_STATUS = 0x40;
    public static final byte RSSI_STATUS = 0x41;
    public static final byte BELT_PACK_BATTERY_STATUS = 0x42;
    public static final byte SET_BELT_PACK_TX_ANTENNA_DAC = 0x43;
    public static final byte GET_BELT_PACK_TX_ANTENNA_DAC = 0x44;
    public static final byte SET_BELT_PACK_RX_ANTENNA_POTS = 0x45;
    public static final byte GET_BELT_PACK_RX_ANTENNA_POTS = 0x46;
    public static final byte SEND_DATA_TABLE_ROW = 0x47;
    public static final byte SET_DEVICE_SERIAL_NUMBER = 0x48;
    public static final byte SET_BELT_PACK_TRANSMIT_OPTIONS = 0x49;
    public static final byte GET_BELT_PACK_TRANSMIT_OPTIONS = 0x4A;
    public static final byte GET_BATTERY_STATUSES = 0x4B;
    public static final byte ADJUST_BASE_STATION_OSCILLATOR = 0x4C;
    public static final byte GET_CURRENT_IMAGES_DOWNLOADING = 0x4D;
    public static final byte RESET_IMAGE_DOWNLOAD_STATUS = 0x4E;
    public static final byte SET_COMPOSITE_VERSION = 0x4F;
    public static final byte DOWNLOADING_COMPOSITE_FW_VERSION = 0x50;
    public static final byte GET_BOOTLOADER_INSTALLED = 0x51;
    public static final byte PROGRAM_RF_EPLD = 0x52;
    public static final byte GET_CURRENT_RF_EPLD_RESPONSE = 0x53;
    public static final byte GET_DIAGNOSTIC_COUNTERS = 0x54;
    public static final byte SET_TX_DAC_VALUE = 0x55;
    public static final byte GET_TX_DAC_VALUE = 0x56;
    public static final byte BASE_STATION_ROUTING_TEST_VALUES = 0x57;
    public static final byte GET_BATTERY_INFO_REPORT = 0x58;
    public static final byte SET_BATTERY_TYPE = 0x59;
    public static final byte GET_BATTERY_TYPE = 0x60;
    public static final byte ADJUST_RX_COSTAS_LOOP = 0x61;
    public static final byte PING_BASE_STATIONS = 0x62;
    public static final byte SET_RX_BUTTON_ROUTING = 0x65;
    public static final byte GET_RX_BUTTON_ROUTING = 0x66;
    public static final byte GET_HARDWARE_VERSION = 0x67;
    public static final byte GET_BELT_PACK_MODEL_NUMBER = 0x68;
    public static final byte GET_SCENE_INFO = 0x69;
    public static final byte SET_CURRENT_SCENE = 0x6A;
    public static final byte SET_SCENE_TO_PROGRAM = 0x6B;
    public static final byte SET_SCENE_NAME = 0x6C;
    public static final byte GET_SCENE_NAME = 0x6D;
    public static final byte REQUEST_ADD_SCENE = 0x6E;
    public static final byte REQUEST_REMOVE_SCENE = 0x6F;
    public static final byte SET_ASTRONOMY_BAND_ALLOWED = 0x70;
    public static final byte GET_ASTRONOMY_BAND_ALLOWED = 0x71;
    public static final byte SET_DOUBLE_TAP_OPTIONS = 0x72;
    public static final byte GET_DOUBLE_TAP_OPTIONS = 0x73;
    public static final byte SET_MESSAGE_LOCK_OLD = 0x74;
    public static final byte SET_COUNTRY_FLAGS = 0x75;
    public static final byte GET_COUNTRY_FLAGS = 0x76;
    public static final byte SET_COUNTRY_RULES = 0x77;
    public static final byte GET_COUNTRY_RULES = 0x78;
    public static final byte GET_ANTENNA_SWITCH_POSITION = 0x79;
    public static final byte SET_MIC_BANDWIDTH = 0x7A;
    public static final byte GET_MIC_BANDWIDTH = 0x7B;
    public static final byte SET_MESSAGE_LOCK = 0x7C;
    public static final byte SET_BASELINE_COMPOSITE_VERSION = 0x7D;
    public static final byte GET_BASELINE_COMPOSITE_VERSION = 0x7E;
    /**
     * Cast to byte this is -1, the same byte as ACK, so it cannot index MESSAGE_NAMES directly.
     * The log methods map an id of -1 to SET_PROGRAMMING_COMPLETE_INDEX instead.
     */
    public static final byte SET_PROGRAMMING_COMPLETE = (byte) 0xFF;
    /**
     * Slot in MESSAGE_NAMES that holds the name for SET_PROGRAMMING_COMPLETE. 0x7F is the last
     * index of the 128-entry table.
     */
    public static final int SET_PROGRAMMING_COMPLETE_INDEX = 0x7F;

    /**
     * Only static members are used, so the constructor is private to prevent instances.
     */
    private Protocol() {
    }

    // ---------------------------------------------------------------------------------
    // logging stuff
    // time of day prefix for each log line
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("kk:mm:ss.SSS ");
    /**
     * Routing flags read by log(String). The file and dialog flags follow whether a writer or
     * dialogger is set, while console output stays off unless this field is changed.
     */
    private static boolean logToConsole = false;
    private static boolean logToDialog = false;
    private static boolean logToFile = false;
    private static PrintWriter logFile;
    private static Dialogger dialogger;

    /**
     * Time of the previous log line, starting when the class is initialised, so the first line's
     * delta measures the time since then.
     */
    private static long lastTime = System.currentTimeMillis();

    /**
     * Provide a file for the logs to be written to.
     *
     * @param writer the place for the log items to go, null to disable
     */
    public static void setLogFile(PrintWriter writer) {
        logFile = writer;
        // The flag is kept in step with the writer, so passing null turns file output off and log
        // never prints to a missing writer.
        logToFile = (logFile != null);
    }

    /**
     * Provide a log viewer that will display log output directly.
     *
     * @param dialog logger to display real-time log items, null to disable
     */
    public static void setDialogger(Dialogger dialog) {
        dialogger = dialog;
        // As with the file writer, null switches the dialog destination off through the flag.
        logToDialog = (dialogger != null);
    }

    /**
     * Write a single string out wherever it should go, possibly
     * multiple times. The system log also calculates the delta
     * in milliseconds from what ever item was logged previously.
     *
     * @param output simple text to log
     */
    public static void log(String output) {
        // One timestamp feeds both the time-of-day prefix and the delta, so the two agree. For
        // example, with the previous line at 10,000 ms and this one at 10,250 ms, the clock time
        // is followed by 250 right-aligned in a seven-character field and a space.
        long thisTime = System.currentTimeMillis();
        output = TIME_FORMAT.format(new Date(thisTime)) +
                String.format("%7d ", thisTime - lastTime) + output;
        // Updated before any output, so the delta is measured between calls whichever destinations
        // are on.
        lastTime = thisTime;
        if (logToConsole) {
            System.out.println(output);
        }
        if (logToFile) {
            logFile.println(output);
            // Flushing after each line keeps the file up to date while the writer stays open.
            logFile.flush();
        }
        if (logToDialog) {
            dialogger.println(output);
        }
    }

    /**
     * Writes a prompt string, looks up an readable name for the request,
     * and then writes the request out. If no logging system is setup,
     * nothing happens.
     *
     * @param prompt  text to prefix output with, or a zero length string
     * @param request request to display the name of
     */
    static void log(String prompt, Request request) {
        // The name lookup and string building are skipped when no destination is on.
        if (logToConsole || logToDialog || logToFile) {
            int id = request.getId();
            // An id of -1, which is the byte 0xFF, goes to slot 0x7F, where the Set Programming
            // Complete name is kept.
            if (id == -1) {
                id = SET_PROGRAMMING_COMPLETE_INDEX;
            }
            // The prompt comes first, then the fixed-width name, then the request's own text.
            // Slots with no entry, such as 0x19, print as the word null, because string
            // concatenation turns a null element into that text.
            String output = prompt + MESSAGE_NAMES[id] + request;
            log(output);
        }
    }

    /**
     * Writes a prompt string, looks up an readable name for the response,
     * and then writes the response out. If no logging system is setup,
     * nothing happens.
     *
     * @param prompt   text to prefix output with, or a zero length string
     * @param response response to display the name of
     */
    static void log(String prompt, Response response) {
        if (logToConsole || logToDialog || logToFile) {
            int id = response.getId();
            // When the response's own id is -1, the first message byte is used as the id. Only if
            // that byte is also -1 does the lookup fall back to slot 0x7F.
            if (id == -1) {
                id = response.getMessage()[0];
            }
            if (id == -1) {
                id = SET_PROGRAMMING_COMPLETE_INDEX;
            }
            // A negative id other than -1, such as NAK at -2, is shown as the text null and the
            // table is not indexed.
            String output = prompt + (id < 0 ? null : MESSAGE_NAMES[id]) + response;
            log(output);
        }
    }

    /**
     * Dumps an error to the log.
     *
     * @param t the thing that drove you to this.
     */
    public static void logError(Throwable t) {
        // Logs only the throwable's toString, which is its class name and message, with no stack
        // trace; logBlame adds the frames.
        log(t.toString());
    }

    /**
     * Dumps an error to the log, followed by the stack trace lines
     * that belong to this application's packages.
     *
     * @param t the thing that drove you to this.
     */
    public static void logBlame(Throwable t) {
        log(t.toString());
        // Keeps only frames whose text contains pelnetro, which appears in this code's own package
        // names, so frames from libraries and the JDK are left out.
        for (StackTraceElement element : t.getStackTrace()) {
            String line = element.toString();
            if (line.indexOf("pelnetro") > -1) {
                log("    " + line);
            }
        }
    }

    /**
     * Call this when a class is requested to do something it can't.
     *
     * @param id offending message id
     */
    public static void logNotSupported(byte id) {
        // The exception is built only to carry a stack trace, so logBlame can show which
        // application frames made the call. trim removes the padding from the table name.
        logBlame(new Exception("Ethernet does not support " +
                MESSAGE_NAMES[id].trim() + " requests."));
    }

    // ---------------------------------------------------------------------
    // end logging stuff
    // ---------------------------------------------------------------------
    private static final String[] MESSAGE_NAMES = new String[128];

    // each name is padded with trailing spaces to a fixed width so the
    // log output lines up.
    static {
        // Entries are filled in order of id. Slots 0x0E, 0x19, 0x27 to 0x3A, 0x5A to 0x5F and 0x63
        // to 0x64 have no message id and stay null.
        MESSAGE_NAMES[0x00] = "Set Rf Module Settings     ";
        MESSAGE_NAMES[0x01] = "Get Rf Module Settings     ";
        MESSAGE_NAMES[0x02] = "Get Composite Fw Version   ";
        MESSAGE_NAMES[0x03] = "Get Micro Fw Version       ";
        MESSAGE_NAMES[0x04] = "Get Device Serial Number   ";
        MESSAGE_NAMES[0x05] = "Get Dsp Fw Version         ";
        MESSAGE_NAMES[0x06] = "Device Diagnostic Message  ";
        MESSAGE_NAMES[0x07] = "Get Fpga Fw Version        ";
        MESSAGE_NAMES[0x08] = "Get Device Type            ";
        MESSAGE_NAMES[0x09] = "Set Headset Settings       ";
        MESSAGE_NAMES[0x0A] = "Get Headset Settings       ";
        MESSAGE_NAMES[0x0B] = "Set Display Settings       ";
        MESSAGE_NAMES[0x0C] = "Get Display Settings       ";
        MESSAGE_NAMES[0x0D] = "Set Intercom Aux Settings  ";
        MESSAGE_NAMES[0x0F] = "Get Intercom Aux Settings  ";
        MESSAGE_NAMES[0x10] = "Set Passcode Settings      ";
        MESSAGE_NAMES[0x11] = "Get Passcode Settings      ";
        MESSAGE_NAMES[0x12] = "Set Base Station Mode      ";
        MESSAGE_NAMES[0x13] = "Get Base Station Mode      ";
        MESSAGE_NAMES[0x14] = "Req Rf Modules Lock Status ";
        MESSAGE_NAMES[0x15] = "Res Rf Modules Lock Status ";
        MESSAGE_NAMES[0x16] = "Start Image Transfer       ";
        MESSAGE_NAMES[0x17] = "Send Image Frame           ";
        MESSAGE_NAMES[0x18] = "Send Image Complete        ";
        MESSAGE_NAMES[0x1A] = "Reboot System              ";
        MESSAGE_NAMES[0x1B] = "Image Transfer Error       ";
        MESSAGE_NAMES[0x1C] = "Get Firmware Executing     ";
        MESSAGE_NAMES[0x1D] = "Start Firmware Transfer    ";
        MESSAGE_NAMES[0x1E] = "Send Firmware Record       ";
        MESSAGE_NAMES[0x1F] = "Firmware Transfer Error    ";
        MESSAGE_NAMES[0x20] = "Task Init Complete         ";
        MESSAGE_NAMES[0x21] = "Set Intercom Aux Gains     ";
        MESSAGE_NAMES[0x22] = "Get Intercom Aux Gains     ";
        MESSAGE_NAMES[0x23] = "Set Tx Antenna Mode        ";
        MESSAGE_NAMES[0x24] = "Get Tx Antenna Mode        ";
        MESSAGE_NAMES[0x25] = "Set Belt Pack Id or Button ";
        MESSAGE_NAMES[0x26] = "Get Belt Pack Id or Button ";
        MESSAGE_NAMES[0x3B] = "Set Belt Pack Volumes      ";
        MESSAGE_NAMES[0x3C] = "Get Belt Pack Volumes      ";
        MESSAGE_NAMES[0x3D] = "Set Canned Label           ";
        MESSAGE_NAMES[0x3E] = "Get Canned Label           ";
        MESSAGE_NAMES[0x3F] = "Direct Tune Command        ";
        MESSAGE_NAMES[0x40] = "Synthesizer Lock Status    ";
        MESSAGE_NAMES[0x41] = "Rssi Status                ";
        MESSAGE_NAMES[0x42] = "Belt Pack Battery Status   ";
        MESSAGE_NAMES[0x43] = "Set Belt Pack Tx Ant DAC   ";
        MESSAGE_NAMES[0x44] = "Get Belt Pack Tx Ant DAC   ";
        MESSAGE_NAMES[0x45] = "Set Belt Pack Rx Digi Pots ";
        MESSAGE_NAMES[0x46] = "Get Belt Pack Rx Digi Pots ";
        MESSAGE_NAMES[0x47] = "Send Data Table Row        ";
        MESSAGE_NAMES[0x48] = "Set Device Serial Number   ";
        MESSAGE_NAMES[0x49] = "Set Belt Pack Tx Options   ";
        MESSAGE_NAMES[0x4A] = "Get Belt Pack Tx Options   ";
        MESSAGE_NAMES[0x4B] = "Get Battery Statuses       ";
        MESSAGE_NAMES[0x4C] = "Adjust Base Station Osc    ";
        MESSAGE_NAMES[0x4D] = "Get Current Images Loading ";
        MESSAGE_NAMES[0x4E] = "Reset Image Download State ";
        MESSAGE_NAMES[0x4F] = "Set Composite Version      ";
        MESSAGE_NAMES[0x50] = "Downloading Composite Vers ";
        MESSAGE_NAMES[0x51] = "Get Bootloader Installed   ";
        MESSAGE_NAMES[0x52] = "Program Rf Epld            ";
        MESSAGE_NAMES[0x53] = "Get Current Rf Epld Resp   ";
        MESSAGE_NAMES[0x54] = "Get Diagnostic Counters    ";
        MESSAGE_NAMES[0x55] = "Set Tx Dac Value           ";
        MESSAGE_NAMES[0x56] = "Get Tx Dac Value           ";
        MESSAGE_NAMES[0x57] = "Base Station Routing Test  ";
        MESSAGE_NAMES[0x58] = "Get Battery Info Report    ";
        MESSAGE_NAMES[0x59] = "Set Battery Type           ";
        // GET_BATTERY_TYPE is 0x60, so its name follows SET_BATTERY_TYPE at 0x59, and the slots
        // between them stay empty.
        MESSAGE_NAMES[0x60] = "Get Battery Type           ";
        MESSAGE_NAMES[0x61] = "Adjust Rx Costas Loop      ";
        MESSAGE_NAMES[0x62] = "Ping Base Stations         ";
        MESSAGE_NAMES[0x65] = "Set Rx Button Routing      ";
        MESSAGE_NAMES[0x66] = "Get Rx Button Routing      ";
        MESSAGE_NAMES[0x67] = "Get Hardware Version       ";
        MESSAGE_NAMES[0x68] = "Get Belt Pack Model Number ";
        MESSAGE_NAMES[0x69] = "Get Scene Info             ";
        MESSAGE_NAMES[0x6A] = "Set Current Scene          ";
        MESSAGE_NAMES[0x6B] = "Set Scene To Program       ";
        MESSAGE_NAMES[0x6C] = "Set Scene Name             ";
        MESSAGE_NAMES[0x6D] = "Get Scene Name             ";
        MESSAGE_NAMES[0x6E] = "Request Add Scene          ";
        MESSAGE_NAMES[0x6F] = "Request Remove Scene       ";
        MESSAGE_NAMES[0x70] = "Set Astronomy Band Allowed ";
        MESSAGE_NAMES[0x71] = "Get Astronomy Band Allowed ";
        MESSAGE_NAMES[0x72] = "Set Double Tap Options     ";
        MESSAGE_NAMES[0x73] = "Get Double Tap Options     ";
        MESSAGE_NAMES[0x74] = "Set Message Lock Old       ";
        MESSAGE_NAMES[0x75] = "Set Country Flags          ";
        MESSAGE_NAMES[0x76] = "Get Country Flags          ";
        MESSAGE_NAMES[0x77] = "Set Country Rules          ";
        MESSAGE_NAMES[0x78] = "Get Country Rules          ";
        MESSAGE_NAMES[0x79] = "Get Antenna Switch Pos     ";
        MESSAGE_NAMES[0x7A] = "Set Mic Bandwidth          ";
        MESSAGE_NAMES[0x7B] = "Get Mic Bandwidth          ";
        MESSAGE_NAMES[0x7C] = "Set Message Lock           ";
        MESSAGE_NAMES[0x7D] = "Set Baseline Composite     ";
        MESSAGE_NAMES[0x7E] = "Get Baseline Composite     ";
        // Slot 0x7F is not the id of its message. It is where the log methods send id -1, the byte
        // value of SET_PROGRAMMING_COMPLETE.
        MESSAGE_NAMES[0x7F] = "Set Programming Complete   ";
    }
}
