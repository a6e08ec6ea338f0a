/*
 * Starts the separate command program once and drives its "Commands" window for each plugged
 * BaseEngine or BeltEngine. Commands are typed as a hex id followed by arguments, and the reply in
 * the output field is compared with the engine's state. Unplugging raises a "Device Detached"
 * question that the AfterEach answers, so each test starts with nothing plugged. Loading a saved
 * model file with 0x7F programs the whole device.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Model;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uv1gstub.BaseEngine;
import uv1gstub.BeltEngine;
import uv1gstub.DeviceEngine;
import uv1gstub.usb.StubUsbServices;
import uv1gstub.usb.VirtualUsbDevice;

/** The command program, its commands window on a plugged-in device, loading a file, the help sheet. */
class CommandJobsTest {

  private static JFrame frame;

  @BeforeAll
  static void start() {
    UV1GCommandApp.main(new String[0]);
    // The main frame is found among the open windows by its title, since main hands nothing back.
    frame = (JFrame) Ui.waitForWindow(w -> w instanceof JFrame && UV1GCommandApp.TITLE.equals(((JFrame) w).getTitle()));
  }

  @AfterEach
  void unplug() {
    // Only answers the question when something was plugged; otherwise waitForDialog would find no
    // dialog.
    if (!StubUsbServices.plugged().isEmpty()) {
      StubUsbServices.unplugAll();
      Ui.click(Ui.waitForDialog("Device Detached"), "Yes");
    }
  }

  /** Plugs the device in and returns the commands window that opens for it. */
  private static CommandsDialog plug(DeviceEngine engine) {
    VirtualUsbDevice device = StubUsbServices.plug(engine);
    // Waits until the window is showing and registered for this very device, so a window left from
    // an earlier device is not taken.
    Ui.waitForWindow(w -> w instanceof JDialog && "Commands".equals(((JDialog) w).getTitle()) && CommandsDialog.get(device.device) != null);
    return Ui.onEdt(() -> CommandsDialog.get(device.device));
  }

  /** Types the command and presses Enter; waits for the device's answer when one is due, and returns the output line. */
  private static String command(CommandsDialog dialog, String command, boolean answered) {
    JTextField input = Ui.field(dialog, "inputField");
    JTextArea log = Ui.field(dialog, "textArea");
    // Clearing the field and counting the log lines happen in one event-thread call, so the count
    // is taken before the command is sent.
    int lines = Ui.onEdt(() -> {
      input.setText("");
      return log.getLineCount();
    });
    Ui.type(input, command);
    Ui.later(input::postActionEvent);
    // Commands with no device answer skip the wait; the others poll up to five seconds for the log
    // to grow by two lines.
    for (int i = 0; i < 100 && answered && Ui.onEdt(() -> log.getLineCount() < lines + 2); i++) Ui.pause(50);
    return output(dialog);
  }

  private static String output(CommandsDialog dialog) {
    return Ui.onEdt(() -> ((JTextField) Ui.field(dialog, "outputField")).getText());
  }

  @Test
  void welcomeWindowShows() {
    assertTrue(Ui.onEdt(() -> !Ui.find(frame.getContentPane(), JLabel.class, l -> l.getText().contains("Welcome to Central Command")).isEmpty()));
  }

  @Test
  void commandsReachTheDeviceAndShowItsReplies() {
    BaseEngine base = new BaseEngine("SB00201");
    CommandsDialog dialog = plug(base);
    assertTrue(command(dialog, "0x08", true).startsWith("Base Station numTx=2"));
    // 0x09 sets three values that 0x0A reads back and that end up in the engine's headset array.
    assertEquals("ACK", command(dialog, "0x09 2 1 5", true));
    assertEquals("2 1 5", command(dialog, "0x0A", true));
    assertEquals("ACK", command(dialog, "0x55 1 40", true));
    assertEquals("1 40 ", command(dialog, "0x56 1", true));
    // A bad number fails while parsing, before anything reaches the device, so no answer is
    // awaited.
    assertTrue(command(dialog, "0x09 zz 1 1", false).contains("NumberFormatException"));
    assertEquals("Command ID 0x33 not recognized or not yet handled.", command(dialog, "0x33", false));
    assertEquals("ACK", command(dialog, "0x7C 1", true));
    assertTrue(base.locked);
    assertArrayEquals(new byte[] {2, 1, 5}, base.headset);
    assertTrue(base.faults.isEmpty(), base.faults.toString());
    unplug();

    BeltEngine belt = new BeltEngine("SP00202", "BP2");
    dialog = plug(belt);
    assertEquals("0 2", command(dialog, "0x6E 1", true));
    assertEquals("0 2 0", command(dialog, "0x69", true));
    assertEquals(2, belt.scenes.size());
  }

  @Test
  void loadsAFileIntoTheDeviceOrSaysItCannotReadIt() throws Exception {
    // The first "Frequency": 520000 in the default model's JSON is changed to 530000 so that the
    // load shows in rf[1]; if the text no longer matches, nothing changes and the assert fails.
    String json = ByteUtilities.toJson(Model.createModel()).replaceFirst("\"Frequency\": 520000", "\"Frequency\": 530000");
    File file = File.createTempFile("show", ".uv1g");
    file.deleteOnExit();
    Files.write(file.toPath(), json.getBytes(StandardCharsets.ISO_8859_1));
    BaseEngine base = new BaseEngine("SB00203");
    CommandsDialog dialog = plug(base);
    command(dialog, "0x7F " + file.getPath(), false);
    // Polls up to 200 times 50 ms for the output field to read "Programming Complete".
    for (int i = 0; i < 200 && !"Programming Complete".equals(output(dialog)); i++) Ui.pause(50);
    // The device stores the model's value times 1000, so 530000 becomes 530000000.
    assertEquals(530000 * 1000, ByteUtilities.toIntLE(base.rf[1], 0));
    assertTrue(base.faults.isEmpty(), base.faults.toString());

    // A path inside a folder that does not exist, so reading fails and the error box appears.
    command(dialog, "0x7F " + new File(file.getPath() + ".d", "missing.uv1g"), false);
    Ui.click(Ui.waitForDialog("Could not read the file"), "OK");
    unplug();

    PreferenceManager.setFrequencyRules(0);
    BeltEngine belt = new BeltEngine("SP00205", "BP5");
    dialog = plug(belt);
    command(dialog, "0x7F " + file.getPath(), false);
    for (int i = 0; i < 200 && !"Programming Complete".equals(output(dialog)); i++) Ui.pause(50);
    assertEquals("0", command(dialog, "0x78", true));
    // The same file programs a belt pack too: its first scene's rf row gets 175500 times 1000, and
    // its id becomes the default model's first pack id.
    assertEquals(175500 * 1000, ByteUtilities.toIntLE(belt.scenes.get(0).rf[0], 0));
    assertEquals(Model.createModel().getBeltPacks()[0].getId(), belt.id);
    assertTrue(belt.faults.isEmpty(), belt.faults.toString());
  }

  @Test
  void helpShowsTheCommandSheet() {
    CommandsDialog dialog = plug(new BeltEngine("SP00204", "BP4"));
    // The Help button sits on the dialog held in the private "dialog" field, not on CommandsDialog
    // itself.
    Ui.click(Ui.field(dialog, "dialog"), "Help");
    JDialog help = Ui.waitForDialog("Commands Help");
    assertTrue(Ui.onEdt(() -> Ui.find(help, JTextArea.class, t -> t.getText().contains("0x7F path")).size() == 1));
  }
}
