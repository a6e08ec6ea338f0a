/*
 * Decodes a battery report into a voltage, a capacity-valid flag, a low-battery flag, two
 * percentage fields and three module-activity flags, and turns them into a bar count. Only the
 * byte-array constructor sets the fields, so instances act as values whose equals and hashCode
 * cover every field.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BatteryInfo {

  private float adVoltage;
  private boolean capValid;
  private boolean lowBattery;
  private byte percent1;
  private byte percent10;
  private boolean txActive;
  private boolean rxOneActive;
  private boolean rxTwoActive;

  public BatteryInfo(byte[] message) {
    // Bytes 0 to 3 carry the voltage, so the flags start at byte 4, and the message must have at
    // least nine bytes.
    this.adVoltage = ByteUtilities.toFloatLE(message, 0);
    this.capValid = ByteUtilities.toBool(message[4]);
    this.lowBattery = ByteUtilities.toBool(message[5]);
    this.percent1 = message[6];
    this.percent10 = message[7];
    // Byte 8 is a bit mask: bit 0 for the transmitter, bit 1 for the first receiver, bit 2 for the
    // second. For example, 0x05 sets txActive and rxTwoActive.
    this.txActive = (message[8] & 1) != 0;
    this.rxOneActive = (message[8] & 2) != 0;
    this.rxTwoActive = (message[8] & 4) != 0;
  }

  public float getAdVoltage() {
    return adVoltage;
  }

  public boolean getCapValid() {
    return capValid;
  }

  public boolean getLowBattery() {
    return lowBattery;
  }

  public byte getPercent1() {
    return percent1;
  }

  public byte getPercent10() {
    return percent10;
  }

  public boolean getTxActive() {
    return txActive;
  }

  public boolean getRxOneActive() {
    return rxOneActive;
  }

  public boolean getRxTwoActive() {
    return rxTwoActive;
  }

  /**
   * A low battery always gives -1. Otherwise, with a valid capacity, a nonzero percent1 (or else
   * percent10) maps to bars by integer division: 100 gives 99/20+1 = 5, 21 gives 2 and 20 gives 1.
   * Without a valid capacity it reports 5.
   */
  public int getBars() {
    if (capValid) {
      if (percent1 != 0) {
        return (lowBattery ? -1 : (((percent1 - 1) / 20) + 1));
      } else {
        return (lowBattery ? -1 : (((percent10 - 1) / 20) + 1));
      }
    } else {
      return (lowBattery ? -1 : 5);
    }
  }

  @Override
  public String toString() {
    return (
      adVoltage +
      " " +
      capValid +
      " " +
      lowBattery +
      " " +
      percent1 +
      "% " +
      percent10 +
      "% " +
      txActive +
      " " +
      rxOneActive +
      " " +
      rxTwoActive
    );
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BatteryInfo)) {
      return false;
    }
    BatteryInfo other = (BatteryInfo) object;
    return (
      adVoltage == other.getAdVoltage() &&
      capValid == other.getCapValid() &&
      lowBattery == other.getLowBattery() &&
      percent1 == other.getPercent1() &&
      percent10 == other.getPercent10() &&
      txActive == other.getTxActive() &&
      rxOneActive == other.getRxOneActive() &&
      rxTwoActive == other.getRxTwoActive()
    );
  }

  @Override
  public int hashCode() {
    int hash = 17;
    // The voltage enters the hash as rounded hundredths, so floats that equals treats as equal
    // also hash the same.
    hash = 31 * hash + Math.round(adVoltage * 100);
    hash = 31 * hash + (capValid ? 1 : 0);
    hash = 31 * hash + (lowBattery ? 1 : 0);
    hash = 31 * hash + (int) percent1;
    hash = 31 * hash + (int) percent10;
    hash = 31 * hash + (txActive ? 1 : 0);
    hash = 31 * hash + (rxOneActive ? 1 : 0);
    hash = 31 * hash + (rxTwoActive ? 1 : 0);
    return hash;
  }
}
