/*
 * Shows a dialog with one install button. Clicking it runs wdi-simpler.exe from the working
 * directory on a single-thread executor, with an indeterminate progress bar shown while it runs.
 * The process's stderr is merged into stdout, and a daemon thread reads the output and puts each
 * line into the progress label. The worker waits for both the process and that thread, then shows
 * success for exit code 0 and failure otherwise. After a run, successful or not, the install
 * button is disabled.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class UsbDriversDialog extends BaseDialog {

    private static enum Key {
        DIALOG_TITLE,
        INSTRUCTIONS,
        BASE_CHECK_BOX,
        BELT_CHECK_BOX,
        INSTALL_BUTTON,
        MSG_INSTALLING,
        MSG_SUCCESS,
        MSG_FAILED,
        MSG_RUN_ADMIN;
    };

    private static final I18N INTL = new I18N(UsbDriversDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String INSTRUCTIONS = INTL.getString(Key.INSTRUCTIONS);
    private static final String INSTALL_BUTTON = INTL.getString(Key.INSTALL_BUTTON);
    private static final String MSG_INSTALLING = INTL.getString(Key.MSG_INSTALLING);
    private static final String MSG_SUCCESS = INTL.getString(Key.MSG_SUCCESS);
    private static final String MSG_FAILED = INTL.getString(Key.MSG_FAILED);
    private static final String MSG_RUN_ADMIN = INTL.getString(Key.MSG_RUN_ADMIN);

    private JLabel instrLabel;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton installButton;

    public UsbDriversDialog(Window owner) {
        super(owner, String.format(DIALOG_TITLE, UV1GApplication.TITLE));
        createComponents();
        layoutComponents();
        addWiring();
        setLocationRelativeTo(owner);
        installButton.requestFocusInWindow();
    }

    private void createComponents() {
        this.instrLabel = new JLabel(INSTRUCTIONS);
        this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        progressBar.setIndeterminate(true);
        progressBar.setVisible(false);

        this.progressLabel = new JLabel(" ");
        this.installButton = new JButton(INSTALL_BUTTON);
    }

    private void layoutComponents() {
        stdLayout(createMainBox(), installButton, stdCloseButton());
    }

    /**
     * Core size 0, at most one thread and an unbounded queue. Installs therefore run one at a time
     * in click order, and clicks made during a run queue up behind it. The worker thread exits as
     * soon as the queue is empty.
     */
    private ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    private void addWiring() {
        installButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Protocol.log(INSTALL_BUTTON);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        installDrivers();
                    }
                });
            }
        });
    }

    private void installDrivers() {
        long startTime = System.currentTimeMillis();
        // The working directory of the JVM becomes the working directory of the installer.
        File dir = new File(System.getProperty("user.dir"));
        try {
            ProcessBuilder builder = new ProcessBuilder("wdi-simpler.exe");
            builder.directory(dir);
            builder.redirectErrorStream(true);
            // Shown before start, so the bar is visible even if starting the process fails.
            startProgress();
            Process process = builder.start();
            Thread drain = drainStream(process.getInputStream());
            process.waitFor();
            // Joining the reader thread after waitFor makes sure every output line is posted
            // before the result message, so late output cannot overwrite the result.
            drain.join();
            endProgress(process.exitValue());
        } catch (Exception e) {
            Protocol.logBlame(e);
            if (e.getMessage() != null && e.getMessage().contains("740")) {
                // Launching an elevated process from a non elevated process
                // fails with error 740.
                Messages.stdInfoBox(dialog, MSG_RUN_ADMIN);
            } else {
                Messages.stdErrBox(dialog, e);
            }
            // Uses -1 so that a launch failure is reported as MSG_FAILED.
            endProgress(-1);
        }
        Protocol.log("Done in " + (System.currentTimeMillis() - startTime) + " millis");
    }

    private void startProgress() {
        progressBar.setVisible(true);
        setMessage(MSG_INSTALLING);
    }

    private void endProgress(int exitValue) {
        // Runs on the worker thread, so the one-second sleep below delays only that thread. Any
        // non-zero exit value gives MSG_FAILED.
        setMessage(exitValue == 0 ? MSG_SUCCESS : MSG_FAILED);
        try { // make the message visible!
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
        }
        progressBar.setVisible(false);
        // Disabled after every run, so further clicks cannot start another install.
        installButton.setEnabled(false);
    }

    private void setMessage(String message) {
        // Both the log entry and the label update run on the event thread, in the order the
        // messages were posted.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Protocol.log(message);
                progressLabel.setText(message);
            }
        });
    }

    /**
     * ISO-8859-1 maps every byte to a character, so decoding never fails whatever the installer
     * prints. Each line replaces the label text, so the label shows the latest line. Read errors
     * are logged and end the loop.
     */
    private Thread drainStream(final InputStream in) {
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                try (   BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.ISO_8859_1));
                ) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        setMessage(line);
                    }
                } catch (Exception e) {
                    Protocol.logError(e);
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
        return drain;
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        box.add(LayoutHelpers.leftJustify(instrLabel));
        box.add(LayoutHelpers.vertStrut(10));
        box.add(LayoutHelpers.spaceHorz(0, LayoutHelpers.vertStrut(progressBar.getPreferredSize().height), progressBar));
        box.add(LayoutHelpers.vertStrut(5));
        box.add(LayoutHelpers.leftJustify(progressLabel));
        return box;
    }
}
