package com.pelnetro.uv1g;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.install4j.runtime.installer.helper.ScriptRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The installer's scripts evaluated as the installer does, on both values of their variable. */
class InstallerScriptsTest {

  private static String run(String... variables) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ScriptRunner.main(variables);
    } finally {
      System.setOut(out);
    }
    return printed.toString().replace(System.lineSeparator(), "\n");
  }

  @Test
  void scriptResults() throws Exception {
    // The updater file's folder does not exist, so showPath prints the path rather than open a window.
    assertEquals("I4jScript_Internal_66 (button group visible (unless isArchive)): false\n"
        + "target/none/updater.sh\n"
        + "I4jScript_Internal_67 (show downloaded updater file): null\n"
        + "I4jScript_Internal_68 (label visible (unless console)): true\n",
        run("isArchive=true", "updaterDownloadFile=target/none/updater.sh", "console=false"));
    assertEquals("I4jScript_Internal_66 (button group visible (unless isArchive)): true\n"
        + "null\n"
        + "I4jScript_Internal_67 (show downloaded updater file): null\n"
        + "I4jScript_Internal_68 (label visible (unless console)): false\n",
        run("isArchive=false", "console=true"));
  }
}
