/*
 * Runs a uv1gstub NetBaseStation on a loopback port, points the program's ping at it through
 * system properties, and checks the monitor row the program builds for it. The four tests run in
 * @Order and share station, port and the ModelManager. Test 1 waits for the row and watches its
 * LEDs follow the engine, test 2 stops that station and watches the row go offline, test 3 starts
 * a second base with another composite, and test 4 reads the ping packet held by the network
 * manager.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;


import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import uv1gstub.BaseEngine;
import uv1gstub.net.NetBaseStation;

/** A networked base station stand-in answers the program's ping and is monitored over TCP. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkJobTest {

  /**
   * A UDP port found free at start; both the ping properties and each NetBaseStation use it.
   */
  private static int port;
  private static Object manager;
  private static NetBaseStation station;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system pick a free port; the socket is closed at once so the station can
    // bind the same number.
    try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    // All three properties are set before the station and the main window start.
    System.setProperty("uv1g.ping.address", "127.0.0.1");
    System.setProperty("uv1g.ping.port", String.valueOf(port));
    System.setProperty("uv1gstub.statusMillis", "200");
    station = new NetBaseStation(new BaseEngine("NB00101"), port);
    station.start();
    Ui.startMain();
    manager = Ui.manager();
  }


  private static String icon(JLabel led) {
    // Strips everything up to the last slash of the icon's description, so ".../green_led_on.png"
    // compares as "green_led_on.png".
    return ((ImageIcon) led.getIcon()).getDescription().replaceAll(".*/", "");
  }

  private static BaseStationRow row() {
    // Looks the row up by serial in the base monitor panel's private map; it is null until the
    // program has taken that base in.
    Map<String, BaseStationRow> rows = Ui.field(Ui.field(manager, "baseMonitorPanel"), "stationRows");
    return rows.get("NB00101");
  }

  @Test
  @Order(1)
  void theBaseAnsweringThePingGetsALiveMonitorRow() {
    JTabbedPane tabs = Ui.field(manager, "configTabs");
    // Waits for a third tab and for the row together, polling on the event thread for up to 15 s.
    Ui.waitFor(() -> tabs.getTabCount() == 3 && row() != null);
    BaseStationRow row = row();
    JLabel[] locks = Ui.field(row, "rxStatusLEDs");
    JLabel[] batteries = Ui.field(row, "batteryLEDs");
    assertTrue(Ui.onEdt(() -> !Ui.find(row.getPanel(), JLabel.class, l -> "NB00101".equals(l.getText())).isEmpty()));
    Ui.waitFor(() -> icon(locks[0]).equals("green_led_on.png") && icon(batteries[0]).equals("green_led_on.png"));

    synchronized (station.engine) {
      station.engine.rf[2][4] = 0; // receiver 1 switched off on the base
    }
    Ui.waitFor(() -> icon(locks[0]).equals("blue_led_off.png") && icon(batteries[0]).equals("blue_led_on.png"));
    Ui.pause(3500); // longer than the heartbeat time-out: the link stays up
    // Receiver 2's LED and mute button are untouched by the change, and the engine must have
    // recorded no faults.
    assertTrue(station.isConnected());
    assertTrue(Ui.onEdt(() -> ((JToggleButton[]) Ui.field(row, "muteButtons"))[0].isEnabled()));
    assertEquals("green_led_on.png", Ui.onEdt(() -> icon(locks[1])));
    assertTrue(station.engine.faults.isEmpty(), station.engine.faults.toString());
  }

  @Test
  @Order(2)
  void theRowGoesOfflineWhenTheStatusesStop() {
    JLabel[] locks = Ui.field(row(), "rxStatusLEDs");
    Ui.waitFor(() -> icon(locks[1]).equals("green_led_on.png"));
    // Taken before the stop, so the bound below shows the LED went off only after more than 2500
    // ms.
    long stopped = System.currentTimeMillis();
    station.stop();
    Ui.waitFor(() -> icon(locks[1]).equals("blue_led_off.png"));
    assertTrue(System.currentTimeMillis() - stopped > 2500, "offline only after the heartbeat time-out");
    assertTrue(Ui.onEdt(() -> !((JToggleButton[]) Ui.field(row(), "muteButtons"))[1].isEnabled()));
  }

  @Test
  @Order(3)
  void aNetworkedBaseThatNeedsFirmwareIsSentToUsb() throws Exception {
    BaseEngine old = new BaseEngine("NB00102");
    // A second base with its composite set to BASE200101A; the program answers it with the
    // "Connect it by USB" dialog.
    old.composite = "BASE200101A";
    // Reuses port, free again since the station of test 2 was stopped.
    station = new NetBaseStation(old, port);
    station.start();
    Ui.click(Ui.waitForDialog("Connect it by USB"), "OK");
    station.stop();
  }

  @Test
  @Order(4)
  void thePingNamesAnAddressOfThisMachineOffTheLoopback() throws Exception {
    // Skipped when the machine has only loopback IPv4 addresses, since then there is no other
    // address the ping could name.
    assumeTrue(NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
        .anyMatch(a -> a instanceof Inet4Address && !a.isLoopbackAddress()), "this machine has only the loopback");
    DatagramPacket ping = Ui.field(Ui.field(manager, "networkManager"), "pingPacket");
    byte[] data = ping.getData(); // the address is sent reversed, from offset 8
    // Bytes 8 to 11 taken back to front give the IPv4 address in normal order.
    InetAddress named = InetAddress.getByAddress(new byte[] {data[11], data[10], data[9], data[8]});
    assertTrue(!named.isLoopbackAddress() && NetworkInterface.getByInetAddress(named) != null, named.toString());
  }
}
