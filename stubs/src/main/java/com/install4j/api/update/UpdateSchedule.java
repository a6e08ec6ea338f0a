// Stand-in for the install4j runtime API: how often the launcher checks for updates.
// The order matters: PreferencesDialog binary-searches an array in this order.
package com.install4j.api.update;

public enum UpdateSchedule { ON_EVERY_START, DAILY, WEEKLY, MONTHLY, NEVER }
