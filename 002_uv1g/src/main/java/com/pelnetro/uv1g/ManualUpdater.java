/*
 * Offers a clickable label that asks an update server for a newer version and, when one exists,
 * launches an updater in a dialog. The label's text doubles as a progress display: each outcome
 * sets a status text, and revertCheckLabel restores the link text five seconds later. The server
 * query runs on a single scheduler thread while a secondary event loop keeps the Swing event
 * thread dispatching, and the same thread times the label resets. getAvailableLabel instead
 * queries on the caller's thread and returns a link only when an update entry exists. An update
 * that raises the major or minor version needs a confirmation before the updater starts.
 */
package com.pelnetro.uv1g;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateCheckRequest;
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

public class ManualUpdater {
  
  private static enum Key {
    LINK_CHECK_UPDATE,
    LINK_IS_AVAILABLE,
    PROGRESS_CHECKING,
    PROGRESS_UP_TO_DATE,
    PROGRESS_CANCELED,
    PROGRESS_ERROR,
    PROGRESS_COMPLETED,
    PROGRESS_SHUT_DOWN,
    FIRMWARE_TITLE,
    FIRMWARE_MESSAGE
  }
  
  /**
   * All texts are looked up once, when the class loads, using the Key names.
   */
  private static final I18N INTL = new I18N(ManualUpdater.class);
  
  private static final String LINK_CHECK_UPDATE  = INTL.getString(Key.LINK_CHECK_UPDATE);
  private static final String LINK_IS_AVAILABLE  = INTL.getString(Key.LINK_IS_AVAILABLE);
  private static final String PROGRESS_CHECKING  = INTL.getString(Key.PROGRESS_CHECKING);
  private static final String PROGRESS_UP_TO_DATE  = INTL.getString(Key.PROGRESS_UP_TO_DATE);
  private static final String PROGRESS_CANCELED  = INTL.getString(Key.PROGRESS_CANCELED);
  private static final String PROGRESS_ERROR  = INTL.getString(Key.PROGRESS_ERROR);
  private static final String PROGRESS_COMPLETED  = INTL.getString(Key.PROGRESS_COMPLETED);
  private static final String PROGRESS_SHUT_DOWN  = INTL.getString(Key.PROGRESS_SHUT_DOWN);
  private static final String FIRMWARE_TITLE = INTL.getString(Key.FIRMWARE_TITLE);
  private static final String FIRMWARE_MESSAGE = INTL.getString(Key.FIRMWARE_MESSAGE);
  
  /**
   * The system property uv1g.updates.url replaces the default update descriptor location.
   */
  private static final String UPDATES_URL = System.getProperty("uv1g.updates.url", "https://updates.example/updates.xml");
  /**
   * Application id that launchApplicationInProcess uses to pick the application it starts.
   */
  private static final String PROCESS_ID = "77";
  
  private Window parent;
  
  private LinkLabel checkLabel;
  
  /**
   * One thread serves both the server queries and the delayed label resets, so queued work runs
   * one task at a time.
   */
  private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  
  public ManualUpdater(Window parent) {
    this.parent = parent;
    this.checkLabel = new LinkLabel(LINK_CHECK_UPDATE) {
      public void mouseClicked(MouseEvent e) {
        checkForUpdate();
      }
    };
  }
  
  public JLabel getCheckLabel() {
    return checkLabel;
  }
  
  /**
   * Queries synchronously without proxy prompts and returns null when there is no update or on any
   * Throwable, after logging it; e.g. a NoClassDefFoundError also yields null. Clicking the
   * returned link runs checkForUpdate, which reports progress on checkLabel, not on this label.
   */
  public JLabel getAvailableLabel() {
    try {
      UpdateCheckRequest request = new UpdateCheckRequest(UPDATES_URL)
          .applicationDisplayMode(ApplicationDisplayMode.GUI)
          .askForProxy(false);
      UpdateDescriptor update = UpdateChecker.getUpdateDescriptor(request);
      UpdateDescriptorEntry entry = update.getPossibleUpdateEntry();
      if (entry == null) {
        return null;
      } else {
        final String linkText = String.format(LINK_IS_AVAILABLE, entry.getNewVersion());
        return new LinkLabel(linkText) {
          public void mouseClicked(MouseEvent e) {
            checkForUpdate();
          }
        };
      }
    } catch (UserCanceledException e) {
      Protocol.logError(e);
      return null;
    } catch (Exception e) {
      Protocol.logError(e);
      return null;
    } catch (Throwable t) {   // catch issues at startup during NoClassDefFoundError
      Protocol.logError(t);
      return null;
    }
  }
  
