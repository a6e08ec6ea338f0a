/*
 * Runs the firmware upload for one connected base station or belt pack, showing the versions the
 * device reports beside those found in a firmware zip and sending the selected parts to the device
 * one at a time. The constructor picks the part checkboxes and DSP masks for the device kind and
 * asks the FirmwareUploader for the current versions. The FirmwareListener callbacks fill the
 * current column, and checkFirmwareFile then fills the requested column and selects every
 * applicable part. The selected boxes are the work queue: resumeUpload sends the first one,
 * handleUploadComplete clears it and calls resumeUpload again, and uploadDone finishes once
 * getChecksCount reaches zero. After a microcontroller upload the chain waits until takeDelivery
 * hands back the reconnected device; a reconnection that was not expected asks the user whether to
 * retry. The FirmwareFiles byte counter feeds a timer task that drives the progress bar, and
 * delayResumption reuses that counter as an elapsed-time counter.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.comm.FirmwareEntry;
import com.pelnetro.uv1g.comm.FirmwareFiles;
import com.pelnetro.uv1g.comm.FirmwareListener;
import com.pelnetro.uv1g.comm.FirmwareUploader;
import com.pelnetro.uv1g.comm.ProgressTracker;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.setting.BatteryInfo;
import com.pelnetro.uv1g.model.setting.BatteryStatus;
import com.pelnetro.uv1g.widget.FlashingLabel;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The listener interfaces supply the callbacks below: version reports and upload results, delivery
 * of the reconnected device, and status messages.
 */
