/*
 * Opens the troubleshooting report from the Logging menu and checks its text, then the Copy button
 * and both Save forms. Automatic logging is turned off first, so a warning appears and must be
 * dismissed before the report is read. Saves go into an emptied folder: a plain name is saved as
 * .txt, and a .zip name produces an archive holding the report.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** Logging > Troubleshooting Information: the report is shown, copied, and saved as .txt and as .zip. */
class TroubleShooterJobTest {

  @Test
  void reportIsShownCopiedAndSavedAsTextAndZip() throws Exception {
    File dir = new File("target/trouble").getAbsoluteFile();
    dir.mkdirs();
    // Empties the folder so the checks see only files from this run.
    for (File f : dir.listFiles()) f.delete();
    PreferenceManager.setAutoLogging(false);
    JFrame frame = Ui.startMain();
    Ui.menu(frame, "Logging", "Troubleshooting Information...");
    JDialog dialog = Ui.waitForDialog("Troubleshooting Information");
    // The warning is modal and is dismissed before the report dialog is used.
    Ui.click(Ui.waitForDialog("Automatic logging is off"), "OK");
    String report = Ui.onEdt(() -> Ui.find(dialog, JTextArea.class, a -> true).get(0).getText());
    for (String part : new String[] {"System Properties:", "Bundled Firmware:", "Microcontroller 2.106.4",
        "FPGA            1.003.0", "Intercom        1.202.1", "Microcontroller 1.209.7", "Current Model:"}) {
      assertTrue(report.contains(part), part);
    }

    Ui.click(dialog, "Copy");
    Ui.waitForDialog("The report was copied to the clipboard.");
    assertEquals(report, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

    Ui.click(dialog, "Save...");
    Ui.chooseFile(new File(dir, "report"));
    File text = new File(dir, "report.txt");
    Ui.waitForDialog("The report was saved to " + text);
    // The .txt file holds the report in the platform default charset.
    assertEquals(report, new String(Files.readAllBytes(text.toPath()), Charset.defaultCharset()));

    Ui.click(dialog, "Save...");
    Ui.chooseFile(new File(dir, "report.zip"));
    Ui.waitForDialog("The report was saved to " + new File(dir, "report.zip"));
    try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(dir, "report.zip").toPath()))) {
      ZipEntry entry = zip.getNextEntry();
      // The archive's first entry is trouble1.txt, and no file of that name is left in the folder.
      assertEquals("trouble1.txt", entry.getName());
      assertEquals(report, new String(zip.readAllBytes(), Charset.defaultCharset()));
    }
    assertFalse(new File(dir, "trouble1.txt").exists());
    Ui.click(dialog, "Close");
  }
}
