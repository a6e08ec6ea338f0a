/*
 * Exercises firmware updates against engines plugged in through StubUsbServices: one from Options
 * > Update Firmware, one forced when an old belt pack connects, and two refusals. start() shortens
 * the engines' status and reboot delays, and unplug() after each test waits until the model shows
 * nothing connected, so every test starts from an empty bus. update() holds the shared click
 * sequence of the update dialog. Each test checks the engine's fields afterwards and that the
 * engine logged no faults.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.comm.FirmwareFiles;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.widget.FlashingLabel;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uv1gstub.BaseEngine;
import uv1gstub.BeltEngine;
import uv1gstub.usb.StubUsbServices;

/** Options > Update Firmware, the forced update on connect, and the refusals, with device stand-ins over USB. */
class FirmwareJobsTest {

  private static JFrame frame;
  private static Object manager;

  @BeforeAll
  static void start() {
    // Set before the main window starts and before any engine is created.
    System.setProperty("uv1gstub.statusMillis", "200");
    System.setProperty("uv1gstub.rebootMillis", "200");
    frame = Ui.startMain();
    manager = Ui.manager();
  }

  @AfterEach
  void unplug() {
    StubUsbServices.unplugAll();
    // Waits for the disconnects to reach the model; otherwise the next test's plug could meet a
    // device still counted as connected.
    Ui.waitFor(() -> !model().getBaseStation().isConnected() && Arrays.stream(model().getBeltPacks()).noneMatch(BeltPack::isConnected));
  }


  private static Model model() {
    return Ui.field(manager, "model");
  }

  /**
   * True when any text component in the dialog shows exactly this text.
   */
  private static boolean shows(Container dialog, String text) {
    return !Ui.find(dialog, JTextComponent.class, t -> text.equals(t.getText())).isEmpty();
  }

  /** Whether the dialog's button is enabled (call on the event thread). */
  private static boolean enabled(Container dialog, String text) {
    // Takes the first button with this text; with none, get(0) throws.
    return Ui.find(dialog, AbstractButton.class, b -> text.equals(b.getText())).get(0).isEnabled();
  }

  /** Clicks Update once the dialog has the device's and the bundled versions, and waits for the upload to end. */
  private static void update(JDialog dialog, String current, String bundled) {
    // The Update button and both version strings must all be in place, because the dialog fills
    // them in after it opens.
    Ui.waitFor(() -> enabled(dialog, "Update") && shows(dialog, current) && shows(dialog, bundled));
    Ui.click(dialog, "Update");
    JDialog progress = Ui.waitForDialog("The firmware was updated successfully.");
    // OK is enabled only once the upload has ended, so waiting for it waits for the whole update.
    Ui.waitFor(() -> enabled(progress, "OK"));
    Ui.click(progress, "OK");
    Ui.click(dialog, "Close");
  }

