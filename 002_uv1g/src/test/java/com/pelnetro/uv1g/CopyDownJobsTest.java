/*
 * Checks the three ways values are copied down the six belt pack rows: double-clicking a column
 * title, Ctrl+D in a field, and Ctrl+V of clipboard lines. All three tests share one main window
 * and the panels, rows and tabs that start() reads out of its manager by reflection. Each test
 * sets the values it relies on before acting, and column() reads the results back on the event
 * thread.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.FrequencyText;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Copy-down titles, Ctrl+D and Ctrl+V paste-down. */
class CopyDownJobsTest {

  private static BaseConfigPanel base;
  private static BeltConfigPanel belts;
  private static BeltPackRow[] rows;
  private static JTabbedPane tabs;
  private static final int ATTENUATION = 4;
  private static final int POWER = 9;

  @BeforeAll
  static void start() {
    Ui.startMain();
    Object manager = Ui.manager();
    base = Ui.field(manager, "baseConfigPanel");
    belts = Ui.field(manager, "beltConfigPanel");
    rows = Ui.field(belts, "beltPackRows");
    tabs = Ui.field(manager, "configTabs");
  }

  /**
   * Reads the copy-downable at position index from each of the six rows, as kilohertz for a
   * FrequencyText and as the byte value otherwise; any other component type fails the cast.
   */
  private static int[] column(int index) {
    return Ui.onEdt(() -> {
      int[] values = new int[6];
      for (int i = 0; i < 6; i++) {
        Component c = rows[i].getCopyDownables()[index];
        values[i] = c instanceof FrequencyText ? ((FrequencyText) c).getKilohertz() : ((ByteIndexCombo) c).getByteValue();
      }
      return values;
    });
  }

  /** Presses Ctrl with the key in the component, once it has the focus as a user's click gives it. */
  private static void ctrl(Component c, int key) {
    // Selects the tab that holds c first, since a component on a hidden tab cannot take the focus.
    Ui.onEdt(() -> tabs.setSelectedComponent(javax.swing.SwingUtilities.isDescendingFrom(c, base.getPanel()) ? base.getPanel() : belts.getPanel()));
    Ui.onEdt(() -> c.requestFocusInWindow());
    // Polls up to 100 times at 20 ms, about two seconds, because requestFocusInWindow only asks
    // for the focus.
    for (int i = 0; i < 100 && !Ui.onEdt(c::isFocusOwner); i++) Ui.pause(20);
    assertTrue(Ui.onEdt(c::isFocusOwner));
    // The Ctrl key press, with no character, is dispatched straight to the component.
    Ui.onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
        InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
  }

  @Test
  void doubleClickOnAColumnTitleCopiesTheFirstRowDown() {
    Ui.onEdt(() -> ((ByteIndexCombo) rows[0].getCopyDownables()[ATTENUATION]).setSelectedIndex(2));
    JLabel title = Ui.onEdt(() -> rows[0].getCopyDownLabels()[ATTENUATION]);
    // A clicked event with a click count of 2 is the double click on the title.
    Ui.onEdt(() -> title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 2, false)));
    assertArrayEquals(new int[] {2, 2, 2, 2, 2, 2}, column(ATTENUATION));
  }

  @Test
  void ctrlDCopiesARowToTheRowsBelowOnly() {
    Ui.onEdt(() -> {
      // Zeroes the whole column so the changed rows are known: with row 2 set to 1, Ctrl+D there
      // must give 0, 0, 1, 1, 1, 1, leaving rows 0 and 1 alone.
      for (int i = 0; i < 6; i++) ((ByteIndexCombo) rows[i].getCopyDownables()[POWER]).setByteValue((byte) 0);
      ((ByteIndexCombo) rows[2].getCopyDownables()[POWER]).setSelectedIndex(1);
      rows[3].getRxFrequencyTexts()[0].setKilohertz(530000);
    });
    ctrl(rows[2].getCopyDownables()[POWER], KeyEvent.VK_D);
    assertArrayEquals(new int[] {0, 0, 1, 1, 1, 1}, column(POWER));
    // Column 0 is the field set on rows[3] above; rows 0 to 2 must keep the values read here.
    int[] before = column(0);
    ctrl(rows[3].getRxFrequencyTexts()[0], KeyEvent.VK_D);
    assertArrayEquals(new int[] {before[0], before[1], before[2], 530000, 530000, 530000}, column(0));
  }

  @Test
  void ctrlVPastesOneClipboardLinePerRowDown() {
    FrequencyText[] rx = Ui.field(Ui.field(base, "baseRxPanel"), "frequencyTexts");
    // The clipboard holds a labelled line, a blank line, a word and a bare number. Pasting at
    // rx[1] must give rx[1] 201000, rx[2] 202500 and rx[3] 178500, while rx[0] above the focus,
    // rx[4] and rx[5] keep the values read here.
    int[] before = Ui.onEdt(() -> new int[] {rx[0].getKilohertz(), rx[4].getKilohertz(), rx[5].getKilohertz()});
    Ui.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard()
        .setContents(new StringSelection("Rx 2: 201.000 MHz\n\nnotes\n202.5\n"), null));
    ctrl(rx[1], KeyEvent.VK_V);
    assertArrayEquals(new int[] {before[0], 201000, 202500, 175500 + 3000, before[1], before[2]},
        Ui.onEdt(() -> new int[] {rx[0].getKilohertz(), rx[1].getKilohertz(), rx[2].getKilohertz(),
            rx[3].getKilohertz(), rx[4].getKilohertz(), rx[5].getKilohertz()}));
  }
}
