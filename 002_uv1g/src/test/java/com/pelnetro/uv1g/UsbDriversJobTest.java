/*
 * Drives the Install USB Drivers action through the Swing UI and checks the text the dialog shows
 * for a zero and a nonzero installer exit code. Before each run, install writes the wanted code to
 * wdi-exit in its own directory under target and points user.dir there. It then fires the action
 * on the event thread, clicks Install, reads the result label and closes the dialog.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnetro.uv1g.actions.ActionManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * Install USB Drivers (on the menu on Windows only) runs wdi-simpler.exe, found on PATH; the
 * stand-in exits with the code in the file wdi-exit of its working directory (the program's).
 */
class UsbDriversJobTest {

  private static String install(JFrame frame, int exitCode) throws Exception {
    File dir = new File("target/wdi-" + exitCode).getAbsoluteFile();
    dir.mkdirs();
    Files.writeString(new File(dir, "wdi-exit").toPath(), String.valueOf(exitCode));
    System.setProperty("user.dir", dir.getPath());
    Ui.later(() -> ActionManager.ACTION_INSTALL_USB_DRIVERS.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "")));
    JDialog dialog = Ui.waitForDialog("USB Drivers");
    AbstractButton install = Ui.button(dialog, "Install");
    Ui.click(dialog, "Install");
    // Pauses 50 ms at a time, up to 100 times or about five seconds, while Install is still
    // enabled, so it stops once the button is disabled.
    for (int i = 0; i < 100 && Ui.onEdt(install::isEnabled); i++) Ui.pause(50);
    // The result is the first label whose text does not start with "Click".
    String shown = Ui.onEdt(() -> Ui.find(dialog, JLabel.class, l -> !l.getText().startsWith("Click")).get(0).getText());
    Ui.click(dialog, "Close");
    return shown;
  }

  @Test
  void installerSuccessAndFailingExitCode() throws Exception {
    JFrame frame = Ui.startMain();
    // The menu at index 4 must hold a button bound to the action exactly when running on Windows.
    assertEquals(LayoutHelpers.RUNNING_WINDOWS, Ui.onEdt(() -> !Ui.find(frame.getJMenuBar().getMenu(4).getPopupMenu(),
        AbstractButton.class, b -> b.getAction() == ActionManager.ACTION_INSTALL_USB_DRIVERS).isEmpty()));
    assertEquals("The drivers were installed.", install(frame, 0));
    assertEquals("The driver installation failed.", install(frame, 3));
  }
}
