/*
 * Pairs a composite string decoded from the whole message with a fixed expected string picked by
 * the constructor, and reports whether the two differ.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class UpdateInfo {
    private final String oldComposite;
    private final String newComposite;

    public UpdateInfo(byte[] message) {
        this.oldComposite = ByteUtilities.toString(message, 0, message.length);
        this.newComposite = "BELT171024A";
    }

    public UpdateInfo(byte[] message, byte hwVersion) {
        this.oldComposite = ByteUtilities.toString(message, 0, message.length);
        // A hwVersion of zero selects the first expected string. Any other value, negative bytes
        // included, selects the second.
        this.newComposite = hwVersion == 0 ? "BASE170504A" : "BASE171017A";
    }

    public String getOldComposite() {
        return oldComposite;
    }

    public String getNewComposite() {
        return newComposite;
    }

    public boolean needsFwUpdate() {
        // Exact comparison, so any difference in the decoded text makes this true.
        return !oldComposite.equals(newComposite);
    }
}
