/*
 * Reads signal strengths for two receivers from a message whose first byte says which values are
 * present, and maps a strength to 0 to 5 bars.
 */
package com.pelnetro.uv1g.model.setting;

public class BeltRssi {

  private byte rssiRx1;
  private byte rssiRx2;

  public BeltRssi(byte[] message) {
    // Byte 2 is read only when bit 0 is set, and byte 3 only when bit 1 is set, so an absent value
    // keeps its default of 0. Byte 1 is never read.
    if ((message[0] & 1) > 0) {
      this.rssiRx1 = message[2];
    }
    if ((message[0] & 2) > 0) {
      this.rssiRx2 = message[3];
    }
  }

  public byte getRssiRx1() {
    return rssiRx1;
  }

  public byte getRssiRx2() {
    return rssiRx2;
  }

  /**
   * The thresholds compare signed bytes: 27 and above give 5, 20-26 give 4, 13-19 give 3, 7-12
   * give 2, 1-6 give 1, and zero or negative give 0. For example, 15 gives 3.
   */
  public static int toBars(byte rssi) {
    if (rssi > 26) {
      return 5;
    }
    if (rssi > 19) {
      return 4;
    }
    if (rssi > 12) {
      return 3;
    }
    if (rssi > 6) {
      return 2;
    }
    if (rssi > 0) {
      return 1;
    }
    return 0;
  }

  @Override
  public String toString() {
    return rssiRx1 + " " + rssiRx2;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BeltRssi)) {
      return false;
    }
    BeltRssi other = (BeltRssi) object;
    return rssiRx1 == other.getRssiRx1() && rssiRx2 == other.getRssiRx2();
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) rssiRx1;
    hash = 31 * hash + (int) rssiRx2;
    return hash;
  }
}
