/*
 * Holds the wire constants for the device protocol (message ids, reboot, version and device-type
 * codes, ACK and NAK) and a static logger for protocol traffic. Message ids double as indices into
 * MESSAGE_NAMES, which the static block fills with display names, so the two log overloads can put
 * the name of its message in front of a Request or Response. Ids are bytes, so
 * SET_PROGRAMMING_COMPLETE (0xFF) is -1; it is logged through its own slot,
 * SET_PROGRAMMING_COMPLETE_INDEX. Output goes to whichever console, file and dialog sinks are
 * enabled. setLogFile and setDialogger switch the last two, and all of this state is static and
 * shared by every caller.
 */
package com.pelnetro.uv1g.comm;

import java.io.PrintWriter;

public class Protocol {

  /**
   * The reboot, version-type and device-type groups are each numbered from 0 or 1 on their own, so
   * equal values in different groups, or in the message ids below, are unrelated.
   */
  public static final byte REBOOT_NORMAL = 0x01;
  public static final byte REBOOT_INTO_BOOLOADER = 0x02;
  
  public static final byte VERSION_TYPE_TX    = 0x00;
  public static final byte VERSION_TYPE_RX    = 0x01;
  public static final byte VERSION_TYPE_AUDIO = 0x02;
  public static final byte VERSION_TYPE_ICOM  = 0x03;
  
  public static final byte DEVICE_TYPE_TX    = 0x00;
  public static final byte DEVICE_TYPE_RX    = 0x01;
  public static final byte DEVICE_TYPE_FPGA  = 0x02;
  public static final byte DEVICE_TYPE_AUDIO = 0x03;
  public static final byte DEVICE_TYPE_ICOM  = 0x04;
  public static final byte DEVICE_TYPE_MICRO = 0x05;

  /**
   * 0xFE and 0xFF are above Byte.MAX_VALUE and need the casts, so as Java bytes NAK is -2 and ACK
   * is -1.
   */
  public static final byte NAK = (byte)0xfe;
  public static final byte ACK = (byte)0xff;

  /**
   * Message ids. Request writes one at index 4 of its frame, and log uses it unchanged as an index
   * into MESSAGE_NAMES. A new id must therefore stay below that array's length and get a name in
   * the static block.
   */
  public static final byte SET_RF_MODULE_SETTINGS =    0x00;
  public static final byte GET_RF_MODULE_SETTINGS =    0x01;
  public static final byte GET_COMPOSITE_FW_VERSION =  0x02;
  public static final byte GET_MICRO_C_FW_VERSION =    0x03;
  public static final byte GET_DEVICE_SERIAL_NUMBER =  0x04;
  public static final byte GET_DSP_FW_VERSION =        0x05;
  public static final byte DEVICE_DIAGNOSTIC_MESSAGE =  0x06;
  public static final byte GET_FPGA_FW_VERSION =        0x07;
  public static final byte GET_DEVICE_TYPE =           0x08;
  public static final byte SET_HEADSET_SETTINGS =      0x09;
  public static final byte GET_HEADSET_SETTINGS =      0x0a;
  public static final byte SET_DISPLAY_SETTINGS =      0x0b;
  public static final byte GET_DISPLAY_SETTINGS =       0x0C;
  
  /**
   * 0x0E is not assigned, so its MESSAGE_NAMES slot stays null.
   */
  public static final byte SET_INTERCOM_AUX_SETTINGS = 0x0D;
  
  public static final byte GET_INTERCOM_AUX_SETTINGS =         0x0f;
                                              
  public static final byte SET_PASSCODE_SETTINGS =     0x10;
  public static final byte GET_PASSCODE_SETTINGS =     0x11;
  public static final byte SET_BASE_STATION_MODE =     0x12;
  public static final byte GET_BASE_STATION_MODE =     0x13;
  public static final byte REQ_RF_MODULES_LOCK_STATUS = 0x14;
  public static final byte RES_RF_MODULES_LOCK_STATUS = 0x15;
  public static final byte START_IMAGE_TRANSFER =       0x16;
  public static final byte SEND_IMAGE_FRAME =           0x17;
  public static final byte SEND_IMAGE_COMPLETE =        0x18;
 
