/*
 * Checks the frequency popups that copy between base station and belt packs, and the warnings for
 * overlap, harmonic, excluded band, duplicate belt id and a pack's own receivers overlapping.
 * Fields are edited the way a user does: the focus is put in the field, its text is typed over,
 * and the focus moves on, because the tests expect the warnings to appear after the focus leaves a
 * field. focus() waits for the focus and clicks the window back into focus when needed. Tests
 * assert on the event thread, reading each warning's visibility and the colour of each field it
 * marks.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.widget.FrequencyText;
import com.pelnetro.uv1g.widget.IdLabelText;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Frequency popups and conflict warnings. */
class FrequencyJobsTest {

  private static BaseConfigPanel base;
  private static BeltConfigPanel belts;
  private static JTabbedPane tabs;
  private static BeltPackRow[] rows;

  @BeforeAll
  static void start() {
    Ui.startMain();
    Object manager = Ui.manager();
    base = Ui.field(manager, "baseConfigPanel");
    belts = Ui.field(manager, "beltConfigPanel");
    tabs = Ui.field(manager, "configTabs");
    rows = Ui.field(belts, "beltPackRows");
  }

  /**
   * Reaches the six base receiver fields by reflection; baseTx does the same for the transmitter
   * panel.
   */
  private static FrequencyText[] baseRx() {
    return Ui.field(Ui.field(base, "baseRxPanel"), "frequencyTexts");
  }

  private static FrequencyText[] baseTx() {
    return Ui.field(Ui.field(base, "baseTxPanel"), "frequencyTexts");
  }

  /**
   * The warnings are kept as FrequencyWarning fields under the given name; their component is what
   * shows.
   */
  private static JComponent warning(Object panel, String name) {
    return ((FrequencyWarning) Ui.field(panel, name)).getComponent();
  }

  private static int[] beltTx() {
    return Ui.onEdt(() -> {
      int[] khz = new int[6];
      for (int i = 0; i < 6; i++) khz[i] = rows[i].getTxFrequencyText().getKilohertz();
      return khz;
    });
  }

  /**
   * Twelve belt receivers, two per pack: index i is row i / 2, receiver i % 2, so i = 5 is row 2's
   * second receiver.
   */
  private static int[] beltRx() {
    return Ui.onEdt(() -> {
      int[] khz = new int[12];
      for (int i = 0; i < 12; i++) khz[i] = rows[i / 2].getRxFrequencyTexts()[i % 2].getKilohertz();
      return khz;
    });
  }

