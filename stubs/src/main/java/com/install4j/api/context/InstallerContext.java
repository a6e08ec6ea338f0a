// Stand-in for the install4j runtime API: the installer variables and mode seen by scripts.
package com.install4j.api.context;

public interface InstallerContext {
    boolean getBooleanVariable(String name);

    Object getVariable(String name);

    boolean isConsole();
}
