/*
 * Exercises the Scenes menu and a belt pack row's popup against the live belt configuration panel.
 * Results are read back through BeltConfigPanel's packs and each row's scene combo. The tests
 * share one frame and model with no fixed order, so they work on different packs. The exception is
 * pack 3: one test only checks that it is unchanged, while another adds scenes to it. The asserts
 * expect each pack to start with the single scene SCENEA.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.IdLabelText;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Scenes menu and the scenes popup of a belt pack row. */
class ScenesJobsTest {

  private static JFrame frame;
  private static BeltConfigPanel belts;
  private static FileManager files;

  @BeforeAll
  static void start() {
    frame = Ui.startMain();
    Object manager = Ui.manager();
    belts = Ui.field(manager, "beltConfigPanel");
    files = Ui.field(manager, "fileManager");
    JTabbedPane tabs = Ui.field(manager, "configTabs");
    // Shows the Belt Packs tab, so the row combos are on screen for the popup test.
    Ui.onEdt(() -> tabs.setSelectedComponent(belts.getPanel()));
  }

  private static String[] names(int pack) {
    // Copies one pack's scene names out on the event thread.
    return Ui.onEdt(() -> Arrays.stream(belts.getBeltPacks()[pack].getScenes()).map(Scene::getSceneName).toArray(String[]::new));
  }

  private static void addScene(int pack, String name) {
    // Adds to the model, then writes the array back so the panel takes the change.
    Ui.onEdt(() -> {
      BeltPack[] packs = belts.getBeltPacks();
      packs[pack].addScene(name);
      belts.setBeltPacks(packs);
    });
  }

  private static void closed(JDialog dialog) {
    // Polls up to 5 s for the dialog to hide, then asserts it did.
    for (int i = 0; i < 100 && Ui.onEdt(dialog::isShowing); i++) Ui.pause(50);
    assertFalse(Ui.onEdt(dialog::isShowing));
  }

  @Test
  void addSceneGoesToTheTickedPacksEvenUnderAnExistingName() {
    String[] before = names(0);
    Ui.menu(frame, "Scenes", "Add Scene...");
    JDialog dialog = Ui.waitForDialog("Add Scene");
    IdLabelText name = Ui.onEdt(() -> Ui.find(dialog, IdLabelText.class, t -> true).get(0));
    // Sent as key events, so the field's own input limits apply.
    Ui.type(name, "SCENEAB");
    // Ticks only the BELT2 box, which is pack index 1.
    Ui.click(dialog, "BELT2");
    Ui.click(dialog, "OK");
    closed(dialog);
    // The name field takes six characters; the code has no check against existing names.
    assertArrayEquals(new String[] {"SCENEA", "SCENEA"}, names(1));
    assertArrayEquals(before, names(0));
    // The new scene at index 1 becomes the current one.
    assertEquals(1, (int) Ui.onEdt(() -> (int) belts.getBeltPacks()[1].getCurrentScene()));
    // The change marks the open file dirty.
    assertTrue(files.isDirty());
  }

  @Test
  void addSceneRefusesAnEmptyNameAndNoPack() {
    String[] before = names(3);
    Ui.menu(frame, "Scenes", "Add Scene...");
    JDialog dialog = Ui.waitForDialog("Add Scene");
    IdLabelText name = Ui.onEdt(() -> Ui.find(dialog, IdLabelText.class, t -> true).get(0));
    // With a blank name the first OK brings the name warning; then, with X typed and no pack
    // ticked, the second OK brings the pack warning.
    Ui.type(name, "   ");
    Ui.click(dialog, "OK");
    Ui.click(Ui.waitForDialog("Please enter a name for the scene."), "OK");
    Ui.type(name, "X");
    Ui.click(dialog, "OK");
    Ui.click(Ui.waitForDialog("Please select at least one belt pack."), "OK");
    // Gives the dialog time to close if it were going to, before checking it is still open.
    Ui.pause(200);
    assertTrue(Ui.onEdt(dialog::isShowing));
    Ui.click(dialog, "Cancel");
    closed(dialog);
    assertArrayEquals(before, names(3));
  }