  /** Right-clicks the field and picks the item of the popup that opens. */
  private static void popup(Component field, JPopupMenu menu, String item) {
    Ui.onEdt(() -> {
      // Only baseRx()[0] lives on the base tab; any other field is taken to be on the belt tab.
      tabs.setSelectedComponent(field == baseRx()[0] ? base.getPanel() : belts.getPanel());
      // A right-button press flagged as popup trigger, at 3, 3 inside the field.
      field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          InputEvent.BUTTON3_DOWN_MASK, 3, 3, 1, true, MouseEvent.BUTTON3));
    });
    // The menu must be open before an item is picked.
    assertTrue(Ui.onEdt(menu::isShowing));
    Ui.onEdt(() -> Ui.find(menu, javax.swing.JMenuItem.class, m -> item.equals(m.getText())).get(0).doClick());
  }

  /** Types over the field's text and moves the focus on, as a user does. */
  private static void typeAndLeave(JTextComponent field, String text, Component next) {
    focus(field);
    // Selecting all first makes the typed text replace the old value.
    Ui.onEdt(field::selectAll);
    Ui.type(field, text);
    // Queued on the event thread; callers then call focus(next) to wait until the move has
    // happened before they assert.
    Ui.later(next::requestFocusInWindow);
  }

  /** Gives the component the focus; a user's click into it gives the window the focus back too. */
  private static void focus(Component c) {
    // Up to 100 tries, 20 ms apart.
    for (int i = 0; i < 100 && !Ui.onEdt(c::isFocusOwner); i++) {
      // With no window manager here, no window gets the focus back when a message box closes.
      if (i % 25 == 5 && !Ui.onEdt(() -> javax.swing.SwingUtilities.getWindowAncestor(c).isFocused())) {
        java.awt.Point at = Ui.onEdt(() -> c.getLocationOnScreen());
        try {
          java.awt.Robot robot = new java.awt.Robot();
          robot.mouseMove(at.x + 3, at.y + 3);
          robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
          robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        } catch (java.awt.AWTException e) {
          throw new IllegalStateException(e);
        }
      }
      Ui.onEdt(() -> c.requestFocusInWindow());
      Ui.pause(20);
    }
    assertTrue(Ui.onEdt(c::isFocusOwner));
  }

  @Test
  void popupsCopyFrequenciesAsTheirActionsSay() {
    Ui.onEdt(() -> {
      for (int i = 0; i < 6; i++) baseRx()[i].setKilohertz(200000 + 500 * i);
      baseTx()[0].setKilohertz(500000);
      baseTx()[1].setKilohertz(501000);
    });
    // Base receivers 200000 to 202500 kHz are expected on the six belt transmitters.
    int[] rxCopied = {200000, 200500, 201000, 201500, 202000, 202500};
    // The two base transmitters are expected to alternate across the twelve belt receivers.
    int[] txCopied = {500000, 501000, 500000, 501000, 500000, 501000, 500000, 501000, 500000, 501000, 500000, 501000};
    int[] tx = beltTx();
    int[] rx = beltRx();
    // The items are ordered so that three[0] always fills the belt transmitters, three[1] the belt
    // receivers and three[2] both, whichever side the popup is on.
    String[][] items = {
        {"Copy Receiver Frequencies to Belt Packs", "Copy Transmitter Frequencies to Belt Packs", "Copy All Frequencies to Belt Packs"},
        {"Copy Transmitter Frequencies from Base Station", "Copy Receiver Frequencies from Base Station", "Copy All Frequencies from Base Station"}};
    for (String[] three : items) {
      // Only the base popup's items end with Belt Packs, which picks the field and menu to use.
      boolean fromBase = three[0].endsWith("Belt Packs");
      Component field = fromBase ? baseRx()[0] : rows[0].getTxFrequencyText();
      JPopupMenu menu = fromBase ? MenuManager.getBaseFreqsPopupMenu() : MenuManager.getBeltFreqsPopupMenu();
      popup(field, menu, three[0]);
      assertArrayEquals(rxCopied, beltTx());
      assertArrayEquals(rx, beltRx());
      popup(field, menu, three[1]);
      assertArrayEquals(txCopied, beltRx());
      // Puts back the original belt values read before the loop, so the All item is checked from
      // the same starting point.
      Ui.onEdt(() -> {
        belts.setTxFrequencies(tx);
        belts.setRxFrequencies(rx);
      });
      popup(field, menu, three[2]);
      assertArrayEquals(rxCopied, beltTx());
      assertArrayEquals(txCopied, beltRx());
      Ui.onEdt(() -> {
        belts.setTxFrequencies(tx);
        belts.setRxFrequencies(rx);
      });
    }
  }

  @Test
  void baseOverlapHarmonicAndExclusionShowAndClear() {
    Ui.onEdt(() -> tabs.setSelectedComponent(base.getPanel()));
    FrequencyText tx1 = baseTx()[0];
    FrequencyText tx2 = baseTx()[1];
    String tx2Text = Ui.onEdt(() -> tx2.getText());
    // Overlap: two transmitters less than 25 kHz apart.
    typeAndLeave(tx2, Ui.onEdt(() -> tx1.getText()).replaceAll("000$", "010"), tx1);
    // Waiting for tx1's focus waits until tx2 has lost it, when the check runs.
    focus(tx1);
    assertTrue(Ui.onEdt(() -> warning(base, "txOverlapWarning").isVisible() && tx1.isYellow() && tx2.isYellow()));
    typeAndLeave(tx2, tx2Text, tx1);
    focus(tx1);
    assertFalse(Ui.onEdt(() -> warning(base, "txOverlapWarning").isVisible() || tx1.isYellow() || tx2.isYellow()));
    // Harmonic: a transmitter three times a receiver.
    int rx1 = Ui.onEdt(() -> baseRx()[0].getKilohertz());
    String tx1Text = Ui.onEdt(() -> tx1.getText());
    // For rx1 = 200000 kHz this types 600.000, three times the receiver.
    typeAndLeave(tx1, String.format("%.3f", 3 * rx1 / 1000.0), tx2);
    focus(tx2);
    assertTrue(Ui.onEdt(() -> warning(base, "harmonicWarning").isVisible() && tx1.isOrange() && baseRx()[0].isOrange()));
    typeAndLeave(tx1, tx1Text, tx2);
    focus(tx2);
    assertFalse(Ui.onEdt(() -> warning(base, "harmonicWarning").isVisible() || tx1.isOrange()));
    // Exclusion: a transmitter in the radio astronomy band is shown, explained and moved out.
    typeAndLeave(tx1, "610.000", tx2);
    // Typing a value in the excluded band opens a message naming it; the red field and warning
    // show while it is open.
    javax.swing.JDialog box = Ui.waitForDialog("610.000");
    assertTrue(Ui.onEdt(() -> warning(base, "exclusionWarning").isVisible() && tx1.isRed()));
    Ui.click(box, "OK");
    // Waits up to two seconds for the message to close before moving the focus back.
    for (int i = 0; i < 100 && Ui.onEdt(box::isShowing); i++) Ui.pause(20);
    focus(tx1);
    // After OK the test expects tx1 moved to 607975 kHz, with the red marking and warning gone.
    assertEquals(607975, (int) Ui.onEdt(() -> tx1.getKilohertz()));
    assertFalse(Ui.onEdt(() -> warning(base, "exclusionWarning").isVisible() || tx1.isRed()));
  }

  @Test
  void beltIdAndPerPackReceiverOverlapShowAndClear() {
    Ui.onEdt(() -> tabs.setSelectedComponent(belts.getPanel()));
    IdLabelText id2 = rows[1].getIdLabelText();
    // Row 1's id typed as row 0's BELT1, so both ids are marked yellow.
    typeAndLeave(id2, "BELT1", rows[2].getIdLabelText());
    focus(rows[2].getIdLabelText());
    assertTrue(Ui.onEdt(() -> warning(belts, "idLabeWarning").isVisible() && id2.isYellow() && rows[0].getIdLabelText().isYellow()));
    typeAndLeave(id2, "BELT2", rows[2].getIdLabelText());
    focus(rows[2].getIdLabelText());
    assertFalse(Ui.onEdt(() -> warning(belts, "idLabeWarning").isVisible() || id2.isYellow()));
    // Both receivers of a pack on one frequency; the packs share one indicator.
    FrequencyText[] rx2 = rows[2].getRxFrequencyTexts();
    FrequencyText[] rx3 = rows[3].getRxFrequencyTexts();
    String rxText = Ui.onEdt(() -> rx2[1].getText());
    // Both receivers of pack 2 and then of pack 3 are made equal, each check run as the focus
    // moves to the pack's first receiver.
    typeAndLeave(rx2[1], Ui.onEdt(() -> rx2[0].getText()), rx2[0]);
    typeAndLeave(rx3[1], Ui.onEdt(() -> rx3[0].getText()), rx3[0]);
    focus(rx3[0]);
    JComponent rxOverlap = ((OverlapWarning[]) Ui.field(belts, "rxOverlapWarnings"))[0].getComponent();
    assertTrue(Ui.onEdt(() -> rxOverlap.isVisible() && rx2[0].isYellow() && rx3[1].isYellow()));
    // Switching tabs away and back must keep the warning and the yellow marks.
    Ui.onEdt(() -> tabs.setSelectedComponent(base.getPanel()));
    Ui.onEdt(() -> tabs.setSelectedComponent(belts.getPanel()));
    assertTrue(Ui.onEdt(() -> rxOverlap.isVisible() && rx2[0].isYellow() && rx2[1].isYellow()));
    // Putting back pack 3's second receiver clears only pack 3; the shared indicator stays because
    // pack 2 still overlaps.
    typeAndLeave(rx3[1], rxText, rx3[0]);
    focus(rx3[0]);
    assertTrue(Ui.onEdt(() -> rxOverlap.isVisible() && rx2[0].isYellow() && !rx3[0].isYellow()));
    // Once pack 2 is put back too, no pack overlaps, so the indicator and all marks clear.
    typeAndLeave(rx2[1], rxText, rx2[0]);
    focus(rx2[0]);
    assertFalse(Ui.onEdt(() -> rxOverlap.isVisible() || rx2[0].isYellow() || rx2[1].isYellow()));
  }
}
