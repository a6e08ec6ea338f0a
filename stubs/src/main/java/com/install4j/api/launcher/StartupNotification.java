// Stand-in for the install4j runtime API: StartupNotification, through which the single-instance
// launcher hands a second launch's command line to the running program. Here it keeps the listener.
package com.install4j.api.launcher;

public class StartupNotification {
    private static Listener listener;

    public static void registerStartupListener(Listener l) {
        listener = l;
    }

    public interface Listener {
        void startupPerformed(String parameters);
    }
}
