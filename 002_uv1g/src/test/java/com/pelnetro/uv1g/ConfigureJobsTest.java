/*
 * Runs against the main window with frequency rules 0 and the astronomy band off, set both before
 * it starts and after all tests. One test enters passcodes in Configure > Passcodes and follows
 * them into both tabs and a saved file. The other opens the Country Rules dialog with a
 * Ctrl+Shift+Alt click on the base panel, and checks which entries it refuses and what an accepted
 * one changes.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.UHFrequencyText;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Configure > Passcodes; the country rules dialog behind Ctrl+Shift+Alt click. */
class ConfigureJobsTest {

  private static JFrame frame;
  private static BaseConfigPanel base;
  private static BeltConfigPanel belts;

  @BeforeAll
  static void start() {
    // Set before startMain, so the window is built under these rules, and reset afterwards so
    // later classes see the same.
    PreferenceManager.setAstronomyBandAllowed(false);
    PreferenceManager.setFrequencyRules(0);
    frame = Ui.startMain();
    Object manager = Ui.manager();
    base = Ui.field(manager, "baseConfigPanel");
    belts = Ui.field(manager, "beltConfigPanel");
  }

  @AfterAll
  static void restore() {
    PreferenceManager.setAstronomyBandAllowed(false);
    PreferenceManager.setFrequencyRules(0);
  }

  @Test
  void passcodesGoToTheTabsAndTheSavedFile() throws Exception {
    Ui.menu(frame, "Configure", "Passcodes...");
    JDialog dialog = Ui.waitForDialog("Passcodes");
    Ui.onEdt(() -> {
      // The combos come four digits per device: 0-3 for the base, 4-7 for the first belt pack and
      // 8-11 for the second; index j+1 gives 1,2,3,4 and 9-j gives 9,8,7,6.
      List<ByteIndexCombo> digits = Ui.find(dialog, ByteIndexCombo.class, c -> true);
      List<ByteCheckBox> enabled = Ui.find(dialog, ByteCheckBox.class, c -> true);
      for (int j = 0; j < 4; j++) {
        digits.get(j).setSelectedIndex(j + 1);     // base station: 1234
        digits.get(8 + j).setSelectedIndex(9 - j); // second belt pack: 9876
      }
      // Checkbox 0 enables the base and checkbox 2 the second belt pack; checkbox 1 is left clear,
      // so the first pack ends as 0 and disabled.
      enabled.get(0).setSelected(true);
      enabled.get(2).setSelected(true);
    });
    Ui.click(dialog, "OK");
    // A title ending in "*" marks the edited model; this polls for up to five seconds.
    for (int i = 0; i < 100 && !frame.getTitle().endsWith("*"); i++) Ui.pause(50);
    assertEquals(new PasscodeSettings((short) 1234, true), Ui.onEdt(() -> base.getPasscodeSettings()));
    assertEquals(new PasscodeSettings((short) 9876, true), Ui.onEdt(() -> belts.getPasscodeSettings()[1]));
    assertEquals(new PasscodeSettings((short) 0, false), Ui.onEdt(() -> belts.getPasscodeSettings()[0]));

    File file = new File("target/files4c/codes.uv1g");
    file.getParentFile().mkdirs();
    // Deleted first, so the file read below can only be the one this save writes.
    file.delete();
    Ui.menu(frame, "File", "Save As...");
    Ui.chooseFile(file);
    // The title switching to the file name is taken as the save having finished.
    for (int i = 0; i < 100 && !frame.getTitle().endsWith("codes.uv1g"); i++) Ui.pause(50);
    try (Reader reader = new FileReader(file)) {
      Model saved = ByteUtilities.fromJson(reader, Model.class);
      assertEquals(1234, saved.getBaseStation().getPasscodeSettings().getPasscode());
      assertEquals(9876, saved.getBeltPack(1).getPasscodeSettings().getPasscode());
    }
  }

  private static JDialog openCountryRules() {
    JPanel panel = base.getPanel();
    Ui.later(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
        InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK, 2, 2, 1, false)));
    return Ui.waitForDialog("Country Rules");
  }

  private static void refused(JDialog dialog, String error) {
    Ui.click(dialog, "OK");
    Ui.click(Ui.waitForDialog(error), "OK");
    // The pause gives a closing dialog time to go, so a refused entry is proven by the dialog
    // still showing.
    Ui.pause(200);
    assertTrue(Ui.onEdt(dialog::isShowing));
  }

  private static void accepted(JDialog dialog) {
    Ui.click(dialog, "OK");
    for (int i = 0; i < 100 && Ui.onEdt(dialog::isShowing); i++) Ui.pause(50);
    assertFalse(Ui.onEdt(dialog::isShowing));
  }

  private static void pick(JDialog dialog, String button) {
    AbstractButton found = Ui.button(dialog, button);
    // doClick runs on the event thread, as Swing expects.
    Ui.onEdt(() -> found.doClick());
  }

  @Test
  void countryRulesNeedThePassphraseAndChannel37ThePasscode() {
    // 610000 lies within 608-614 MHz and is illegal while the band is off.
    assertFalse(UHFrequencyText.isLegal(610000));
    JDialog dialog = openCountryRules();
    List<JTextField> fields = Ui.onEdt(() -> Ui.find(dialog, JTextField.class, f -> true));
    pick(dialog, "Europe");
    Ui.onEdt(() -> fields.get(0).setText("867-5308"));
    // A wrong passphrase leaves the rules at 0.
    refused(dialog, "The passphrase is not correct.");
    assertEquals(0, PreferenceManager.getFrequencyRules());
    Ui.onEdt(() -> fields.get(0).setText("867-5309"));
    accepted(dialog);
    // Europe is rule set 1, and it is shown in the title.
    assertEquals(1, PreferenceManager.getFrequencyRules());
    assertTrue(frame.getTitle().contains(" - Europe - "), frame.getTitle());

    JDialog again = openCountryRules();
    List<JTextField> fields2 = Ui.onEdt(() -> Ui.find(again, JTextField.class, f -> true));
    pick(again, "North America");
    pick(again, "Allow channel 37 (608-614 MHz)");
    Ui.onEdt(() -> fields2.get(0).setText("867-5309"));
    // Channel 37 needs its own passcode in the second field as well as the passphrase.
    Ui.onEdt(() -> fields2.get(1).setText("8665565"));
    refused(again, "The passcode is not correct.");
    assertFalse(PreferenceManager.getAstronomyBandAllowed());
    Ui.onEdt(() -> fields2.get(1).setText("8665566"));
    accepted(again);
    assertEquals(0, PreferenceManager.getFrequencyRules());
    assertTrue(PreferenceManager.getAstronomyBandAllowed());
    // The rules are back to North America, rule set 0, and with the band allowed 610000 is now
    // legal.
    assertTrue(UHFrequencyText.isLegal(610000));
    assertTrue(frame.getTitle().contains(" - North America - "), frame.getTitle());
  }
}
