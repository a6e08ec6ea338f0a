// Stand-in for the install4j runtime API: UpdateCheckRequest, the fluent request for UpdateChecker.
package com.install4j.api.update;

public class UpdateCheckRequest {
    final String url;
    ApplicationDisplayMode mode = ApplicationDisplayMode.GUI;
    boolean askForProxy;

    public UpdateCheckRequest(String url) {
        this.url = url;
    }

    public UpdateCheckRequest applicationDisplayMode(ApplicationDisplayMode mode) {
        this.mode = mode;
        return this;
    }

    /** Kept for the caller; the stand-in never shows a proxy dialog. */
    public UpdateCheckRequest askForProxy(boolean askForProxy) {
        this.askForProxy = askForProxy;
        return this;
    }
}
