/*
 * Drives the main window against BaseEngine devices plugged through StubUsbServices and checks
 * both sides: the Base tab and model in the app, and the engine's rf, passcode and gains arrays on
 * the device. Each test connects through the "Base Station Connected" dialog. The AfterEach unplug
 * leaves no base connected for the next test, and tests also call it midway to go on with a second
 * device.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.widget.RssiLabel;
import com.pelnetro.uv1g.widget.StatusLED;


import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uv1gstub.BaseEngine;
import uv1gstub.usb.StubUsbServices;
import uv1gstub.usb.VirtualUsbDevice;

/** Reading, writing, programming, device info and status with a base station stand-in plugged in over USB. */
class BaseStationJobsTest {

  private static JFrame frame;
  private static Object manager;
  private static BaseConfigPanel base;

  @BeforeAll
  static void start() {
    // Set before startMain, so it is already in place when any device is plugged.
    System.setProperty("uv1gstub.statusMillis", "200");
    frame = Ui.startMain();
    manager = Ui.manager();
    // The panel and the model are private fields of the manager, read by reflection through
    // Ui.field.
    base = Ui.field(manager, "baseConfigPanel");
  }

  @AfterEach
  void unplug() {
    StubUsbServices.unplugAll();
    // Waits until the model reports the base gone before the next test plugs another.
    Ui.waitFor(() -> !model().getBaseStation().isConnected());
  }


  private static Model model() {
    return Ui.field(manager, "model");
  }

  private static BaseStation tab() {
    return Ui.onEdt(() -> base.getBaseStation());
  }

  /**
   * The device bytes hold the frequency little-endian at offset 0, 1000 times the tab's value, so
   * 521500000 reads back as 521500.
   */
  private static int kHz(byte[] rf) {
    return ByteUtilities.toIntLE(rf, 0) / 1000;
  }

  /** Plugs the base in and answers the connected dialog as a user would. */
  private static VirtualUsbDevice connect(BaseEngine engine, String answer) {
    VirtualUsbDevice device = StubUsbServices.plug(engine);
    JDialog dialog = Ui.waitForDialog("Base Station Connected");
    Ui.click(dialog, answer);
    Ui.click(dialog, "OK");
    Ui.waitFor(() -> !dialog.isShowing() && model().getBaseStation().isConnected());
    return device;
  }

  /** The LED's image file name (call on the event thread). */
  private static String icon(JLabel led) {
    // The greedy pattern drops everything up to the last slash, so ".../images/green_led_on.png"
    // becomes "green_led_on.png".
    return ((ImageIcon) led.getIcon()).getDescription().replaceAll(".*/", "");
  }

  @Test
  void readPutsTheDeviceIntoTheTabAndWriteSendsTheTabToIt() {
    BaseEngine engine = new BaseEngine("SB00101");
    connect(engine, "Read the settings from the base station");
    BaseStation read = tab();
    // The expected values are the engine's defaults as the tab shows them after a read.
    assertEquals(521500, read.getTxSettings()[1].getFrequency());
    assertEquals(179500, read.getRxSettings()[5].getFrequency());
    assertEquals(5, read.getDisplaySettings().toBytes()[4]);
    assertEquals(engine.serial, model().getBaseStation().getDeviceHandler().getSerialNumber());
    unplug();

    BaseEngine blank = new BaseEngine("SB00102");
    // Changed before plugging; the checks below compare these arrays with the tab after the write.
    blank.rf[0][0] = 0x40;
    blank.passcode[0] = 0;
    blank.gains[6] = 7;
    connect(blank, "Write these settings to the base station");
    BaseStation written = tab();
    // The passcode is polled first, as the sign that the write has reached the engine, before the
    // other arrays are compared.
    Ui.waitFor(() -> blank.passcode[0] == written.getPasscodeSettings().toBytes()[1]);
    assertEquals(written.getTxSettings()[0].getFrequency(), kHz(blank.rf[0]));
    // Receiver settings follow the transmitters in rf: with two transmitters, receiver index 5
    // sits in row 7, and row 2 is receiver 1 in the LED test.
    assertEquals(written.getRxSettings()[5].getFrequency(), kHz(blank.rf[7]));
    // The tab's gain bytes are one place ahead of the engine's array: tab byte 7 is engine byte 6.
    assertEquals(written.getIcomAuxSaGains().toBytes()[7], blank.gains[6]);
    assertTrue(blank.faults.isEmpty(), blank.faults.toString());
  }

