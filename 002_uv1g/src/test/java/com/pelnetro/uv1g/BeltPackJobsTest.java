/*
 * Drives the main window against BeltEngine devices plugged through StubUsbServices and checks the
 * slots on the Belt tab against each engine's id, scenes and labels. A default uncaught-exception
 * handler collects failures from any thread. The AfterEach unplugs everything, waits until no slot
 * is connected, and fails the test if anything was thrown. Engines are built by engine(),
 * connected through the "Belt Pack Connected" dialog and compared by holds().
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.widget.StatusLED;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uv1gstub.BeltEngine;
import uv1gstub.usb.StubUsbServices;
import uv1gstub.usb.VirtualUsbDevice;

/** Reading, writing, programming, auto-programming, device info and status with belt pack stand-ins plugged in over USB. */
class BeltPackJobsTest {

  /**
   * Filled by the handler set in start(); read and cleared only in unplug().
   */
  private static final List<Throwable> uncaught = new ArrayList<>();
  private static JFrame frame;
  private static Object manager;
  private static BeltConfigPanel belts;

  @BeforeAll
  static void start() {
    System.setProperty("uv1gstub.statusMillis", "200");
    // Installed before startMain, so threads the app starts report here too unless they set their
    // own handler.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    frame = Ui.startMain();
    manager = Ui.manager();
    belts = Ui.field(manager, "beltConfigPanel");
  }

  @AfterEach
  void unplug() {
    StubUsbServices.unplugAll();
    Ui.waitFor(() -> Arrays.stream(model().getBeltPacks()).noneMatch(BeltPack::isConnected));
    List<Throwable> thrown = new ArrayList<>(uncaught);
    // Copied and cleared before the assert, so one test's exceptions are not reported again by the
    // next.
    uncaught.clear();
    assertTrue(thrown.isEmpty(), thrown.toString());
  }


  private static Model model() {
    return Ui.field(manager, "model");
  }

  private static BeltPack slot(int i) {
    return Ui.onEdt(() -> belts.getBeltPacks()[i]);
  }

  private static BeltEngine engine(String... sceneNames) {
    // The serial and id come from the scene count: engine("A", "B", "C") gives serial "SP00103"
    // and id "NEW3", so engines with equal counts share both.
    BeltEngine engine = new BeltEngine("SP0010" + sceneNames.length, "NEW" + sceneNames.length);
    engine.scenes.get(0).name = sceneNames[0];
    // Extra scenes are copies of the first under new names.
    for (int i = 1; i < sceneNames.length; i++) engine.scenes.add(engine.scenes.get(0).copy(sceneNames[i]));
    return engine;
  }

  /** Plugs the pack in and answers the connected dialog as a user would, choosing a row if row >= 0. */
  private static void connect(BeltEngine engine, String answer, int row) {
    StubUsbServices.plug(engine);
    JDialog dialog = Ui.waitForDialog("Belt Pack Connected");
    Ui.click(dialog, answer);
    if (row >= 0) {
      // The row index is the target slot: choosing row 3 sends the write to slot 3.
      Ui.later(() -> Ui.find(dialog, JList.class, l -> true).get(0).setSelectedIndex(row));
    }
    Ui.click(dialog, "OK");
    // Waits only for the dialog to close, so callers that need the transfer finished call holds()
    // afterwards.
    Ui.waitFor(() -> !dialog.isShowing());
  }

  private static void connect(BeltEngine engine, String answer) {
    connect(engine, answer, -1);
  }

  /** Waits until the pack's device holds the slot's settings: id, scenes, labels. */
  private static void holds(BeltEngine engine, BeltPack pack) {
    // Label 33 and the id are polled as the sign that the transfer is done; the scene-by-scene
    // checks then run once.
    Ui.waitFor(() -> engine.canned[33].equals(pack.getCannedLabels()[33].getLabel()) && engine.id.equals(pack.getId()));
    Scene[] scenes = pack.getScenes();
    assertEquals(scenes.length, engine.scenes.size());
    for (int i = 0; i < scenes.length; i++) {
      assertEquals(scenes[i].getSceneName(), engine.scenes.get(i).name);
      assertEquals(scenes[i].getButtonLabels()[3].getLabel(), engine.scenes.get(i).buttons[3]);
    }
    assertEquals(pack.getCurrentScene(), engine.currentScene);
    assertTrue(engine.faults.isEmpty(), engine.faults.toString());
  }

