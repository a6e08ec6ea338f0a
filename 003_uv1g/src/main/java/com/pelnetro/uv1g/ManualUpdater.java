/*
 * Adds a manual update check to the UI: a clickable label asks an update server for a newer
 * release and, if one exists, launches the install4j updater application as a dialog over the
 * parent window. getAvailableLabel does a one-off check and returns a link only when an update
 * exists, and clicks on either label run checkForUpdate. The check label's text reports progress,
 * and revertCheckLabel restores the link text five seconds after an outcome. The single-thread
 * scheduler runs both the server query and those delayed restores.
 */
package com.pelnetro.uv1g;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.widget.LinkLabel;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

@SuppressWarnings("unused")
public class ManualUpdater {
    /**
     * Both getAvailableLabel and checkForUpdate query this descriptor.
     */
    private static final String UPDATES_URL = "http://updates.example/update/updates.xml";
    /**
     * Application id handed to ApplicationLauncher.launchApplicationInProcess to pick which
     * install4j application runs the update.
     */
    private static final String PROCESS_ID = "77";
    
    private enum Key {
        LINK_CHECK_UPDATE,
        LINK_IS_AVAILABLE,
        PROGRESS_CHECKING,
        PROGRESS_UP_TO_DATE,
        PROGRESS_CANCELED,
        PROGRESS_ERROR,
        PROGRESS_COMPLETED,
        PROGRESS_SHUT_DOWN,
        FIRMWARE_TITLE,
        FIRMWARE_MESSAGE,
    }
    
    /**
     * All texts are looked up once, at class load, by enum constant; later changes to the locale
     * do not reach these fields.
     */
    private static final I18N INTL                   = new I18N(ManualUpdater.class);
    private static final String LINK_CHECK_UPDATE    = INTL.getString(Key.LINK_CHECK_UPDATE);
    /**
     * Used as a String.format pattern with the new version string as its single argument.
     */
    private static final String LINK_IS_AVAILABLE    = INTL.getString(Key.LINK_IS_AVAILABLE);    
    private static final String PROGRESS_CHECKING    = INTL.getString(Key.PROGRESS_CHECKING);
    private static final String PROGRESS_UP_TO_DATE  = INTL.getString(Key.PROGRESS_UP_TO_DATE);
    private static final String PROGRESS_CANCELED    = INTL.getString(Key.PROGRESS_CANCELED);
    private static final String PROGRESS_ERROR       = INTL.getString(Key.PROGRESS_ERROR);   
    private static final String PROGRESS_COMPLETED   = INTL.getString(Key.PROGRESS_COMPLETED);   
    private static final String PROGRESS_SHUT_DOWN   = INTL.getString(Key.PROGRESS_SHUT_DOWN);
    private static final String FIRMWARE_TITLE       = INTL.getString(Key.FIRMWARE_TITLE);
    private static final String FIRMWARE_MESSAGE     = INTL.getString(Key.FIRMWARE_MESSAGE);
    