  @Test
  void scenesPopupOnARowTicksThatPack() {
    // Row 2's scene combo; the right-button press below has its popup-trigger flag set.
    JComboBox<?> combo = Ui.onEdt(() -> ((BeltPackRow[]) Ui.field(belts, "beltPackRows"))[2].getSceneCombo());
    Ui.onEdt(() -> combo.dispatchEvent(new MouseEvent(combo, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
        InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
    assertTrue(Ui.onEdt(() -> MenuManager.getScenesPopupMenu().isShowing()));
    Ui.click(MenuManager.getScenesPopupMenu(), "Add Scene...");
    JDialog dialog = Ui.waitForDialog("Add Scene");
    // Only the third of the six pack boxes, the row's own pack, comes up ticked.
    assertArrayEquals(new boolean[] {false, false, true, false, false, false}, Ui.onEdt(() -> {
      boolean[] ticked = new boolean[6];
      for (int i = 0; i < 6; i++) ticked[i] = Ui.find(dialog, ByteCheckBox.class, c -> true).get(i).isSelected();
      return ticked;
    }));
    Ui.type(Ui.onEdt(() -> Ui.find(dialog, IdLabelText.class, t -> true).get(0)), "POP");
    Ui.click(dialog, "OK");
    closed(dialog);
    // POP is appended after the pack's existing scenes.
    assertEquals("POP", names(2)[names(2).length - 1]);
  }

  @Test
  void removeScenesRemovesTheTickedOnes() {
    // Pack 4 gets GONE beside its one scene; ticking GONE in the dialog removes only that scene.
    addScene(4, "GONE");
    Ui.menu(frame, "Scenes", "Remove Scenes...");
    JDialog dialog = Ui.waitForDialog("Remove Scenes");
    Ui.click(dialog, "GONE");
    Ui.click(dialog, "OK");
    closed(dialog);
    assertArrayEquals(new String[] {"SCENEA"}, names(4));
    // The row's combo is rebuilt as well, down to one item.
    assertEquals(1, (int) Ui.onEdt(() -> ((BeltPackRow[]) Ui.field(belts, "beltPackRows"))[4].getSceneCombo().getItemCount()));
  }

  @Test
  void removingASceneBelowTheCurrentOneKeepsTheCurrentScene() {
    addScene(3, "DROP");
    addScene(3, "KEEP");
    addScene(3, "LAST");
    JComboBox<?> combo = Ui.onEdt(() -> ((BeltPackRow[]) Ui.field(belts, "beltPackRows"))[3].getSceneCombo());
    // Pack 3 now holds SCENEA, DROP, KEEP, LAST, and index 2 makes KEEP current; removing DROP at
    // index 1 moves KEEP to index 1, and the current scene must follow it there.
    Ui.onEdt(() -> combo.setSelectedIndex(2));
    Ui.menu(frame, "Scenes", "Remove Scenes...");
    JDialog dialog = Ui.waitForDialog("Remove Scenes");
    Ui.click(dialog, "DROP");
    Ui.click(dialog, "OK");
    closed(dialog);
    assertEquals("KEEP", Ui.onEdt(() -> {
      BeltPack pack = belts.getBeltPacks()[3];
      return pack.getScenes()[pack.getCurrentScene()].getSceneName();
    }));
  }

  @Test
  void renameScenesRenamesTheEditedOnes() {
    addScene(5, "OLD");
    Ui.menu(frame, "Scenes", "Rename Scenes...");
    JDialog dialog = Ui.waitForDialog("Rename Scenes");
    // Finds the field holding OLD; selectAll makes the typed text replace it.
    IdLabelText old = Ui.onEdt(() -> Ui.find(dialog, IdLabelText.class, t -> "OLD".equals(t.getText())).get(0));
    Ui.onEdt(old::selectAll);
    Ui.type(old, "NEW");
    Ui.click(dialog, "OK");
    closed(dialog);
    // Both the model and the row's combo show the new name at index 1.
    assertArrayEquals(new String[] {"SCENEA", "NEW"}, names(5));
    assertEquals("NEW", Ui.onEdt(() -> ((BeltPackRow[]) Ui.field(belts, "beltPackRows"))[5].getSceneCombo().getItemAt(1)));
  }
}
