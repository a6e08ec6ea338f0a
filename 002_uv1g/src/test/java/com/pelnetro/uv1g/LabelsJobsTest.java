/*
 * Tests the Button Labels dialog, reached from the Configure menu and from the title on the belt
 * tab. start() reads the belt panel and the file manager out of the manager of one shared main
 * window. text() finds a field in the dialog's label grid by its position. Edits confirmed with OK
 * must reach the stored labels, the dirty flag and the pack's label choices. Cancel must leave the
 * stored labels as they were.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.widget.ButtonLabelText;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Configure > Button Labels, and the belt tab's button-labels title. */
class LabelsJobsTest {

  private static JFrame frame;
  private static BeltConfigPanel belts;
  private static FileManager files;

  @BeforeAll
  static void start() {
    frame = Ui.startMain();
    Object manager = Ui.manager();
    belts = Ui.field(manager, "beltConfigPanel");
    files = Ui.field(manager, "fileManager");
  }

  /** The text of label li of belt pack bi: each row holds the common text, then one per pack. */
  private static ButtonLabelText text(JDialog dialog, int bi, int li) {
    // Seven fields per label: the common text, then packs 0 to 5; label 11 of pack 2 is index 11 *
    // 7 + 1 + 2 = 80.
    return Ui.onEdt(() -> Ui.find(dialog, ButtonLabelText.class, t -> true).get(li * 7 + 1 + bi));
  }

  private static void closed(JDialog dialog) {
    // Waits up to 100 times 50 ms for the dialog to close.
    for (int i = 0; i < 100 && Ui.onEdt(dialog::isShowing); i++) Ui.pause(50);
    assertFalse(Ui.onEdt(dialog::isShowing));
  }

  @Test
  void menuEditsTheLabelsOfEachPack() {
    Ui.menu(frame, "Configure", "Button Labels...");
    JDialog dialog = Ui.waitForDialog("Button Labels");
    Ui.type(text(dialog, 2, 11), "GREENRM");
    Ui.click(dialog, "OK");
    closed(dialog);
    assertEquals("GREENRM", Ui.onEdt(() -> belts.getCannedLabels()[2][11].getLabel()));
    // Only pack 2 gets the new text; pack 1's label 11 stays empty.
    assertEquals("", Ui.onEdt(() -> belts.getCannedLabels()[1][11].getLabel()));
    assertTrue(files.isDirty());
    // The pack's button-label choices now offer the new label.
    BeltPackRow row = Ui.onEdt(() -> ((BeltPackRow[]) Ui.field(belts, "beltPackRows"))[2]);
    List<?> items = Ui.onEdt(() -> {
      // Position 5 of the row's copy-downables is taken to be the button-label combo box.
      javax.swing.JComboBox<?> combo = (javax.swing.JComboBox<?>) row.getCopyDownables()[5];
      java.util.ArrayList<Object> all = new java.util.ArrayList<>();
      for (int i = 0; i < combo.getItemCount(); i++) all.add(combo.getItemAt(i));
      return all;
    });
    assertTrue(items.contains("GREENRM"));
  }

  @Test
  void typingKeepsEightPrintableCharacters() {
    Ui.menu(frame, "Configure", "Button Labels...");
    JDialog dialog = Ui.waitForDialog("Button Labels");
    ButtonLabelText label = text(dialog, 0, 0);
    assertEquals("PROD", Ui.onEdt(() -> label.getText()));
    Ui.type(label, "ABCDEFG");
    // Only four of the seven typed letters fit after PROD, for eight in all.
    assertEquals("PRODABCD", Ui.onEdt(() -> label.getText()));
    Ui.onEdt(() -> label.select(1, 3));
    // Replacing RO gives PxyDABCD: é and the tab are dropped although y after them is kept, and
    // with six characters left only x and y fit.
    Ui.onEdt(() -> label.replaceSelection("x\u00e9\ty~z"));
    assertEquals("PxyDABCD", Ui.onEdt(() -> label.getText()));
    Ui.click(dialog, "Cancel");
    closed(dialog);
    assertEquals("PROD", Ui.onEdt(() -> belts.getCannedLabels()[0][0].getLabel()));
  }

  @Test
  void clickingTheButtonLabelsTitleOpensTheSameDialog() {
    JLabel title = Ui.onEdt(belts::getButtonLabelsLabel);
    // Queued with later rather than waited on, since the click opens the dialog that the next line
    // waits for.
    Ui.later(() -> title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false)));
    JDialog dialog = Ui.waitForDialog("Button Labels");
    ButtonLabelText other = text(dialog, 5, 0);
    assertEquals("PROD", Ui.onEdt(() -> other.getText()));
    Ui.click(dialog, "Cancel");
    closed(dialog);
  }
}
