// Stand-in for the install4j runtime API: UpdateScheduleRegistry, which stores the update
// schedule. Here it is kept in java.util.prefs.
package com.install4j.api.update;

import java.util.prefs.Preferences;

public class UpdateScheduleRegistry {
    private static final String KEY = "updateSchedule";

    private static Preferences prefs() {
        return Preferences.userNodeForPackage(UpdateScheduleRegistry.class);
    }

    /** Null when no schedule was ever set. */
    public static UpdateSchedule getUpdateSchedule() {
        String name = prefs().get(KEY, null);
        return name == null ? null : UpdateSchedule.valueOf(name);
    }

    public static void setUpdateSchedule(UpdateSchedule schedule) {
        prefs().put(KEY, schedule.name());
    }
}
