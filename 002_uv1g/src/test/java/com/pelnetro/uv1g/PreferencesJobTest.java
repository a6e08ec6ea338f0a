/*
 * Walks once through Options > Preferences. It sets the open-last check box and the update
 * schedule and confirms with OK, then reopens the dialog to see both kept. Next it Ctrl-clicks the
 * dialog's box to clear preferences, and a third opening shows what the clear reset. The helpers
 * take the first check box and the first combo box in the dialog, so the test relies on those
 * being the open-last and schedule controls.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** Options > Preferences keeps its choices; Ctrl-click on the dialog clears all preferences. */
class PreferencesJobTest {

  private static JDialog open(JFrame frame) {
    Ui.menu(frame, "Options", "Preferences...");
    return Ui.waitForDialog("Preferences");
  }

  private static JCheckBox openLast(JDialog d) {
    return Ui.onEdt(() -> Ui.find(d, JCheckBox.class, c -> true).get(0));
  }

  private static JComboBox<?> schedule(JDialog d) {
    return Ui.onEdt(() -> Ui.find(d, JComboBox.class, c -> true).get(0));
  }

  private static void closed(JDialog d) {
    // Polls up to 5 s for the dialog to hide, without asserting, so a close that did not happen
    // shows up in the asserts that follow.
    for (int i = 0; i < 100 && Ui.onEdt(d::isShowing); i++) Ui.pause(50);
  }

  @Test
  void choicesAreKeptAndCtrlClickClearsThem() {
    JFrame frame = Ui.startMain();
    JDialog d = open(frame);
    JCheckBox check = openLast(d);
    JComboBox<?> combo = schedule(d);
    Ui.onEdt(() -> {
      check.setSelected(true);
      combo.setSelectedItem("Weekly");
    });
    Ui.click(d, "OK");
    closed(d);
    assertTrue(PreferenceManager.getOpenLastOnStartup());
    // The schedule goes to the install4j registry rather than to PreferenceManager.
    assertEquals(UpdateSchedule.WEEKLY, UpdateScheduleRegistry.getUpdateSchedule());

    JDialog again = open(frame);
    assertTrue(Ui.onEdt(openLast(again)::isSelected));
    assertEquals("Weekly", Ui.onEdt(schedule(again)::getSelectedItem));
    Ui.onEdt(() -> {
      // The first Box with a mouse listener takes the Ctrl-click, which is dispatched straight to
      // it on the event thread.
      Box hidden = Ui.find(again, Box.class, b -> b.getMouseListeners().length > 0).get(0);
      hidden.dispatchEvent(new MouseEvent(hidden, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
          InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
    });
    // The clear has already happened when Cancel is pressed, so cancelling does not bring the
    // check back.
    Ui.click(again, "Cancel");
    closed(again);
    assertFalse(PreferenceManager.getOpenLastOnStartup());

    JDialog third = open(frame);
    assertFalse(Ui.onEdt(openLast(third)::isSelected));
    // The schedule is kept by the launcher's own registry, which clearAll does not touch.
    assertEquals("Weekly", Ui.onEdt(schedule(third)::getSelectedItem));
    Ui.click(third, "Cancel");
    closed(third);
  }
}
