/*
 * Keeps a two-bit status for each receiver, packed into one 16-bit value read from the start of a
 * message, and pulls out a single receiver's field on request.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BatteryStatuses {

  private short statuses;

  public BatteryStatuses(byte[] message) {
    this.statuses = ByteUtilities.toShortLE(message, 0);
  }

  public short getStatuses() {
    return statuses;
  }

  /**
   * Receiver n uses bits 2n and 2n+1, giving 0 to 3. For example, statuses 0x0024 yields 0 for
   * receiver 0, 1 for receiver 1 and 2 for receiver 2.
   */
  public int getStatus(int receiver) {
    return ((statuses >> (2 * receiver)) & 3);
  }

  /**
   * Shows receivers 0 to 5 only, while equals compares all sixteen bits.
   */
  @Override
  public String toString() {
    return (
      getStatus(0) +
      " " +
      getStatus(1) +
      " " +
      getStatus(2) +
      " " +
      getStatus(3) +
      " " +
      getStatus(4) +
      " " +
      getStatus(5)
    );
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BatteryStatuses)) {
      return false;
    }
    BatteryStatuses other = (BatteryStatuses) object;
    return statuses == other.getStatuses();
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) statuses;
    return hash;
  }
}
