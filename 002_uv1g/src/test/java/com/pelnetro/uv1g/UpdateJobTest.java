/*
 * Writes update descriptors to a local file and points the program at it through uv1g.updates.url
 * before starting the main window. The Preferences update link is then checked against four cases
 * in turn: an up-to-date answer, a missing file and an answer held back by a FIFO. Last, About is
 * opened while a newer version is offered.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** The update links of Preferences and About read a descriptor served from a local file. */
class UpdateJobTest {

  private static final File DESCRIPTOR = new File("target/updates.xml");

  private static void offer(String... versions) throws Exception {
    StringBuilder xml = new StringBuilder("<updateDescriptor>");
    // One entry element per version; offer("2.1.3", "2.2.0") writes two entries.
    for (String v : versions) xml.append("<entry newVersion=\"").append(v).append("\"/>");
    Files.writeString(DESCRIPTOR.toPath(), xml.append("</updateDescriptor>"));
  }

  /** Clicks the link label showing the text; the click runs later, so a modal dialog may open. */
  private static JLabel clickLink(JDialog dialog, String text) {
    JLabel link = Ui.onEdt(() -> Ui.find(dialog, JLabel.class, l -> text.equals(l.getText())).get(0));
    // A plain click with no modifiers at 2,2, posted later so a dialog it opens does not block the
    // test thread.
    Ui.later(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false)));
    return link;
  }

  private static void waitForText(JLabel label, String text) {
    for (int i = 0; i < 100 && !text.equals(Ui.onEdt(label::getText)); i++) Ui.pause(50);
    assertTrue(text.equals(Ui.onEdt(label::getText)), Ui.onEdt(label::getText));
  }

  @Test
  void upToDateErrorAndAvailableUpdate() throws Exception {
    // The running version alone is offered, which must read as up to date.
    offer(UV1GApplication.VERSION);
    // Set before startMain, so the program uses the local file from the start.
    System.setProperty("uv1g.updates.url", DESCRIPTOR.toURI().toString());
    JFrame frame = Ui.startMain();
    Ui.menu(frame, "Options", "Preferences...");
    JDialog prefs = Ui.waitForDialog("Preferences");
    JLabel check = clickLink(prefs, "Check for updates");
    waitForText(check, "The software is up to date.");

    // With the file gone the next check fails, and the error dialog names FileNotFoundException.
    Files.delete(DESCRIPTOR.toPath());
    clickLink(prefs, "The software is up to date.");
    Ui.click(Ui.waitForDialog("FileNotFoundException"), "OK");
    waitForText(check, "Could not check for updates.");

    // A server that answers a second late: meanwhile the window stays live and the link says so.
    new ProcessBuilder("mkfifo", DESCRIPTOR.getPath()).start().waitFor();
    // The FIFO blocks the reader until this thread opens it for writing a second later, so the
    // link shows "Checking for updates..." in between.
    new Thread(() -> {
      Ui.pause(1000);
      try {
        offer(UV1GApplication.VERSION);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }).start();
    clickLink(prefs, "Could not check for updates.");
    waitForText(check, "Checking for updates...");
    waitForText(check, "The software is up to date.");
    // The FIFO is removed so the About check below reads a regular file.
    Files.delete(DESCRIPTOR.toPath());
    Ui.click(prefs, "Cancel");

    // 2.2.0 is the highest version offered, and the About dialog names it.
    offer("2.1.3", "2.2.0");
    Ui.menu(frame, "Help", "About...");
    JDialog about = Ui.waitForDialog("is available");
    clickLink(about, "Version 2.2.0 is available - click to update");
    // Yes answers the firmware notice, after which the "No updater" message is dismissed.
    Ui.click(Ui.waitForDialog("Firmware Update Included"), "Yes");
    Ui.click(Ui.waitForDialog("No updater"), "OK");
  }
}