  /**
   * 0x19 is skipped here, so its name slot is also left null.
   */
  public static final byte REBOOT_SYSTEM =              0x1a;
  public static final byte IMAGE_TRANSFER_ERROR =       0x1b;
  public static final byte GET_FIRMWARE_EXECUTING =     0x1c;
  public static final byte START_FIRMWARE_TRANSFER =    0x1d;
  public static final byte SEND_FIRMWARE_RECORD =       0x1e;
  public static final byte FIRMWARE_TRANSFER_ERROR =    0x1f;
  public static final byte TASK_INIT_COMPLETE =         0x20;
  
  public static final byte SET_ICOM_AUX_GAIN_SETTINGS = 0x21;
  public static final byte GET_ICOM_AUX_GAIN_SETTINGS = 0x22;
  
  public static final byte SET_TX_ANTENNA_MODE =        0x23;
  public static final byte GET_TX_ANTENNA_MODE =        0x24;
  
  public static final byte SET_BELT_PACK_BUTTON_ID =   0x25;
  public static final byte GET_BELT_PACK_BUTTON_ID =     0x26;

  /**
   * Ids jump from 0x26 to 0x3B. A message id in that gap has no name and is logged with the text
   * null.
   */
  public static final byte SET_BELT_PACK_VOLUMES =      0x3B;
  public static final byte GET_BELT_PACK_VOLUMES =      0x3C;
  public static final byte SET_CANNED_LABEL =          0x3D;
  public static final byte GET_CANNED_LABEL =          0x3E;
  public static final byte DIRECT_TUNE_COMMAND =        0x3F;
  public static final byte SYNTHESIZER_LOCK_STATUS =   0x40;
  public static final byte RSSI_STATUS =               0x41;
  public static final byte BELT_PACK_BATTERY_STATUS = 0x42;

  public static final byte SET_BELT_PACK_TX_ANTENNA_DAC = 0x43;
  public static final byte GET_BELT_PACK_TX_ANTENNA_DAC = 0x44;
  public static final byte SET_BELT_PACK_RX_ANTENNA_POTS = 0x45;
  public static final byte GET_BELT_PACK_RX_ANTENNA_POTS = 0x46;

  public static final byte SEND_DATA_TABLE_ROW =   0x47;
  public static final byte SET_DEVICE_SERIAL_NUMBER = 0x48;
  public static final byte SET_BELT_PACK_TRANSMIT_OPTIONS = 0x49;
  public static final byte GET_BELT_PACK_TRANSMIT_OPTIONS = 0x4A;
  public static final byte GET_BATTERY_STATUSES =              0x4B;
  public static final byte ADJUST_BASE_STATION_OSCILLATOR = 0x4c;
  public static final byte GET_CURRENT_IMAGES_DOWNLOADING = 0x4d;
  public static final byte RESET_IMAGE_DOWNLOAD_STATUS =    0x4e;
  public static final byte SET_COMPOSITE_VERSION =          0x4f;
  public static final byte DOWNLOADING_COMPOSITE_FW_VERSION = 0x50;
  public static final byte GET_BOOTLOADER_INSTALLED =       0x51;
  public static final byte PROGRAM_RF_EPLD =                0x52;
  public static final byte GET_CURRENT_RF_EPLD_RESPONSE =   0x53;
  public static final byte GET_DIAGNOSTIC_COUNTERS =        0x54;
  public static final byte SET_TX_DAC_VALUE =		    	0x55;
  public static final byte GET_TX_DAC_VALUE =		    	0x56;
  public static final byte BASE_STATION_ROUTING_TEST_VALUES =		    	0x57;
  public static final byte GET_BATTERY_INFO_REPORT =		    	0x58;
  public static final byte SET_BATTERY_TYPE =		    	    0x59;
  public static final byte GET_BATTERY_TYPE =		    	    0x60; // messed up numbering
  public static final byte ADJUST_RX_COSTAS_LOOP = 	0x61;
  /**
   * 0x62 to 0x64 are unassigned, like 0x5A to 0x5F above.
   */
  public static final byte SET_RX_BUTTON_ROUTING =	0x65;
  public static final byte GET_RX_BUTTON_ROUTING =	0x66;
  public static final byte GET_HARDWARE_VERSION =	0x67;
  /**
   * The (byte) casts from here to 0x73 change nothing, since those values fit in a signed byte.
   * Only 0xFF below actually wraps, to -1.
   */
  public static final byte GET_BELT_PACK_MODEL_NUMBER =	(byte)0x68;
  
