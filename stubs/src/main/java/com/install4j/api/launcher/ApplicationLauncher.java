// Stand-in for the install4j runtime API: ApplicationLauncher, which starts an install4j
// application (here the updater) inside this JVM. The updater program is not part of this build,
// so the stand-in says that no updater is installed and reports the launch as ended.
package com.install4j.api.launcher;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;

public class ApplicationLauncher {
    public interface Callback {
        void exited(int exitValue);

        void prepareShutdown();
    }

    public enum WindowMode { DIALOG }

    public static void launchApplicationInProcess(String applicationId, String[] arguments, Callback callback,
                                                  WindowMode windowMode, Window parentWindow) {
        String message = "No updater (application id " + applicationId + ") is installed with this program.";
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
        } else {
            JOptionPane.showMessageDialog(parentWindow, message, "Updater", JOptionPane.INFORMATION_MESSAGE);
        }
        if (callback != null) {
            callback.exited(1);
        }
    }
}
