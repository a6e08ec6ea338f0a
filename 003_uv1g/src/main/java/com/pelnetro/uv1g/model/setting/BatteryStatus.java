/*
 * Decodes a short battery status (low flag, capacity-valid flag, percent) and turns it into a bar
 * count with the same rule as BatteryInfo, but using a single percent field.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BatteryStatus {

  private boolean lowBattery;
  private boolean capValid;
  private byte percent;

  public BatteryStatus(byte[] message) {
    // The message must hold at least three bytes, in the order low flag, capacity flag, percent.
    this.lowBattery = ByteUtilities.toBool(message[0]);
    this.capValid = ByteUtilities.toBool(message[1]);
    this.percent = message[2];
  }

  public boolean getLowBattery() {
    return lowBattery;
  }

  public boolean getCapValid() {
    return capValid;
  }

  public byte getPercent() {
    return percent;
  }

  /**
   * Low battery gives -1 before anything else. With a valid capacity, percent 60 gives 59/20+1 = 3
   * bars and percent 1 gives 1; without one the result is 5.
   */
  public int getBars() {
    if (capValid) {
      return (lowBattery ? -1 : (((percent - 1) / 20) + 1));
    } else {
      return (lowBattery ? -1 : 5);
    }
  }

  @Override
  public String toString() {
    return lowBattery + " " + capValid + " " + percent + "%";
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BatteryStatus)) {
      return false;
    }
    BatteryStatus other = (BatteryStatus) object;
    return (
      lowBattery == other.getLowBattery() &&
      capValid == other.getCapValid() &&
      percent == other.getPercent()
    );
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (lowBattery ? 1 : 0);
    hash = 31 * hash + (capValid ? 1 : 0);
    hash = 31 * hash + (int) percent;
    return hash;
  }
}