    private Window parent;
    private LinkLabel checkLabel;
    /**
     * One worker thread, so a server query and any pending label restores run one after another,
     * never in parallel.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public ManualUpdater(Window parent) {
        this.parent = parent;
        // The label is subclassed so that a mouse click starts a full check rather than following
        // a link target.
        checkLabel = new LinkLabel(LINK_CHECK_UPDATE, null) {
            @Override
            public void mouseClicked(MouseEvent e) {
                checkForUpdate();
            }
        };
    }
    
    public JLabel getCheckLabel() {
        return checkLabel;
    }
    
    public JLabel getAvailableLabel() {
        // The server is queried on the caller's own thread and the call blocks until it answers;
        // any failure is logged and yields null, as does having no update entry.
        try {
            final UpdateDescriptor ud = 
                    UpdateChecker.getUpdateDescriptor(UPDATES_URL, ApplicationDisplayMode.GUI);
            final UpdateDescriptorEntry entry = ud.getPossibleUpdateEntry();
            if (entry == null) {
                return null;
            }
            String s = String.format(LINK_IS_AVAILABLE, entry.getNewVersion());
            return new LinkLabel(s, null) {
                @Override
                public void mouseClicked(MouseEvent e) {
                    checkForUpdate();
                }
            };
        } catch (UserCanceledException e) { Protocol.logError(e);
        } catch (Exception e) {             Protocol.logError(e); 
        } catch (Throwable t) {             Protocol.logError(t);
        }
        return null;
    }
    
    public void checkForUpdate() {
        // Set before the query so the secondary loop below can paint the checking text while the
        // call is pending.
        checkLabel.setText(PROGRESS_CHECKING);
        try {
            // The server is asked on the scheduler thread. Meanwhile a secondary loop keeps the
            // event thread dispatching, so the checking text paints and the window stays live.
            final UpdateDescriptor[] answer = new UpdateDescriptor[1];
            // One-element arrays let the anonymous worker hand its result or error back, since
            // captured locals must be effectively final.
            final Throwable[] failure = new Throwable[1];
            final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        answer[0] = UpdateChecker.getUpdateDescriptor(UPDATES_URL, ApplicationDisplayMode.GUI);
                    } catch (Throwable t) {
                        failure[0] = t;
                    } finally {
                        // Exiting in finally means loop.enter returns whether the query succeeded
                        // or threw.
                        loop.exit();
                    }
                }
            });
            // Blocks this method, but not event dispatch, until the worker calls loop.exit.
            loop.enter();
            if (failure[0] != null) {
                // Rethrowing moves a worker failure into the catch chain below, so it is treated
                // as if the query had run here.
                throw failure[0];
            }
            final UpdateDescriptor ud = answer[0];
            final UpdateDescriptorEntry entry = ud.getPossibleUpdateEntry();
            if (entry == null) { 
                checkLabel.setText(PROGRESS_UP_TO_DATE);
                revertCheckLabel();
                return;
            }
            if (includesFirmwareUpdate(entry.getNewVersion())) {
                // Only a return of 0 goes ahead with the launch; any other answer to the firmware
                // prompt cancels it.
                if (0 != Messages.stdYesNoCancel(parent, FIRMWARE_MESSAGE, FIRMWARE_TITLE)) {
                    checkLabel.setText(PROGRESS_CANCELED);
                    revertCheckLabel();
                    return;
                }
            }
        } catch (UserCanceledException e) {
            // A user cancel shows no message; the checking text stays until the delayed restore.
            revertCheckLabel();
            return;
        } catch (Exception e) {
            checkLabel.setText(PROGRESS_ERROR);
            Messages.stdErrBox(parent, e);
            revertCheckLabel();
            return;
        } catch (Throwable t) {
            // Reached by non-Exception throwables, including an Error rethrown from the worker
            // thread.
            checkLabel.setText("Cannot check from console...");
            revertCheckLabel();
            return;
        }
        ApplicationLauncher.Callback callback = new ApplicationLauncher.Callback() {
            public void exited(int exitValue) {
                checkLabel.setText(PROGRESS_COMPLETED);
                revertCheckLabel();
            }
            public void prepareShutdown() {
                // No restore is scheduled here, because the application is being shut down for the
                // update.
                checkLabel.setText(PROGRESS_SHUT_DOWN);
            }
        };
        // Runs only after a found update has passed the firmware prompt, with no extra arguments
        // and as a dialog owned by parent.
        ApplicationLauncher.launchApplicationInProcess
        (
            PROCESS_ID,
            null,
            callback,
            ApplicationLauncher.WindowMode.DIALOG, 
            parent
        );
    }
    
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
    /**
     * Compares major, then minor, of the running and new versions; the patch part is ignored.
     * Example: running 1.2.3 and new 1.3.0 gives true, while running 1.2.3 and new 1.2.9 gives
     * false.
     */
    private boolean includesFirmwareUpdate(String newVersion) {
        Matcher oldMatcher = VERSION_PATTERN.matcher(UV1GApplication.VERSION);
        Matcher newMatcher = VERSION_PATTERN.matcher(newVersion);
        // Any version not in exact x.y.z digit form counts as no firmware change, so no prompt is
        // shown.
        if (!oldMatcher.matches() || !newMatcher.matches()) {
            return false;
        }
        int newMajor = Integer.parseInt(newMatcher.group(1));
        int oldMajor = Integer.parseInt(oldMatcher.group(1));
        if (newMajor > oldMajor) { return true; }
        int newMinor = Integer.parseInt(newMatcher.group(2));
        int oldMinor = Integer.parseInt(oldMatcher.group(2));
        if (newMinor > oldMinor) { return true; }
        return false;
    }
    
    private void revertCheckLabel() {
        // Waits five seconds on the scheduler, then hands the text change to the event thread,
        // because Swing components are only touched there.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        checkLabel.setText(LINK_CHECK_UPDATE);
                    }
                });
            }
        }, 5, TimeUnit.SECONDS);
    }
}
