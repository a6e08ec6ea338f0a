/*
 * Holds three battery options. It reads them from a three-byte message, and toBytes writes them
 * back in the same order. DEFAULT gives type 1 with auto-low and the low-battery tone both on, and
 * equality and hashing use all three values.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BatterySettings {

  public static final BatterySettings DEFAULT = new BatterySettings(
    (byte) 1,
    true,
    true
  );

  private byte batteryType;
  private boolean autoLowEnabled;
  private boolean lowBatteryTone;

  private BatterySettings() {
    // do nothing
  }

  public BatterySettings(
    byte batteryType,
    boolean autoLowEnabled,
    boolean lowBatteryTone
  ) {
    this.batteryType = batteryType;
    this.autoLowEnabled = autoLowEnabled;
    this.lowBatteryTone = lowBatteryTone;
  }

  /**
   * Expects at least three bytes: type at 0, the auto-low flag at 1 and the tone flag at 2.
   */
  public BatterySettings(byte[] message) {
    this.batteryType = message[0];
    this.autoLowEnabled = ByteUtilities.toBool(message[1]);
    this.lowBatteryTone = ByteUtilities.toBool(message[2]);
  }

  public byte getBatteryType() {
    return batteryType;
  }

  public boolean getAutoLowEnabled() {
    return autoLowEnabled;
  }

  public boolean getLowBatteryTone() {
    return lowBatteryTone;
  }

  /**
   * Writes exactly the positions the byte-array constructor reads, always three bytes long.
   */
  public byte[] toBytes() {
    byte[] message = new byte[3];
    message[0] = batteryType;
    message[1] = ByteUtilities.toByte(autoLowEnabled);
    message[2] = ByteUtilities.toByte(lowBatteryTone);
    return message;
  }

  @Override
  public String toString() {
    return batteryType + " " + autoLowEnabled + " " + lowBatteryTone;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BatterySettings)) {
      return false;
    }
    BatterySettings other = (BatterySettings) object;
    return (
      batteryType == other.getBatteryType() &&
      autoLowEnabled == other.getAutoLowEnabled() &&
      lowBatteryTone == other.getLowBatteryTone()
    );
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) batteryType;
    hash = 31 * hash + (autoLowEnabled ? 1 : 0);
    hash = 31 * hash + (lowBatteryTone ? 1 : 0);
    return hash;
  }
}