  private static void setScenes(int slot, String... added) {
    Ui.onEdt(() -> {
      BeltPack[] packs = belts.getBeltPacks();
      // Scenes are added to the panel's packs, and the array is handed back through setBeltPacks
      // before any device is plugged.
      for (String name : added) packs[slot].addScene(name);
      belts.setBeltPacks(packs);
    });
  }

  @Test
  void readPutsThePackWithAllItsScenesIntoTheChosenSlot() {
    StubUsbServices.plug(engine("MAIN", "SHOW", "REH"));
    JDialog dialog = Ui.waitForDialog("Belt Pack Connected");
    @SuppressWarnings("unchecked")
    JList<BeltPack> list = Ui.onEdt(() -> Ui.find(dialog, JList.class, l -> true).get(0));
    Component row = Ui.onEdt(() -> list.getCellRenderer().getListCellRendererComponent(list, list.getSelectedValue(), 0, true, false));
    // Before any answer is given, the first row of the list already shows the plugged pack's id.
    assertFalse(Ui.onEdt(() -> Ui.find((Container) row, JLabel.class, l -> "NEW3".equals(l.getText()))).isEmpty());
    Ui.click(dialog, "Read settings from the belt pack");
    Ui.click(dialog, "OK");
    // With no row chosen, the read lands in slot 0.
    Ui.waitFor(() -> model().getBeltPack(0).isConnected());
    BeltPack read = slot(0);
    assertEquals("NEW3", read.getId());
    assertArrayEquals(new String[] {"MAIN", "SHOW", "REH"},
        Arrays.stream(read.getScenes()).map(Scene::getSceneName).toArray());
    assertEquals(176500, read.getScenes()[2].getTxSettings().getFrequency());
    assertEquals("TAG 34", read.getCannedLabels()[33].getLabel());
  }

  @Test
  void writeRemovesScenesOnTheDeviceUntilTheCountsMatch() {
    BeltEngine engine = engine("A", "B", "C");
    // Slot 3 holds one scene while the device has three, so the write must delete two.
    connect(engine, "Write settings to the belt pack", 3);
    holds(engine, slot(3));
    assertEquals(1, engine.scenes.size());
  }

  @Test
  void writeAddsScenesOnTheDeviceUntilTheCountsMatch() {
    // Two scenes are added to slot 1, giving it three against the device's one, so the write must
    // add two.
    setScenes(1, "TWO", "THREE");
    BeltEngine engine = engine("A");
    connect(engine, "Write settings to the belt pack", 1);
    holds(engine, slot(1));
    assertEquals(3, engine.scenes.size());
  }

  @Test
  void aPackThatCannotFollowTheRulesIsRefused() {
    BeltEngine engine = engine("A");
    // With neither rule set possible, the pack is refused with a message and takes no slot.
    engine.naCapable = false;
    engine.euCapable = false;
    StubUsbServices.plug(engine);
    Ui.click(Ui.waitForDialog("This device cannot operate under"), "OK");
    assertFalse(Arrays.stream(model().getBeltPacks()).anyMatch(BeltPack::isConnected));
  }

  @Test
  void withAllSixSlotsConnectedAnotherPackIsLeftAlone() {
    // Six "Do nothing" answers fill every slot; all eight engines here share serial SP00101 and id
    // NEW1. The saved handlers prove that the next two packs, even one answered with a read,
    // replace none.
    for (int i = 0; i < 6; i++) connect(engine("A"), "Do nothing");
    Ui.waitFor(() -> Arrays.stream(model().getBeltPacks()).allMatch(BeltPack::isConnected));
    Object[] handlers = Arrays.stream(model().getBeltPacks()).map(BeltPack::getDeviceHandler).toArray();
    connect(engine("A"), "Do nothing");
    connect(engine("A"), "Read settings from the belt pack");
    assertArrayEquals(handlers, Arrays.stream(model().getBeltPacks()).map(BeltPack::getDeviceHandler).toArray());
  }