  public static final byte GET_SCENE_INFO = (byte)0x69;
  public static final byte SET_CURRENT_SCENE = (byte)0x6a;
  public static final byte SET_SCENE_TO_PROGRAM = (byte)0x6b;
  public static final byte SET_SCENE_NAME = (byte)0x6c;
  public static final byte GET_SCENE_NAME = (byte)0x6d;
  public static final byte REQUEST_ADD_SCENE = (byte)0x6e;
  public static final byte REQUEST_REMOVE_SCENE = (byte)0x6f;
  
  public static final byte SET_ASTRONOMY_BAND_ALLOWED = (byte)0x70;
  public static final byte GET_ASTRONOMY_BAND_ALLOWED = (byte)0x71;
  public static final byte SET_DOUBLE_TAP_OPTIONS = (byte)0x72;
  public static final byte GET_DOUBLE_TAP_OPTIONS = (byte)0x73;
  /**
   * As a byte this is -1, the same value as ACK, and it cannot index MESSAGE_NAMES. Both log
   * overloads end up mapping -1 to SET_PROGRAMMING_COMPLETE_INDEX.
   */
  public static final byte SET_PROGRAMMING_COMPLETE = (byte)0xFF;
  
  /* Index of SET_PROGRAMMING_COMPLETE in MESSAGE_NAMES, since its id is negative */
  public static final int SET_PROGRAMMING_COMPLETE_INDEX = 116;

  /**
   * The private constructor keeps the class from being instantiated, since it only holds static
   * constants and logging state.
   */
  private Protocol() {
  }
  
  /**
   * Every log call checks these switches. The setters below keep the file and dialog flags in step
   * with their targets, while console output depends only on this field's initial value.
   */
  private static boolean logToConsole = false;
  private static boolean logToDialog = false;
  private static boolean logToFile = false;
  /**
   * logFile and dialogger are only dereferenced when their flags are true, and the setters set
   * each flag to whether its target is non-null.
   */
  private static PrintWriter logFile;
  private static Dialogger dialogger;
  
  /**
   * Installs the file sink, or removes it when given null. The flag is derived from the writer
   * rather than passed in, so through this setter it cannot be true while logFile is null.
   */
  public static void setLogFile(PrintWriter pw) {
    logFile = pw;
    logToFile = logFile != null; 
  }
  
  /**
   * Same pattern for the dialog sink: passing null turns dialog logging off.
   */
  public static void setDialogger(Dialogger dialog) {
    dialogger = dialog;
    logToDialog = dialogger != null;
  }
  
  /**
   * Writes one line to each enabled sink in a fixed order: console, then file, then dialog. The
   * file is flushed after every line, so everything logged so far is already written out if the
   * program stops abruptly.
   */
  public static void log(String output) {
    if (logToConsole) {
      System.out.println(output);
    }
    if (logToFile) {
      logFile.println(output);
      logFile.flush();
    }
    if (logToDialog) {
      dialogger.println(output);
    }
  }
  
  /**
   * Builds the line as prompt + message name + request text only when at least one sink is on, so
   * the name lookup and the toString call are skipped otherwise. An id of -1
   * (SET_PROGRAMMING_COMPLETE) is redirected to index 116; every other id indexes MESSAGE_NAMES
   * directly.
   */
  static void log(String prompt, Request request) {
    if (logToConsole || logToDialog || logToFile) {
      int id = request.getId();
      if (id == -1) {
        id = Protocol.SET_PROGRAMMING_COMPLETE_INDEX;
      }
      String output = prompt 
                        + Protocol.MESSAGE_NAMES[id] + request;
      log(output);
    }
  }
  
  /**
   * Same format for responses, with one extra step. When the response's own id is -1, its first
   * message byte is used as the id instead. For example, id -1 with message[0] = 0x09 is logged as
   * Set Headset Settings.
   */
  static void log(String prompt, Response response) {
    if (logToConsole || logToDialog || logToFile) {
      int id = response.getId();
      if (id == -1) {
        // message[0] is read without a length check, so a response that reaches this line must
        // carry at least one message byte.
        id = response.getMessage()[0];
      }
      if (id == -1) {
        id = Protocol.SET_PROGRAMMING_COMPLETE_INDEX;
      }
      // A negative value other than -1 prints the name as null instead of indexing the array. For
      // example, message[0] = NAK (-2) gives the text null followed by the response.
      String output = prompt 
                        + (id < 0 ? null : Protocol.MESSAGE_NAMES[id]) + response;
      log(output);
    }
  }