public class FirmwareDialog extends BaseDialog
    implements FirmwareListener, FactoryListener, StatusListener
{

    // Indices of supported DSP hardware.

    private static final byte BASE_TX_INDEXES =      0b00000011;  // 2 transmitters
    /**
     * Each mask has one low bit per DSP, with bit 0 for DSP 1. These full masks go to the
     * FirmwareUploader constructor, and setIndices later passes masks with the blanked DSPs
     * cleared.
     */
    private static final byte BASE_RX_INDEXES =      0b00111111;  // 6 receivers
    private static final byte BELT_TX_INDEXES =      0b00000001;  // 1 transmitter
    private static final byte BELT_RX_INDEXES =      0b00000011;  // 2 receivers

    // State:

    private static JFileChooser fileChooser = null;
    /**
     * The old fields show what the device reports through the FirmwareListener callbacks, and the
     * new fields show what checkFirmwareFile reads from the zip. All of them are read-only until
     * doBrowse unlocks the composite pair.
     */
    private JTextField oldCompositeText = versionTextField();
    private JTextField newCompositeText = versionTextField();
    private JTextField oldMicroText = versionTextField();
    private JTextField newMicroText = versionTextField();
    private JTextField oldFpgaText = versionTextField();
    private JTextField newFpgaText = versionTextField();
    private JTextField oldTxText = versionTextField();
    private JTextField newTxText = versionTextField();
    private JTextField oldRxText = versionTextField();
    private JTextField newRxText = versionTextField();
    private JTextField oldAudioText = versionTextField();
    private JTextField newAudioText = versionTextField();
    private JTextField oldIcomText = versionTextField();
    private JTextField newIcomText = versionTextField();
    /**
     * A selected part box means that part still has to be uploaded, and handleUploadComplete
     * clears it on success. The boxes start disabled and hidden until a ctrl-click on the button
     * column.
     */
    private JCheckBox microCheck = flashCheckBox();
    private JCheckBox fpgaCheck = flashCheckBox();
    private JCheckBox txCheck = flashCheckBox();
    private JCheckBox rxCheck = flashCheckBox();
    private JCheckBox audioCheck = flashCheckBox();
    private JCheckBox icomCheck = flashCheckBox();
    private JButton uploadButton = new JButton(BUTTON_UPLOAD);
    private JButton browseButton = new JButton("Open...");
    private JButton closeButton = stdCloseButton();

    private Device device;
    /**
     * Holds only the part boxes that apply to this device kind: six for a base station, three for
     * a belt pack. Boxes left out are never set to selected, so resumeUpload and getChecksCount
     * see them as done.
     */
    private JCheckBox[] allChecks;
    /**
     * Passed with hardwareVersion to getFirmwareEntries to pick this device's entries from the
     * zip.
     */
    private String hardwareType; // base or belt type
    private String hardwareVersion; // hard coded as "V1.0" for belt
    /**
     * Shown as the requested composite, handed to the uploader, and compared with the device's
     * baseline in handleBaselineCompositeVersion.
     */
    private String compositeVersion; // hard coded for belt, determined later for base
    private FlashingLabel flasher;
    private FirmwareUploader uploader;
    private FirmwareFiles firmwareFiles;
    private FirmwareEntry[] firmwareEntries;
    private ProgressTracker progress;
    /**
     * Progress refresh timer created by startProgressTask. It is cancelled in uploadDone, in
     * handleUploadError and when a retry is declined. A cancelled java.util.Timer cannot be
     * reused, so each upload makes a new one.
     */
    private Timer timer;
    /**
     * Set by expectReboot and consumed by the next takeDelivery. When true the upload resumes;
     * when false the reconnection is handled as an interruption.
     */
    private boolean expectingReboot = false;
    private boolean finished = false; // set once all selected uploads are done
    /**
     * Becomes true at the first 'B' or 'X' status message, after which all later messages are
     * ignored.
     */
    private boolean batteryChecked = false;
    /**
     * One timer thread serves every scheduleHangTask call. bootHangTask holds the pending warning,
     * if any, and bootHangWarning holds the warning dialog while it is on screen.
     */
    private Timer bootHangTimer = new Timer();
    private TimerTask bootHangTask = null;
    private JDialog bootHangWarning = null;
    /**
     * Nothing in this class sets either flag back, so once one of them blocks upload,
     * setUploadButtonState keeps the button disabled for the rest of the dialog.
     */
    private boolean baselineAllows = true; // do not allow upload with a version < baseline (base only)
    private boolean batteryLow = false; // do not allow upload once the device reports a low battery

    // for blanking individual DSPs:

    private JCheckBox[] txBlankChecks;
    /**
     * One box per DSP in bit order: entry i maps to bit i in getIndices and getBlankIndices.
     */
    private JCheckBox[] rxBlankChecks;
    private JCheckBox auBlankCheck = new JCheckBox("1");
    private JCheckBox icBlankCheck = new JCheckBox("1");
    /**
     * Kept in a field so the ctrl-click handler can reveal it.
     */
    private Box indicesBox;

    /**
     * Construct the dialog.
     */
    public FirmwareDialog(Window owner, Device device)
    {
        // The title depends on the device kind, because the superclass call must be the first
        // statement.
        super(owner, (device instanceof BaseStation) ? BASE_STATION_TITLE : BELT_PACK_TITLE);

        this.device = device;
        if (device instanceof BaseStation)
        {
            txBlankChecks = new JCheckBox[2]; // 2 transmitters
            for (int i=0; i<txBlankChecks.length; ++i)
            {
                txBlankChecks[i] = new JCheckBox(String.valueOf(i+1));
            }
            rxBlankChecks = new JCheckBox[6]; // 6 receivers
            for (int i=0; i<rxBlankChecks.length; ++i)
            {
                rxBlankChecks[i] = new JCheckBox(String.valueOf(i+1));
            }

            allChecks = new JCheckBox[]{microCheck, fpgaCheck, txCheck,
                                        rxCheck, audioCheck, icomCheck};
            // A base station reports its hardware version. handleHardwareVersion derives the
            // composite version from it and only then loads the firmware file.
            hardwareType = "BASE1G";
            hardwareVersion = null; //determine version later
            compositeVersion = null; //determine version later
            flasher = new FlashingLabel(BASE_STATION_WARNING, Color.RED, dialog.getBackground());
            uploader = new FirmwareUploader(device, BASE_TX_INDEXES, BASE_RX_INDEXES);
        }

        if (device instanceof BeltPack)
        {
            txBlankChecks = new JCheckBox[1]; // 1 transmitter
            txBlankChecks[0] = new JCheckBox("1");

            rxBlankChecks = new JCheckBox[2]; // 2 receivers
            for (int i=0; i<rxBlankChecks.length; ++i)
            {
                rxBlankChecks[i] = new JCheckBox(String.valueOf(i+1));
            }

            allChecks = new JCheckBox[]{microCheck, txCheck, rxCheck};
            // Both versions are fixed here, so checkFirmwareFile can run as soon as
            // handleCompositeFirmwareVersion reports the device's composite.
            hardwareType = "BELT1G";
            hardwareVersion = "V1.0";
            compositeVersion = "BELT200910A";
            flasher = new FlashingLabel(BELT_PACK_WARNING, Color.RED, dialog.getBackground());
            uploader = new FirmwareUploader(device, BELT_TX_INDEXES, BELT_RX_INDEXES);
            // register for status messages so the battery level can be checked
            device.getDeviceHandler().setStatusListener(this);
        }

        firmwareFiles = new FirmwareFiles();

        // Layout and wiring come before the version request because the replies write into these
        // fields and can call checkFirmwareFile, which uses allChecks and the upload button.
        layoutComponents();
        addWiring();
        setLocationRelativeTo(owner);
        uploader.requestFirmwareVersions(this);

        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.FIRMWAREDIALOG);
    }

    /**
     * Was this dialog fully run & finished?
     */
    public boolean wasFinished()
    {
        return finished;
    }

    //--------------------------------------------------------------------------

    /**
     * Give the dialog an updated BaseStation object when the device reboots.
     */
    @Override
    public void takeDelivery(BaseStation connected)
    {
        // Any pending boot-hang warning is cancelled first, because the device is back. Deliveries
        // of the other device kind are ignored.
        cancelHangTask();
        if (device instanceof BaseStation)
        {
            // The boot info and handler are copied into the existing object rather than replacing
            // it, so the object given to the uploader in the constructor now carries the new
            // handler.
            device.setBootInfo(connected.getBootInfo());
            device.setDeviceHandler(connected.getDeviceHandler());
            if (expectingReboot)
            {
                expectingReboot = false;
                // In the bootloader the next part can go at once. With nothing left, resumeUpload
                // finds no step and sends nothing. Otherwise the upload waits BASE_DELAY_MILLIS
                // before resuming.
                if (device.inBootloader() || (getChecksCount() == 0))
                {
                    resumeUpload();
                }
                else
                {
                    delayResumption(BASE_DELAY_MILLIS);
                }
            }
            else
            {
                handleInterrution();
            }
        }
    }

    /**
     * Give the dialog an updated BeltPack object when the device reboots.
     */
    @Override
    public void takeDelivery(BeltPack connected)
    {
        // Same sequence as the base station overload, but the wait is BELT_DELAY_MILLIS.
        cancelHangTask();
        if (device instanceof BeltPack)
        {
            device.setBootInfo(connected.getBootInfo());
            device.setDeviceHandler(connected.getDeviceHandler());
            if (expectingReboot)
            {
                expectingReboot = false;
                if (device.inBootloader() || (getChecksCount() == 0))
                {
                    resumeUpload();
                }
                else
                {
                    delayResumption(BELT_DELAY_MILLIS);
                }
            }
            else
            {
                handleInterrution();
            }
        }
    }

    /**
     * Allow immediate use of given device instead of only after close().
     */
    @Override
    public boolean earlyDelivery()
    {
        return true;
    }

    /**
     * Process status message from device, to determine if battery level is too low.
     */
    @Override
    public void handleStatus(Response response)
    {
        if (batteryChecked)
        {
            return;
        }
        // Only 'B' and 'X' messages are parsed, each through its own settings class. Any other id
        // leaves batteryChecked false, so the next message is examined.
        boolean lowBattery = false;
        if ('B' == response.getId())
        {
            lowBattery = new BatteryStatus(response.getMessage()).getLowBattery();
            batteryChecked = true;
        }
        else if ('X' == response.getId())
        {
            batteryChecked = true;
            lowBattery = new BatteryInfo(response.getMessage()).getLowBattery();
        }

        // batteryLow stops setUploadButtonState from enabling the button again. An upload already
        // running is not stopped here.
        if (lowBattery)
        {
            batteryLow = true;
            Messages.stdWarningBox(dialog, LOW_BATTERY_WARNING);
            uploadButton.setEnabled(false);
        }
    }

    /**
     * Required override of StatusListener
     */
    @Override
    public void setOffline()
    {
    }

    // handle the case when the device reconnects without a reboot being expected.
    private void handleInterrution() {
    	if (progress == null)
    		return; // not initialized until the upload is started.

    	// now have to determine a course of action.
        firmwareFiles.clearByteCount();
        // The byte counter is cleared so the progress bar starts from zero for whatever follows.
        progress.setMessage("PROG_INTERRUPTED");
        // A result of 0 takes the retry path, and any other result abandons the upload.
        int no = Messages.stdErrYesNo(dialog, INTERRUPTED_QUESTION, INTERRUPTED_TITLE);
        if (0 == no)
        {
            if (device.inBootloader())
            {
            	// we're already running in the bootloader.  Simply try again.
            	progress.setMessage("PROG_ATTEMPT_RESTART");
                resumeUpload();
            }
            else
            {
            	// we are not in the bootloader; request a reboot and resume after it.
            	expectReboot();
            	progress.setMessage("PROG_ATTEMPT_REBOOT");
                // The reboot is requested only after expectReboot has set the flag, so the
                // reconnection that follows takes the planned path in takeDelivery.
                device.getDeviceHandler().requestRebootSystem((byte) 1);
            }
        }
        else
        {
            // Declining stops the progress refresh, closes the progress window and hides the glass
            // pane. The part boxes keep their selection.
            timer.cancel();
            progress.close();
            dialog.getGlassPane().setVisible(false);
        }
	}

	/**
	 * A Swing timer, so its ticks run on the event dispatch thread. It is kept in a field so its
	 * own listener can stop it.
	 */
	private javax.swing.Timer delayTimer = null;

    /**
     * Wait several seconds for the device to reboot and restart the main app.
     */
    private void delayResumption(final int delayMillis)
    {
        firmwareFiles.clearByteCount();
        // The progress bar is switched to count milliseconds. Its maximum becomes the delay, and
        // the cleared byte counter advances by 100 on each tick.
        progress.setMaximum(delayMillis);
        progress.setMessage("PROG_POWERING_UP");

        delayTimer = new javax.swing.Timer(100, new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // use ProgressTracker's byte-count mechanism to display elapsed time:
                int timeElapsed = firmwareFiles.getBytesRead();
                firmwareFiles.setBytesRead(timeElapsed + 100);

                // timeElapsed is read before the increment, so the first tick sees 0. For 12000 ms
                // the check first passes when it reads 12100, on the 122nd tick, about 12.2 s in.
                // The timer is stopped before resuming so the upload restarts once.
                if (timeElapsed > delayMillis)
                {
                    delayTimer.stop();
                    resumeUpload();
                }
            }
        });
        delayTimer.start();
    }

    private void addWiring()
    {
        // The button stays disabled until checkFirmwareFile selects the parts.
        uploadButton.setEnabled(false);
        uploadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                Protocol.log(BUTTON_UPLOAD);
                doUpload();
            }
        });

        browseButton.setVisible(false);
        browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                doBrowse();
            }
        });

        // Every part box re-evaluates the button, so unchecking the last part disables upload.
        ActionListener checkListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                setUploadButtonState();
            }
        };

        for(JCheckBox checkBox : allChecks)
            checkBox.addActionListener(checkListener);
        
        initGlassPane();
    }

    private void doBrowse()
    {
        // The static chooser is built once and reused by later dialogs. It starts in the
        // configuration folder and lists only zip files.
        if (fileChooser == null)
        {
            fileChooser = new JFileChooser(PreferenceManager.getConfigPath());
            fileChooser.setFileFilter(new FileNameExtensionFilter("UV-1G firmware files","zip"));
        }
        
        int returnVal = fileChooser.showOpenDialog(dialog);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            firmwareFiles.setChosenFile(file);
            checkFirmwareFile();  // extract all that may be used from the zip

            // now also figure out a test composite version from the file name,
            // e.g. "BASE210622Z", using the first run of digits in the name.
            String testComposite = file.getName();
            // The pattern must match the whole name: non-digits, then the first run of digits,
            // then anything. For a base station, "upd123x.zip" gives "BASE123Z". A name with no
            // digits does not match, and the whole file name is used as is.
            Pattern filePattern = Pattern.compile("\\D*(\\d+).*");
            Matcher fileMatcher = filePattern.matcher(testComposite);
            if (fileMatcher.matches())
            {
                String hw_str = (this.device instanceof BaseStation) ? "BASE" : "BELT";
                testComposite = hw_str + fileMatcher.group(1)+ "Z";
            }
            // This test composite replaces the one checkFirmwareFile just set. Both composite
            // fields become editable, so either side of the comparison in doUpload can be typed.
            uploader.setCompositeVersion(testComposite);
            newCompositeText.setText(testComposite);
            newCompositeText.setEditable(true);
            newCompositeText.setFocusable(true);
            oldCompositeText.setEditable(true);
            oldCompositeText.setFocusable(true);
        }
    }

    private void doUpload()
    {
        // The comparison is by String.compareTo, character by character. With current
        // "BASE210622A" and requested "BASE170504A" the result is negative, so the older-version
        // question is asked. Any answer other than YES_OPTION returns without starting.
        String currentVersion = oldCompositeText.getText();
        String requestVersion = newCompositeText.getText();
        if (requestVersion.equals(currentVersion))
        {
            String message = String.format(SAME_FW_VERSION_QUESTION, requestVersion, currentVersion);
            int result = Messages.stdYesNoCancel(dialog, message, SAME_FW_VERSION_TITLE);
            if (result != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        else if (requestVersion.compareTo(currentVersion) < 0)
        {
            String message = String.format(PREV_FW_VERSION_QUESTION, requestVersion, currentVersion);
            int result = Messages.stdYesNoCancel(dialog, message, PREV_FW_VERSION_TITLE);
            if (result != JOptionPane.YES_OPTION)
            {
                return;
            }
        }

        // Order matters here. The glass pane and progress window come up first, setIndices fixes
        // the transmitter and receiver selection before the uploader is initialized, and the
        // refresh timer starts before the first part. The uploader gets the requested text as
        // shown, which may have been edited.
        dialog.getGlassPane().setVisible(true);
        progress = new ProgressDialog(dialog, PROGRESS_TITLE, 100000, flasher);
        uploader.setCompositeVersion(requestVersion);
        uploader.setProgressTracker(progress);
        setIndices();

        progress.show();
        flasher.start();
        startProgressTask();
        uploader.initializeUpload(firmwareFiles, firmwareEntries);
        resumeUpload();
    }

    /**
     * Set the indices for update based on the blank Dsp checkboxes.
     */
    private void setIndices()
    {
        // txCheck and rxCheck are overwritten. A kind is selected whenever at least one of its
        // DSPs is not marked for blanking, whatever the box showed before. If every receiver is
        // marked, rxIndices is 0 and the receiver upload is skipped.
        byte txIndices = getIndices(txBlankChecks);
        byte rxIndices = getIndices(rxBlankChecks);

        // re-use the checkboxes, but set selected when receiver will be updated.
        txCheck.setSelected(txIndices != 0);
        rxCheck.setSelected(rxIndices != 0);

        uploader.setIndices(txIndices, rxIndices);
    }

    /**
     * Get "indices" for given list of Dsp checkboxes, for a firmware upload:
     * a bit is set for each DSP that is NOT checked for blanking.
     */
    private byte getIndices(JCheckBox[] checks)
    {
        // The weight doubles for each box. With six receiver boxes and boxes 2 and 5 checked, the
        // sum is 1+4+8+32 = 45, binary 101101. With none checked it is 63, equal to
        // BASE_RX_INDEXES.
        int indexSum = 0;
        int index = 1;
        for (JCheckBox check : checks)
        {
            if (!check.isSelected())
            {
                indexSum += index;
            }
            index *= 2;
        }
        return (byte)indexSum;
    }

    /**
     * Get "indices" of DSPs desired to be blanked, for command to blank single DSP.
     */
    private byte getBlankIndices(JCheckBox[] checks)
    {
        // The complement of getIndices within the used bits. With boxes 2 and 5 checked it gives
        // 2+16 = 18, and 18 + 45 = 63.
        int indexSum = 0;
        int index = 1;
        for (JCheckBox check : checks)
        {
            if (check.isSelected())
            {
                indexSum += index;
            }
            index *= 2;
        }
        return (byte)indexSum;
    }

    private void startProgressTask()
    {
        // The task runs on the timer's own thread every 100 ms from now on, copying the shared
        // byte counter into the tracker until an end path cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                progress.setProgress(firmwareFiles.getBytesRead());
            }
        }, 0L, 100L);  // update every 0.1 sec
    }

    private void resumeUpload()
    {
        // Each call starts at most one step: the first selected part in the order microcontroller,
        // FPGA, transmitters, receivers, audio, intercom, and blanking only when no part is left.
        // A successful result comes back through handleUploadComplete, which calls here again.
        if (microCheck.isSelected())
        {
            uploader.uploadMicrocontroller(this);
        }
        else if (fpgaCheck.isSelected())
        {
            uploader.uploadFpga(this);
        }
        else if (txCheck.isSelected())
        {
            uploader.uploadTransmitters(this);
        }
        else if (rxCheck.isSelected())
        {
            uploader.uploadReceivers(this);
        }
        else if (audioCheck.isSelected())
        {
            uploader.uploadAudio(this);
        }
        else if (icomCheck.isSelected())
        {
            uploader.uploadIcom(this);
        }
        else
        {
            // Blanking sends one kind per call, the first one with a checked box. Transmitters and
            // receivers pass the mask of checked boxes. Audio and intercom keep the mask 1, as
            // each has one box. With -1 nothing is sent.
            byte deviceType = getBlankDeviceType();
            if (deviceType > -1)
            {
                byte dspIndexes = 1;
                if (deviceType == 0) // transmitter
                {
                    dspIndexes = getBlankIndices(txBlankChecks);
                }
                if (deviceType == 1) // receiver
                {
                    dspIndexes = getBlankIndices(rxBlankChecks);
                }

                uploader.uploadBlank(this, deviceType, dspIndexes);
            }
        }
    }

    /**
     * Determine if there is a blank DSP that has been checked to blank.
     */
    private byte getBlankDeviceType()
    {
        // The codes are 0 transmitter, 1 receiver, 3 audio, 4 intercom and -1 none, the same
        // numbers handleUploadError uses for these parts. Transmitters are checked first, so they
        // win when several kinds are marked.
        for (JCheckBox tx : txBlankChecks)
        {
            if (tx.isSelected())
            {
                return 0;
            }
        }

        for (JCheckBox rx : rxBlankChecks)
        {
            if (rx.isSelected())
            {
                return 1;
            }
        }

        if (auBlankCheck.isSelected())
        {
            return 3;
        }

        if (icBlankCheck.isSelected())
        {
            return 4;
        }

        return -1; // none selected.
    }

    private boolean uploadDone()
    {
        // Blank boxes count as remaining work. Only when nothing is left is the upload marked
        // finished, the timer cancelled, the uploader finalized and the dialog unblocked. The
        // return value tells handleUploadComplete whether to go on.
        if (0 < getChecksCount())
        {
            return false;
        }

        finished = true;

        timer.cancel();
        uploader.finalizeUpload();
        setUploadButtonState();
        dialog.getGlassPane().setVisible(false);
        return true;
    }

    private int getChecksCount()
    {
        // With two parts selected and three receiver DSPs marked, the result is 5. takeDelivery
        // and handleUploadComplete treat zero as nothing left to send.
        int count = 0;

        for(JCheckBox checkBox : allChecks)
        {
            if (checkBox.isSelected())
            {
                count++;
            }
        }

        for (JCheckBox tx : txBlankChecks)
        {
            if (tx.isSelected())
            {
                count++;
            }
        }

        for (JCheckBox rx : rxBlankChecks)
        {
            if (rx.isSelected())
            {
                count++;
            }
        }

        if (auBlankCheck.isSelected())
        {
            count++;
        }

        if (icBlankCheck.isSelected())
        {
            count++;
        }

        return count;
    }

    private void checkFirmwareFile()
    {
        // If the check throws, the error is shown and the fields and boxes are left unchanged.
        try
        {
            firmwareFiles.checkFirmwareEntries();
        }
        catch (Exception e)
        {
            Messages.stdErrBox(dialog, ERROR_CORRUPTED_RESOURCE, e);
            return;
        }
        // Entries are read by position: 0 microcontroller, 1 FPGA, 2 transmitter, 3 receiver, 4
        // audio, 5 intercom. The returned array must therefore hold at least six entries, even for
        // a belt pack.
        firmwareEntries = firmwareFiles.getFirmwareEntries(hardwareType, hardwareVersion);

        uploader.setCompositeVersion(compositeVersion);
        newCompositeText.setText(compositeVersion);
        newMicroText.setText(firmwareEntries[0].firmwareVersion);
        newFpgaText.setText(firmwareEntries[1].firmwareVersion);
        newTxText.setText(firmwareEntries[2].firmwareVersion);
        newRxText.setText(firmwareEntries[3].firmwareVersion);
        newAudioText.setText(firmwareEntries[4].firmwareVersion);
        newIcomText.setText(firmwareEntries[5].firmwareVersion);

        // Selecting every applicable part makes a full upload the default, and this also refreshes
        // the button.
        resetCheckBoxState(true);
        uploadButton.requestFocusInWindow();
    }

    private void resetCheckBoxState(boolean selected)
    {
        // Only allChecks is touched, so the blank boxes keep their state.
        for(JCheckBox checkBox : allChecks)
        {
            checkBox.setSelected(selected);
        }
        setUploadButtonState();
    }

    private void setUploadButtonState()
    {
        // Only the part boxes can enable the button; checked blank boxes alone do not.
        boolean enabled = false;
        for(JCheckBox checkBox : allChecks)
        {
            enabled = enabled || checkBox.isSelected();
        }

        // The baseline and battery checks override any checkbox selection.
        uploadButton.setEnabled(enabled && baselineAllows && !batteryLow);
    }

    // FirmwareListener interface implementation methods, handle results
    // of messages sent to the device.

    public void handleHardwareVersion(String hardwareVersion) {
    	// Only a base station takes this value. The reply "V1.0" gives "BASE170504A", and any
    	// other value gives "BASE210622A".
    	if (this.device instanceof BaseStation)
    	{
            this.hardwareVersion = hardwareVersion;

            // determine composite version from the hardware version:
            if ("V1.0".equals(hardwareVersion))
            {
            	this.compositeVersion = "BASE170504A";
            }
            else
            {
            	this.compositeVersion = "BASE210622A";
            }

        	this.checkFirmwareFile();
    	}
    }

    public void handleCompositeFirmwareVersion(String version)
    {
        // For a belt pack this reply starts the firmware check, because its versions are fixed. A
        // base station waits for handleHardwareVersion instead.
        oldCompositeText.setText(version);
        
        if (this.device instanceof BeltPack)
            checkFirmwareFile();
    }

    /**
     * Disallow the upload, with a message, if the composite version to be
     * installed is older than the device's baseline version.
     */
    public void handleBaselineCompositeVersion(String baselineVersion)
    {
    	// With compositeVersion "BASE170504A" and baseline "BASE210622A", the upload is blocked.
    	// compositeVersion must already be set, which for a base station happens in
    	// handleHardwareVersion. A test composite from doBrowse is not the one compared.
    	if (compositeVersion.compareTo(baselineVersion) < 0)
    	{
    		baselineAllows = false;
    		uploadButton.setEnabled(false);
            String message = String.format(BASELINE_VERSION_ERROR, compositeVersion, baselineVersion);
            Messages.stdErrBox(dialog, message);
    	}
    }
    
    public void handleMicroCtrlFirmwareVersion(String version)
    {
        oldMicroText.setText(version);
    }

    public void handleFpgaFirmwareVersion(String fpgaVersion)
    {
        // An unmapped value is logged and shown as received.
        String mappedVersion = FirmwareFiles.FPGA_VERSION_MAP.get(fpgaVersion);
        if (null != mappedVersion)
        {
            oldFpgaText.setText(mappedVersion);
        }
        else
        {
            Protocol.log("No mapping found for FPGA version " + fpgaVersion + ".");
            oldFpgaText.setText(fpgaVersion);
        }
    }

    public void handleDspFirmwareVersion(byte type, byte index, String version)
    {
        // The index is not used, so with several DSPs of a kind the field shows the last report.
        // Here the codes are 0 transmitter, 1 receiver, 2 audio and 3 intercom; other values are
        // ignored.
        if (type == 0)
        {
            oldTxText.setText(version);
        }
        else if (type == 1)
            oldRxText.setText(version);
        else if (type == 2)
        {
            oldAudioText.setText(version);
        }
        else if (type == 3)
        {
            oldIcomText.setText(version);
        }
    }

    // end of interface methods

    // calling this ensures that when the device reconnects, takeDelivery()
    // treats it as the expected reboot rather than an interruption.

    public void expectReboot() {
    	// If takeDelivery does not follow within 8.5 s, the armed task warns the user.
    	expectingReboot = true;
    	scheduleHangTask();
	}

	public void handleUploadError(byte deviceType, Throwable error)
    {
        // Clearing the part boxes empties the queue, and nothing here calls resumeUpload. Blank
        // boxes stay checked. Code 5 is the microcontroller and 2 the FPGA. Any unknown code gives
        // a message with an empty part name.
        timer.cancel();
        resetCheckBoxState(false);
        progress.close();
        switch(deviceType)
        {
        case 3:
            Messages.stdErrBox(dialog, String.format(ERROR_UPLOADING_FW, PROMPT_AUDIO), error);
            break;
        case 4:
            Messages.stdErrBox(dialog, String.format(ERROR_UPLOADING_FW, PROMPT_INTERCOM), error);
            break;
        case 5:
            Messages.stdErrBox(dialog, String.format(ERROR_UPLOADING_FW, PROMPT_MICROCONTROLLER), error);
            break;
        case 2:
            Messages.stdErrBox(dialog, String.format(ERROR_UPLOADING_FW, PROMPT_FPGA), error);
            break;
        case 1:
            Messages.stdErrBox(dialog, String.format(ERROR_UPLOADING_FW, PROMPT_RECEIVER), error);
            break;
        case 0:
            Messages.stdErrBox(dialog, String.format(ERROR_UPLOADING_FW, PROMPT_TRANSMITTER), error);
            break;
        default:
            Messages.stdErrBox(dialog, String.format(ERROR_UPLOADING_FW, ""), error);
            break;
        }
        dialog.getGlassPane().setVisible(false);
    }

    public void handleUploadComplete(byte deviceType, boolean success)
    {
        // Cleared so the next part's progress starts at zero.
        firmwareFiles.clearByteCount();
        if (success)
        {
            // On success the finished part's box is cleared, removing it from the queue. Type -1
            // clears every blank box.
            switch(deviceType)
            {
            case 3:
                audioCheck.setSelected(false);
                break;
            case 4:
                icomCheck.setSelected(false);
                break;
            case 5:
                microCheck.setSelected(false);
                break;
            case 2:
                fpgaCheck.setSelected(false);
                break;
            case 0:
                txCheck.setSelected(false);
                break;
            case 1:
                rxCheck.setSelected(false);
                break;
            case -1:
                // clear all blank checks
                for (JCheckBox check : txBlankChecks)
                {
                    check.setSelected(false);
                }
                for (JCheckBox check : rxBlankChecks)
                {
                    check.setSelected(false);
                }
                auBlankCheck.setSelected(false);
                icBlankCheck.setSelected(false);
                break;
            }
            // After the microcontroller, if work remains the chain stops here and continues from
            // takeDelivery. If nothing remains it falls through to uploadDone.
            if (deviceType == 5)
            {
                progress.setMessage("PROG_REBOOTING");
                if (0 < getChecksCount())
                {
                    return;
                }
            }
            if (!uploadDone())
            {
                resumeUpload();
            }
        }
        else
        {
            // On failure the boxes stay selected and nothing is resumed here.
            uploader.rebootAfterFailure();
        }
    }

    private void layoutComponents()
    {
        stdLayout(createMainBox());
    }

    private Box createMainBox()
    {
        Box box = Box.createVerticalBox();
        box.add(createUploadBox());
        box.add(LayoutHelpers.vertStrut(11));
        box.add(LayoutHelpers.centerHorz(flasher));
        // For a device of class BaseStation the name is "_BaseStation".
        box.setName("_" + device.getClass().getSimpleName());
        return box;
    }

    private Box createUploadBox()
    {
        Box box = Box.createHorizontalBox();
        box.add(createVersionBox());
        indicesBox = createIndicesBox();
        indicesBox.setVisible(false);
        box.add(indicesBox);
        box.add(createButtonBox());
        return box;
    }

    /**
     * createVersionBox fills LABEL_GBC and derives the three widget constraints from it, so
     * addLine must not run before that.
     */
    private GridBagConstraints LABEL_GBC = new GridBagConstraints();
    private GridBagConstraints[] WIDGET_GBCS = new GridBagConstraints[3];

    private JPanel createVersionBox()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // gridy stays RELATIVE, so with a fixed gridx each component goes below the last one in
        // its column, and each addLine call forms one row. The clones differ only in gridx, 1 to
        // 3.
        LABEL_GBC.insets = new Insets(2,5,2,5);
        LABEL_GBC.anchor = GridBagConstraints.LINE_END;
        LABEL_GBC.fill = GridBagConstraints.HORIZONTAL;
        LABEL_GBC.gridx = 0;

        for (int i=0; i<WIDGET_GBCS.length; ++i)
        {
            GridBagConstraints widgetGBC = (GridBagConstraints)LABEL_GBC.clone();
            widgetGBC.gridx = 1+i;
            WIDGET_GBCS[i] = widgetGBC;
        }

        // start with all check boxes not visible.
        for(JCheckBox checkBox : allChecks)
            checkBox.setVisible(false);

        // first, the header labels:
        addLine(panel, PROMPT_VERSIONS, new JLabel(PROMPT_CURRENT), new JLabel(PROMPT_REQUESTED), new JLabel());

        addLine(panel, PROMPT_COMPOSITE, oldCompositeText, newCompositeText, new JLabel());
        addLine(panel, PROMPT_MICROCONTROLLER, oldMicroText, newMicroText, microCheck);
        // The FPGA, audio and intercom rows appear only for a base station, matching allChecks.
        if (device instanceof BaseStation)
        {
            addLine(panel, PROMPT_FPGA, oldFpgaText, newFpgaText, fpgaCheck);
        }
        addLine(panel, PROMPT_TRANSMITTER, oldTxText, newTxText, txCheck);
        addLine(panel, PROMPT_RECEIVER, oldRxText, newRxText, rxCheck);
        if (device instanceof BaseStation)
        {
            addLine(panel, PROMPT_AUDIO, oldAudioText, newAudioText, audioCheck);
            addLine(panel, PROMPT_INTERCOM, oldIcomText, newIcomText, icomCheck);
        }
        return panel;
    }

    private void addLine(JPanel panel, String label, JComponent oldText, JComponent newText, JComponent check)
    {
        // Four cells per row: label, current, requested, box. Rows without a box get an empty
        // label so the columns stay aligned.
        panel.add(new JLabel(label), LABEL_GBC);
        panel.add(oldText, WIDGET_GBCS[0]);
        panel.add(newText, WIDGET_GBCS[1]);
        panel.add(check, WIDGET_GBCS[2]);
    }

    private Box createIndicesBox()
    {
        Box box = Box.createVerticalBox();
        box.add(LayoutHelpers.vertStrut(5));
        box.add(LayoutHelpers.leftJustify(new JLabel("Blank DSPs:")));
        box.add(LayoutHelpers.vertStrut(5));
        box.add(createDspChexBox());
        box.add(LayoutHelpers.vertGlue());
        return box;
    }

    private Box createDspChexBox()
    {
        Box box = Box.createHorizontalBox();
        box.add(createTxIndicesBox());
        box.add(createRxIndicesBox());
        // Audio and intercom blank boxes are placed only for a base station, but getChecksCount
        // reads them for both kinds.
        if (device instanceof BaseStation)
        {
            box.add(createAuIndicesBox());
            box.add(createIcIndicesBox());
        }
        return box;
    }

    private Box createTxIndicesBox()
    {
        Box box = Box.createVerticalBox();
        box.add(new JLabel("Tx"));
        for (JCheckBox check : txBlankChecks)
        {
            box.add(check);
        }
        box.add(LayoutHelpers.vertGlue());
        return box;
    }

    private Box createRxIndicesBox()
    {
        Box box = Box.createVerticalBox();
        box.add(new JLabel("Rx"));
        for (JCheckBox check : rxBlankChecks)
        {
            box.add(check);
        }
        box.add(LayoutHelpers.vertGlue());
        return box;
    }

    private Box createAuIndicesBox()
    {
        Box box = Box.createVerticalBox();
        box.add(new JLabel("Au"));
        box.add(auBlankCheck);
        box.add(LayoutHelpers.vertGlue());
        return box;
    }

    private Box createIcIndicesBox()
    {
        Box box = Box.createVerticalBox();
        box.add(new JLabel("Ic"));
        box.add(icBlankCheck);
        box.add(LayoutHelpers.vertGlue());
        return box;
    }

    private Box createButtonBox()
    {
        Box box = Box.createVerticalBox();
        // One size for all three buttons keeps the column even when the browse button appears.
        LayoutHelpers.matchSize(uploadButton, browseButton, closeButton);
        box.add(uploadButton);
        box.add(LayoutHelpers.vertGlue());
        box.add(browseButton);
        box.add(LayoutHelpers.vertGlue());
        box.add(closeButton);

        // ctrl-click reveals the check boxes, the blank DSP boxes and the browse button
        box.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Without the control key the click does nothing. Otherwise the part boxes become
                // usable, the browse button and blank boxes appear, and pack resizes the dialog.
                // Nothing hides them again.
                if (e.isControlDown())
                {
                    for(JCheckBox check : allChecks)
                    {
                        check.setEnabled(true);
                        check.setVisible(true);
                        browseButton.setVisible(true);
                    }
                    indicesBox.setVisible(true);
                    dialog.pack();
                }
            }
        });

        return box;
    }

    // ==========================================================================

    private static JTextField versionTextField()
    {
        // Read-only and out of the focus cycle until doBrowse unlocks the composite pair.
        JTextField field = LayoutHelpers.stdTextField(10);
        field.setEditable(false);
        field.setFocusable(false);
        return field;
    }

    private static JCheckBox flashCheckBox()
    {
        // Disabled until the ctrl-click in createButtonBox enables it.
        JCheckBox check = new JCheckBox();
        check.setEnabled(false);
        return check;
    }

    // below code warns the user when an expected reboot does not lead to the
    // device reconnecting in time, so the upload cannot continue.

    private void scheduleHangTask()
    {
    	// The earlier task is cancelled so at most one warning is pending. The task fires once,
    	// 8500 ms after this call, unless cancelHangTask runs first.
    	cancelHangTask(); // preventative
    	bootHangTask = new TimerTask()
    	{
			public void run()
			{
		    	// This runs on the bootHangTimer thread. The modal setVisible blocks that thread
		    	// until OK is pressed or cancelHangTask hides the dialog.
		    	Protocol.log(BOOT_HANG_MESSAGE.replaceAll("\n", " "));

		    	bootHangWarning = new JOptionPane(BOOT_HANG_MESSAGE, JOptionPane.WARNING_MESSAGE).createDialog(dialog, BOOT_HANG_TITLE);
		        bootHangWarning.setResizable(true);
		    	bootHangWarning.pack();
		    	bootHangWarning.setVisible(true); // waits for OK press...
		    	bootHangWarning = null;
		    	Protocol.log("OK");
			}
    	};
    	bootHangTimer.schedule(bootHangTask, 8500L);
    }
    
    private void cancelHangTask()
    {
    	// Cancelling the TimerTask works only if it has not started. A warning already on screen
    	// is hidden instead, which releases the blocked timer thread.
    	if (bootHangTask != null)
    	{
    		bootHangTask.cancel();
    		bootHangTask = null;
    	}
    	if (bootHangWarning != null)
    	{
    		bootHangWarning.setVisible(false);
    		bootHangWarning = null;
    	}
    }

    // =========================================================================
    // I18N messages
    // =========================================================================

    private enum Key
    {
        BASE_STATION_TITLE, BELT_PACK_TITLE, PROMPT_VERSIONS, PROMPT_CURRENT, PROMPT_REQUESTED,
        PROMPT_COMPOSITE, PROMPT_MICROCONTROLLER, PROMPT_FPGA,
        PROMPT_TRANSMITTER, PROMPT_RECEIVER, PROMPT_AUDIO, PROMPT_INTERCOM,
        BUTTON_UPLOAD, MESSAGE_FAILED_CHECKSUM,
        SAME_FW_VERSION_TITLE, SAME_FW_VERSION_QUESTION, PREV_FW_VERSION_TITLE, PREV_FW_VERSION_QUESTION,
        BASELINE_VERSION_ERROR,
        PROGRESS_TITLE,
        BASE_STATION_WARNING, BELT_PACK_WARNING, LOW_BATTERY_WARNING,
        INTERRUPTED_TITLE, INTERRUPTED_QUESTION,
        ERROR_UPLOADING_FW, ERROR_CORRUPTED_RESOURCE,
        BOOT_HANG_TITLE, BOOT_HANG_MESSAGE,
    }

    /**
     * Declared before the strings because static initializers run in textual order; placed below
     * them, INTL would still be null when they read it.
     */
    private static final I18N INTL = new I18N(FirmwareDialog.class);
    private static final String BASE_STATION_TITLE = INTL.getString(Key.BASE_STATION_TITLE);
    private static final String BELT_PACK_TITLE = INTL.getString(Key.BELT_PACK_TITLE);
    private static final String PROMPT_VERSIONS = INTL.getString(Key.PROMPT_VERSIONS);
    private static final String PROMPT_CURRENT = INTL.getString(Key.PROMPT_CURRENT);
    private static final String PROMPT_REQUESTED = INTL.getString(Key.PROMPT_REQUESTED);
    private static final String PROMPT_COMPOSITE = INTL.getString(Key.PROMPT_COMPOSITE);
    private static final String PROMPT_MICROCONTROLLER = INTL.getString(Key.PROMPT_MICROCONTROLLER);
    private static final String PROMPT_FPGA = INTL.getString(Key.PROMPT_FPGA);
    private static final String PROMPT_TRANSMITTER = INTL.getString(Key.PROMPT_TRANSMITTER);
    private static final String PROMPT_RECEIVER = INTL.getString(Key.PROMPT_RECEIVER);
    private static final String PROMPT_AUDIO = INTL.getString(Key.PROMPT_AUDIO);
    private static final String PROMPT_INTERCOM = INTL.getString(Key.PROMPT_INTERCOM);
    private static final String BUTTON_UPLOAD = INTL.getString(Key.BUTTON_UPLOAD);
    private static final String MESSAGE_FAILED_CHECKSUM = INTL.getString(Key.MESSAGE_FAILED_CHECKSUM);
    private static final String SAME_FW_VERSION_TITLE = INTL.getString(Key.SAME_FW_VERSION_TITLE);
    private static final String SAME_FW_VERSION_QUESTION = INTL.getString(Key.SAME_FW_VERSION_QUESTION);
    private static final String PREV_FW_VERSION_TITLE = INTL.getString(Key.PREV_FW_VERSION_TITLE);
    private static final String PREV_FW_VERSION_QUESTION = INTL.getString(Key.PREV_FW_VERSION_QUESTION);
    private static final String BASELINE_VERSION_ERROR = INTL.getString(Key.BASELINE_VERSION_ERROR);
    private static final String PROGRESS_TITLE = INTL.getString(Key.PROGRESS_TITLE);
    private static final String BASE_STATION_WARNING = INTL.getString(Key.BASE_STATION_WARNING);
    private static final String BELT_PACK_WARNING = INTL.getString(Key.BELT_PACK_WARNING);
    private static final String LOW_BATTERY_WARNING = INTL.getString(Key.LOW_BATTERY_WARNING);
    private static final String INTERRUPTED_TITLE = INTL.getString(Key.INTERRUPTED_TITLE);
    private static final String INTERRUPTED_QUESTION = INTL.getString(Key.INTERRUPTED_QUESTION);
    private static final String ERROR_UPLOADING_FW = INTL.getString(Key.ERROR_UPLOADING_FW);
    private static final String ERROR_CORRUPTED_RESOURCE = INTL.getString(Key.ERROR_CORRUPTED_RESOURCE);
    private static final String BOOT_HANG_TITLE = INTL.getString(Key.BOOT_HANG_TITLE);
    private static final String BOOT_HANG_MESSAGE = INTL.getString(Key.BOOT_HANG_MESSAGE);

    // Timeout (millis) for BaseStation & BeltPack respectively to reboot.
    private static final int BASE_DELAY_MILLIS = 12000;
    /**
     * With the 100 ms tick in delayResumption, 4000 resumes on the 42nd tick, about 4.2 s after
     * the reboot is seen.
     */
    private static final int BELT_DELAY_MILLIS = 4000;
}