  @Test
  void programWritesTheConnectedPacksOrFallsBackToAutoProgramming() {
    BeltEngine engine = engine("A");
    connect(engine, "Do nothing");
    Ui.click(frame, "Program Belt Packs");
    // OK is pressed with the dialog's default choice, which writes slot 0 to the connected pack.
    Ui.click(Ui.waitForDialog("Select the belt packs to program:"), "OK");
    holds(engine, slot(0));

    unplug();
    Ui.click(frame, "Program Belt Packs");
    // With no pack connected, the same button opens the auto-programming dialog instead.
    Ui.click(Ui.waitForDialog("Connect each belt pack in turn"), "Close");
  }

  @Test
  void autoProgrammingGivesEachPluggedPackTheNextSlot() {
    // Opened from the menu before any pack is plugged; each pack plugged while it is open is
    // written with no question asked.
    Ui.menu(frame, "Configure", "Program Belt Packs...");
    JDialog dialog = Ui.waitForDialog("Connect each belt pack in turn");
    BeltEngine first = engine("A");
    VirtualUsbDevice device = StubUsbServices.plug(first);
    holds(first, slot(0));
    // The slot's connected id becomes "Written" once the pack is done, and only then is the pack
    // unplugged.
    Ui.waitFor(() -> "Written".equals(model().getBeltPack(0).getConnectedId()));
    StubUsbServices.unplug(device);
    BeltEngine second = engine("A", "B");
    StubUsbServices.plug(second);
    // The second pack goes to the next slot, 1, and gets that slot's settings.
    holds(second, slot(1));
    Ui.click(dialog, "Close");
  }

  @Test
  void deviceInfoListsTheConnectedPack() {
    BeltEngine engine = engine("A");
    connect(engine, "Do nothing");
    Ui.menu(frame, "Help", "Device Information...");
    JDialog info = Ui.waitForDialog("Belt Pack Information");
    // Each string must appear on some label; the id is waited for first, as the sign that the
    // dialog has been filled.
    Ui.waitFor(() -> !Ui.find(info, JLabel.class, l -> "NEW1".equals(l.getText())).isEmpty());
    for (String shown : new String[] {engine.serial, "BP-1", "BELT200910A", "1.209.7", "1.204.2"}) {
      assertFalse(Ui.onEdt(() -> Ui.find(info, JLabel.class, l -> shown.equals(l.getText()))).isEmpty(), shown);
    }
    Ui.click(info, "Close");
  }

  @Test
  void theRowShowsLockRssiAndBatteryAndGoesOfflineOnUnplug() {
    BeltEngine engine = engine("A");
    // A charge of 50 shows as battery value 3 in the row; after the unplug the value becomes -2
    // and the LED goes blue.
    engine.charge = 50;
    connect(engine, "Do nothing");
    assertEquals("NEW1", model().getBeltPack(0).getConnectedId());
    // The row for slot 0 is also that slot's status listener.
    BeltPackRow row = (BeltPackRow) belts.getStatusListener(0);
    StatusLED tx = Ui.field(row, "txStatusLabel");
    Object battery = Ui.field(Ui.field(row, "batteryLabel"), "batteryIcon");
    Ui.waitFor(() -> ((ImageIcon) tx.getIcon()).getDescription().endsWith("green_led_on.png")
        && (int) Ui.field(battery, "value") == 3 && (int) Ui.field(Ui.field(row, "rxOneRssiLabel"), "bars") > 0);

    unplug();
    Ui.waitFor(() -> ((ImageIcon) tx.getIcon()).getDescription().endsWith("blue_led_off.png")
        && (int) Ui.field(battery, "value") == -2);
  }
}
