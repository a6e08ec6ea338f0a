/*
 * Starts the main window with open-last-on-startup set and a model file written beforehand. It
 * checks the tabs, the menus and the title, and that help opens at the right topic from the menu
 * and from F1 in the About dialog. The @BeforeAll writes the file and both preferences before
 * startMain, and the @AfterAll clears them so later test classes do not reopen it.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Model;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main window starts; online help opens from the menu and from F1. */
class StartJobsTest {

  private static JFrame frame;

  @BeforeAll
  static void start() throws Exception {
    // With "open last file" set, the last file comes back at start.
    File last = new File("target/last.uv1g");
    // A fresh model written as JSON in ISO-8859-1, one byte per char.
    Files.write(last.toPath(), ByteUtilities.toJson(Model.createModel()).getBytes(StandardCharsets.ISO_8859_1));
    // Both preferences are stored before startMain, since the last file is opened during start.
    PreferenceManager.setConfigFile(last.getAbsolutePath());
    PreferenceManager.setOpenLastOnStartup(true);
    frame = Ui.startMain();
  }

  @AfterAll
  static void forgetLastFile() {
    PreferenceManager.setOpenLastOnStartup(false);
    PreferenceManager.clearConfigFile();
  }

  @Test
  void mainWindowShowsTabsAndMenus() {
    List<String> tabs = Ui.onEdt(() -> {
      JTabbedPane pane = Ui.find(frame.getContentPane(), JTabbedPane.class, p -> true).get(0);
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < pane.getTabCount(); i++) titles.add(pane.getTitleAt(i));
      return titles;
    });
    assertEquals(List.of("Base Station", "Belt Packs"), tabs);
    List<String> menus = Ui.onEdt(() -> {
      List<String> names = new ArrayList<>();
      for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) names.add(frame.getJMenuBar().getMenu(i).getText());
      return names;
    });
    assertEquals(List.of("File", "Logging", "Configure", "Scenes", "Options", "Help"), menus);
    // The title gains the file name only once the file is loaded, so it is polled for up to 5 s.
    for (int i = 0; i < 100 && !frame.getTitle().endsWith(" - last.uv1g"); i++) Ui.pause(50);
    assertTrue(frame.getTitle().endsWith(" - last.uv1g"), frame.getTitle());
  }

  @Test
  void helpOpensAtOverviewAndF1OpensTheDialogsTopic() {
    Ui.pause(1500); // the help wiring MainFrame schedules after start
    Ui.menu(frame, "Help", "Help Contents");
    // Help opens as a JFrame whose title ends in " Help".
    Window help = Ui.waitForWindow(w -> w instanceof JFrame && ((JFrame) w).getTitle().endsWith(" Help"));
    assertEquals("OVERVIEW", selectedTopic(help));

    Ui.menu(frame, "Help", "About...");
    JDialog about = (JDialog) Ui.waitForWindow(w -> w instanceof JDialog && ((JDialog) w).getTitle().startsWith("About"));
    Ui.onEdt(() -> {
      JRootPane root = about.getRootPane();
      // Runs the About dialog's F1 binding from its root pane directly; help must then select that
      // dialog's topic in its list.
      Object key = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("F1"));
      root.getActionMap().get(key).actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, "F1"));
    });
    assertEquals("ABOUTDIALOG", selectedTopic(help));
  }

  private static Object selectedTopic(Window help) {
    // The selected entry of the first list in the help window.
    return Ui.onEdt(() -> Ui.find(help, JList.class, l -> true).get(0).getSelectedValue());
  }
}