  @Test
  void programSendsTheTabAndWithNoBaseSaysSo() {
    BaseEngine engine = new BaseEngine("SB00103");
    connect(engine, "Read the settings from the base station");
    Ui.onEdt(() -> base.setPasscodeSettings(new PasscodeSettings((short) 4321, true)));
    Ui.click(frame, "Program Base Station");
    Ui.waitFor(() -> engine.passcode[2] == 1);
    // 4321 is 0x10E1, stored little-endian as E1 10 and followed by 1 for the enabled flag; the
    // wait above watches that last byte.
    assertArrayEquals(new byte[] {(byte) 0xE1, 0x10, 1}, engine.passcode);
    assertTrue(engine.faults.isEmpty(), engine.faults.toString());

    unplug();
    // The same button with nothing plugged must give the message box instead.
    Ui.click(frame, "Program Base Station");
    JDialog box = Ui.waitForDialog("No base station is connected.");
    Ui.click(box, "OK");
  }

  @Test
  void deviceInfoListsTheBaseOrSaysNoneIsConnected() {
    connect(new BaseEngine("SB00104"), "Do nothing");
    Ui.menu(frame, "Help", "Device Information...");
    JDialog info = Ui.waitForDialog("Base Station Information");
    // Waits for one value to appear, then checks the rest at once.
    Ui.waitFor(() -> !Ui.find(info, JLabel.class, l -> "031518,06".equals(l.getText())).isEmpty());
    for (String shown : new String[] {"SB00104", "V2.0", "BASE210622A", "2.106.4", "1.204.3", "Yes"}) {
      assertFalse(Ui.onEdt(() -> Ui.find(info, JLabel.class, l -> shown.equals(l.getText()))).isEmpty(), shown);
    }
    Ui.click(info, "Close");

    unplug();
    Ui.menu(frame, "Help", "Device Information...");
    Ui.click(Ui.waitForDialog("No device is connected."), "OK");
  }

  @Test
  void ledsAndRssiFollowTheStatusesAndGoOfflineOnUnplug() {
    BaseEngine engine = new BaseEngine("SB00105");
    connect(engine, "Read the settings from the base station");
    Object rx = Ui.field(base, "baseRxPanel");
    StatusLED[] leds = Ui.field(rx, "statusLEDs");
    RssiLabel[] rssi = Ui.field(rx, "rssiLabels");
    StatusLED tx1 = ((StatusLED[]) Ui.field(Ui.field(base, "baseTxPanel"), "statusLEDs"))[0];
    // Receiver 1's LED and its RSSI bars must both show before moving on; the transmitter LED is
    // then checked once.
    Ui.waitFor(() -> icon(leds[0]).equals("green_led_on.png") && (int) Ui.field(rssi[0], "bars") > 0);
    assertEquals("green_led_on.png", Ui.onEdt(() -> icon(tx1)));

    synchronized (engine) {
      engine.rf[2][4] = 0; // receiver 1 switched off on the device
    }
    // Clearing byte 4 of row 2 turns receiver 1 off, so its LED goes blue and its bars drop to
    // zero while receiver 2 stays green.
    Ui.waitFor(() -> icon(leds[0]).equals("blue_led_off.png") && (int) Ui.field(rssi[0], "bars") == 0);
    assertEquals("green_led_on.png", Ui.onEdt(() -> icon(leds[1])));

    unplug();
    // After the unplug, every indicator returns to off, here receiver 2 and transmitter 1.
    Ui.waitFor(() -> icon(leds[1]).equals("blue_led_off.png") && (int) Ui.field(rssi[1], "bars") == 0);
    assertEquals("blue_led_off.png", Ui.onEdt(() -> icon(tx1)));
  }
}
