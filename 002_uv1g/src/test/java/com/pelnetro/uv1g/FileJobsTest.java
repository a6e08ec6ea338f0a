/*
 * Drives the File menu jobs on one main window through seven tests run in @Order. The tests build
 * on each other. The file that test 3 saves is overwritten in test 4. The current file after test
 * 5 is the one tests 6 and 7 work on. The ECHO change from test 6 must still be unsaved in test 7.
 * Results are read as belt ids, as the JSON of the base station and belt packs, and as the file
 * name at the end of the window title.
 */
package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.launcher.StartupNotification;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.widget.IdLabelText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** File > New, File > Open (argument, startup notification), Save / Save As, Exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileJobsTest {

  /**
   * Each run starts with this folder emptied; test 5 copies into it without replacing and test 7
   * needs its own file there.
   */
  private static final File DIR = new File("target/files4");
  private static final String[] DEFAULT_IDS = {"BELT1", "BELT2", "BELT3", "BELT4", "BELT5", "BELT6"};
  private static JFrame frame;
  private static BaseConfigPanel base;
  private static BeltConfigPanel belts;

  @BeforeAll
  static void start() throws Exception {
    DIR.mkdirs();
    for (File f : DIR.listFiles()) f.delete();
    // The default model's JSON with the first belt id renamed, so an id of ARGV1 proves that this
    // file, not the default, was loaded.
    String json = ByteUtilities.toJson(Model.createModel()).replace("\"BELT1\"", "\"ARGV1\"");
    Files.write(new File(DIR, "arg.uv1g").toPath(), json.getBytes(StandardCharsets.ISO_8859_1));
    frame = Ui.startMain(new File(DIR, "arg.uv1g").getPath());
    Object manager = Ui.manager();
    base = Ui.field(manager, "baseConfigPanel");
    belts = Ui.field(manager, "beltConfigPanel");
  }

  private static String[] ids() {
    return Ui.onEdt(() -> belts.getBeltIds());
  }

  /**
   * One string covering base station and belt packs, so a single equality checks the whole
   * configuration.
   */
  private static String state() {
    return Ui.onEdt(() -> ByteUtilities.toJson(base.getBaseStation()) + ByteUtilities.toJson(belts.getBeltPacks()));
  }

  private static void setId(int row, String id) {
    // Reaches row's id field by reflection and sets it on the event thread, which the tests treat
    // as a user edit that makes the document unsaved.
    IdLabelText text = Ui.field(Ui.<Object[]>field(belts, "beltPackRows")[row], "idText");
    Ui.onEdt(() -> text.setText(id));
  }

  private static void waitTitle(String end) {
    // Polls the title up to 100 times at 50 ms; the failure message is the title as it was last
    // read.
    for (int i = 0; i < 100 && !frame.getTitle().endsWith(end); i++) Ui.pause(50);
    assertTrue(frame.getTitle().endsWith(end), frame.getTitle());
  }

  @Test
  @Order(1)
  void firstArgumentOpensTheFile() {
    assertEquals("ARGV1", ids()[0]);
    waitTitle(" - arg.uv1g");
  }

  @Test
  @Order(2)
  void newAsksToSaveThenGivesTheDefaultModel() {
    // Editing row 0 first is what makes New ask about saving; answering No discards the edit.
    setId(0, "ALPHA");
    Ui.menu(frame, "File", "New");
    Ui.click(Ui.waitForDialog("save the changes to arg.uv1g"), "No");
    waitTitle(" - Untitled");
    assertArrayEquals(DEFAULT_IDS, ids());
    Model model = Model.createModel();
    assertEquals(ByteUtilities.toJson(model.getBaseStation()) + ByteUtilities.toJson(model.getBeltPacks()), state());
  }

  @Test
  @Order(3)
  void saveAsThenOpenReadsBackTheSameState() {
    // The state is captured after BRAVO but before CHARLY, so the final check proves both that
    // Save As wrote BRAVO and that the later Save wrote CHARLY over row 2's BELT3.
    setId(1, "BRAVO");
    String saved = state();
    Ui.menu(frame, "File", "Save As...");
    // Chosen without an extension, yet the title must end in show.uv1g.
    Ui.chooseFile(new File(DIR, "show"));
    waitTitle(" - show.uv1g");
    setId(2, "CHARLY");
    Ui.menu(frame, "File", "Save");
    waitTitle(" - show.uv1g");
    Ui.menu(frame, "File", "New");
    waitTitle(" - Untitled");
    Ui.menu(frame, "File", "Open...");
    Ui.chooseFile(new File(DIR, "show.uv1g"));
    waitTitle(" - show.uv1g");
    assertEquals(saved.replace("\"BELT3\"", "\"CHARLY\""), state());
  }

  @Test
  @Order(4)
  void saveAsOnAnExistingFileAsksBeforeReplacing() throws Exception {
    // The file's bytes before the refused overwrite; answering No must leave them unchanged.
    byte[] before = Files.readAllBytes(new File(DIR, "show.uv1g").toPath());
    setId(3, "DELTA");
    Ui.menu(frame, "File", "Save As...");
    Ui.chooseFile(new File(DIR, "show.uv1g"));
    Ui.click(Ui.waitForDialog("show.uv1g already exists"), "No");
    // Nothing shows when a refused save is done, so the test waits a fixed time before comparing.
    Ui.pause(300);
    assertArrayEquals(before, Files.readAllBytes(new File(DIR, "show.uv1g").toPath()));
    Ui.menu(frame, "File", "Save As...");
    Ui.chooseFile(new File(DIR, "show.uv1g"));
    Ui.click(Ui.waitForDialog("show.uv1g already exists"), "Yes");
    // Polls up to 100 times at 50 ms until the overwritten file holds DELTA.
    for (int i = 0; i < 100 && !new String(Files.readAllBytes(new File(DIR, "show.uv1g").toPath())).contains("DELTA"); i++) Ui.pause(50);
    assertTrue(new String(Files.readAllBytes(new File(DIR, "show.uv1g").toPath())).contains("DELTA"));
  }

  @Test
  @Order(5)
  void startupNotificationOpensAQuotedPathAndRefusesNonJson() throws Exception {
    File spaced = new File(DIR, "my show.uv1g");
    Files.copy(new File(DIR, "arg.uv1g").toPath(), spaced.toPath());
    // this$0 is the field by which an inner class instance refers to its outer instance, so the
    // first window listener leads to the object that takes startup notifications.
    StartupNotification.Listener mainFrame = Ui.field(frame.getWindowListeners()[0], "this$0");
    // The path has a space in it, so it is quoted, and a trailing option follows it; the file must
    // still open.
    mainFrame.startupPerformed("\"" + spaced.getAbsolutePath() + "\" -x");
    waitTitle(" - my show.uv1g");
    assertEquals("ARGV1", ids()[0]);

    // A file with the right extension but content that is not JSON must bring up an error and
    // leave my show.uv1g open.
    Files.write(new File(DIR, "bad.uv1g").toPath(), "not json at all".getBytes(StandardCharsets.ISO_8859_1));
    mainFrame.startupPerformed(new File(DIR, "bad.uv1g").getAbsolutePath());
    JDialog error = Ui.waitForDialog("Could not read the file");
    assertTrue(error.getTitle().endsWith("Error"));
    Ui.click(error, "OK");
    waitTitle(" - my show.uv1g");
  }

  @Test
  @Order(6)
  void exitWithUnsavedChangesAsksAndCancelKeepsTheWindow() {
    setId(4, "ECHO");
    // A cancelled Save As must leave the change unsaved.
    Ui.menu(frame, "File", "Save As...");
    // Passing null cancels the file chooser.
    Ui.chooseFile(null);
    Ui.menu(frame, "File", "Exit");
    Ui.click(Ui.waitForDialog("save the changes to my show.uv1g"), "Cancel");
    Ui.pause(300);
    assertTrue(Ui.onEdt(frame::isShowing));
    assertEquals("ECHO", ids()[4]);
  }

  @Test
  @Order(7)
  void aSaveThatCannotWriteKeepsTheUnsavedChanges() throws Exception {
    // A folder in the file's place cannot be written, whoever runs the test.
    File current = new File(DIR, "my show.uv1g");
    // Swapping the current file for a folder of the same name makes the save fail; after the error
    // New must not go ahead, so ECHO stays in row 4.
    Files.delete(current.toPath());
    assertTrue(current.mkdir());
    Ui.menu(frame, "File", "New");
    Ui.click(Ui.waitForDialog("save the changes to my show.uv1g"), "Yes");
    Ui.click(Ui.waitForDialog("Could not write the file"), "OK");
    Ui.pause(300);
    assertEquals("ECHO", ids()[4]);
  }
}
