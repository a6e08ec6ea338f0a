/*
 * Decodes an integer bit field into enabled and locked states for the transmitter and two
 * receivers. Each module has a two-bit code, and both of its flags come from that one code, so a
 * module can never be locked while disabled.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BeltLocks {

  private boolean txEnabled;
  private boolean txLocked;
  private boolean rx1Enabled;
  private boolean rx1Locked;
  private boolean rx2Enabled;
  private boolean rx2Locked;

  public BeltLocks(byte[] message) {
    // The transmitter uses bits 0-1, the first receiver bits 2-3 and the second receiver bits 4-5.
    // Higher bits are ignored.
    int allBits = ByteUtilities.toIntLE(message, 0);
    int txBits = (allBits >> 0) & 3;
    int rx1Bits = (allBits >> 2) & 3;
    int rx2Bits = (allBits >> 4) & 3;

    // Code 0 means enabled and unlocked, 1 means enabled and locked, and 2 or 3 means disabled and
    // unlocked. For example, allBits 0x19 gives tx code 1, rx1 code 2 and rx2 code 1.
    this.txEnabled = (txBits < 2);
    this.txLocked = (txBits == 1);
    this.rx1Enabled = (rx1Bits < 2);
    this.rx1Locked = (rx1Bits == 1);
    this.rx2Enabled = (rx2Bits < 2);
    this.rx2Locked = (rx2Bits == 1);
  }

  public boolean getTxEnabled() {
    return txEnabled;
  }

  public boolean getTxLocked() {
    return txLocked;
  }

  public boolean getRx1Enabled() {
    return rx1Enabled;
  }

  public boolean getRx1Locked() {
    return rx1Locked;
  }

  public boolean getRx2Enabled() {
    return rx2Enabled;
  }

  public boolean getRx2Locked() {
    return rx2Locked;
  }

  @Override
  public String toString() {
    return (
      txEnabled +
      " " +
      txLocked +
      " " +
      rx1Enabled +
      " " +
      rx1Locked +
      " " +
      rx2Enabled +
      " " +
      rx2Locked
    );
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BeltLocks)) {
      return false;
    }
    BeltLocks other = (BeltLocks) object;
    return (
      txEnabled == other.getTxEnabled() &&
      txLocked == other.getTxLocked() &&
      rx1Enabled == other.getRx1Enabled() &&
      rx1Locked == other.getRx1Locked() &&
      rx2Enabled == other.getRx2Enabled() &&
      rx2Locked == other.getRx2Locked()
    );
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (txEnabled ? 1 : 0);
    hash = 31 * hash + (txLocked ? 1 : 0);
    hash = 31 * hash + (rx1Enabled ? 1 : 0);
    hash = 31 * hash + (rx1Locked ? 1 : 0);
    hash = 31 * hash + (rx2Enabled ? 1 : 0);
    hash = 31 * hash + (rx2Locked ? 1 : 0);
    return hash;
  }
}