  /**
   * Logs only the throwable's toString (its class and message), with no stack frames; logBlame
   * adds the relevant frames.
   */
  public static void logError(Throwable t) {
    log(t.toString());
  }

  /**
   * Logs the throwable, then only the stack frames whose text contains "pelnetro", indented
   * four spaces, so library and JDK frames are left out.
   */
  public static void logBlame(Throwable t) {
    
    log(t.toString());
    // getStackTrace lists the innermost frame first, so the matching frames are logged from the
    // throwing call outward.
    for (StackTraceElement element : t.getStackTrace()) {
      String line = element.toString();
      // FIXME Stop hardcoding package name
      if (line.indexOf("pelnetro") > -1) {
        log("    " + line);
      }
    }
  }
  
  /**
   * Display names indexed by message id. Length 117 covers ids 0 through 0x73 (115) plus slot 116
   * for SET_PROGRAMMING_COMPLETE. Slots for ids with no entry below stay null.
   */
  private static final String[] MESSAGE_NAMES = new String[117];
  /**
   * Fills the names once, when the class loads. Each name carries trailing spaces to about the
   * same width, so the request or response text that log adds after it stays roughly in a column.
   */
  static
  {
    Protocol.MESSAGE_NAMES[Protocol.SET_RF_MODULE_SETTINGS     ] = "Set Rf Module Settings     ";
    Protocol.MESSAGE_NAMES[Protocol.GET_RF_MODULE_SETTINGS     ] = "Get Rf Module Settings     ";
    Protocol.MESSAGE_NAMES[Protocol.GET_COMPOSITE_FW_VERSION   ] = "Get Composite Fw Version   ";
    Protocol.MESSAGE_NAMES[Protocol.GET_MICRO_C_FW_VERSION     ] = "Get Micro Fw Version       ";
    Protocol.MESSAGE_NAMES[Protocol.GET_DEVICE_SERIAL_NUMBER   ] = "Get Device Serial Number   ";
    Protocol.MESSAGE_NAMES[Protocol.GET_DSP_FW_VERSION         ] = "Get Dsp Fw Version         ";
    Protocol.MESSAGE_NAMES[Protocol.DEVICE_DIAGNOSTIC_MESSAGE   ] = "Device Diagnostic Message  ";
    Protocol.MESSAGE_NAMES[Protocol.GET_FPGA_FW_VERSION         ] = "Get Fpga Fw Version        ";
    Protocol.MESSAGE_NAMES[Protocol.GET_DEVICE_TYPE            ] = "Get Device Type            ";
    Protocol.MESSAGE_NAMES[Protocol.SET_HEADSET_SETTINGS       ] = "Set Headset Settings       ";
    Protocol.MESSAGE_NAMES[Protocol.GET_HEADSET_SETTINGS       ] = "Get Headset Settings       ";
    Protocol.MESSAGE_NAMES[Protocol.SET_DISPLAY_SETTINGS       ] = "Set Display Settings       ";
    Protocol.MESSAGE_NAMES[Protocol.GET_DISPLAY_SETTINGS       ] = "Get Display Settings       ";
    Protocol.MESSAGE_NAMES[Protocol.SET_INTERCOM_AUX_SETTINGS  ] = "Set Intercom Aux Settings  ";
    Protocol.MESSAGE_NAMES[Protocol.GET_INTERCOM_AUX_SETTINGS  ] = "Get Intercom Aux Settings  ";
    Protocol.MESSAGE_NAMES[Protocol.SET_PASSCODE_SETTINGS      ] = "Set Passcode Settings      ";
    Protocol.MESSAGE_NAMES[Protocol.GET_PASSCODE_SETTINGS      ] = "Get Passcode Settings      ";
    Protocol.MESSAGE_NAMES[Protocol.SET_BASE_STATION_MODE      ] = "Set Base Station Mode      ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BASE_STATION_MODE      ] = "Get Base Station Mode      ";
    Protocol.MESSAGE_NAMES[Protocol.REQ_RF_MODULES_LOCK_STATUS ] = "Req Rf Modules Lock Status ";
    Protocol.MESSAGE_NAMES[Protocol.RES_RF_MODULES_LOCK_STATUS ] = "Res Rf Modules Lock Status ";
    Protocol.MESSAGE_NAMES[Protocol.START_IMAGE_TRANSFER       ] = "Start Image Transfer       ";
    Protocol.MESSAGE_NAMES[Protocol.SEND_IMAGE_FRAME           ] = "Send Image Frame           ";
    Protocol.MESSAGE_NAMES[Protocol.SEND_IMAGE_COMPLETE        ] = "Send Image Complete        ";
    Protocol.MESSAGE_NAMES[Protocol.REBOOT_SYSTEM              ] = "Reboot System              ";
    Protocol.MESSAGE_NAMES[Protocol.IMAGE_TRANSFER_ERROR       ] = "Image Transfer Error       ";
    Protocol.MESSAGE_NAMES[Protocol.GET_FIRMWARE_EXECUTING     ] = "Get Firmware Executing     ";
    Protocol.MESSAGE_NAMES[Protocol.START_FIRMWARE_TRANSFER    ] = "Start Firmware Transfer    ";
    Protocol.MESSAGE_NAMES[Protocol.SEND_FIRMWARE_RECORD       ] = "Send Firmware Record       ";
    Protocol.MESSAGE_NAMES[Protocol.FIRMWARE_TRANSFER_ERROR    ] = "Firmware Transfer Error    ";
    Protocol.MESSAGE_NAMES[Protocol.TASK_INIT_COMPLETE         ] = "Task Init Complete         ";
    Protocol.MESSAGE_NAMES[Protocol.SET_ICOM_AUX_GAIN_SETTINGS ] = "Set Intercom Aux Gains     ";
    Protocol.MESSAGE_NAMES[Protocol.GET_ICOM_AUX_GAIN_SETTINGS ] = "Get Intercom Aux Gains     ";
    Protocol.MESSAGE_NAMES[Protocol.SET_BELT_PACK_BUTTON_ID      ] = "Set Belt Pack Id or Button ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BELT_PACK_BUTTON_ID    ] = "Get Belt Pack Id or Button ";
    Protocol.MESSAGE_NAMES[Protocol.SET_BELT_PACK_VOLUMES      ] = "Set Belt Pack Volumes      ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BELT_PACK_VOLUMES      ] = "Get Belt Pack Volumes      ";
    Protocol.MESSAGE_NAMES[Protocol.SET_CANNED_LABEL           ] = "Set Canned Label           ";
    Protocol.MESSAGE_NAMES[Protocol.GET_CANNED_LABEL           ] = "Get Canned Label           ";
    Protocol.MESSAGE_NAMES[Protocol.DIRECT_TUNE_COMMAND        ] = "Direct Tune Command        ";
    Protocol.MESSAGE_NAMES[Protocol.SYNTHESIZER_LOCK_STATUS    ] = "Synthesizer Lock Status    ";
    Protocol.MESSAGE_NAMES[Protocol.RSSI_STATUS                ] = "Rssi Status                ";
    Protocol.MESSAGE_NAMES[Protocol.BELT_PACK_BATTERY_STATUS    ] = "Belt Pack Battery Status   ";
    Protocol.MESSAGE_NAMES[Protocol.SET_BELT_PACK_TX_ANTENNA_DAC] = "Set Belt Pack Tx Ant DAC   ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BELT_PACK_TX_ANTENNA_DAC] = "Get Belt Pack Tx Ant DAC   ";
    Protocol.MESSAGE_NAMES[Protocol.SET_BELT_PACK_RX_ANTENNA_POTS] = "Set Belt Pack Rx Digi Pots ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BELT_PACK_RX_ANTENNA_POTS] = "Get Belt Pack Rx Digi Pots ";
    Protocol.MESSAGE_NAMES[Protocol.SEND_DATA_TABLE_ROW       ] = "Send Data Table Row        ";
    Protocol.MESSAGE_NAMES[Protocol.SET_DEVICE_SERIAL_NUMBER   ] = "Set Device Serial Number   ";
    Protocol.MESSAGE_NAMES[Protocol.SET_BELT_PACK_TRANSMIT_OPTIONS  ] = "Set Belt Pack Tx Options   ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BELT_PACK_TRANSMIT_OPTIONS] = "Get Belt Pack Tx Options   ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BATTERY_STATUSES        ] = "Get Battery Statuses       ";
    Protocol.MESSAGE_NAMES[Protocol.ADJUST_BASE_STATION_OSCILLATOR] = "Adjust Base Station Osc    ";
    Protocol.MESSAGE_NAMES[Protocol.GET_CURRENT_IMAGES_DOWNLOADING] = "Get Current Images Loading ";
    Protocol.MESSAGE_NAMES[Protocol.RESET_IMAGE_DOWNLOAD_STATUS] = "Reset Image Download State ";
    Protocol.MESSAGE_NAMES[Protocol.SET_COMPOSITE_VERSION     ] = "Set Composite Version      ";
    Protocol.MESSAGE_NAMES[Protocol.DOWNLOADING_COMPOSITE_FW_VERSION] = "Downloading Composite Vers ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BOOTLOADER_INSTALLED    ] = "Get Bootloader Installed   ";
    Protocol.MESSAGE_NAMES[Protocol.PROGRAM_RF_EPLD             ] = "Program Rf Epld            ";
    Protocol.MESSAGE_NAMES[Protocol.GET_CURRENT_RF_EPLD_RESPONSE ] ="Get Current Rf Epld Resp   ";
    Protocol.MESSAGE_NAMES[Protocol.GET_DIAGNOSTIC_COUNTERS      ] = "Get Diagnostic Counters    ";
    Protocol.MESSAGE_NAMES[Protocol.SET_TX_DAC_VALUE              ] = "Set Tx Dac Value           ";
    Protocol.MESSAGE_NAMES[Protocol.GET_TX_DAC_VALUE              ] = "Get Tx Dac Value           ";
    Protocol.MESSAGE_NAMES[Protocol.BASE_STATION_ROUTING_TEST_VALUES ] = "Base Station Routing Test  ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BATTERY_INFO_REPORT         ] = "Get Battery Info Report    ";
    Protocol.MESSAGE_NAMES[Protocol.SET_BATTERY_TYPE                ] = "Set Battery Type           ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BATTERY_TYPE                ] = "Get Battery Type           ";
    Protocol.MESSAGE_NAMES[Protocol.ADJUST_RX_COSTAS_LOOP          ] = "Adjust Rx Costas Loop      ";
    Protocol.MESSAGE_NAMES[Protocol.SET_RX_BUTTON_ROUTING          ] = "Set Rx Button Routing      ";
    Protocol.MESSAGE_NAMES[Protocol.GET_RX_BUTTON_ROUTING          ] = "Get Rx Button Routing      ";
    Protocol.MESSAGE_NAMES[Protocol.GET_HARDWARE_VERSION           ] = "Get Hardware Version       ";
    Protocol.MESSAGE_NAMES[Protocol.GET_BELT_PACK_MODEL_NUMBER     ] = "Get Belt Pack Model Number ";
    Protocol.MESSAGE_NAMES[Protocol.GET_SCENE_INFO                 ] = "Get Scene Info             ";
    Protocol.MESSAGE_NAMES[Protocol.SET_CURRENT_SCENE              ] = "Set Current Scene          ";
    Protocol.MESSAGE_NAMES[Protocol.SET_SCENE_TO_PROGRAM           ] = "Set Scene To Program       ";
    Protocol.MESSAGE_NAMES[Protocol.SET_SCENE_NAME                 ] = "Set Scene Name             ";
    Protocol.MESSAGE_NAMES[Protocol.GET_SCENE_NAME                 ] = "Get Scene Name             ";
    Protocol.MESSAGE_NAMES[Protocol.REQUEST_ADD_SCENE              ] = "Request Add Scene          ";
    Protocol.MESSAGE_NAMES[Protocol.REQUEST_REMOVE_SCENE           ] = "Request Remove Scene       ";
    Protocol.MESSAGE_NAMES[Protocol.SET_ASTRONOMY_BAND_ALLOWED     ] = "Set Astronomy Band Allowed ";
    Protocol.MESSAGE_NAMES[Protocol.GET_ASTRONOMY_BAND_ALLOWED     ] = "Get Astronomy Band Allowed ";
    Protocol.MESSAGE_NAMES[Protocol.SET_DOUBLE_TAP_OPTIONS         ] = "Set Double Tap Options     ";
    Protocol.MESSAGE_NAMES[Protocol.GET_DOUBLE_TAP_OPTIONS         ] = "Get Double Tap Options     ";
    // Keyed by the index constant rather than the id, because the id 0xFF is -1 as a byte and
    // cannot be used as an array index.
    Protocol.MESSAGE_NAMES[Protocol.SET_PROGRAMMING_COMPLETE_INDEX ] = "Set Programming Complete   ";    
  }
}
