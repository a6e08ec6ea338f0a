/*
 * Drives the Logging menu of a running main window through Ui and checks what reaches disk or the
 * diagnostic window. The tests run in @Order sequence and share the frame, the folder DIR and the
 * user preference node. Test 1 picks DIR as the logging folder, and test 4 restores that path when
 * it finishes. Menu clicks run later on the event thread, so each check polls the Start/Stop
 * item's name or the preference before it asserts.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.actions.ActionManager;
import com.pelnetro.uv1g.comm.Protocol;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Logging menu: log to a chosen file, automatic daily logs, the diagnostic window. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoggingJobsTest {

  /**
   * Made absolute, so the folder handed to the file chooser and stored as the logging path is a
   * full path.
   */
  private static final File DIR = new File("target/logs4").getAbsoluteFile();
  private static JFrame frame;

  @BeforeAll
  static void start() {
    DIR.mkdirs();
    // Removes files from an earlier run, so the reads below see only lines written by this run.
    for (File f : DIR.listFiles()) f.delete();
    // No logging folder chosen yet: automatic logging asks for one.
    Preferences.userNodeForPackage(PreferenceManager.class).remove("LOGGING_PATH");
    // Auto logging starts off, so the first menu click in test 1 turns it on rather than off.
    PreferenceManager.setAutoLogging(false);
    frame = Ui.startMain();
  }

  @AfterAll
  static void restore() {
    // Leaves auto logging off for test classes that start the main window later against the same
    // preference store.
    PreferenceManager.setAutoLogging(false);
  }

  private static String read(File file) throws Exception {
    // ISO-8859-1 maps every byte to one char, so any bytes in the log decode before the contains
    // checks.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
  }

  private static void waitLogItem(String name) {
    // Polls the shared Start Logging action, whose name switches between "Start Logging..." and
    // "Stop Logging", up to 100 times 50 ms (5 s), then asserts so a time-out shows both names.
    for (int i = 0; i < 100 && !name.equals(ActionManager.ACTION_LOGGING_START_LOGGING.getValue(Action.NAME)); i++) Ui.pause(50);
    assertEquals(name, ActionManager.ACTION_LOGGING_START_LOGGING.getValue(Action.NAME));
  }

  @Test
  @Order(1)
  void automaticLoggingWritesTodaysFileInTheChosenFolder() throws Exception {
    // With no LOGGING_PATH saved, turning automatic logging on first opens a folder chooser.
    Ui.menu(frame, "Logging", "Automatic Logging");
    Ui.waitForDialog("Choose a Folder for Log Files");
    Ui.chooseFile(DIR);
    waitLogItem("Stop Logging");
    assertTrue(PreferenceManager.getAutoLogging());
    Protocol.log("auto line");
    // The daily file name is the Intercom_Log prefix, the date formatted as -yyyy-MM-dd, then
    // .txt.
    File today = new File(DIR, "Intercom_Log" + new SimpleDateFormat("-yyyy-MM-dd").format(new Date()) + ".txt");
    assertTrue(read(today).contains("auto line"));

    // A second click only turns automatic logging off; the open log keeps running until Stop
    // Logging returns the item to "Start Logging..." for test 2.
    Ui.menu(frame, "Logging", "Automatic Logging");
    for (int i = 0; i < 100 && PreferenceManager.getAutoLogging(); i++) Ui.pause(50);
    assertFalse(PreferenceManager.getAutoLogging());
    Ui.menu(frame, "Logging", "Stop Logging");
    waitLogItem("Start Logging...");
  }

  @Test
  @Order(2)
  void startLoggingWritesToTheChosenFileUntilStopped() throws Exception {
    Ui.menu(frame, "Logging", "Start Logging...");
    // Given without an extension; the file read below is mine.txt, so the program appends .txt.
    Ui.chooseFile(new File(DIR, "mine"));
    waitLogItem("Stop Logging");
    Protocol.log("first line");
    Ui.menu(frame, "Logging", "Stop Logging");
    waitLogItem("Start Logging...");
    // Written after the stop, so it must not reach the file.
    Protocol.log("not logged");
    String text = read(new File(DIR, "mine.txt"));
    // The message shows the whole file when the start banner is missing.
    assertTrue(text.startsWith("Logging started"), text);
    assertTrue(text.contains("first line"));
    assertTrue(text.contains("Logging stopped"));
    assertFalse(text.contains("not logged"));
  }

  @Test
  @Order(3)
  void showDiagnosticOpensTheLogWindow() {
    Ui.menu(frame, "Logging", "Show Diagnostic Log");
    JDialog dialog = Ui.waitForDialog("Diagnostic Log");
    Protocol.log("diagnostic line");
    // Takes the first text area of the dialog, read on the event thread.
    JTextArea area = Ui.onEdt(() -> Ui.find(dialog, JTextArea.class, a -> true).get(0));
    // Polls up to 5 s (100 × 50 ms) for the line to appear in the window.
    for (int i = 0; i < 100 && !Ui.onEdt(() -> area.getText()).contains("diagnostic line"); i++) Ui.pause(50);
    assertTrue(Ui.onEdt(() -> area.getText()).contains("diagnostic line"));
    Ui.click(dialog, "Close");
    for (int i = 0; i < 100 && Ui.onEdt(dialog::isShowing); i++) Ui.pause(50);
    assertFalse(Ui.onEdt(dialog::isShowing));
  }

  @Test
  @Order(4)
  void aMissingLogFolderHoldsNoLogsAndStopsNothing() {
    // Points at a folder that does not exist; the finally puts DIR back so nothing after sees the
    // missing path.
    PreferenceManager.setLoggingPath(new File(DIR, "gone").getPath());
    try {
      // The LogManager is built on the event thread; a folder with no logs yields null.
      assertNull(Ui.onEdt(() -> new LogManager(frame).getLatestFile()));
    } finally {
      PreferenceManager.setLoggingPath(DIR.getPath());
    }
  }
}
