/*
 * Builds a troubleshooting dialog whose read-only text area gathers diagnostic text: first the
 * TroubleShooter's initial string, then, on Windows, task-list and driver query results from
 * background threads, then one block for each device handed to a DeviceInfoRetriever, which
 * reports back through setDeviceInfo. As a FactoryListener it also starts a retriever for each
 * base station or belt pack passed to takeDelivery. Each append to the text area is made inside a
 * block synchronized on the area. The collected text can be copied to the clipboard or written by
 * TroubleShooter.doSave to a file picked in a shared file chooser.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Model;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Handles information gathering for trouble shooting errors.
 */
public class TroubleShooterDialog extends BaseDialog implements FactoryListener,
        DeviceInfoRetriever.Listener {

    /**
     * Each constant is looked up through I18N to give the localized string field of the same name
     * below.
     */
    private static enum Key {
        DIALOG_TITLE,
        INSTRUCTIONS_H,
        INSTRUCTIONS_1,
        INSTRUCTIONS_2,
        INSTRUCTIONS_3,
        INSTRUCTIONS_4,
        INSTRUCTIONS_5,
        COPY_BUTTON,
        SAVE_BUTTON,
        INFO_COPIED_TO,
        INFO_SAVED_TO,
        FILTER_DESCR,
        REPLACE_FILE,
        AUTO_LOGGING;
    }

    private static final I18N INTL = new I18N(TroubleShooterDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String INSTRUCTIONS_H = INTL.getString(Key.INSTRUCTIONS_H);
    private static final String INSTRUCTIONS_1 = INTL.getString(Key.INSTRUCTIONS_1);
    private static final String INSTRUCTIONS_2 = INTL.getString(Key.INSTRUCTIONS_2);
    private static final String INSTRUCTIONS_3 = INTL.getString(Key.INSTRUCTIONS_3);
    private static final String INSTRUCTIONS_4 = INTL.getString(Key.INSTRUCTIONS_4);
    private static final String INSTRUCTIONS_5 = INTL.getString(Key.INSTRUCTIONS_5);
    private static final String COPY_BUTTON = INTL.getString(Key.COPY_BUTTON);
    private static final String SAVE_BUTTON = INTL.getString(Key.SAVE_BUTTON);
    private static final String INFO_COPIED_TO = INTL.getString(Key.INFO_COPIED_TO);
    private static final String INFO_SAVED_TO = INTL.getString(Key.INFO_SAVED_TO);
    private static final String FILTER_DESCR = INTL.getString(Key.FILTER_DESCR);
    private static final String REPLACE_FILE = INTL.getString(Key.REPLACE_FILE);
    private static final String AUTO_LOGGING = INTL.getString(Key.AUTO_LOGGING);

    private static final String LINE_SEP = System.lineSeparator();


    private JTextArea textArea;
    private JScrollPane scrollPane;
    private JButton copyButton = new JButton(COPY_BUTTON);
    private JButton saveButton = new JButton(SAVE_BUTTON);
    private JLabel statusLabel = new JLabel(" ");

    private TroubleShooter trouble;
    /**
     * Set by either takeDelivery and never cleared, so once a device has been delivered,
     * setDeviceInfo stops scrolling to the top and leaves the user's view where it is.
     */
    private boolean newDevice = false;

    public TroubleShooterDialog(Window owner, Model model, LogManager logManager) {
        super(owner, DIALOG_TITLE);

        // Must exist before createComponents runs, because that method fills the text area from
        // trouble.getTroubleString().
        this.trouble = new TroubleShooter(model, logManager);

        createComponents();
        layoutComponents();
        addWiring();
        setLocationRelativeTo(owner);

        // The two queries run on separate daemon threads and each appends when it finishes, so
        // their order in the text is whichever finishes first.
        if (LayoutHelpers.RUNNING_WINDOWS) {
            doTasklistQuery();
            doDriverQuery();
        }

        // Only devices connected at this moment get a retriever here; devices passed in later
        // arrive through takeDelivery.
        BaseStation baseStation = model.getBaseStation();
        if (baseStation.isConnected()) {
            new DeviceInfoRetriever(baseStation, this);
        }
        for (BeltPack beltPack : model.getBeltPacks()) {
            if (beltPack.isConnected()) {
                new DeviceInfoRetriever(beltPack, this);
            }
        }

        // After one second check whether auto logging is enabled.
        // If not, pop up a warning dialog.
        final Timer timer = new Timer(true);
        // The task cancels its own timer on its first run, so it runs only once.
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (!PreferenceManager.getAutoLogging()) {
                    Messages.stdWarningBox(dialog, AUTO_LOGGING);
                }
            }
        }, 1000);
        // Binds F1 on the root pane and registers help topics for the text area and the two
        // buttons.
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.TROUBLESHOOTERDIALOG);
        OnlineHelp.addComponent(textArea, TopicID.TROUBLESHOOTERDIALOG);
        OnlineHelp.addComponent(copyButton, TopicID.TROUBLESHOOTERDIALOG_COPY_BUTTON);
        OnlineHelp.addComponent(saveButton, TopicID.TROUBLESHOOTERDIALOG_SAVE_BUTTON);
    }

    /**
     * Appends a separator line and the device text. It scrolls to the top only while no device has
     * been delivered through takeDelivery, so the text shown on opening stays at its start.
     */
    @Override
    public void setDeviceInfo(String deviceInfo) {
        synchronized (textArea) {
            textArea.append("=====================================================================" + LINE_SEP);
            textArea.append(deviceInfo + LINE_SEP);
            if (!newDevice) {
                LayoutHelpers.scrollToTop(textArea);
            }
        }
    }

    @Override
    public void takeDelivery(BeltPack connected) {
        // Set before the retriever starts, so the setDeviceInfo call that results does not jump
        // the view to the top.
        this.newDevice = true;
        new DeviceInfoRetriever(connected, this);
    }

    @Override
    public void takeDelivery(BaseStation connected) {
        this.newDevice = true;
        new DeviceInfoRetriever(connected, this);
    }

    @Override
    public boolean earlyDelivery() {
        return false;
    }

    private void addWiring() {
        LayoutHelpers.scrollToTop(textArea);
        copyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Protocol.log(COPY_BUTTON);
                doCopy();
            }
        });

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Protocol.log(SAVE_BUTTON);
                doSave();
            }
        });
    }

    private void doCopy() {
        // Saves the viewport position first, because selectAll moves the caret to the end and that
        // can scroll the view. The position is restored through invokeLater, so it runs after the
        // scrolling that the selection queues.
        final Point position = scrollPane.getViewport().getViewPosition();
        textArea.requestFocusInWindow();
        textArea.selectAll();
        textArea.copy();
        statusLabel.setText(INFO_COPIED_TO);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                scrollPane.getViewport().setViewPosition(position);
            }
        });
    }

    private void doSave() {
        // The chooser is shared, so it opens on the directory and file chosen last time.
        if (JFileChooser.APPROVE_OPTION == getFileChooser().showSaveDialog(dialog)) {
            File file = getFileChooser().getSelectedFile();
            String path = file.getPath();
            // Adds .txt to any name that does not end in .zip or .txt. For example, "log" becomes
            // "log.txt" and "log.zip" is kept. The test is case-sensitive, so "log.TXT" becomes
            // "log.TXT.txt".
            if (!path.endsWith(".zip") && !path.endsWith(".txt")) {
                file = new File(path + ".txt");
            }
            // The check uses the name after the suffix is added. Only a YES answer goes on to
            // save; NO, cancel or closing the box returns with nothing written.
            if (file.exists()) {
                String message = String.format(REPLACE_FILE, getFileChooser().getName(file));
                String title = getFileChooser().getDialogTitle();
                if (JOptionPane.YES_OPTION != Messages.stdYesNoCancel(dialog, message, title)) {
                    return; // canceled
                }
            }
            try {
                trouble.doSave(file, textArea.getText());
                String status = String.format(INFO_SAVED_TO, file.toString());
                Protocol.log(status);
                statusLabel.setText(status);
            } catch (IOException e) {
                Messages.stdErrBox(dialog, e);
            }
        }
    }

    /**
     * Static, so every dialog instance shares one chooser. It is created on first use, starting in
     * the logging path, with a filter for .txt and .zip.
     */
    private static JFileChooser fileChooser = null;

    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser(PreferenceManager.getLoggingPath());
            fileChooser.setFileFilter(new FileNameExtensionFilter(FILTER_DESCR, "txt", "zip"));
        }
        return fileChooser;
    }

    /**
     * Runs the query on a daemon thread, so the constructor is not blocked and the thread does not
     * keep the JVM alive. The result is appended on the event thread.
     */
    private void doDriverQuery() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String results = trouble.doDriverQuery();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (textArea) {
                            textArea.append(results);
                            // NB: don't do this in worker thread!
                            LayoutHelpers.scrollToTop(textArea);
                        }
                    }
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Works the same way as doDriverQuery, but with the task-list query.
     */
    private void doTasklistQuery() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String results = trouble.doTasklistQuery();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (textArea) {
                            textArea.append(results);
                            // NB: don't do this in worker thread!
                            LayoutHelpers.scrollToTop(textArea);
                        }
                    }
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void createComponents() {
        // 24 rows by 80 columns. The monospaced font is two points smaller than the default; a
        // default size of 12 gives 10.
        textArea = new JTextArea(24, 80);
        Font MONO = new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize() - 2);
        textArea.setFont(MONO);
        textArea.setEditable(false);
        // Holds the initial text; every later query or device result is appended after it.
        textArea.setText(trouble.getTroubleString());
        this.scrollPane = LayoutHelpers.createScrollPane(textArea, 22, 31);
    }

    private void layoutComponents() {
        stdLayout(createMainBox(), copyButton, saveButton, stdCloseButton());
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        // The instructions are an HTML label: a heading, an intro line, and a numbered list of
        // three items, the last of which spans two lines.
        box.add(new JLabel(
                "<html>"
                + "<h3>" + INSTRUCTIONS_H + "</h3>"
                + INSTRUCTIONS_1
                + "<ol>"
                + "<li>" + INSTRUCTIONS_2 + "</li>"
                + "<li>" + INSTRUCTIONS_3 + "</li>"
                + "<li>" + INSTRUCTIONS_4 + "<br/>" + INSTRUCTIONS_5 + "</li>"
                + "</ol>"));
        box.add(LayoutHelpers.vertStrut(5));
        // The status label sits between the instructions and the text, and shows the result of the
        // last copy or save.
        box.add(statusLabel);
        box.add(LayoutHelpers.vertStrut(10));
        box.add(scrollPane);
        return box;
    }
}
