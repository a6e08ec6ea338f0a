// Stand-in for the install4j runtime API: UpdateDescriptor, the entries read from updates.xml.
package com.install4j.api.update;

import java.util.List;

public class UpdateDescriptor {
    private final List<UpdateDescriptorEntry> entries;
    private final String installedVersion;

    UpdateDescriptor(List<UpdateDescriptorEntry> entries, String installedVersion) {
        this.entries = entries;
        this.installedVersion = installedVersion;
    }

    /** The entry with the highest version newer than the installed one, else null. */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        UpdateDescriptorEntry best = null;
        for (UpdateDescriptorEntry entry : entries) {
            String version = best == null ? installedVersion : best.getNewVersion();
            if (compare(entry.getNewVersion(), version) > 0) {
                best = entry;
            }
        }
        return best;
    }

    /** Compares the numbers in two version strings, part by part ("1.10.0" > "1.9.2"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
    }
}
