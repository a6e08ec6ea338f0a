/*
 * Opens Help > About on the running main window and checks the name-and-version label against the
 * version resource and the licence link's private targets, then clicks the dialog and waits for it
 * to close.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelnetro.uv1g.widget.LinkLabel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Help > About: name and version, and the licence link into the working folder. */
class AboutJobTest {

  @Test
  void aboutShowsNameAndVersionAndLinksTheLicenceInTheWorkingFolder() throws Exception {
    Properties version = new Properties();
    // Loaded relative to UV1GApplication, so the expected label follows whatever version number is
    // built.
    try (InputStream in = UV1GApplication.class.getResourceAsStream("version_properties.txt")) {
      version.load(in);
    }
    JFrame frame = Ui.startMain();
    Ui.menu(frame, "Help", "About...");
    JDialog dialog = Ui.waitForDialog("About " + UV1GApplication.TITLE);
    String name = UV1GApplication.TITLE + "  version " + version.getProperty("version.number");
    // Exactly one label must match, so a duplicated title fails too.
    assertEquals(1, Ui.onEdt(() -> Ui.find(dialog, JLabel.class, l -> name.equals(l.getText())).size()));

    LinkLabel link = Ui.onEdt(() -> Ui.find(dialog, LinkLabel.class, l -> true).get(0));
    assertEquals("License Agreement", link.getText());
    File folder = new File(System.getProperty("user.dir"));
    // Ui.field reads the link's private fields by name; both targets sit in the folder the JVM was
    // started in.
    assertEquals(new File(folder, "terms_and_conditions.pdf"), Ui.field(link, "fileToOpen"));
    assertEquals(new File(folder, "terms_and_conditions.html").toURI(), Ui.field(link, "uriToBrowse"));

    // A click anywhere on the box closes it.
    Ui.later(() -> dialog.dispatchEvent(new MouseEvent(dialog, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    // Polls up to 100 times 50 ms, about five seconds, before the final check.
    for (int i = 0; i < 100 && Ui.onEdt(dialog::isShowing); i++) Ui.pause(50);
    assertFalse(Ui.onEdt(dialog::isShowing));
  }
}
