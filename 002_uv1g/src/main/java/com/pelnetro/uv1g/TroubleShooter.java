/*
 * Collects a plain-text troubleshooting report into an in-memory buffer. The constructor writes
 * every section in a fixed order: program version and date, frequency rules, bundled firmware,
 * system properties, the model as JSON, the current or latest application log, and the installer
 * log. It then closes the writer, so the private print methods only work during construction.
 * getTroubleString returns the finished text. doSave writes a given text to a file, zipping it
 * when the name ends in ".zip", and the two query methods run Windows commands and return their
 * output as separate strings.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.FirmwareEntry;
import com.pelnetro.uv1g.comm.FirmwareFiles;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A TroubleShooter is a PrintWriter combined with a StringWriter to collect and
 * generate a troubleshooting log for the users of this application.
 */
public class TroubleShooter {

    /**
     * writer wraps buffer, so everything the print methods emit ends up in the string that
     * getTroubleString returns.
     */
    private StringWriter buffer = new StringWriter();
    private PrintWriter writer = new PrintWriter(buffer);

    /**
     * Set up a TroubleShooter.
     */
    public TroubleShooter(final Model model, final LogManager logMgr) {
        // The section order here is the order in which sections appear in the report.
        printVersion();
        printFWInfo();
        printSysProps();
        printModel(model);
        printLog(logMgr);
        printI4JLog();
        // Closing the writer flushes it into buffer. A PrintWriter ignores later writes instead of
        // throwing, so nothing more can be added after construction.
        writer.close();
    }

    /**
     * @return What the user will see.
     */
    public String getTroubleString() {
        return buffer.toString();
    }