  private void checkForUpdate() {
    checkLabel.setText(PROGRESS_CHECKING);
    try {
      UpdateCheckRequest request = new UpdateCheckRequest(UPDATES_URL)
          .applicationDisplayMode(ApplicationDisplayMode.GUI)
          .askForProxy(true);
      // The server is asked on the scheduler thread. Meanwhile a secondary loop keeps the event
      // thread dispatching, so the checking text paints and the window stays live.
      final UpdateDescriptor[] answer = new UpdateDescriptor[1];
      final Exception[] failure = new Exception[1];
      final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
      scheduler.execute(new Runnable() {
        public void run() {
          try {
            answer[0] = UpdateChecker.getUpdateDescriptor(request);
          } catch (Exception e) {
            failure[0] = e;
          } finally {
            // Exiting in finally lets loop.enter return whether the query succeeded or threw.
            loop.exit();
          }
        }
      });
      loop.enter();
      if (failure[0] != null) {
        // Rethrowing on the event thread sends the worker's failure to the catch blocks below, so
        // a UserCanceledException from the worker is handled as if thrown here.
        throw failure[0];
      }
      UpdateDescriptor update = answer[0];
      UpdateDescriptorEntry entry = update.getPossibleUpdateEntry();
      if (entry == null) {
        checkLabel.setText(PROGRESS_UP_TO_DATE);
        revertCheckLabel();
        return;
      }
      if (includesFirmwareUpdate(entry.getNewVersion())) {
        // Any response other than 0 cancels the update.
        int response = Messages.stdYesNoCancel(parent, FIRMWARE_MESSAGE, FIRMWARE_TITLE);
        if (0 != response) {
          checkLabel.setText(PROGRESS_CANCELED);
          revertCheckLabel();
          return;
        }
      }
    } catch (UserCanceledException e) {
      // No status text is set, so the label keeps the checking text until the reset five seconds
      // later.
      revertCheckLabel();
      return;
    } catch (Exception e) {
      checkLabel.setText(PROGRESS_ERROR);
      Messages.stdErrBox(parent, e);
      revertCheckLabel();
      return;
    } catch (NoClassDefFoundError e) {
      // might occur on console mode...
      checkLabel.setText("Cannot check from console...");
      revertCheckLabel();
      return;
    }
    // Shutdown only sets a status text and schedules no reset; only a normal exit brings the link
    // text back.
    ApplicationLauncher.Callback callback = new ApplicationLauncher.Callback() {
      public void exited(int exitValue) {
        checkLabel.setText(PROGRESS_COMPLETED);
        revertCheckLabel();
      }
      public void prepareShutdown() {
        checkLabel.setText(PROGRESS_SHUT_DOWN);
      }
    };
    // Reached only when an update entry exists and the firmware question was either not needed or
    // answered with 0.
    ApplicationLauncher.launchApplicationInProcess(PROCESS_ID, null, callback, ApplicationLauncher.WindowMode.DIALOG, parent);
  }
  
  private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
  
  /**
   * Both versions must match exactly three dot-separated numbers. E.g. 1.4.2 to 1.5.0 gives true
   * (minor 5 > 4), 1.4.2 to 1.4.9 gives false (patch only), and "1.4" or "1.4.2-beta" does not
   * match, giving false.
   */
  private boolean includesFirmwareUpdate(String newVersion) {
    Matcher oldMatcher = VERSION_PATTERN.matcher(UV1GApplication.VERSION);
    Matcher newMatcher = VERSION_PATTERN.matcher(newVersion);
    if (oldMatcher.matches() && newMatcher.matches()) {
      if (Integer.parseInt(newMatcher.group(1)) > Integer.parseInt(oldMatcher.group(1))) {
        return true;
      }
      if (Integer.parseInt(newMatcher.group(2)) > Integer.parseInt(oldMatcher.group(2))) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Each call schedules its own reset on the single scheduler thread, which passes the label
   * update to the Swing event thread.
   */
  private void revertCheckLabel() {
    scheduler.schedule(new Runnable() {
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            checkLabel.setText(LINK_CHECK_UPDATE);
          }
        });
      }
    }, 5, TimeUnit.SECONDS);
  }

}