  @Test
  void fromTheOptionsMenuWithAnotherZipAndABlankedDsp() throws Exception {
    BaseEngine engine = new BaseEngine("SB00401");
    // An older audio DSP version, which the dialog must show as current before the update.
    engine.dsp[0] = "1.100.0";
    StubUsbServices.plug(engine);
    JDialog connected = Ui.waitForDialog("Base Station Connected");
    // Picks Do nothing in the connect dialog so that no configuration is exchanged before the
    // update.
    Ui.click(connected, "Do nothing");
    Ui.click(connected, "OK");
    Ui.waitFor(() -> model().getBaseStation().isConnected());

    Ui.menu(frame, "Options", "Update Firmware...");
    JDialog dialog = Ui.waitForDialog("Update Base Station Firmware");
    Ui.waitFor(() -> enabled(dialog, "Update"));
    Container buttons = Ui.button(dialog, "Update").getParent(); // a ctrl-click here shows the hidden options
    Ui.onEdt(() -> buttons.dispatchEvent(new MouseEvent(buttons, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, 2, 2, 1, false)));
    File zip = new File("target/fw_220101.zip").getAbsoluteFile();
    // Copies the bundled firmware resource to a zip outside the jar so it can be picked through
    // Open...
    Files.copy(FirmwareFiles.class.getResourceAsStream(FirmwareFiles.RESOURCE_NAME), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
    Ui.click(dialog, "Open...");
    Ui.chooseFile(zip);
    // The dialog must show BASE220101Z once this zip is opened.
    Ui.waitFor(() -> shows(dialog, "BASE220101Z"));
    Ui.onEdt(() -> {
      Ui.find(dialog, JCheckBox.class, c -> c.getText().isEmpty()).get(0).doClick(); // not the microcontroller
      Container audio = Ui.find(dialog, JLabel.class, l -> "Au".equals(l.getText())).get(0).getParent();
      Ui.find(audio, JCheckBox.class, c -> true).get(0).doClick(); // blank the audio DSP afterwards
    });
    // The update must move dsp[0] from 1.100.0 to 1.204.2.
    update(dialog, "1.100.0", "1.204.2");

    assertEquals("BASE220101Z", engine.composite);
    assertEquals("1.204.2", engine.dsp[0]);
    assertEquals("1.003.0", engine.fpga);
    // The audio DSP, ticked for blanking, ends at all zeros, while the unticked microcontroller is
    // left out.
    assertEquals("0.000.0", engine.dsp[2]);
    Ui.waitFor(() -> model().getBaseStation().isConnected());
    assertTrue(engine.faults.isEmpty(), engine.faults.toString());
  }

  @Test
  void forcedUpdateOnConnectThenTheDeviceIsReadAgain() {
    BeltEngine engine = new BeltEngine("SP00401", "OLD");
    // An old composite version, so connecting the pack brings up the update dialog by itself.
    engine.composite = "BELT190101A";
    engine.micro = "1.100.0";
    StubUsbServices.plug(engine);
    JDialog dialog = Ui.waitForDialog("Update Belt Pack Firmware");
    // The listener may run on any thread, so an AtomicBoolean records any foreground change of the
    // flashing warning that happens off the event thread.
    AtomicBoolean flashedOffEdt = new AtomicBoolean();
    Ui.onEdt(() -> Ui.find(dialog, FlashingLabel.class, l -> true).get(0).addPropertyChangeListener("foreground", e -> {
      if (!SwingUtilities.isEventDispatchThread()) flashedOffEdt.set(true);
    }));
    update(dialog, "BELT190101A", "1.209.7");
    assertFalse(flashedOffEdt.get(), "the warning flashed off the event thread");

    // After the update the pack is read again, which brings up the ordinary connect dialog with
    // the new versions in place.
    JDialog connected = Ui.waitForDialog("Belt Pack Connected");
    assertEquals("BELT200910A", engine.composite);
    assertEquals("1.209.7", engine.micro);
    Ui.click(connected, "Do nothing");
    Ui.click(connected, "OK");
    Ui.waitFor(() -> !connected.isShowing());
    assertTrue(engine.faults.isEmpty(), engine.faults.toString());
  }

  @Test
  void lowBeltBatteryAndOldBaseHardwareAreRefused() {
    BeltEngine belt = new BeltEngine("SP00402", "LOW");
    // A low charge, so the update is refused.
    belt.charge = 5;
    StubUsbServices.plug(belt);
    JDialog connected = Ui.waitForDialog("Belt Pack Connected");
    Ui.click(connected, "Do nothing");
    Ui.click(connected, "OK");
    Ui.waitFor(() -> Arrays.stream(model().getBeltPacks()).anyMatch(BeltPack::isConnected));
    Ui.menu(frame, "Options", "Update Firmware...");
    JDialog dialog = Ui.waitForDialog("Update Belt Pack Firmware");
    // Opening the dialog for this pack brings up the battery warning on top of it.
    Ui.click(Ui.waitForDialog("The belt pack battery is too low"), "OK");
    Ui.waitFor(() -> shows(dialog, "1.209.7"));
    // The bundled version is shown, yet Update stays disabled.
    assertFalse(Ui.onEdt(() -> enabled(dialog, "Update")));
    Container buttons = Ui.button(dialog, "Update").getParent();
    Ui.onEdt(() -> { // a ctrl-click shows the parts; unticking one does not lift the refusal
      buttons.dispatchEvent(new MouseEvent(buttons, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, 2, 2, 1, false));
      Ui.find(dialog, JCheckBox.class, c -> c.getText().isEmpty()).get(0).doClick();
    });
    assertFalse(Ui.onEdt(() -> enabled(dialog, "Update")));
    Ui.click(dialog, "Close");

    BaseEngine base = new BaseEngine("SB00402");
    // A hardware version of 0 is refused as soon as the base connects, and its composite version
    // stays as it was.
    base.hardware = 0;
    StubUsbServices.plug(base);
    Ui.click(Ui.waitForDialog("This hardware version cannot be updated"), "OK");
    assertEquals("BASE210622A", base.composite);
  }
}