    /**
     * Write the trouble string data to a given file. If the provided file's
     * name ends with ".zip", the data will be zipped up to save space.
     *
     * @param troubleFile File to receive trouble information.
     * @param troubleShooting Content of trouble information.
     */
    public void doSave(File troubleFile, String troubleShooting) throws IOException {
        File zipFile = null;
        // convert from Windows to Linux line breaks
        troubleShooting = troubleShooting.replaceAll("\\r\\n", "\n");
        troubleShooting = troubleShooting.replaceAll("\\r", "\n");
        // if zipFile, save plain-text file with new name.
        if (troubleFile.getPath().endsWith(".zip")) {
            zipFile = troubleFile; // remember .zip name
            // The temporary text file is named trouble1.txt, trouble2.txt and so on, in the zip
            // file's folder, taking the first name that does not exist yet.
            int n = 1;
            do {
                // find noncolliding name for plain-text file
                troubleFile = new File(zipFile.getParentFile(), "trouble" + n++ + ".txt");
            } while (troubleFile.exists());
        }
        // save the plain-text file.
        try (FileWriter textOut = new FileWriter(troubleFile)) {
            // FileWriter encodes with the platform default charset.
            textOut.write(troubleShooting, 0, troubleShooting.length());
        }
        if (zipFile != null) {
            // copy the plain-text file into the zip file.
            try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
                    FileInputStream textIn = new FileInputStream(troubleFile)) {
                ZipEntry textFile = new ZipEntry(troubleFile.getName());
                zipOut.putNextEntry(textFile);
                int b;
                // Bytes are copied one at a time into a single zip entry named after the temporary
                // text file.
                while ((b = textIn.read()) != -1) {
                    zipOut.write(b);
                }
                zipOut.closeEntry();
            } finally {
                // The text file is deleted only after both streams are released.
                troubleFile.delete(); // remove plain-text file
            }
        }
    }

    public static final String BREAK_LINE = "=====================================================================";

    /**
     * Perform driver query. The only driver of interest is the one for the USB
     * port so that info is emphasized.
     *
     * @return Results of driver query.
     */
    public String doDriverQuery() {
        // Any failure, including the command not existing outside Windows, is appended to the
        // result as text rather than thrown.
        String data = BREAK_LINE + "\nDriverQuery:\n";
        try {
            String cmd = "driverquery /fo table /v";
            data += cmd + "\n";
            Process p = Runtime.getRuntime().exec(cmd);
            // ISO-8859-1 maps every byte to a character, so output in any code page reads without
            // decoding errors.
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.ISO_8859_1));
            String line;
            // print titles.
            for (int i = 0; i < 3; i++) {
                if ((line = in.readLine()) != null) {
                    data = data + line + "\n";
                }
            }
            // now scan for USB drivers
            while ((line = in.readLine()) != null) {
                // Matching is case-insensitive, so "usb" and "Usb" rows are also kept.
                if (line.toUpperCase().contains("USB")) {
                    data = data + line + "\n";
                }
            }
            // The process is waited on only after its output is fully read, so a full output pipe
            // cannot block it.
            p.waitFor();
        } catch (Exception e) {
            data = data + e.toString() + "\n";
        }
        return data;
    }

    /**
     * Perform a Windows Task List query of the running tasks.
     *
     * @return Results of task list query.
     */
    public String doTasklistQuery() {
        String data = BREAK_LINE + "\nTasklist:\n";
        try {
            String[] stringOfInterest
                    = {
                        // general information
                        "status eq running", "/fo table", "/v",
                    };
            // Builds the command tasklist /fi "status eq running" /fo table /v, and every output
            // line is kept.
            String cmd = "tasklist /fi \"" + stringOfInterest[0] + "\" "
                    + stringOfInterest[1] + " " + stringOfInterest[2];
            data += cmd + "\n";
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader tasklistReader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.ISO_8859_1));
            String res;
            while ((res = tasklistReader.readLine()) != null) {
                data = data + res + "\n";
            }
            p.waitFor();
        } catch (Exception e) {
            data = data + e.toString() + "\n";
        }
        return data;
    }

    private void printVersion() {
        writer.println(BREAK_LINE);
        writer.println(UV1GApplication.TITLE + " " + UV1GApplication.VERSION);
        writer.println(String.valueOf(new Date()));
        // Only rule values 0 and 1 produce a line; any other value prints nothing for this
        // section.
        switch (PreferenceManager.getFrequencyRules()) {
            case 0:
                writer.println("North American Rules");
                break;
            case 1:
                writer.println("European Rules");
                break;
        }
    }

    private void printFWInfo() {
        writer.println(BREAK_LINE);
        writer.println("Bundled Firmware:");
        FirmwareFiles ff = new FirmwareFiles();
        try {
            // If the firmware entries cannot be checked, the error text replaces the whole
            // firmware section.
            ff.checkFirmwareEntries();
        } catch (IOException e) {
            writer.println(e.toString());
            return;
        }
        // The indexes below map positions in each returned array to the part names printed beside
        // them; the composite lines are fixed text rather than read from the entries.
        FirmwareEntry[] baseFW = ff.getFirmwareEntries("BASE1G", "V2.0");
        FirmwareEntry[] beltFW = ff.getFirmwareEntries("BELT1G", "V1.0");
        // print base station firmware
        writer.println("Base Station");
        writer.println("     Composite       BASE210622A");
        writer.println("     Microcontroller " + baseFW[0].firmwareVersion);
        writer.println("     FPGA            " + baseFW[1].firmwareVersion);
        writer.println("     Transmitters    " + baseFW[2].firmwareVersion);
        writer.println("     Receivers       " + baseFW[3].firmwareVersion);
        writer.println("     Audio           " + baseFW[4].firmwareVersion);
        writer.println("     Intercom        " + baseFW[5].firmwareVersion);
        // print belt pack firmware
        writer.println("Belt Pack");
        writer.println("     Composite       BELT200910A");
        writer.println("     Microcontroller " + beltFW[0].firmwareVersion);
        // For the belt pack, entries 0, 2 and 3 are printed.
        writer.println("     Transmitters    " + beltFW[2].firmwareVersion);
        writer.println("     Receivers       " + beltFW[3].firmwareVersion);
    }

    private void printModel(final Model model) {
        writer.println(BREAK_LINE);
        writer.println("Current Model:");
        // The model is written as compact JSON with a line break after each "],", so "[1,2],[3]"
        // prints as "[1,2]," and "[3]" on the next line.
        writer.write(ByteUtilities.toJsonNotPretty(model).replaceAll("\\],", "],\n"));
        writer.println();
    }

    private void printI4JLog() {
        writer.println(BREAK_LINE);
        writer.println("Installer Log:");
        String path = System.getProperty("user.dir");
        // When the working directory equals one fixed development path, the installer log is
        // looked for under a fixed installation folder instead.
        if (path.equals("C:\\dev\\RadioActive\\built")) {
            path = "C:\\Program Files\\RAD-UV1G"; // spoof DefaultInstallationDirectory
        }
        // The log is expected at <dir>/.install4j/installation.log; if it is absent, a not-found
        // line is written instead.
        File logFile = new File(path + File.separator + ".install4j" + File.separator + "installation.log");
        if (logFile.exists()) {
            readFile(logFile);
        } else {
            writer.println(logFile + " not found.");
        }
    }

    private void printLog(final LogManager logMgr) {
        writer.println(BREAK_LINE);
        writer.println("Current Log:");
        File logFile = logMgr.getCurrentFile();
        // The current log file is used when logging is active; otherwise a second "Latest Log"
        // section holds the newest log file, or a note that none exists.
        if (logFile == null) {
            writer.println("Not logging.");
            writer.println(BREAK_LINE);
            writer.println("Latest Log:");
            logFile = logMgr.getLatestFile();
            if (logFile == null) {
                writer.println("No log files.");
            } else {
                readFile(logFile);
            }
        } else {
            readFile(logFile);
        }
    }

    private void readFile(File file) {
        writer.println("    (" + file + ")");
        try (FileInputStream input = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.ISO_8859_1))) {
            String line;
            while ((line = reader.readLine()) != null) {
                writer.println(line);
            }
        } catch (IOException e) {
            writer.println(e.toString());
        }
    }

    /**
     * Print selected system properties.
     */
    private void printSysProps() {
        writer.println(BREAK_LINE);
        writer.println("System Properties:");
        // Keys are padded with spaces so that the values line up in a column; property trims the
        // padding before the lookup.
        writer.println(property("java.home            ")); // jre install dir.
        writer.println(property("java.runtime.name    "));
        writer.println(property("java.runtime.version "));
        writer.println(property("java.version         "));
        writer.println(property("java.vendor          "));
        writer.println();
        writer.println(property("java.vm.name         "));
        writer.println(property("java.vm.info         "));
        writer.println(property("java.vm.version      "));
        writer.println(property("java.vm.vendor       "));
        writer.println();
        writer.println(property("os.name              "));
        writer.println(property("os.version           "));
        writer.println(property("os.arch              "));
        writer.println();
        writer.println(property("user.name            "));
        writer.println(property("user.home            "));
        writer.println(property("user.dir             "));
        writer.println(property("user.language        "));
        writer.println(property("user.country         "));
    }

    private String property(final String key) {
        // A property that is not set prints as "null", for example "os.version           \tnull".
        return key + "\t" + System.getProperty(key.trim());
    }
}
