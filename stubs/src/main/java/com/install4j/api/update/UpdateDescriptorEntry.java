// Stand-in for the install4j runtime API: one <entry> of an updates.xml.
package com.install4j.api.update;

public class UpdateDescriptorEntry {
    private final String newVersion;

    UpdateDescriptorEntry(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }
}
